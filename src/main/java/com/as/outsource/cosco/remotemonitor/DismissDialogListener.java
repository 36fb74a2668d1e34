/*
 * Dialog button handler that only closes the dialog it belongs to; LoginCallback attaches it to
 * its out-of-duration alert.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final LoginCallback loginCallback;

    DismissDialogListener(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
