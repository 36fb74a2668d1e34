/*
 * On a click, asks for write access to external storage through PlayActivity's permissions object.
 * It passes the answer to StoragePermissionResultConsumer, which takes the screenshot.
 */
package com.as.outsource.cosco.remotemonitor;

import android.Manifest;
import android.view.View;

class StoragePermissionClickListener implements View.OnClickListener {
    final PlayActivity playActivity;

    StoragePermissionClickListener(PlayActivity playActivity) {
        this.playActivity = playActivity;
    }

    @Override
    public void onClick(View v) {
        playActivity.permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new StoragePermissionResultConsumer(this));
    }
}
