/*
 * Releases the activity's player and then finishes the activity, so playback is stopped before the
 * screen closes.
 */
package com.as.outsource.cosco.remotemonitor;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final PlayActivity activity;

    CloseClickListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onClick(View v) {
        activity.releasePlayer();
        activity.finish();
    }
}
