/*
 * Dialog button listener that only dismisses its dialog; showMessage uses it for the OK button.
 */
package com.as.outsource.cosco.remotemonitor.fragment;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final CameraTreeFragment owner;

    DismissDialogListener(CameraTreeFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
