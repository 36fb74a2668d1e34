/*
 * Switches from live view to the recorded playback screen, passing the current node info to
 * PlaybackActivity under the nodeinfo extra.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

class PlayToPlaybackClickListener implements View.OnClickListener {
    final ImageButton button;
    final PlayActivity playActivity;

    PlayToPlaybackClickListener(PlayActivity playActivity, ImageButton imageButton) {
        this.playActivity = playActivity;
        this.button = imageButton;
    }

    @Override
    public void onClick(View v) {
        // The video thread and player are shut down before the new activity starts, so live
        // streaming ends before the playback screen opens.
        playActivity.stopVideoThread();
        playActivity.releasePlayer();
        button.setBackgroundResource(R.drawable.ptz_play);
        //切换
        Intent intent = new Intent();
        intent.setClass(playActivity, PlaybackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("nodeinfo", playActivity.nodeInfo);
        playActivity.startActivity(intent);
        // finish removes the live screen from the back stack, so going back from playback does not
        // return to it.
        playActivity.finish();
    }
}
