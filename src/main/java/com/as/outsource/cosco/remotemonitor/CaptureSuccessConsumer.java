/*
 * After a capture has been saved, asks the media scanner to index the new file and tells the user
 * the full path where it was written.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import java.io.File;

class CaptureSuccessConsumer implements Consumer<String> {
    final PlayActivity activity;

    CaptureSuccessConsumer(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void accept(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // the media scanner expects a file:// URI
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        // The broadcast makes the scanner add the file so that gallery apps can list the new
        // picture.
        activity.sendBroadcast(intent);
        Toast.makeText(activity, "抓图成功，图片保存在 " + path, Toast.LENGTH_LONG).show();
    }
}
