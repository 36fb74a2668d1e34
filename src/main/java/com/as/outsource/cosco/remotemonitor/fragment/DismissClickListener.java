/*
 * Dialog button listener that only dismisses its dialog; showErrorDialog uses it for the OK
 * button.
 */
package com.as.outsource.cosco.remotemonitor.fragment;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final CameraTreeFragment owner;

    DismissClickListener(CameraTreeFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
