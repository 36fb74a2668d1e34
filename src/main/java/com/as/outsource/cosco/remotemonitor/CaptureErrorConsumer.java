/*
 * Shows a long toast saying the screenshot failed whenever a Throwable arrives; the error itself
 * is neither shown nor logged.
 */
package com.as.outsource.cosco.remotemonitor;

import android.widget.Toast;

import io.reactivex.functions.Consumer;

class CaptureErrorConsumer implements Consumer<Throwable> {
    final PlayActivity activity;

    CaptureErrorConsumer(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void accept(Throwable e) {
        Toast.makeText(activity, "抓图失败！", Toast.LENGTH_LONG).show();
    }
}
