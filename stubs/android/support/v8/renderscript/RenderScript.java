// Stand-in for the RenderScript support library's context: the RenderScript runtime is a compute
// host that these machines lack, so create() only hands back a context that scripts are built on,
// and destroy() has nothing to release.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
