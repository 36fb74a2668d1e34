/*
 * Plays a live camera stream in an SDK PlayView and surrounds it with pan/tilt/zoom buttons, talk,
 * audio mute, snapshots, fullscreen rotation and swipe switching between sibling cameras. onCreate
 * reads the camera and the sibling id and name lists from the launching Intent, wires every
 * control, then calls startPlay. The SDK reports status codes through a PlayListener, and the
 * Handler turns those codes into either the playing state or an error dialog. On a monthly plan,
 * the playing state starts usage tracking: a start report, periodic UsageTimer ticks that consume
 * quota and may warn or stop, and a final report on stop. stopAndRelease and showError share the
 * teardown path.
 */
package com.as.outsource.cosco.remotemonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.as.outsource.cosco.remotemonitor.http.CoscoCallbackBase;
import com.as.outsource.cosco.remotemonitor.model.RecentModel;
import com.elraro.sdk.PlayListener;
import com.elraro.sdk.PlayView;
import com.elraro.sdk.TalkListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlayActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Minimum distance in pixels a fling must cover along one axis to count as a swipe. For
     * example, a leftward fling from x=600 to x=350 (250 px) switches to the next camera, but one
     * ending at x=450 (150 px) does not.
     */
    protected static final float MIN_SWIPE_DISTANCE = 200.0f;
    /**
     * Camera passed in the Intent as nodeinfo. Its parent id is reused for every startPlay, even
     * after a swipe has changed upnodeId.
     */
    private CameraNodeinfo cameraNode;
    private LinearLayout.LayoutParams landscapeParams;
    private AccountManager mAccountManager;
    /**
     * Whether audio output is on. It starts true to match the on icon and label set in onCreate.
     */
    private boolean mAudioSwitch = true;
    private RxPermissions mPermissions;
    /**
     * Portrait layout for the player, kept so onConfigurationChanged can restore it when leaving
     * landscape.
     */
    private LinearLayout.LayoutParams mPlayViewCPortrait;
    private UsageTimer mUsageTimer;
    private UsageTimer.UsageTimerListener mUsageTimerListener;
    private GestureDetector mGestureDetector;
    private OrientationMonitor mOrientationMonitor;
    /**
     * Parallel lists from the Intent: the id at index i goes with the name at the same index. The
     * swipe handlers read both lists with one index.
     */
    private ArrayList<String> nodeIdList;
    private ArrayList<String> nodeNameList;
    private ImageView play_control_FullScreen_close;
    PlayView playview;
    /**
     * True while the stream is stopped, whether by the play button or by teardown. The play button
     * decides between restart and stop from this flag.
     */
    private boolean playpause = false;
    /**
     * Name of the camera now playing. It is updated together with upnodeId on each swipe and sent
     * with every usage report.
     */
    private String plnodeName;
    private String pnodeName = "";
    /**
     * Start of the current viewing session in epoch milliseconds. startUsageTracking resets it,
     * and stopUsageTracking sets it to 0 to mark the session as reported.
     */
    private long startTime = System.currentTimeMillis();
    private TextView mTalkTips;
    private ImageView mAudioSwitchImage;
    private TextView mAudioSwitchTv;
    private TextView mTitleText;
    private LinearLayout mLoading;
    private LinearLayout mSurfaceViewLayout;
    private ViewGroup headerView;
    private ViewGroup yuntaiLayout;
    private ViewGroup yuntaiFuncLayout;
    private ViewGroup yuntaiControlLayout;
    private ViewGroup fullscreenControlLayout;
    private boolean isFull;
    /**
     * Set when tracking starts. Until then, onUsageTick and stopUsageTracking do nothing.
     */
    private boolean mHeatbeat = false;
    /**
     * Checked before a heartbeat error is shown and before a final report is sent.
     * startUsageTracking clears it.
     */
    private boolean bStopHeatbeat = false;
    /**
     * Id of the camera now playing. The swipe handlers use it to find the current position in
     * nodeIdList.
     */
    private String upnodeId;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // 发送心跳的时刻
    private long lastHeartbeatTime = startTime;
    // 累积已发送心跳的时刻
    private int heartbeatTotalSeconds = 0;

    /**
     * Shared by the monthly and single-session warnings, so each activity instance shows at most
     * one warning dialog, whichever comes first.
     */
    private boolean hasShowTip = false;
    /**
     * Limits showError to one dialog. Later errors still stop playback, but no dialog is shown for
     * them.
     */
    private boolean hasShowError = false;

    /**
     * Receives the PlayListener codes posted as Messages. The Handler is created with the
     * activity, so the UI work below runs on that thread.
     */
    private Handler playActivityHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 100 is handled as playback having begun. The order matters:
                // startUsageTracking resets startTime before saveRecentRecord formats that time as
                // the view time.
                case 100:
                    PlayActivity.this.showPlayer();
                    PlayActivity.this.checkQuotaInProgressAndShowWarning();
                    PlayActivity.this.startUsageTracking();
                    PlayActivity.this.saveRecentRecord();
                    return;
                case 101:
                    PlayActivity.this.showErrorRes(R.string.fuwuqilianjiesb);
                    return;
                case 102:
                    PlayActivity.this.showErrorRes(R.string.shujujieshousb);
                    return;
                // Code 103 carries its own message text in msg.obj, as set by the PlayListener
                // callback.
                case 103:
                    PlayActivity.this.showError((String) msg.obj);
                    return;
                case 104:
                    PlayActivity.this.showErrorRes(R.string.sxtrenzhengbtg);
                    return;
                // Other codes are ignored.
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        Intent datafromVideoList = getIntent();
        // The Intent must carry a nodeinfo extra, because the fields below read from cameraNode
        // straight away.
        cameraNode = (CameraNodeinfo) datafromVideoList.getSerializableExtra("nodeinfo");
        upnodeId = cameraNode.getsNodeId();
        plnodeName = cameraNode.getsNodeName();
        pnodeName = datafromVideoList.getStringExtra("parentNodeName");
        // Either list may be absent. The swipe handlers check nodeIdList for null before using it.
        nodeIdList = (ArrayList) datafromVideoList.getSerializableExtra("nodeIdList");
        nodeNameList = (ArrayList) datafromVideoList.getSerializableExtra("nodeNameList");
        mAccountManager = AccountManager.getInstance(this);

        mPermissions = new RxPermissions(this);
        mGestureDetector = new GestureDetector(this, new SimpleOnGestureListener() {
            // Returning true for the down event makes GestureDetector go on to deliver the fling
            // and tap that follow.
            public boolean onDown(MotionEvent e) {
                return true;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Horizontal distance is tested first. A diagonal fling over 200 px on both axes
                // therefore counts as a left or right swipe.
                if (e1.getX() - e2.getX() > PlayActivity.MIN_SWIPE_DISTANCE) {
                    Log.i("JC", "向左滑...");
                    PlayActivity.this.playNextCamera();
                    return true;
                } else if (e2.getX() - e1.getX() > PlayActivity.MIN_SWIPE_DISTANCE) {
                    Log.i("JC", "向右滑...");
                    PlayActivity.this.playPreviousCamera();
                    return true;
                } else if (e1.getY() - e2.getY() > PlayActivity.MIN_SWIPE_DISTANCE) {
                    Log.i("JC", "向上滑...");
                    return true;
                } else if (e2.getY() - e1.getY() <= PlayActivity.MIN_SWIPE_DISTANCE) {
                    Log.d("TAG", e2.getX() + " " + e2.getY());
                    return false;
                } else {
                    Log.i("JC", "向下滑...");
                    return true;
                }
            }

            // Taps toggle the fullscreen PTZ overlay only in landscape. In portrait the tap is not
            // consumed.
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!PlayActivity.this.isFull) {
                    return false;
                }
                if (PlayActivity.this.fullscreenControlLayout.getVisibility() == View.VISIBLE) {
                    PlayActivity.this.fullscreenControlLayout.setVisibility(View.GONE);
                } else {
                    PlayActivity.this.fullscreenControlLayout.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        // The back arrow tears down the stream and tracking before closing, the same as the
        // hardware Back key in onKeyDown.
        findViewById(R.id.header_back_btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                PlayActivity.this.stopAndRelease();
                PlayActivity.this.finish();
            }
        });
        headerView = (ViewGroup) findViewById(R.id.header);
        mTitleText = (TextView) findViewById(R.id.header_title);
        mTitleText.setText(pnodeName + " " + cameraNode.getsNodeName());
        yuntaiLayout = (ViewGroup) findViewById(R.id.llayout_playyuntai);
        yuntaiControlLayout = (ViewGroup) findViewById(R.id.llayout_playyuntai_control);
        // The portrait PTZ panel starts hidden behind the function row. btn_play_control and
        // btn_close_control swap the two.
        yuntaiControlLayout.setVisibility(View.GONE);
        yuntaiFuncLayout = (ViewGroup) findViewById(R.id.llayout_playyuntai_func);
        yuntaiFuncLayout.setVisibility(View.VISIBLE);
        mTalkTips = (TextView) findViewById(R.id.tv_talktips);
        RepeatingButton ll_up = (RepeatingButton) findViewById(R.id.ptz_up);
        RepeatingButton ll_down = (RepeatingButton) findViewById(R.id.ptz_down);
        RepeatingButton ll_left = (RepeatingButton) findViewById(R.id.ptz_left);
        RepeatingButton ll_right = (RepeatingButton) findViewById(R.id.ptz_right);
        RepeatingButton ll_big = (RepeatingButton) findViewById(R.id.ptz_zoomin);
        RepeatingButton ll_small = (RepeatingButton) findViewById(R.id.ptz_zoomout);
        // All PTZ buttons, portrait and fullscreen, share one listener, which picks the action
        // from the view id.
        ll_up.setPressListener(ptzRepeatListener);
        ll_down.setPressListener(ptzRepeatListener);
        ll_left.setPressListener(ptzRepeatListener);
        ll_right.setPressListener(ptzRepeatListener);
        ll_big.setPressListener(ptzRepeatListener);
        ll_small.setPressListener(ptzRepeatListener);

        // PTZ buttons stay enabled only when the camera is flagged as a cloud device.
        if (!cameraNode.isbCloudDev()) {
            ll_up.setEnabled(false);
            ll_down.setEnabled(false);
            ll_left.setEnabled(false);
            ll_right.setEnabled(false);
            ll_big.setEnabled(false);
            ll_small.setEnabled(false);
        }

        RepeatingButton fullscreen_ptz_up = (RepeatingButton) findViewById(R.id.fullscreen_ptz_up);
        RepeatingButton fullscreen_ptz_down = (RepeatingButton) findViewById(R.id.fullscreen_ptz_down);
        RepeatingButton fullscreen_ptz_left = (RepeatingButton) findViewById(R.id.fullscreen_ptz_left);
        RepeatingButton fullscreen_ptz_right = (RepeatingButton) findViewById(R.id.fullscreen_ptz_right);
        RepeatingButton fullscreen_ptz_zoomin = (RepeatingButton) findViewById(R.id.fullscreen_ptz_zoomin);
        RepeatingButton fullscreen_ptz_zoomout = (RepeatingButton) findViewById(R.id.fullscreen_ptz_zoomout);
        fullscreen_ptz_up.setPressListener(ptzRepeatListener);
        fullscreen_ptz_down.setPressListener(ptzRepeatListener);
        fullscreen_ptz_left.setPressListener(ptzRepeatListener);
        fullscreen_ptz_right.setPressListener(ptzRepeatListener);
        fullscreen_ptz_zoomin.setPressListener(ptzRepeatListener);
        fullscreen_ptz_zoomout.setPressListener(ptzRepeatListener);

        if (!cameraNode.isbCloudDev()) {
            fullscreen_ptz_up.setEnabled(false);
            fullscreen_ptz_down.setEnabled(false);
            fullscreen_ptz_left.setEnabled(false);
            fullscreen_ptz_right.setEnabled(false);
            fullscreen_ptz_zoomin.setEnabled(false);
            fullscreen_ptz_zoomout.setEnabled(false);
        }

        mSurfaceViewLayout = (LinearLayout) findViewById(R.id.llayout_playview);
        mLoading = (LinearLayout) findViewById(R.id.llayout_progress);

        Display display = getWindowManager().getDefaultDisplay();
        // The portrait player height is three quarters of the display width, giving a 4:3 frame.
        // For example, a 1080 px wide display gives 1080x810.
        LinearLayout.LayoutParams portraitParams = new LinearLayout.LayoutParams(display.getWidth(), display.getWidth() * 3 / 4);
        mPlayViewCPortrait = portraitParams;
        playview = new PlayView(this);
        playview.setScaleType(true);
        // Each SDK status code becomes a Message whose what field is the code. The Handler above
        // then picks the UI response.
        playview.setPlayListener(new PlayListener() {
            public void infoCallback(int code, String msg) {
                Message messagetv = new Message();
                messagetv.what = code;
                messagetv.obj = msg;
                PlayActivity.this.playActivityHandler.sendMessage(messagetv);
            }
        });

        // runOnUiThread moves the TextView update onto the main thread, whatever thread delivers
        // the talk callback.
        playview.setTalkListener(new TalkListener() {
            @Override
            public void onInfoCallback(int arg0, final String arg1) {
                PlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PlayActivity.this.mTalkTips.setText(arg1);
                    }
                });
            }
        });
        // Touches on the video go to the GestureDetector, which turns them into swipes and taps.
        playview.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                return PlayActivity.this.mGestureDetector.onTouchEvent(ev);
            }
        });
        this.mSurfaceViewLayout.addView(this.playview, portraitParams);
        final ImageButton btnPlayBtn = (ImageButton) findViewById(R.id.btn_play);
        // The button starts with the pause icon because playback is started at the end of
        // onCreate.
        btnPlayBtn.setBackgroundResource(R.drawable.ptz_pause);
        btnPlayBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // When playpause is true the stream is stopped, so this branch restarts it behind
                // the loading view. Otherwise the code below stops the stream and shows the play
                // icon.
                if (PlayActivity.this.playpause) {
                    PlayActivity.this.playpause = false;
                    PlayActivity.this.showLoading();
                    if (PlayActivity.this.playview != null) {
                        // startPlay returns a status straight away. The expired and offline
                        // results go directly to showError, while any other result waits for the
                        // callback codes.
                        int result = PlayActivity.this.playview.startPlay(cameraNode.getsParentId(), cameraNode.getsNodeId());
                        if (result == PlayView.SXT_AT_TREM) {
                            PlayActivity.this.showError("摄像头到期");
                        } else if (result == PlayView.SXT_NOT_ONLINE) {
                            PlayActivity.this.showError("摄像头不在线");
                        }
                    }
                    btnPlayBtn.setBackgroundResource(R.drawable.ptz_pause);
                    return;
                }
                PlayActivity.this.playpause = true;
                // Stopping swaps the loading view for the player view, so a pending load indicator
                // does not stay on screen.
                PlayActivity.this.showPlayer();
                if (PlayActivity.this.playview != null) {
                    PlayActivity.this.playview.stopPlay();
                }
                btnPlayBtn.setBackgroundResource(R.drawable.ptz_play);
            }
        });
        findViewById(R.id.btn_play_control).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                PlayActivity.this.yuntaiFuncLayout.setVisibility(View.GONE);
                PlayActivity.this.yuntaiControlLayout.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btn_close_control).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                PlayActivity.this.yuntaiControlLayout.setVisibility(View.GONE);
                PlayActivity.this.yuntaiFuncLayout.setVisibility(View.VISIBLE);
            }
        });

        // Hand-off to playback: this tears down the live stream and tracking first, then starts
        // PlaybackActivity with the same nodeinfo and finishes this activity.
        findViewById(R.id.btn_playback).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                PlayActivity.this.showPlayer();
                PlayActivity.this.stopAndRelease();
                btnPlayBtn.setBackgroundResource(R.drawable.ptz_play);
                Intent intent = new Intent();
                intent.setClass(PlayActivity.this, PlaybackActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("nodeinfo", cameraNode);
                PlayActivity.this.startActivity(intent);
                PlayActivity.this.finish();
            }
        });
        findViewById(R.id.btn_capture).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Storage write permission is requested on every tap. RxPermissions emits true
                // when it is granted, and only then is a snapshot taken.
                PlayActivity.this.mPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean.booleanValue()) {
                            PlayActivity.this.captureSnapshot();
                            return;
                        }
                        Toast.makeText(PlayActivity.this, "无法读取SD卡，抓图失败！", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        findViewById(R.id.btn_play_fullscreen).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 0 is SCREEN_ORIENTATION_LANDSCAPE. The layout changes for fullscreen are made in
                // onConfigurationChanged.
                PlayActivity.this.setRequestedOrientation(0);
            }
        });
        this.play_control_FullScreen_close = (ImageView) findViewById(R.id.btn_fullscreen_close);
        this.play_control_FullScreen_close.setVisibility(View.GONE);
        this.play_control_FullScreen_close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 1 is SCREEN_ORIENTATION_PORTRAIT, which undoes the fullscreen button.
                PlayActivity.this.setRequestedOrientation(1);
            }
        });
        fullscreenControlLayout = (ViewGroup) findViewById(R.id.llayout_fullscreen_playyuntai_control);
        fullscreenControlLayout.setVisibility(View.GONE);
        findViewById(R.id.btn_talk).setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Talk also stops if the gesture is cancelled. Down starts talk. Returning false
                // leaves the view's own touch handling in place.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    PlayActivity.this.playview.stopTalk();
                    return false;
                } else if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                } else {
                    PlayActivity.this.playview.startTalk();
                    return false;
                }
            }
        });

        /**
         *音频开关按钮
         */
        mAudioSwitchTv = (TextView) findViewById(R.id.audio_status);
        // Label and icon start in the on state to match mAudioSwitch.
        mAudioSwitchTv.setText("音频(开)");
        mAudioSwitchImage = (ImageView) findViewById(R.id.btn_open_audio);
        mAudioSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.video_voice_on));
        mAudioSwitchImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the SDK audio output and keeps the label, icon and flag in step.
                if (mAudioSwitch) {
                    playview.closeAudioPlay();
                    mAudioSwitchTv.setText("音频(关)");
                    mAudioSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.video_voice_off));
                    mAudioSwitch = false;
                } else {
                    playview.openAudioPlay();
                    mAudioSwitchTv.setText("音频(开)");
                    mAudioSwitchImage.setImageDrawable(getResources().getDrawable(R.drawable.video_voice_on));
                    mAudioSwitch = true;
                }
            }
        });

        // The timer is created here but started only by startUsageTracking, once playback is
        // confirmed by code 100.
        mUsageTimer = new UsageTimer();

        // Each tick runs onUsageTick, which charges elapsed time and sends a heartbeat.
        mUsageTimerListener = new UsageTimer.UsageTimerListener() {
            @Override
            public void onTick() {
                onUsageTick();
            }
        };

        // 鉴权时，判断剩余月使用时间，没有则不能观看
        if (mAccountManager.isMonthlyPlan() && mAccountManager.getRemainingDuration() <= 0) {
            // No stream is started on this path, so code 100 never arrives and no tracking begins.
            // The dialog's OK button finishes the activity.
            showError("当月可用时长已用完，无法观看！");
        } else {
            int result = playview.startPlay(cameraNode.getsParentId(), cameraNode.getsNodeId());
            if (result == PlayView.SXT_AT_TREM) {
                showError("摄像头到期");
            } else if (result == PlayView.SXT_NOT_ONLINE) {
                showError("摄像头不在线");
            }
            showLoading();
            playpause = false;
        }
    }

    // Adds the current camera to the recently watched list
    private void saveRecentRecord() {
        // The recent entry is stamped with startTime. On a monthly plan, startUsageTracking has
        // just reset it; otherwise it is still the activity's creation time.
        RecentModel m = new RecentModel();
        m.setCameraInfo(pnodeName + " " + cameraNode.getsNodeName());
        m.setTimeInfo(dateFormat.format(new Date(startTime)));
        mAccountManager.addRecent(m);
    }

    /**
     * The loading view and the player are shown one at a time: loading while waiting for code 100,
     * the player once it arrives or an error is shown.
     */
    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        playview.setVisibility(View.GONE);
    }

    private void showPlayer() {
        mLoading.setVisibility(View.GONE);
        playview.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK. Back tears down playback and tracking before finishing, and any other
        // key gets the default handling.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        stopAndRelease();
        finish();
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display disp = getWindowManager().getDefaultDisplay();
        // 2 is ORIENTATION_LANDSCAPE, and flag 1024 is FLAG_FULLSCREEN. Landscape sizes the player
        // to the whole display, hides the header and PTZ panel, and leaves the overlay hidden
        // until a tap. isFull turns on tap toggling.
        if (newConfig.orientation == 2) {
            getWindow().addFlags(1024);
            headerView.setVisibility(View.GONE);
            yuntaiLayout.setVisibility(View.GONE);
            this.landscapeParams = new LinearLayout.LayoutParams(disp.getWidth(), disp.getHeight());
            this.playview.setLayoutParams(this.landscapeParams);
            this.playview.postInvalidate();
            this.fullscreenControlLayout.setVisibility(View.GONE);
            this.play_control_FullScreen_close.setVisibility(View.VISIBLE);
            isFull = true;
            return;
        }
        // Portrait clears fullscreen, restores the saved 4:3 params, and brings back the header
        // and PTZ panel.
        getWindow().clearFlags(1024);
        this.playview.setLayoutParams(this.mPlayViewCPortrait);
        this.playview.postInvalidate();
        headerView.setVisibility(View.VISIBLE);
        yuntaiLayout.setVisibility(View.VISIBLE);
        this.fullscreenControlLayout.setVisibility(View.GONE);
        this.play_control_FullScreen_close.setVisibility(View.GONE);
        isFull = false;
    }

    private void captureSnapshot() {
        if (this.playview == null) {
            Toast.makeText(this, "抓图失败！", 1).show();
        }
        // The JPEG is written on an io thread. The resulting path comes back on the main thread
        // for the broadcast and the toast.
        Observable.just(Integer.valueOf(1)).subscribeOn(Schedulers.io()).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer arg0) throws Exception {
                String str = "";
                FileOutputStream fos = null;
                try {
                    // Saves into the public DCIM directory when external storage is mounted, and
                    // falls back to a fixed path otherwise.
                    String path = Environment.getExternalStorageState().equalsIgnoreCase("mounted") ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() : "/sdcard/DCIM/Camera/";
                    File filepath = new File(path);
                    if (!filepath.exists()) {
                        filepath.mkdir();
                    }
                    // The file name is built from the parent name and camera name, so each new
                    // snapshot of the same camera replaces the old file.
                    File file = new File(filepath, pnodeName + "-" + cameraNode.getsNodeName() + ".jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    Bitmap bitmap = playview.getBitmap();
                    fos = new FileOutputStream(file);
                    // JPEG quality 100 is the maximum the compress call accepts.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    str = file.getAbsolutePath();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException t) {
                            t.printStackTrace();
                        }
                    }
                }
                // str is set only after compress returns. An exception raised earlier propagates
                // instead, and either way the error consumer shows the failure toast.
                if (TextUtils.isEmpty(str)) {
                    throw new Exception("保存失败");
                }
                return str;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String path) {
                // MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the new picture, so
                // gallery apps can list it.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(new File(path)));
                PlayActivity.this.sendBroadcast(intent);
                Toast.makeText(PlayActivity.this, "抓图成功，图片保存在 " + path, 1).show();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable arg0) {
                Toast.makeText(PlayActivity.this, "抓图失败！", 1).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The monitor is created once and restarted on each resume. Its listener callbacks do
        // nothing here.
        if (this.mOrientationMonitor == null) {
            this.mOrientationMonitor = new OrientationMonitor(this);
        }
        this.mOrientationMonitor.setListener(new OrientationMonitor.OrientationListener() {
            @Override
            public void onPortrait() {
            }

            @Override
            public void onLandscape() {
            }
        });
        this.mOrientationMonitor.start();
    }

    /**
     * Common teardown for Back, the back arrow, the playback hand-off, swipes and onDestroy. It
     * stops the timer so no more ticks run, marks the stream paused, stops the stream and talk,
     * then sends the final usage report. A second call sends no second report, because
     * stopUsageTracking returns once startTime is 0.
     */
    private void stopAndRelease() {
        if (this.mUsageTimer != null) {
            this.mUsageTimer.stop();
        }
        this.playpause = true;
        if (this.playview != null) {
            this.playview.stopPlay();
            this.playview.releaseTalk();
        }
        stopUsageTracking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Orientation monitoring runs only while the activity is in the foreground.
        if (this.mOrientationMonitor != null) {
            this.mOrientationMonitor.stop();
        }
    }

    @Override
    public void finish() {
        // The timer is stopped on every finish path, including the error dialog's OK button, so
        // ticks end while the activity closes.
        if (this.mUsageTimer != null) {
            this.mUsageTimer.stop();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed by the system, not by Back, still ends its stream, talk and tracking.
        stopAndRelease();
    }

    /**
     * Checked once, right after playback starts. For example, a remaining duration of 25 shows the
     * warning, while 31 does not.
     */
    private void checkQuotaInProgressAndShowWarning() {
        if (mAccountManager.isMonthlyPlan()) {
            if (mAccountManager.getRemainingDuration() <= 30) {
                showQuotaWarning();
            }
        }
    }

    /**
     * hasShowTip is set only when the dialog is actually shown. A call made while the activity is
     * finishing therefore leaves the flag clear.
     */
    private void showQuotaWarning() {
        if (hasShowTip) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您本月可用时长即将用完，本次播放即将结束。");
        builder.setTitle(R.string.dlg_tishi);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_queding, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            hasShowTip = true;
            Log.e("JC", "tip：月时长即将用完");
            builder.create().show();
        }
    }

    /**
     * Warns that the per-session limit is near. It shares hasShowTip with showQuotaWarning, so
     * whichever warning appears first blocks the other.
     */
    private void showSingleWarning() {
        if (hasShowTip) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您的单次观看可用时长即将用完，本次播放即将结束。");
        builder.setTitle(R.string.dlg_tishi);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_queding, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            hasShowTip = true;
            Log.e("JC", "tip：单次时长即将用完");
            builder.create().show();
        }
    }

    private void showErrorRes(int resId) {
        showError(getString(resId));
    }

    /**
     * 停止播放并显示错误提示窗
     */
    private void showError(String error) {
        // Stops the timer, stream and talk and sends the final usage report before any dialog.
        // Counting therefore stops even when the dialog is suppressed by hasShowError.
        if (this.mUsageTimer != null) {
            this.mUsageTimer.stop();
        }

        if (this.playview != null) {
            this.playview.stopPlay();
            this.playview.releaseTalk();
        }
        stopUsageTracking();

        // Hides the loading view so it does not stay behind the dialog.
        showPlayer();
        if (this.hasShowError) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error);
        builder.setTitle(R.string.dlg_tishi);
        builder.setCancelable(false);
        // The dialog cannot be cancelled, so its OK button is the only way out, and it finishes
        // the activity.
        builder.setPositiveButton(R.string.btn_queding, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PlayActivity.this.finish();
            }
        });
        if (!isFinishing()) {
            Log.e("JC", "error：" + error);
            this.hasShowError = true;
            builder.create().show();
        }
    }

    /**
     * 播放下一个摄像头
     */
    private void playNextCamera() {
        // Needs at least two cameras, with the current id present in the list; otherwise the swipe
        // does nothing. nodeNameList is read with the same index, so it must be at least as long
        // as nodeIdList.
        if (nodeIdList != null && nodeIdList.size() > 1) {
            int nodeIndex = nodeIdList.indexOf(upnodeId);
            if (nodeIndex >= 0) {
                // The old stream and its tracking are stopped before upnodeId changes, so the
                // final report still carries the old camera id.
                stopAndRelease();

                // Wraps from the last index to the first. For example, with 3 cameras at index 2,
                // the next is index 0.
                if (++nodeIndex >= nodeIdList.size()) {
                    nodeIndex = 0;
                }
                upnodeId = nodeIdList.get(nodeIndex);
                plnodeName = nodeNameList.get(nodeIndex);
                // The parent id comes from the original cameraNode for every switch.
                int result = playview.startPlay(cameraNode.getsParentId(), upnodeId);
                if (result == PlayView.SXT_AT_TREM) {
                    showError("摄像头到期");
                } else if (result == PlayView.SXT_NOT_ONLINE) {
                    showError("摄像头不在线");
                }

                mTitleText.setText(pnodeName + " " + plnodeName);
                // Tracking for the new camera starts only when code 100 arrives for the new
                // stream.
                showLoading();
                playpause = false;
            }
        }
    }

    /**
     * 播放上一个摄像头
     */
    private void playPreviousCamera() {
        if (nodeIdList != null && nodeIdList.size() > 1) {
            int nodeIndex = nodeIdList.indexOf(upnodeId);
            if (nodeIndex >= 0) {
                stopAndRelease();

                // Mirror of playNextCamera: index 0 wraps to the last. For example, with 3 cameras
                // at index 0, it goes to index 2.
                if (--nodeIndex < 0) {
                    nodeIndex = nodeIdList.size() - 1;
                }
                upnodeId = nodeIdList.get(nodeIndex);
                plnodeName = nodeNameList.get(nodeIndex);
                int result = playview.startPlay(cameraNode.getsParentId(), upnodeId);
                if (result == PlayView.SXT_AT_TREM) {
                    showError("摄像头到期");
                } else if (result == PlayView.SXT_NOT_ONLINE) {
                    showError("摄像头不在线");
                }

                mTitleText.setText(pnodeName + " " + plnodeName);
                showLoading();
                playpause = false;
            }
        }
    }

    /**
     * Runs only on monthly plans.
     */
    private void startUsageTracking() {
        if (!mAccountManager.isMonthlyPlan()) { // 未开启鉴权功能
            return;
        }

        // Resets the session clock and the heartbeat sum, so each stream, including one reached by
        // a swipe, is counted from zero.
        mHeatbeat = true;
        bStopHeatbeat = false;
        startTime = System.currentTimeMillis();
        lastHeartbeatTime = startTime;
        heartbeatTotalSeconds = 0;

        // Report type 1 sends startTime as both start and end. An error from the callback stops
        // playback through showError.
        mAccountManager.reportCameraView(
                1, upnodeId, plnodeName,
                cameraNode.getsParentId(), pnodeName, startTime, startTime,
                new CoscoCallbackBase() {
                    @Override
                    public void onError(int code, String error) {
                        super.onError(code, error);
                        showError(error);
                    }
                });

        // Started last, so the first tick finds lastHeartbeatTime already set to the new
        // startTime.
        mUsageTimer.start(mUsageTimerListener);
    }

    private void onUsageTick() {
        if (!mAccountManager.isMonthlyPlan()) { // 未开启鉴权功能
            return;
        }

        if (!mHeatbeat) {
            return;
        }

        // Each tick charges the whole seconds since the last heartbeat. For example, a last
        // heartbeat at 10,000 ms and a tick at 25,400 ms charge 15 seconds. The 400 ms remainder
        // is not carried over, because lastHeartbeatTime is then set to the current time.
        long currentTime = System.currentTimeMillis();
        if (lastHeartbeatTime == 0) {
            lastHeartbeatTime = startTime;
        }

        int heartbeatPeriodSeconds = (int)((currentTime - lastHeartbeatTime) / 1000);
        heartbeatTotalSeconds += heartbeatPeriodSeconds;

        // 发送心跳，上报已使用时间
        if (!mAccountManager.consumeDuration(heartbeatPeriodSeconds)) { // 时长用完
            showError("当月可用时长已用完，无法观看！");
        } else {
            // Show warning if insufficient time left
            if (mAccountManager.getRemainingDuration()>0 && mAccountManager.getRemainingDuration() <=30) {
                showQuotaWarning();
            } else if(mAccountManager.getSingleDurationType() != 1) {
                if(heartbeatTotalSeconds >= (mAccountManager.getSingleDuration() - 30 ) && heartbeatTotalSeconds < mAccountManager.getSingleDuration()) {
                    showSingleWarning();
                } else if (heartbeatTotalSeconds >= mAccountManager.getSingleDuration()){
                    showError("单次可观看时长到期，如需观看请重新打开！");
                }
            }
            lastHeartbeatTime = currentTime;
            Log.e("JC", "intervalheartbeat："+startTime+", "+ currentTime);
            // Report type 2 sends the session start and the current time, covering the whole span
            // so far rather than only this period. Its errors are shown unless bStopHeatbeat is
            // set.
            AccountManager.getInstance(this).reportCameraView(
                    2, upnodeId, plnodeName,
                    cameraNode.getsParentId(), pnodeName, startTime, currentTime,
                    new CoscoCallbackBase() {
                        @Override
                        public void onError(int code, String error) {
                            super.onError(code, error);
                            if (!bStopHeatbeat) {
                                showError(error);
                            }
                        }
                    });
        }
    }

    /**
     * Runs only on monthly plans.
     */
    private void stopUsageTracking() {
        if (!mAccountManager.isMonthlyPlan()) { // 未开启鉴权功能
            return;
        }

        // Nothing is reported unless a session was started and not already closed.
        if (!mHeatbeat || bStopHeatbeat) {
            return;
        }

        // startTime and lastHeartbeatTime are zeroed at the end of this method, so a second call
        // after a report returns here.
        if (startTime==0 || lastHeartbeatTime==0) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Charges the seconds since the last heartbeat before report type 3. The boolean result of
        // consumeDuration is not acted on here.
        int periodSeconds = (int)((currentTime - lastHeartbeatTime) / 1000);
        mAccountManager.consumeDuration(periodSeconds);

        Log.e("JC", "stopheartbeat："+startTime+", "+ currentTime);
        AccountManager.getInstance(this).reportCameraView(
                3, upnodeId, plnodeName,
                cameraNode.getsParentId(), pnodeName, startTime, currentTime,
                new CoscoCallbackBase() {
                    @Override
                    public void onError(int code, String error) {
                        super.onError(code, error);
                        showError(error);
                    }
                });
        startTime = 0;
        lastHeartbeatTime = 0;
    }

    // state 0: button pressed, state 1: button released
    private RepeatingButton.PressListener ptzRepeatListener = new RepeatingButton.PressListener() {
        @Override
        public void onPressed(View v, int action) {
            if (playview == null) {
                return;
            }

            // A press starts continuous movement with the same argument for every direction. It
            // continues until the matching release below.
            if (action == MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.fullscreen_ptz_up:
                    case R.id.ptz_up:
                        playview.startPtzUp(32);
                        break;
                    case R.id.fullscreen_ptz_down:
                    case R.id.ptz_down:
                        playview.startPtzDown(32);
                        break;
                    case R.id.fullscreen_ptz_left:
                    case R.id.ptz_left:
                        playview.startPtzLeft(32);
                        break;
                    case R.id.fullscreen_ptz_right:
                    case R.id.ptz_right:
                        playview.startPtzRight(32);
                        break;
                    case R.id.fullscreen_ptz_zoomin:
                    case R.id.ptz_zoomin:
                        playview.startPtzZoomout(32);
                        break;
                    case R.id.fullscreen_ptz_zoomout:
                    case R.id.ptz_zoomout:
                        playview.startPtzZoomin(32);
                        break;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                switch (v.getId()) {
                    case R.id.fullscreen_ptz_up:
                    case R.id.fullscreen_ptz_down:
                    case R.id.fullscreen_ptz_left:
                    case R.id.fullscreen_ptz_right:
                    case R.id.ptz_up:
                    case R.id.ptz_down:
                    case R.id.ptz_left:
                    case R.id.ptz_right:
                        playview.stopPtzRotate();
                        break;
                    case R.id.fullscreen_ptz_zoomin:
                    case R.id.fullscreen_ptz_zoomout:
                    case R.id.ptz_zoomin:
                    case R.id.ptz_zoomout:
                        playview.stopPtzZoom();
                        break;
                }
            }
        }
    };

}
