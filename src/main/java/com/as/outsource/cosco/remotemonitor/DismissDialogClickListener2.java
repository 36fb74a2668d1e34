/*
 * Dismisses the dialog whose button was clicked and does nothing else, so the player screen stays
 * open behind it.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.DialogInterface;

class DismissDialogClickListener2 implements DialogInterface.OnClickListener {
    final PlayActivity activity;

    DismissDialogClickListener2(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
