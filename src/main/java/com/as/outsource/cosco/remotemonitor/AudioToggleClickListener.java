/*
 * Toggles audio playback of the activity's player on each click. It flips the activity's audioOn
 * flag and updates the audio label and icon to match.
 */
package com.as.outsource.cosco.remotemonitor;

import android.view.View;

class AudioToggleClickListener implements View.OnClickListener {
    final PlayActivity activity;

    AudioToggleClickListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onClick(View v) {
        // audioOn is the only record of the current state, so it must change together with the
        // player call; otherwise the next click would send the same command again.
        if (activity.audioOn) {
            //暂停播放音频
            activity.player.closeAudioPlay();
            activity.audioText.setText("音频(关)");
            activity.audioIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.video_voice_off));
            activity.audioOn = false;
        } else {
            //开启播放音频
            activity.player.openAudioPlay();
            activity.audioText.setText("音频(开)");
            activity.audioIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.video_voice_on));
            activity.audioOn = true;
        }
    }
}
