/*
 * Toggles live playback on click. Pausing stops the video thread and the player, and resuming
 * restarts both. The paused flag and the button image follow the new state.
 */
package com.as.outsource.cosco.remotemonitor;

import android.view.View;
import android.widget.ImageButton;

class PlayPauseClickListener implements View.OnClickListener {
    final ImageButton button;
    final PlayActivity playActivity;

    PlayPauseClickListener(PlayActivity playActivity, ImageButton imageButton) {
        this.playActivity = playActivity;
        this.button = imageButton;
    }

    @Override
    public void onClick(View v) {
        if (playActivity.paused) {
            playActivity.paused = false;
            playActivity.startVideoThread();
            // startPlay receives the node's parent id and node id; results 201 and 202 show a
            // message, and other results are not reported.
            if (playActivity.player != null) {
                int res = playActivity.player.startPlay(playActivity.nodeInfo.getsParentId(),
                        playActivity.nodeInfo.getsNodeId());
                if (res == 201) {
                    //摄像头到期
                    playActivity.showMessage("摄像头到期");
                } else if (res == 202) {
                    //摄像头不在线
                    playActivity.showMessage("摄像头不在线");
                }
            }
            // The background is set after the start attempt, whatever that attempt returned and
            // even when player is null.
            button.setBackgroundResource(R.drawable.ptz_pause);
        } else {
            playActivity.paused = true;
            playActivity.stopVideoThread();
            if (playActivity.player != null) {
                playActivity.player.stopPlay();
            }
            button.setBackgroundResource(R.drawable.ptz_play);
        }
    }
}
