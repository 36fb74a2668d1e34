/*
 * Turns gestures on the video into player actions. Horizontal flings call the activity's swipe
 * handlers, and vertical flings are only logged. A confirmed single tap shows or hides the
 * controls view, but only while controlsToggleEnabled is set.
 */
package com.as.outsource.cosco.remotemonitor;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class PlayGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PlayActivity activity;

    PlayGestureListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Distances are in pixels and the horizontal checks run first. A fling moving x from 500
        // to 250 and y from 100 to 400 therefore counts as a left swipe, not a downward one.
        if (e1.getX() - e2.getX() > 200) {
            Log.i("JC", "向左滑...");
            activity.onSwipeLeft();
            return true;
        } else if (e2.getX() - e1.getX() > 200) {
            Log.i("JC", "向右滑...");
            activity.onSwipeRight();
            return true;
        } else if (e1.getY() - e2.getY() > 200) {
            Log.i("JC", "向上滑...");
            return true;
        } else if (e2.getY() - e1.getY() > 200) {
            Log.i("JC", "向下滑...");
            return true;
        }
        Log.d("TAG", e2.getX() + " " + e2.getY());
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        //单击
        if (activity.controlsToggleEnabled) {
            activity.controlsView.setVisibility(activity.controlsView.getVisibility() == View.VISIBLE ? View
                    .GONE : View
                    .VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown is required; otherwise the detector drops the rest of the
        // gesture and neither fling nor single tap fires.
        return true;
    }
}
