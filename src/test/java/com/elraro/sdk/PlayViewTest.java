/*
 * Robolectric tests of PlayView and PlaybackView against PlatformServer and its stream server.
 * Each test logs the SDK in and starts playing a listed camera. It then checks what the view
 * reports to its play and talk listeners, what it draws into its bitmap, what it writes into an
 * AudioTrack and which command lines the stream server records. The listeners set in setUp all
 * feed one events queue with arrays of the form {kind, code, info}, and next picks out the next
 * event of a kind while draining the main looper. tearDown ends play and talk, releases the SDK
 * singleton and stops the platform, so every test builds its own.
 */
package com.elraro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.as.outsource.cosco.remotemonitor.AboutActivity;
import com.as.outsource.cosco.remotemonitor.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.dataserver.CommandBuilder;
import app.dataserver.FrameQueue;
import app.dataserver.SessionClient;
import standin.PlatformServer;
import standin.StreamServer;

/** Native graphics: the pictures are RGB 565 bitmaps, which the legacy graphics mode cannot fill. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayViewTest {

    private PlatformServer platform;
    private PlayView view;
    /**
     * Filled by the listener lambdas from whichever thread delivers the event. A blocking queue
     * lets next wait for an entry with a timeout.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        platform = new PlatformServer().start();
        // The view takes a set-up activity as its context and is added to that activity's content
        // frame with a fixed 320 by 240 layout.
        view = new PlayView(Robolectric.buildActivity(AboutActivity.class).setup().get());
        ((ViewGroup) ((AboutActivity) view.getContext()).findViewById(android.R.id.content))
                .addView(view, new ViewGroup.LayoutParams(320, 240));
        view.setPlayListener((code, info) -> events.add(new Object[]{"play", code, info}));
        view.setTalkListener((type, info) -> events.add(new Object[]{"talk", type, info}));
    }

    @After
    public void tearDown() {
        // Play and talk are ended before the SDK singleton is released, and the platform is
        // stopped last. The next setUp then starts from a new PlatformServer and a released SDK.
        view.stopPlay();
        view.releaseTalk();
        SzyUtility.getInstance().release();
        platform.stop();
    }

    /** Logs in to the platform and lists the cameras of the given nodes, as the camera tab does. */
    private Object[] next(String kind) throws InterruptedException {
        // Waits up to 20 seconds for an event whose first element equals kind, draining the main
        // looper before each 50 ms poll so listener calls posted to the main thread are delivered.
        // Events of the other kind that come first are discarded, so a test must not count on
        // seeing them later.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            TestApp.await(() -> true);
            Object[] event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event != null && kind.equals(event[0])) {
                return event;
            }
        }
        throw new AssertionError("no " + kind + " event");
    }

    /**
     * Sums the first element of each record, which is the byte length of one AudioTrack write. It
     * takes the same lock the audio listener holds while appending.
     */
    private static int bytes(List<int[]> written) {
        synchronized (written) {
            return written.stream().mapToInt(w -> w[0]).sum();
        }
    }

    /**
     * Blocks until the stream server has recorded the given line, for example "auth c3" after c3
     * is played.
     */
    private void awaitStream(String event) {
        TestApp.await(() -> platform.stream.received().contains(event));
    }

    @Test
    public void aListedCameraPlaysThePictureTheStandInSentUntilStopped() throws Exception {
        TestApp.loginSdk(platform, "n1", "n3");
        // startPlay returns its code at once. c4 under n3 gives SXT_AT_TREM, while c2 and x9, an
        // id that was never listed, both give SXT_NOT_ONLINE.
        assertEquals(PlayView.SXT_AT_TREM, view.startPlay("n3", "c4"));
        assertEquals(PlayView.SXT_NOT_ONLINE, view.startPlay("n1", "c2"));
        assertEquals(PlayView.SXT_NOT_ONLINE, view.startPlay("n1", "x9"));

        assertEquals(PlayView.SXT_PLAY_SUCCESS, view.startPlay("n1", "c1"));
        // The first play event must carry code 100 together with the success text.
        Object[] first = next("play");
        assertEquals(100, first[1]);
        assertEquals("视频播放成功", first[2]);
        // A new bitmap is black until the decoded picture is copied in.
        TestApp.await(() -> view.getBitmap() != null
                && (view.getBitmap().getPixel(StreamServer.WIDTH - 1, StreamServer.HEIGHT / 2) & 0xffffff) != 0);
        Bitmap picture = view.getBitmap();
        assertEquals(StreamServer.WIDTH, picture.getWidth());
        assertEquals(StreamServer.HEIGHT, picture.getHeight());
        int expected = StreamServer.colorOf("c1");
        int shown = picture.getPixel(StreamServer.WIDTH - 1, StreamServer.HEIGHT / 2);
        // The blue, green and red bytes (shifts 0, 8 and 16) are compared separately with a
        // tolerance below 24. RGB 565 keeps 5 or 6 bits per channel, which by itself can move a
        // byte by up to 7 or 3.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Math.abs(((expected >> shift) & 0xff) - ((shown >> shift) & 0xff)) < 24);
        }

        // Playing another camera ends the stream of the one before.
        assertEquals(PlayView.SXT_PLAY_SUCCESS, view.startPlay("n1", "c3"));
        // After c3's auth is recorded, the client count must settle at one, which shows that c1's
        // stream was closed. stopPlay then takes the count to zero.
        awaitStream("auth c3");
        TestApp.await(() -> platform.stream.clients() == 1);
        view.stopPlay();
        TestApp.await(() -> platform.stream.clients() == 0);
    }

    @Test
    public void streamFailuresEndInTheListenersCodes() throws Exception {
        TestApp.loginSdk(platform, "n1");
        // With full set, the stream server turns the session down and the play listener reports
        // 103.
        platform.stream.full = true;
        view.startPlay("n1", "c1");
        assertEquals(103, next("play")[1]);
        view.stopPlay();

        // A ServerSocket bound to port 0 and then closed leaves a local port where nothing
        // listens, so the next stream connection is refused and reported as 101. The SDK is
        // released and logged in again so the new streamPort is picked up when the cameras are
        // listed.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            platform.streamPort = closed.getLocalPort();
        }
        SzyUtility.getInstance().release();
        TestApp.loginSdk(platform, "n1");
        view.startPlay("n1", "c1");
        assertEquals(101, next("play")[1]);
        view.stopPlay();

        // This overload takes servers, port, camera, user and password and logs in on its own. A
        // wrong password ends in 104.
        view.startPlay(new String[]{platform.host()}, platform.port(), "c1", "demo", "wrong");
        assertEquals(104, next("play")[1]);

        // A command cut off right after its tag ("TCMD" as sent) is dropped, and an id longer
        // than its 30-byte field is cut to it.
        new SessionClient(new FrameQueue(), new FrameQueue()).onMessageReceived("xDMCT".getBytes());
        assertEquals(85, CommandBuilder.getInstance().buildAuthCommand("c1", "a-token-of-more-than-thirty-bytes").length);
    }

    @Test
    public void aRefusedPlaybackWithoutAListenerStillStops() throws Exception {
        TestApp.loginSdk(platform, "n1");
        // The platform's client count before the playback is the baseline. Returning to it shows
        // that the refused playback closed its connection, even though no listener was ever set.
        int linked = platform.clients();
        platform.busy = true;
        new PlaybackView(view.getContext()).startPalyback("n1", "c1", 1000, 2000);
        // Waiting for a command under "134" makes sure the request reached the platform before the
        // client count is checked.
        TestApp.await(() -> platform.count("134") > 0);
        TestApp.await(() -> platform.clients() == linked);
    }

    /** GSM (c1), AAC (c3) and MP3 (c5) cameras: each codec's sound reaches the AudioTrack. */
    @Test
    public void receivedAudioOfEachCodecIsDecodedIntoAnAudioTrackUntilItIsClosed() throws Exception {
        List<int[]> written = new ArrayList<>();
        // Each write is recorded as {byte length, peak absolute sample}, with the bytes read as
        // little-endian 16-bit samples. For example, bytes 0x18 and 0xFC give 0xFC18, which is
        // -1000, so the peak is 1000. Only the high byte is sign-extended by the shift; the low
        // byte is masked.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            int peak = 0;
            for (int i = 0; i + 1 < data.length; i += 2) {
                peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
            }
            synchronized (written) {
                written.add(new int[]{data.length, peak});
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            TestApp.loginSdk(platform, "n1", "n3");
            // Each row holds the node, the camera, the expected sample rate and the expected byte
            // length of the first AudioTrack write.
            Object[][] cameras = {{"n1", "c1", 8000, 3200}, {"n1", "c3", 16000, 2048}, {"n3", "c5", 16000, 1152}};
            for (Object[] camera : cameras) {
                synchronized (written) {
                    written.clear();
                }
                view.startPlay((String) camera[0], (String) camera[1]);
                TestApp.await(() -> {
                    synchronized (written) {
                        // Waiting for a peak above 1000 means the checks below run once audible
                        // sound, not just silence, has been written.
                        return view.audioTrack != null && written.stream().anyMatch(w -> w[1] > 1000);
                    }
                });
                assertEquals(camera[2], view.audioTrack.getSampleRate());
                assertEquals(camera[3], written.get(0)[0]);
                // A second of sound (16-bit mono) comes in about a second: no frame is left out.
                long start = System.currentTimeMillis();
                int before = bytes(written);
                // At 16-bit mono, one second is two bytes per sample times the rate. That is 16000
                // bytes for c1 at 8000 Hz and 32000 for c3 and c5 at 16000 Hz. Receiving them
                // within 3 seconds shows that frames are not being dropped.
                TestApp.await(() -> bytes(written) - before >= 2 * (int) camera[2]);
                assertTrue(System.currentTimeMillis() - start < 3000);
                // The last camera is left playing, so closeAudioPlay below is tested while a
                // stream is still live.
                if (camera != cameras[2]) {
                    view.stopPlay();
                    TestApp.await(() -> platform.stream.clients() == 0);
                }
            }

            view.closeAudioPlay();
            assertNull(view.audioTrack);
            // After 600 ms and a looper drain the track must still be null, which shows that no
            // late audio frame brought it back after closing.
            Thread.sleep(600);
            TestApp.await(() -> true);
            assertNull(view.audioTrack);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void panTiltZoomCommandsReachTheCamera() throws Exception {
        TestApp.loginSdk(platform, "n1");
        view.startPlay("n1", "c1");
        next("play");
        // Each call becomes one "control" line at the stream server. subList(1, 11) skips the
        // first recorded line, from starting play, and takes the ten that follow. The expected
        // list shows a rotate stop recorded after the preset line.
        view.startPtzUp(5);
        view.startPtzDown(5);
        view.startPtzLeft(5);
        view.startPtzRight(5);
        view.stopPtzRotate();
        view.startPtzZoomin(1);
        view.startPtzZoomout(1);
        view.stopPtzZoom();
        view.setPtzPreset(3);
        awaitStream("control 8 3 3");
        assertEquals(Arrays.asList("control 7 1 5", "control 7 2 5", "control 7 3 5", "control 7 4 5",
                "control 7 0 0", "control 4 1 1", "control 4 2 1", "control 4 0 0", "control 8 3 3", "control 7 0 0"),
                platform.stream.received().subList(1, 11));
    }

    @Test
    public void talkRequestsAndNoticesReachTheTalkListener() throws Exception {
        TestApp.loginSdk(platform, "n1");
        view.startPlay("n1", "c1");
        next("play");
        // The first request is granted while talkFree is left as PlatformServer starts it. After
        // stopTalk, the test waits for a heartbeat line at the stream server before changing
        // talkFree.
        view.startTalk();
        Object[] granted = next("talk");
        assertEquals(TalkListener.TALK_REQ_SUCCESS, granted[1]);
        assertEquals("请求成功，可以讲话", granted[2]);
        view.stopTalk();
        awaitStream("heartbeat");

        platform.stream.talkFree = false;
        view.startTalk();
        assertEquals(TalkListener.TALK_REQ_FAILED, next("talk")[1]);
        // notice makes the stream server push a notice on its own. Notices 28 and 27 arrive as
        // no-permission and has-permission talk events without any talk request.
        platform.stream.notice(28);
        assertEquals(TalkListener.TALK_NO_PERMISSION, next("talk")[1]);
        platform.stream.notice(27);
        Object[] free = next("talk");
        assertEquals(TalkListener.TALK_HAS_PERMISSION, free[1]);
        assertEquals("对讲空闲，具有说话的权限", free[2]);
    }

    @Test
    public void camerasAlsoPlayByTheirStateAndThroughTheControlServer() throws Exception {
        // States are fetched first, without a login, so that startPlay with only a camera id can
        // use them. c1 plays, and c2 is refused as not online.
        BlockingQueue<Object> states = TestApp.cameraStates(platform);
        SzyUtility.getInstance().getSxtStateInfo(new ArrayList<>(Arrays.asList("c1", "c2")), "demo", "123456");
        assertTrue(states.poll(15, TimeUnit.SECONDS) instanceof ArrayList);
        assertEquals(PlayView.SXT_NOT_ONLINE, view.startPlay("c2"));
        assertEquals(PlayView.SXT_PLAY_SUCCESS, view.startPlay("c1"));
        assertEquals(100, next("play")[1]);
        view.stopPlay();
        TestApp.await(() -> platform.stream.clients() == 0);

        // The control-server overload plays c3 with its own login, which is confirmed by the auth
        // line the stream server recorded.
        view.startPlay(new String[]{platform.host()}, platform.port(), "c3", "demo", "123456");
        assertEquals(100, next("play")[1]);
        assertTrue(platform.stream.received().contains("auth c3"));
    }
}
