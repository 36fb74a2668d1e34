/*
 * Saves the player's current frame as a JPEG in the DCIM folder and returns the absolute path of
 * the written file. It runs as an RxJava Function, and its Integer input does not affect the
 * result.
 */
package com.as.outsource.cosco.remotemonitor;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class CaptureSaveTask implements Function<Integer, String> {
    final PlayActivity activity;

    CaptureSaveTask(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public String apply(Integer integer) throws Exception {
        String path = "";
        FileOutputStream fos = null;
        try {
            String sdpath = "";
            String dbState = Environment.getExternalStorageState();
            // When external storage is not mounted, a fixed path is used instead of asking
            // Environment for the directory.
            if (dbState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                sdpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .getAbsolutePath();
            } else {
                sdpath = "/sdcard/DCIM/Camera/";
            }
            File dir = new File(sdpath);
            if (!dir.exists()) {
                // mkdir creates only the last directory level, so the parent must already exist.
                dir.mkdir();
            }
            // The name joins the capture prefix and the node name; for example, prefix cap and
            // node Gate1 give cap-Gate1.jpg. Deleting an existing file lets a repeat capture
            // replace it.
            File f = new File(dir, activity.capturePrefix + "-" + activity.nodeInfo
                    .getsNodeName() + ".jpg");
            if (f.exists()) {
                f.delete();
            }
            Bitmap bitmap = activity.player.getBitmap();
            fos = new FileOutputStream(f);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            path = f.getAbsolutePath();
        } finally {
            // fos stays null if the stream was never opened; close errors are only printed and do
            // not change the result.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Throwing turns an empty path into a stream error instead of a successful empty result.
        if (TextUtils.isEmpty(path)) {
            throw new Exception("保存失败");
        }
        return path;
    }
}
