/*
 * Forwards each play SDK info callback to the activity's handler as a Message, with the code in
 * what and the text in obj.
 */
package com.as.outsource.cosco.remotemonitor;

import android.os.Message;

import com.elraro.sdk.PlayListener;

class PlayInfoListener implements PlayListener {
    final PlayActivity activity;

    PlayInfoListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void infoCallback(int errorno, String errorinfo) {
        Message message = new Message();
        message.what = errorno;
        message.obj = errorinfo;
        activity.handler.sendMessage(message);
    }
}
