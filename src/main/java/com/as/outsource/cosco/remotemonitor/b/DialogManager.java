/*
 * Keeps a reference to the current progress dialog so it can be closed later.
 */
package com.as.outsource.cosco.remotemonitor.b;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Shows one progress dialog at a time while a request runs.
 */
public class DialogManager {

    private ProgressDialog dialog;

    public void show(Activity activity) {
        // Closes any earlier dialog first, so a second show cannot leave one on screen with no
        // reference.
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage("正在登录...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
