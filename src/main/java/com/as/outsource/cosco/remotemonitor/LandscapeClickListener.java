/*
 * Forces the player screen into landscape orientation on click; the setting holds until another
 * orientation is requested.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.pm.ActivityInfo;
import android.view.View;

class LandscapeClickListener implements View.OnClickListener {
    final PlayActivity activity;

    LandscapeClickListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onClick(View v) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
