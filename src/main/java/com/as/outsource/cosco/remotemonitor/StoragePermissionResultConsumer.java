/*
 * Acts on the storage permission answer: when it is granted, PlayActivity takes a screenshot;
 * otherwise a long toast reports that the capture failed. The activity is reached through the
 * click listener that created this consumer.
 */
package com.as.outsource.cosco.remotemonitor;

import android.widget.Toast;

import io.reactivex.functions.Consumer;

class StoragePermissionResultConsumer implements Consumer<Boolean> {
    final StoragePermissionClickListener storageClickListener;

    StoragePermissionResultConsumer(StoragePermissionClickListener storageClickListener) {
        this.storageClickListener = storageClickListener;
    }

    @Override
    public void accept(Boolean granted) {
        if (granted) {
            storageClickListener.playActivity.takeScreenshot();
        } else {
            Toast.makeText(storageClickListener.playActivity, "无法读取SD卡，抓图失败！", Toast.LENGTH_LONG).show();
        }
    }
}
