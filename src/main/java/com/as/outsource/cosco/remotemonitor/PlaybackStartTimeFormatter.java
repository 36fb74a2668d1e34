/*
 * Writes the time chosen in the picker into the playback start time field as yyyy-MM-dd HH:mm:ss,
 * in 24-hour form, so 9:30 p.m. gives 21:30:00. It uses the default locale and time zone.
 */
package com.as.outsource.cosco.remotemonitor;

import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.text.SimpleDateFormat;
import java.util.Date;

class PlaybackStartTimeFormatter implements OnTimeSelectListener {
    final PlaybackActivity activity;

    PlaybackStartTimeFormatter(PlaybackActivity playbackActivity) {
        this.activity = playbackActivity;
    }

    @Override
    public void onTimeSelect(Date date, View view) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        activity.startDateTime.setText(formatter.format(date));
    }
}
