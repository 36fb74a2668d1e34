/*
 * Push-to-talk: pressing the view starts talking through the player, and lifting or cancelling the
 * touch stops it.
 */
package com.as.outsource.cosco.remotemonitor;

import android.view.MotionEvent;
import android.view.View;

class TalkTouchListener implements View.OnTouchListener {
    final PlayActivity activity;

    TalkTouchListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Treating ACTION_CANCEL like ACTION_UP stops talking when the gesture is taken away from
        // the view.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() ==
                MotionEvent.ACTION_CANCEL) {
            activity.player.stopTalk();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.player.startTalk();
        }
        // Returning false lets the view handle the event as well; the UP that stops talking
        // arrives only if the view itself keeps the gesture after DOWN.
        return false;
    }
}
