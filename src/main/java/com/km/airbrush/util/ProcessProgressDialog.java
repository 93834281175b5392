/*
 * Shows a full-screen translucent dialog that cannot be cancelled, with a frame animation, while
 * work runs. The constructor builds and shows it at once, so creating an instance is what displays
 * it. dismissDialog stops the animation and closes the dialog.
 */
package com.km.airbrush.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.km.airbrush.R;

public class ProcessProgressDialog {
    private Dialog dialog;
    private Activity mContext;
    AnimationDrawable frameAnimation;
    public ProcessProgressDialog(Activity context) {
        this.mContext = context;
        initDialog();
    }

    private void initDialog() {
        dialog = new Dialog(mContext, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = mContext.getLayoutInflater().inflate(R.layout.process_dialog, null);
       
      
        dialog.setContentView(v);
        dialog.setCancelable(false);
        
        ImageView imageViewProcess=(ImageView)dialog.findViewById(R.id.imageViewProcess);
        // The image view in process_dialog must hold an AnimationDrawable, or this cast throws
        // ClassCastException.
        frameAnimation = (AnimationDrawable) imageViewProcess.getDrawable();
        frameAnimation.setCallback(imageViewProcess);
        frameAnimation.setVisible(true, true);
        frameAnimation.start();
        dialog.show();
    }

    public void dismissDialog() {
    	if (frameAnimation != null)
    		frameAnimation.stop();
        dialog.dismiss();
    }
}
