/*
 * Forces the player screen into portrait orientation on click; the setting holds until another
 * orientation is requested.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.pm.ActivityInfo;
import android.view.View;

class PortraitClickListener implements View.OnClickListener {
    final PlayActivity activity;

    PortraitClickListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onClick(View v) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
