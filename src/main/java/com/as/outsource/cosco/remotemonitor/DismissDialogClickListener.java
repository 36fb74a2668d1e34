/*
 * Handles a dialog button by only dismissing the dialog, whichever button index it gets, and
 * leaves PlayActivity running.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final PlayActivity activity;

    DismissDialogClickListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
