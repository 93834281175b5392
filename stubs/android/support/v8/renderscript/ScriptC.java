// Stand-in for the RenderScript support library's script base class: a generated script class
// extends it and is constructed with the RenderScript context; the kernels live in the subclass.
package android.support.v8.renderscript;

public class ScriptC {
    protected ScriptC(RenderScript rs) {
    }
}
