/*
 * Handles a dialog button by dismissing the dialog and then finishing PlayActivity, so this choice
 * leaves the player screen entirely.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.DialogInterface;

class CloseDialogClickListener implements DialogInterface.OnClickListener {
    final PlayActivity activity;

    CloseDialogClickListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.finish();
    }
}
