/*
 * Like PlayErrorCallback, but the message is shown only while the activity's messagesSuppressed
 * flag is false; the base handling runs either way.
 */
package com.as.outsource.cosco.remotemonitor;

import com.as.outsource.cosco.remotemonitor.http.HttpCallbackBase;

class PlayMessageCallback extends HttpCallbackBase {
    final PlayActivity activity;

    PlayMessageCallback(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onError(int errorno, String errmsg) {
        super.onError(errorno, errmsg);
        if (!activity.messagesSuppressed) {
            activity.showMessage(errmsg);
        }
    }
}
