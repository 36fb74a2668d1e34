/*
 * Robolectric tests of the SzyUtility singleton against PlatformServer. They cover login with
 * server probing and its failure codes, node and camera listing, the heartbeat and resumption
 * after dropped links, camera state queries, live switch settings, and release. Every SdkHandle
 * callback is added to the calls queue as an array tagged "login" or "nodes", and next waits for
 * one of them. login releases the SDK and initialises it again before each attempt, so tests can
 * log in several times in a row. Public fields of PlatformServer steer its answers, while its
 * count and received methods show what the SDK sent.
 */
package com.elraro.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.as.outsource.cosco.remotemonitor.TestApp;
import com.shenzhouying.dom4jXml.XmlTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import node.utility.NodeSnapshot;
import node.utility.Session;
import standin.PlatformServer;
import szy.ctrlserver.ControlClient;

@RunWith(RobolectricTestRunner.class)
public class SzyUtilityTest {

    /** A loopback address where nothing listens, so a probe there is refused at once. */
    private static final String NOBODY = "127.0.0.2";

    private PlatformServer platform;
    /**
     * Written from SDK callback threads and read by next with a timeout.
     */
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

    private final SdkHandle handle = new SdkHandle() {
        @Override
        public void loginCallback(int code, String message, String userId, String userName, LinkedList nodes) {
            calls.add(new Object[]{"login", code, message, userId, userName, nodes});
        }

        @Override
        public void nodelistCallback(String commandId, int type, LinkedList nodes) {
            calls.add(new Object[]{"nodes", type, nodes});
        }
    };

    @Before
    public void startPlatform() throws Exception {
        platform = new PlatformServer().start();
    }

    @After
    public void release() {
        SzyUtility.getInstance().release();
        platform.stop();
    }

    /**
     * A missing callback fails the test with "no callback" instead of returning null.
     */
    private Object[] next() throws InterruptedException {
        Object[] call = calls.poll(15, TimeUnit.SECONDS);
        assertNotNull("no callback", call);
        return call;
    }

    private Object[] login(String user, String password, String... servers) throws InterruptedException {
        SzyUtility.getInstance().release();
        // By default NOBODY is listed before the platform, so a login must get past a refused
        // first server. Passing servers replaces the whole list.
        SzyUtility.getInstance().init(servers.length > 0 ? servers : new String[]{NOBODY, platform.host()}, platform.port(), handle);
        int beats = platform.count("1029");
        SzyUtility.getInstance().login(user, password, "device-1");
        Object[] call = next();
        // A login starts the heartbeat just after its callback; waiting for the first beat keeps
        // that thread from outliving a release that follows at once.
        long end = System.currentTimeMillis() + 5000;
        // Only a successful login (code 1) waits, and for at most 5 seconds; failed logins return
        // at once.
        while ((int) call[1] == 1 && platform.count("1029") == beats && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return call;
    }

    /**
     * Turns a callback's node list into display names, so that order and content can be compared
     * in one assertion.
     */
    private static List<String> names(Object nodes) {
        List<String> names = new ArrayList<>();
        for (Object node : (LinkedList<?>) nodes) {
            names.add(((NodeInfo) node).getsNodeName());
        }
        return names;
    }

    @Test
    public void loginProbesTheServersInTurnAndReportsTheTopLevelNodes() throws Exception {
        Object[] login = login("demo", "123456");
        assertEquals(1, login[1]);
        assertEquals("u-demo", login[3]);
        assertEquals("demo", login[4]);
        assertEquals(Arrays.asList("港口", "仓库"), names(login[5]));
        // After login, Session's address holds the user id reported in the callback. The first
        // request the platform received carries the commandtype View-Mater.
        assertEquals("u-demo", Session.getInstance().getAddress());
        assertEquals("View-Mater", platform.received().get(0).get("commandtype"));
    }

    @Test
    public void probeAndLoginFailuresReportTheirCodes() throws Exception {
        // probeResult and probeMessage shape the probe answer. Result 4 ends in -6 with the
        // message, while 5 still logs in with code 1 and passes its message on.
        platform.probeResult = 4;
        platform.probeMessage = "服务器维护中";
        Object[] refused = login("demo", "123456");
        assertEquals(-6, refused[1]);
        assertEquals("服务器维护中", refused[2]);

        platform.probeResult = 5;
        platform.probeMessage = "请尽快续费";
        Object[] warned = login("demo", "123456");
        assertEquals(1, warned[1]);
        assertEquals("请尽快续费", warned[2]);

        platform.probeResult = 1;
        // With only NOBODY listed, no server answers the probe, giving -7. The logins that follow
        // use the default list again.
        assertEquals(-7, login("demo", "123456", NOBODY)[1]);
        assertEquals(-1, login("demo", "wrong")[1]);
        assertEquals(-2, login("nobody", "123456")[1]);
        // forcedLoginResult makes the platform answer with the given code, and it reaches the
        // callback unchanged.
        platform.forcedLoginResult = -4;
        assertEquals(-4, login("demo", "123456")[1]);
    }

    @Test
    public void aLoginWhoseLinkCheckGetsNoReplyReportsMinusEight() throws Exception {
        // With node lists left unanswered, the login's follow-up check gets no reply and the login
        // reports -8.
        platform.answeringNodeLists = false;
        assertEquals(-8, login("demo", "123456")[1]);
    }

    @Test
    public void childrenComeBackAsNodesOrCamerasAndCamerasAreKeptForPlaying() throws Exception {
        login("demo", "123456");
        // Reply type 0 carries child nodes and type 1 carries cameras, as the two requests below
        // show.
        SzyUtility.getInstance().getNodeList("1", "n2", 0, 1);
        Object[] nodes = next();
        assertEquals(0, nodes[1]);
        assertEquals(Arrays.asList("东区"), names(nodes[2]));

        SzyUtility.getInstance().getNodeList("1", "n1", 3, 0);
        Object[] cameras = next();
        assertEquals(1, cameras[1]);
        assertEquals(Arrays.asList("一号门", "二号门", "码头"), names(cameras[2]));
        NodeInfo first = (NodeInfo) ((LinkedList<?>) cameras[2]).get(0);
        assertTrue(first.isbSxtNode() && first.isbAlive() && first.isbCloudDev());
        // Listing cameras keeps each one in Session by node and camera id. The tag holds the
        // server host and the count holds the stream port.
        NodeSnapshot kept = Session.getInstance().findNode("n1", "c2");
        assertEquals(platform.host(), kept.getTag());
        assertEquals(platform.streamPort, kept.getCount());
    }

    @Test
    public void theHeartbeatKeepsTheSessionAndResumesItAfterADrop() throws Exception {
        // A 300 ms keep-live interval makes beats frequent enough to see two well within the
        // limit. Both waits below share the one 10 second deadline.
        platform.keepLiveMillis = 300;
        login("demo", "123456");
        long end = System.currentTimeMillis() + 10000;
        while (platform.count("1029") < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(platform.count("1029") >= 2);

        // After the drop, a command under "1030" must arrive, and beats must keep growing over the
        // next 2.5 seconds.
        platform.dropConnections();
        while (platform.count("1030") < 1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        int beats = platform.count("1029");
        Thread.sleep(2500);
        assertTrue(platform.count("1030") >= 1);
        assertTrue(platform.count("1029") > beats);

        // A link whose server stops answering the beats is dropped and resumed anew.
        platform.answeringHeartbeats = false;
        int resumes = platform.count("1030");
        TestApp.await(() -> platform.count("1030") > resumes);
    }

    @Test
    public void repliesThatComeAfterTheirRequestGaveUpAreNotTakenForTheNextOne() throws Exception {
        // Drives ControlClient directly. With the node-list reply delayed by 6 seconds,
        // sendAndAwaitReply with 5 gives up and returns false, and the listener is called with
        // login false.
        ControlClient client = new ControlClient();
        assertTrue(client.connect(platform.host(), platform.port()));
        BlockingQueue<Boolean> lists = new LinkedBlockingQueue<>();
        client.setListener((result, message, nodes, login) -> lists.add(login));
        platform.nodeListDelayMillis = 6000;
        assertFalse(client.sendAndAwaitReply("0", 5));
        assertEquals(false, lists.poll(5, TimeUnit.SECONDS));

        // A stray reply with commandname 1030 and result 1 is fed in by hand as XML whose declared
        // encoding is rewritten to match its GB2312 bytes. The sendReconnect with a wrong password
        // that follows must still fail, so the stray reply was not taken as its answer.
        Map<String, String> late = new HashMap<>();
        late.put("commandname", "1030");
        late.put("result", "1");
        client.onMessageReceived(XmlTool.xmlEncoder(late).replace("UTF-8", "GB2312").getBytes("GB2312"));
        assertFalse(client.sendReconnect("demo", "wrong", "token", "oem", "2.1.6", 8));
        client.disconnect(true);
    }

    @Test
    public void cameraStatesAreReportedAndKeptOrTheFailureIsNamed() throws Exception {
        BlockingQueue<Object> states = TestApp.cameraStates(platform);
        // Four ids give four states in order: online, offline, at term and not existing. x9 is the
        // one id the platform does not know.
        SzyUtility.getInstance().getSxtStateInfo(new ArrayList<>(Arrays.asList("c1", "c2", "c4", "x9")), "demo", "123456");
        ArrayList<?> list = (ArrayList<?>) states.poll(15, TimeUnit.SECONDS);
        // The probe and the request's own connection are both closed once answered.
        TestApp.await(() -> platform.clients() == 0);
        int[] expected = {CameraInfo.CAMERA_STATE_ONLINE, CameraInfo.CAMERA_STATE_OFFLINE,
                CameraInfo.CAMERA_STATE_ATTERM, CameraInfo.CAMERA_STATE_NOTEXIST};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((CameraInfo) list.get(i)).getnStateCode());
        }
        // Cameras that were answered are kept in Session with the server they were found on.
        assertEquals(platform.host(), Session.getInstance().findCamera("c1").getServerIp());

        // A wrong password arrives in the same queue as the error text instead of a list.
        SzyUtility.getInstance().getSxtStateInfo(new ArrayList<>(Arrays.asList("c1")), "demo", "wrong");
        assertEquals("服务器信息认证失败，无法获取到摄像头信息", states.poll(15, TimeUnit.SECONDS));
    }

    @Test
    public void liveSwitchStatesAreSetAndRead() throws Exception {
        login("demo", "123456");
        BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
        // Both callbacks feed one queue. Set answers arrive as {code, camera, message} and state
        // lists as {code, list}.
        SzyUtility.getInstance().setLiveSwitchListener(new LiveSwitchListener() {
            @Override
            public void onGetLiveStateList(int code, String message, ArrayList list) {
                answers.add(new Object[]{code, list});
            }

            @Override
            public void onSetCameraLiveSwitch(int code, String cameraId, String actionId, String message) {
                answers.add(new Object[]{code, cameraId, message});
            }
        });
        SzyUtility.getInstance().setVideoliveSwitch("c1", "1");
        // 10000 is the success code for both kinds of call; an unknown camera gets -1.
        assertArrayEquals(new Object[]{10000, "c1", "成功"}, answers.poll(15, TimeUnit.SECONDS));
        SzyUtility.getInstance().setVideoliveSwitch("x9", "1");
        assertEquals(-1, answers.poll(15, TimeUnit.SECONDS)[0]);

        SzyUtility.getInstance().getLiveSwitchState(new ArrayList<>(Arrays.asList("c1", "c2")));
        Object[] states = answers.poll(15, TimeUnit.SECONDS);
        assertEquals(10000, states[0]);
        ArrayList<?> list = (ArrayList<?>) states[1];
        // c1 reads 1 after being set to "1" above, while c2, which was never set, reads 0.
        assertEquals(1, ((CameraLiveState) list.get(0)).getLivestate());
        assertEquals(0, ((CameraLiveState) list.get(1)).getLivestate());
    }

    @Test
    public void releaseEndsTheSessionAndTheNextInitStartsAfresh() throws Exception {
        login("demo", "123456");
        // release empties Session's address. A later login as another user then fills it with that
        // user's id, with no trace of the first session.
        SzyUtility.getInstance().release();
        assertEquals("", Session.getInstance().getAddress());
        assertEquals(1, login("guest", "guest")[1]);
        assertEquals("u-guest", Session.getInstance().getAddress());
    }
}
