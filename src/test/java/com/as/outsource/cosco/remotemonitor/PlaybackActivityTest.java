/*
 * Drives the recording playback activity under Robolectric against a PlatformServer with the SDK
 * logged in for n1. It covers the default range, the date picker, the recording query, the
 * platform's error toasts, the playback controls, the end of the recordings, the keepalive and
 * reconnect, and leaving the screen. Tests open a screen, write a range into the two time fields
 * and press start. They then inspect the commands the platform received, each a map of named
 * fields read through received, last and count, together with platform.stream's commands and
 * clients.
 */
package com.as.outsource.cosco.remotemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elraro.sdk.NodeInfo;
import com.elraro.sdk.PlaybackView;
import com.elraro.sdk.SzyUtility;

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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import node.utility.Session;
import standin.PlatformServer;

/** Native graphics: the pictures are RGB 565 bitmaps, which the legacy graphics mode cannot fill. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackActivityTest {

    /**
     * Matches the text of the screen's time fields; it is used only on the test thread.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** A past range of two hours: two recording files. */
    private static final long START = System.currentTimeMillis() - 26 * 3600 * 1000L;
    private static final long STOP = START + 2 * 3600 * 1000L;

    private PlatformServer platform;
    private Map<String, NodeInfo> cameras;
    private ActivityController<PlaybackActivity> controller;
    private PlaybackActivity screen;

    @Before
    public void setUp() throws Exception {
        platform = new PlatformServer().start();
        TestApp.saveAccount(platform.host(), platform.port(), "demo", "123456");
        cameras = TestApp.loginSdk(platform, "n1");
    }

    @After
    public void tearDown() {
        // Every test opens a screen, so screen is set; a screen the test already destroyed is not
        // destroyed again.
        if (!screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        SzyUtility.getInstance().release();
        platform.stop();
    }

    /** Opens playback for a camera as the live view's playback button does. */
    private void open(String cameraId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("nodeinfo", new CameraNodeinfo(cameras.get(cameraId)));
        controller = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        screen = controller.get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Writes the times straight into the fields, skipping the picker; the screen reads this text
     * when start is pressed.
     */
    private void start(long from, long to) {
        ((TextView) screen.findViewById(R.id.start_date_time)).setText(FORMAT.format(new Date(from)));
        ((TextView) screen.findViewById(R.id.stop_date_time)).setText(FORMAT.format(new Date(to)));
        screen.findViewById(R.id.start_play).performClick();
    }

    /** Starts the past range and waits for the first picture's callback, which ends the loading view. */
    private void startAndAwaitPicture() {
        start(START, STOP);
        // The loading view ends with the first picture, and no toast means no error message was
        // shown.
        TestApp.await(() -> screen.findViewById(R.id.llayout_progress).getVisibility() == View.GONE);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** The process commands (138) received, as "type param". */
    private List<String> processCommands() {
        List<String> commands = new ArrayList<>();
        for (Map<String, String> command : platform.received()) {
            if ("138".equals(command.get("commandname"))) {
                // Each entry has the form "type param", for example "3 0.5".
                commands.add(command.get("type") + " " + command.get("param"));
            }
        }
        return commands;
    }

    /**
     * Returns the newest received command with that name, or null if none has arrived; tests poll
     * it to wait for a command.
     */
    private Map<String, String> last(String name) {
        Map<String, String> found = null;
        for (Map<String, String> command : platform.received()) {
            if (name.equals(command.get("commandname"))) {
                found = command;
            }
        }
        return found;
    }

    @Test
    public void theScreenOpensWithTheCameraAndToday() {
        open("c1");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("一号门 录像回放", text(R.id.header_title));
        // By default the range covers all of today, from 00:00:00 to 23:59:59.
        assertEquals(today + " 00:00:00", text(R.id.start_date_time));
        assertEquals(today + " 23:59:59", text(R.id.stop_date_time));
    }

    @Test
    public void thePickerWritesThePickedTime() {
        open("c1");
        screen.findViewById(R.id.start_date_time).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The values are year, month, day, hour, minute and second, in the order collect finds the
        // wheels.
        int[] values = {2026, 12, 1, 8, 30, 15};
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        assertEquals(6, wheels.size());
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The month wheel's value is written as the month number itself.
        TestApp.await(() -> "2026-12-01 08:30:15".equals(text(R.id.start_date_time)));

        screen.findViewById(R.id.stop_date_time).performClick();
        // Confirming the stop picker without changes still rewrites the field, so it no longer
        // ends in 23:59:59.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> !text(R.id.stop_date_time).endsWith("23:59:59"));
    }

    /**
     * Walks the tree depth first, so the wheels are listed in layout order.
     */
    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    @Test
    public void startPlaysTheRecordingsOfTheRangeFromTheFileServer() {
        open("c1");
        start(START, STOP);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llayout_progress).getVisibility());
        TestApp.await(() -> screen.findViewById(R.id.llayout_progress).getVisibility() == View.GONE);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        Map<String, String> query = last("134");
        assertEquals("n1", query.get("nodeid"));
        assertEquals("c1", query.get("sxtid"));
        // The query carries the start time as Unix seconds, which is START divided by 1000.
        assertEquals(String.valueOf(START / 1000), query.get("starttime"));
        // The stream is authorised with the process id p1.
        assertTrue(platform.stream.received().contains("auth p1"));
    }

    @Test
    public void thePlatformsOtherAnswersShowTheirMessages() {
        open("c1");
        // A range in the future has no recordings.
        start(System.currentTimeMillis() + 3600 * 1000L, System.currentTimeMillis() + 7200 * 1000L);
        TestApp.await(() -> "前端无视频录像, 请重新选择时间".equals(ShadowToast.getTextOfLatestToast()));
        // While busy is set the platform turns the subscription away; it is cleared so the next
        // case is answered normally.
        platform.busy = true;
        start(START, STOP);
        TestApp.await(() -> "订阅人数达到上限，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        platform.busy = false;

        // c2 is reported offline.
        open("c2");
        start(START, STOP);
        TestApp.await(() -> "前端不在线".equals(ShadowToast.getTextOfLatestToast()));

        int queries = platform.count("134");
        ((TextView) screen.findViewById(R.id.start_date_time)).setText("yesterday");
        screen.findViewById(R.id.start_play).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.llayout_progress).getVisibility());
        assertEquals(queries, platform.count("134"));
    }

    @Test
    public void aRefusedOrUnreachablePlatformShowsItsMessage() throws Exception {
        // An id the platform does not know, marked as a camera node, is refused.
        NodeInfo unknown = new NodeInfo("x9", "旧摄像头", "n1", true);
        unknown.setbSxtNode(true);
        cameras.put("x9", unknown);
        open("x9");
        start(START, STOP);
        TestApp.await(() -> "服务器拒绝请求".equals(ShadowToast.getTextOfLatestToast()));

        // Binds a free port and closes it at once, so nothing listens there and the next
        // connection fails.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            Session.getInstance().setServerPort(closed.getLocalPort());
        }
        open("c1");
        start(START, STOP);
        TestApp.await(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theControlsPauseResumeSeekAndChangeTheSpeed() {
        open("c1");
        startAndAwaitPicture();
        ImageView control = screen.findViewById(R.id.play_control);
        control.performClick();
        assertEquals(R.drawable.playback_play, shadowOf(control.getDrawable()).getCreatedFromResId());
        control.performClick();
        assertEquals(R.drawable.playback_pause, shadowOf(control.getDrawable()).getCreatedFromResId());

        SeekBar seek = screen.findViewById(R.id.sb_control);
        seek.setProgress(60);
        ((SeekBar.OnSeekBarChangeListener) screen).onStopTrackingTouch(seek);

        PlaybackView view = screen.findViewById(R.id.view_realplay);
        view.fastPlay2X();
        view.fastPlay4X();
        view.slowlyPlay2X();
        view.slowlyPlay4X();
        view.normalPlay1X();
        TestApp.await(() -> processCommands().size() >= 8);
        // In order: pause, resume, the seek, then the five speed calls as type 3 with the factor,
        // for example slowlyPlay4X as "3 0.25".
        assertEquals(List.of("1 0", "2 0", "4 2", "3 2", "3 4", "3 0.5", "3 0.25", "3 1"), processCommands());

        // Starting again while paused stops the old playback, and the new one plays, so the
        // button pauses it.
        control.performClick();
        startAndAwaitPicture();
        control.performClick();
        assertEquals(R.drawable.playback_play, shadowOf(control.getDrawable()).getCreatedFromResId());
        TestApp.await(() -> processCommands().size() >= 11);
        // Entries 8 to 10 are the pause, the stop of the old playback, and the pause of the new
        // one.
        assertEquals(List.of("1 0", "0 0", "1 0"), processCommands().subList(8, 11));
    }

    @Test
    public void theEndOfTheRecordingsStopsPlayback() {
        open("c1");
        startAndAwaitPicture();
        // Once the recordings end, a stop command "0 0" is sent and the stream closes.
        TestApp.await(() -> processCommands().contains("0 0"));
        TestApp.await(() -> platform.stream.clients() == 0);
    }

    @Test
    public void leavingStopsPlaybackAndTheKeepaliveAndReconnectKeepTheLink() {
        open("c1");
        startAndAwaitPicture();
        // At least one 9999 command must arrive before the links are dropped.
        TestApp.await(() -> platform.count("9999") > 0);
        platform.dropConnections();
        TestApp.await(() -> last("141") != null);
        // After the drop, the 141 command carries the running process id p1.
        assertEquals("p1", last("141").get("processid"));
        controller.pause().stop().destroy();
        TestApp.await(() -> platform.stream.clients() == 0);

        open("c1");
        startAndAwaitPicture();
        // Records the control link count, so the check after leaving can show that one link was
        // closed.
        int links = platform.clients();
        screen.findViewById(R.id.header_back_btn).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Leaving sends the stop command and closes both the control link and the stream.
        TestApp.await(() -> processCommands().contains("0 0"));
        TestApp.await(() -> platform.clients() < links && platform.stream.clients() == 0);
    }
}
