/*
 * Plays back recorded video for the camera passed in the intent, over a time range the user picks.
 * The range defaults to the whole current day, and tapping either time field opens a date-time
 * picker. The start button parses both fields, shows the progress area and hands the range in
 * seconds to the PlaybackView, with this activity as its listener. The pause button, the seek bar
 * and the SDK info callbacks then control that same playback, which is stopped on destroy.
 */
package com.as.outsource.cosco.remotemonitor;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.elraro.sdk.PlaybackListener;
import com.elraro.sdk.PlaybackView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PlaybackActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,PlaybackListener{

    /**
     * The caller must pass a CameraNodeinfo under the extra "nodeinfo"; the title and playback
     * both read it.
     */
    private CameraNodeinfo nodeInfo;
    private PlaybackView playbackView;
    TextView startDateTime;
    TextView stopDateTime;
    private ImageView playControl;
    /**
     * Tracks whether the button last paused the playback, so the next press knows whether to
     * resume or pause.
     */
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        this.nodeInfo = (CameraNodeinfo) this.getIntent().getSerializableExtra("nodeinfo");

        findViewById(R.id.header_back_btn).setOnClickListener(this);
        ((TextView)(findViewById(R.id.header_title))).setText(nodeInfo.getsNodeName() + " 录像回放");

        findViewById(R.id.start_play).setOnClickListener(this);

        this.startDateTime = (TextView) findViewById(R.id.start_date_time);
        this.startDateTime.setOnClickListener(this);

        this.stopDateTime = (TextView) findViewById(R.id.stop_date_time);
        this.stopDateTime.setOnClickListener(this);

        // The progress area stays hidden until a playback starts, and infoCallback hides it again.
        findViewById(R.id.llayout_progress).setVisibility(View.GONE);
        this.playbackView = (PlaybackView) findViewById(R.id.view_realplay);
        this.playControl = (ImageView) findViewById(R.id.play_control);
        this.playControl.setOnClickListener(this);

        SeekBar seekBar = (SeekBar) findViewById(R.id.sb_control);
        seekBar.setOnSeekBarChangeListener(this);

        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Both fields share today's date, so the default range runs from midnight to the last
        // second of the current day in the device time zone.
        String startTime = dateFormat.format(date) + " 00:00:00";
        String stopTime = dateFormat.format(date) + " 23:59:59";
        this.startDateTime.setText(startTime);
        this.stopDateTime.setText(stopTime);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        playbackView.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back_btn:
                this.finish();
                break;
            case R.id.start_play:
                try {
                    String startDate = startDateTime.getText().toString();
                    String endDate = stopDateTime.getText().toString();
                    // If either field is empty, nothing happens; a parse failure falls into the
                    // catch and is only logged.
                    if(!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)){
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The SDK expects the range in seconds
                        long start = format1.parse(startDate).getTime()/1000;
                        // With the default range, stop minus start is 86399 seconds.
                        long stop = format1.parse(endDate).getTime()/1000;
                        findViewById(R.id.llayout_progress).setVisibility(View.VISIBLE);
                        // A new playback starts playing, so the control button starts at pause.
                        paused = false;
                        playControl.setImageDrawable(getResources().getDrawable(R.drawable.playback_pause));
                        // The listener is set before starting, so callbacks from this playback
                        // reach infoCallback.
                        playbackView.setPlayListener(this);
                        playbackView.startPalyback(nodeInfo.getsParentId(),nodeInfo.getsNodeId(),start,stop);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.play_control:
                // paused mirrors the last button press since the playback started.
                if(paused){
                    paused = false;
                    playbackView.resumePlay();
                    playControl.setImageDrawable(getResources().getDrawable(R.drawable.playback_pause));
                } else {
                    paused = true;
                    playbackView.pausePlay();
                    playControl.setImageDrawable(getResources().getDrawable(R.drawable.playback_play));
                }
                break;
            case R.id.start_date_time:
                // Six true flags enable the year, month, day, hour, minute and second columns; the
                // chosen time goes to PlaybackStartTimeFormatter, which is given this activity.
                TimePickerBuilder selectDateTime = new TimePickerBuilder(this,
                        new PlaybackStartTimeFormatter(this));
                selectDateTime.setType(new boolean[]{true, true, true, true, true, true})
                        .build().show();
                break;
            case R.id.stop_date_time:
                TimePickerBuilder selectDateTime2 = new TimePickerBuilder(this,
                        new PlaybackEndTimeFormatter(this));
                // The same full date-time picker, with the result going to
                // PlaybackEndTimeFormatter.
                selectDateTime2.setType(new boolean[]{true, true, true, true, true, true})
                        .build().show();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the released position is sent, as the progress and the bar's max, for example 50
        // and 100 for the middle; positions passed while dragging are ignored.
        playbackView.dragPlay(seekBar.getProgress(),seekBar.getMax());
    }

    @Override
    public void infoCallback(final int code, final String message) {
        // Views may only be changed on the UI thread, so all handling is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.llayout_progress).setVisibility(View.GONE);
                // 100 needs no action, 110 ends the playback, anything else is reported
                if(code == 110){
                    playbackView.stopPlayback();
                } else if(code != 100){
                    Toast.makeText(PlaybackActivity.this,message,Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
