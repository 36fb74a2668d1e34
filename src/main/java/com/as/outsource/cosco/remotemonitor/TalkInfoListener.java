/*
 * Posts each talk SDK status text to the UI thread, where it is shown in the talk info view; the
 * numeric code is not shown.
 */
package com.as.outsource.cosco.remotemonitor;

import com.elraro.sdk.TalkListener;

class TalkInfoListener implements TalkListener {
    final PlayActivity activity;

    TalkInfoListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onInfoCallback(int errorno, String msg) {
        activity.runOnUiThread(new InfoTextRunnable(this, msg));
    }
}
