/*
 * HTTP callback that keeps the base class's error handling and then always shows the returned
 * error message in the activity.
 */
package com.as.outsource.cosco.remotemonitor;

import com.as.outsource.cosco.remotemonitor.http.HttpCallbackBase;

class PlayErrorCallback extends HttpCallbackBase {
    final PlayActivity activity;

    PlayErrorCallback(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onError(int errorno, String errmsg) {
        super.onError(errorno, errmsg);
        activity.showMessage(errmsg);
    }
}
