/*
 * Drives the live-view activity under Robolectric against local PlatformServer and QuotaServer
 * instances. It covers the loading view, refusal dialogs, pause and resume, audio, pan-tilt-zoom,
 * talk, snapshots, full screen, swipes, the playback hand-off and usage-quota reporting. setUp
 * starts both servers, points the API URL system property at the quota server, saves an account
 * for the platform and logs the SDK in for nodes n1 and n3, keeping the cameras by id. Each test
 * builds the screen through open, usually waits for the first decoded picture, and then checks
 * stream effects by polling platform.stream's received commands and client count with
 * TestApp.await. tearDown removes the Rx scheduler hooks, closes the screen, releases the SDK and
 * stops both servers.
 */
package com.as.outsource.cosco.remotemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avcodec.AacDecoder;
import com.elraro.sdk.NodeInfo;
import com.elraro.sdk.PlayView;
import com.elraro.sdk.SzyUtility;
import com.google.gson.JsonObject;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import standin.PlatformServer;
import standin.QuotaServer;

/** Native graphics: the pictures are RGB 565 bitmaps, which the legacy graphics mode cannot fill. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest {

    private PlatformServer platform;
    private QuotaServer quota;
    private AccountManager account;
    /**
     * Cameras keyed by node id as TestApp.loginSdk returned them; open reads a camera's parent id
     * and its siblings from this map.
     */
    private Map<String, NodeInfo> cameras;
    /**
     * Both stay null until the first open and are always set together, so close only needs to
     * check controller.
     */
    private ActivityController<PlayActivity> controller;
    private PlayActivity screen;

    @Before
    public void setUp() throws Exception {
        platform = new PlatformServer().start();
        quota = new QuotaServer().start();
        System.setProperty("cosco.api.url", quota.url());
        account = TestApp.saveAccount(platform.host(), platform.port(), "demo", "123456");
        cameras = TestApp.loginSdk(platform, "n1", "n3");
    }

    @After
    public void tearDown() {
        // Drops the scheduler handlers that usageClock installs, so they cannot reach the next
        // test.
        RxJavaPlugins.reset();
        close();
        // Releases the SDK singleton that loginSdk logged in, and does so only after the screen
        // that used it has been destroyed.
        SzyUtility.getInstance().release();
        quota.stop();
        platform.stop();
    }

    private void close() {
        // A screen that leave or a test has already destroyed is not taken through its lifecycle a
        // second time.
        if (controller != null && !screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens a camera as the camera tab does (the camera, its parent's name and its siblings). */
    private void open(String cameraId) {
        // The previous screen is destroyed before the new one is built, so only one screen holds a
        // stream; the pan-tilt-zoom test depends on c1's stream ending here.
        close();
        NodeInfo camera = cameras.get(cameraId);
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // Siblings are all cameras sharing the parent, the camera itself included, in the map's
        // iteration order; for c1 under n1 this list includes c3, which the swipe test reaches.
        for (NodeInfo sibling : cameras.values()) {
            if (sibling.getsParentId().equals(camera.getsParentId())) {
                ids.add(sibling.getsNodeId());
                names.add(sibling.getsNodeName());
            }
        }
        // The header joins the parent name and the camera name with a space, so opening c1 shows
        // "港口 一号门".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("nodeinfo", new CameraNodeinfo(camera))
                .putExtra("parentNodeName", "n1".equals(camera.getsParentId()) ? "港口" : "东区")
                .putExtra("nodeIdList", ids)
                .putExtra("nodeNameList", names);
        // setup() runs create, start and resume, so the screen is already fetching its stream when
        // open returns.
        controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        screen = controller.get();
    }

    private PlayView playView() {
        // The view is looked up again on every call, so the helpers always use whatever child the
        // container holds at that moment.
        return (PlayView) ((ViewGroup) screen.findViewById(R.id.llayout_playview)).getChildAt(0);
    }

    private void awaitPicture() {
        // A picture counts only when the view is visible and also has a bitmap; either condition
        // alone is not enough.
        TestApp.await(() -> playView().getVisibility() == View.VISIBLE && playView().getBitmap() != null);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the message of the newest dialog, which may belong to an earlier screen in the
        // same test; this is why the tests compare against the latest message after each open.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Presses the button and waits for the pressed command, then notes the count and sends end
     * (ACTION_UP or ACTION_CANCEL). The command at index before must be released, which proves the
     * stop comes directly after the press. For ptz_up that is "control 7 1 32" followed by
     * "control 7 0 0".
     */
    private void hold(int id, String pressed, int end, String released) {
        View button = screen.findViewById(id);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        TestApp.await(() -> platform.stream.received().contains(pressed));
        int before = platform.stream.received().size();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, end, 5, 5, 0));
        TestApp.await(() -> platform.stream.received().size() > before);
        assertEquals(released, platform.stream.received().get(before));
    }

    /**
     * A horizontal drag at y 100, made of three events over 40 ms; when fromX is less than toX it
     * drags right.
     */
    private void swipe(float fromX, float toX) {
        View view = playView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private void tapPicture() {
        View view = playView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        // Runs one second of main-looper time so that any delayed tap handling is done before the
        // caller checks visibility.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Back, as a user leaves the screen. */
    private void leave() {
        // Back goes to the activity's own key handler before the lifecycle ends, so the tests can
        // check both the finish and the closed stream.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();
    }

    private void turn(int orientation) {
        // The current configuration is copied and only its orientation is changed, so the change
        // the activity receives differs in orientation alone.
        Configuration config = new Configuration(screen.getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    @Test
    public void openingPlaysTheCameraAfterTheLoadingView() {
        open("c1");
        assertEquals("港口 一号门", text(R.id.header_title));
        // The loading view shows as soon as open returns, before any picture has arrived.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llayout_progress).getVisibility());
        awaitPicture();
        assertEquals(View.GONE, screen.findViewById(R.id.llayout_progress).getVisibility());
        // The first command on the stream authorises the opened camera.
        assertEquals("auth c1", platform.stream.received().get(0));
        // Watching puts the camera at the head of the account's recent list, under the same title
        // as the header.
        assertEquals("港口 一号门", account.getRecentList().get(0).getCameraInfo());
    }

    @Test
    public void anExpiredOrOfflineCameraOrAFailedStreamShowsItsMessageAndClosesTheScreen() {
        // c4 and c2 are refused before any stream starts, so their dialogs are already showing
        // when open returns; c1's refusal comes from the stream, so it has to be awaited.
        open("c4");
        assertEquals("摄像头到期", dialog());
        open("c2");
        assertEquals("摄像头不在线", dialog());

        // With full set, the stream turns the client away, which produces the limit dialog.
        platform.stream.full = true;
        open("c1");
        TestApp.await(() -> "已经达到观看人数上限".equals(dialog()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog click posted, and that work finishes the screen.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thePlayButtonPausesAndResumes() {
        open("c1");
        awaitPicture();
        View play = screen.findViewById(R.id.btn_play);
        play.performClick();
        // Pausing disconnects from the stream; zero clients shows the link is closed and not just
        // idle.
        TestApp.await(() -> platform.stream.clients() == 0);
        assertEquals(R.drawable.ptz_play, shadowOf(play.getBackground()).getCreatedFromResId());
        play.performClick();
        // Resuming shows the loading view again before the link returns and a new picture arrives.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llayout_progress).getVisibility());
        TestApp.await(() -> platform.stream.clients() == 1);
        awaitPicture();
        assertEquals(R.drawable.ptz_pause, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theAudioSwitchTurnsSoundOffAndOn() {
        open("c1");
        awaitPicture();
        ImageView audio = screen.findViewById(R.id.btn_open_audio);
        audio.performClick();
        assertEquals("音频(关)", text(R.id.audio_status));
        assertEquals(R.drawable.video_voice_off, shadowOf(audio.getDrawable()).getCreatedFromResId());
        audio.performClick();
        assertEquals("音频(开)", text(R.id.audio_status));
        assertEquals(R.drawable.video_voice_on, shadowOf(audio.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void thePanTiltZoomPanelsMoveTheCameraWhileAButtonIsHeld() {
        open("c1");
        awaitPicture();
        // The control button swaps the function panel for the pan-tilt-zoom panel.
        screen.findViewById(R.id.btn_play_control).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llayout_playyuntai_control).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llayout_playyuntai_func).getVisibility());
        hold(R.id.ptz_up, "control 7 1 32", MotionEvent.ACTION_UP, "control 7 0 0");
        hold(R.id.ptz_zoomin, "control 4 2 32", MotionEvent.ACTION_UP, "control 4 0 0");
        // The full-screen left button also sends commands while the screen is not in full screen.
        hold(R.id.fullscreen_ptz_left, "control 7 3 32", MotionEvent.ACTION_UP, "control 7 0 0");
        // A press that the finger slides off is cancelled and stops the camera as well.
        hold(R.id.ptz_right, "control 7 4 32", MotionEvent.ACTION_CANCEL, "control 7 0 0");
        screen.findViewById(R.id.btn_close_control).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llayout_playyuntai_func).getVisibility());

        // The closed screen's stream ends with it.
        open("c3");
        // Waiting for c3's auth with exactly one client proves that c1's stream closed when open
        // destroyed its screen.
        TestApp.await(() -> platform.stream.received().contains("auth c3") && platform.stream.clients() == 1);
        // On c3's screen the pan-tilt-zoom buttons of both panels stay disabled.
        assertFalse(screen.findViewById(R.id.ptz_up).isEnabled());
        assertFalse(screen.findViewById(R.id.fullscreen_ptz_zoomout).isEnabled());
    }

    @Test
    public void holdingTheTalkButtonTalksAndShowsTheTalkMessages() throws Exception {
        open("c1");
        awaitPicture();
        View talk = screen.findViewById(R.id.btn_talk);
        long now = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        TestApp.await(() -> "请求成功，可以讲话".equals(text(R.id.tv_talktips)));
        // At least three audio packets must arrive while the button is held.
        TestApp.await(() -> platform.stream.talkAudio().size() >= 3);
        byte[] aac = platform.stream.talkAudio().get(0);
        // The first packet decodes as 16000 Hz mono audio to 2048 bytes, which at 16 bits is 1024
        // samples.
        assertEquals(2048, new AacDecoder().Decode(aac, aac.length, new byte[20480], 16000, 1));
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 5, 5, 0));
        // After the release, the test waits for a heartbeat and then lets 300 ms pass for late
        // packets before taking a count; if the count does not grow over the next 600 ms, sending
        // has stopped.
        TestApp.await(() -> platform.stream.received().contains("heartbeat"));
        Thread.sleep(300);
        int sent = platform.stream.talkAudio().size();
        Thread.sleep(600);
        assertEquals(sent, platform.stream.talkAudio().size());
        // A notice 28 pushed by the stream changes the talk tip to the occupied message.
        platform.stream.notice(28);
        TestApp.await(() -> "对讲被占用，无说话权限".equals(text(R.id.tv_talktips)));
    }

    @Test
    public void aSnapshotIsSavedWithThePermissionAndRefusedWithoutIt() {
        Application app = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted, so only the permission decides the outcome of
        // the first capture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("c1");
        awaitPicture();
        screen.findViewById(R.id.btn_capture).performClick();
        // RxPermissions asks through a fragment tagged "RxPermissions"; the test answers that
        // fragment's request with a denial.
        RxPermissions.PermissionsFragment asked = (RxPermissions.PermissionsFragment)
                screen.getFragmentManager().findFragmentByTag("RxPermissions");
        asked.onRequestPermissionsResult(42, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("无法读取SD卡，抓图失败！", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted at the application, the second capture goes ahead.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        screen.findViewById(R.id.btn_capture).performClick();
        // The picture is saved in DCIM as the parent name and camera name joined by a hyphen.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "港口-一号门.jpg");
        TestApp.await(() -> ShadowToast.getTextOfLatestToast().startsWith("抓图成功"));
        assertEquals("抓图成功，图片保存在 " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent carries the saved file's URI.
        assertEquals(Uri.fromFile(saved), broadcasts.get(broadcasts.size() - 1).getData());
    }

    @Test
    public void fullScreenHidesTheHeaderAndPanelAndATapTogglesItsControls() {
        open("c1");
        awaitPicture();
        screen.findViewById(R.id.btn_play_fullscreen).performClick();
        // 0 is SCREEN_ORIENTATION_LANDSCAPE; the request alone does not rotate the screen under
        // Robolectric, so turn delivers the change.
        assertEquals(0, screen.getRequestedOrientation());
        turn(Configuration.ORIENTATION_LANDSCAPE);
        // The header and the panel are hidden when the landscape configuration arrives.
        assertEquals(View.GONE, screen.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llayout_playyuntai).getVisibility());
        View controls = screen.findViewById(R.id.llayout_fullscreen_playyuntai_control);
        // Each tap on the picture toggles the full-screen controls, first showing them and then
        // hiding them.
        tapPicture();
        assertEquals(View.VISIBLE, controls.getVisibility());
        tapPicture();
        assertEquals(View.GONE, controls.getVisibility());

        screen.findViewById(R.id.btn_fullscreen_close).performClick();
        // 1 is SCREEN_ORIENTATION_PORTRAIT; turning back restores the header and the panel.
        assertEquals(1, screen.getRequestedOrientation());
        turn(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llayout_playyuntai).getVisibility());
    }

    @Test
    public void swipesPlayTheNeighbouringCamerasAroundTheList() {
        open("c1");
        awaitPicture();
        // A drag to the right moves from c1 to c3 and updates the header before the stream is
        // authorised.
        swipe(100, 600);
        assertEquals("港口 码头", text(R.id.header_title));
        TestApp.await(() -> platform.stream.received().contains("auth c3"));
        swipe(600, 100);
        assertEquals("港口 一号门", text(R.id.header_title));
        // The first "auth c1" is at index 0, so a later one proves that c1 was played again.
        TestApp.await(() -> platform.stream.received().lastIndexOf("auth c1") > 0);
    }

    @Test
    public void playbackOpensForTheCameraAndBackClosesTheScreen() {
        open("c1");
        awaitPicture();
        screen.findViewById(R.id.btn_playback).performClick();
        // Playback is started with the same camera, this screen finishes, and its stream closes.
        Intent playback = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("c1", ((CameraNodeinfo) playback.getSerializableExtra("nodeinfo")).getsNodeId());
        assertTrue(screen.isFinishing());
        TestApp.await(() -> platform.stream.clients() == 0);

        open("c1");
        awaitPicture();
        // Back also finishes the screen and closes the stream.
        leave();
        assertTrue(screen.isFinishing());
        TestApp.await(() -> platform.stream.clients() == 0);
    }

    /**
     * The usage timer's ticks come from a test clock; work meant for the I/O threads runs at
     * once, so the timer is on that clock before the test moves it.
     */
    private static TestScheduler usageClock() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Trampoline runs I/O work on the calling thread as soon as it is scheduled.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        return clock;
    }

    /** The quota service's login, as LoginActivity does it, for an account with a monthly plan. */
    private void loginWithPlan(int remainingSeconds) {
        // Sets the plan to monthly with a total of 3600 and the given remaining amount, and then
        // logs in so the account picks the plan up.
        quota.setPlan("demo", QuotaServer.PLAN_MONTHLY, 3600, remainingSeconds);
        // A one-element array lets the anonymous callback mark the login as finished.
        boolean[] done = {false};
        account.login(null, "demo", "123456", new com.as.outsource.cosco.remotemonitor.http.CoscoCallbackBase() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        TestApp.await(() -> done[0]);
    }

    private List<Integer> reportTypes() {
        List<Integer> types = new ArrayList<>();
        // Report types are collected in the order the quota server received them.
        for (JsonObject report : quota.reports()) {
            types.add(report.get("type").getAsInt());
        }
        return types;
    }

    @Test
    public void aMonthlyPlanIsReportedWhileWatchingAndStopsWhenTimeRunsOut() throws Exception {
        TestScheduler clock = usageClock();
        loginWithPlan(600);
        open("c1");
        awaitPicture();
        // A type 1 report is sent once watching starts.
        TestApp.await(() -> reportTypes().contains(1));
        Thread.sleep(1100);
        // One real second followed by ten test-clock seconds produces a type 2 report, after which
        // the remaining duration is below 600.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        TestApp.await(() -> reportTypes().contains(2));
        assertTrue(account.getRemainingDuration() < 600);
        leave();
        TestApp.await(() -> reportTypes().contains(3));
        // The reports are exactly start, tick and leave, in that order, with no repeats.
        assertEquals(List.of(1, 2, 3), reportTypes());

        loginWithPlan(20);
        open("c1");
        awaitPicture();
        // With 20 remaining, the warning dialog is already showing once the first picture arrives.
        assertEquals("您本月可用时长即将用完，本次播放即将结束。", dialog());
        // The server now reports nothing remaining, so the next tick shows the used-up dialog and
        // the stream closes.
        quota.setPlan("demo", QuotaServer.PLAN_MONTHLY, 3600, 0);
        Thread.sleep(1100);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        TestApp.await(() -> "当月可用时长已用完".equals(dialog()));
        TestApp.await(() -> platform.stream.clients() == 0);

        loginWithPlan(0);
        open("c1");
        // With 0 remaining, the refusal is shown during open, before any picture.
        assertEquals("当月可用时长已用完，无法观看！", dialog());
    }

    @Test
    public void aSessionLimitWarnsNearItsEndAndStopsPlaying() throws Exception {
        TestScheduler clock = usageClock();
        // A session limit of 5 is set for demo before the login, so the login carries it.
        quota.setSessionLimit("demo", 5);
        loginWithPlan(600);
        open("c1");
        awaitPicture();
        Thread.sleep(1100);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        // The first tick only warns that the session is nearly over.
        TestApp.await(() -> "您的单次观看可用时长即将用完，本次播放即将结束。".equals(dialog()));
        // After five more real seconds, the next tick ends the session and closes the stream.
        Thread.sleep(5000);
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        TestApp.await(() -> "单次可观看时长到期，如需观看请重新打开！".equals(dialog()));
        TestApp.await(() -> platform.stream.clients() == 0);
    }
}
