/*
 * Handles play SDK status codes on the thread that owns this handler's looper and turns each into
 * UI work on PlayActivity. Codes outside 100 to 104 are ignored.
 */
package com.as.outsource.cosco.remotemonitor;

import android.os.Handler;
import android.os.Message;

class PlayHandler extends Handler {
    final PlayActivity activity;

    PlayHandler(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        // status codes reported by the play SDK
        switch (msg.what) {
            // Code 100 stops the video thread first, then starts the capture timer, runs the
            // play-started handling and starts the read timeout timer, in that order.
            case 100:
                activity.stopVideoThread();
                activity.startCaptureTimer();
                activity.onPlayStarted();
                activity.startReadTimeoutTimer();
                break;
            case 101:
                //服务器连接失败
                activity.showError(R.string.fuwuqilianjiesb);
                break;
            case 102:
                //数据接收失败
                activity.showError(R.string.shujujieshousb);
                break;
            case 103:
                // Code 103 shows the text the SDK placed in obj, so obj must be a String for this
                // code.
                activity.showMessage((String) msg.obj);
                break;
            case 104:
                activity.showError(R.string.sxtrenzhengbtg);
                break;
        }
    }
}
