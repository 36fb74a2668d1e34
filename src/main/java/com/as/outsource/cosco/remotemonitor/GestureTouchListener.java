/*
 * Routes each touch on the attached view into the activity's gesture detector, and returns the
 * detector's result as the consumed flag.
 */
package com.as.outsource.cosco.remotemonitor;

import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {
    final PlayActivity activity;

    GestureTouchListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
