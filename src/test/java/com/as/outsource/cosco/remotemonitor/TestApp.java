/*
 * Shared test helpers that put the app and the SDK into a known state. reset clears the cached
 * AccountManager so that saveAccount can write preferences and have a new manager built from them.
 * loginSdk and cameraStates register SDK callbacks that feed blocking queues, so a test thread can
 * wait for answers that arrive on other threads. await keeps running the Robolectric main looper
 * until a condition holds, and fails the test after fifteen seconds.
 */
package com.as.outsource.cosco.remotemonitor;

import static org.junit.Assert.fail;

import com.elraro.sdk.CameraStateListener;
import com.elraro.sdk.NodeInfo;
import com.elraro.sdk.SdkHandle;
import com.elraro.sdk.SzyUtility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/**
 * Test helpers: a fresh account store for each test, the SDK logged in to the platform stand-in,
 * and running the main looper until a condition holds while other threads (I/O, stand-in
 * servers) work.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Drops the process-wide AccountManager, so the next getInstance reads the current test's
     * application, as a new process would.
     */
    public static void reset() {
        try {
            // The singleton lives in a private static field named instance, and setting it to null
            // clears it for every caller. A missing or renamed field turns into
            // IllegalStateException, so the test stops instead of running on with an old manager.
            Field instance = AccountManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A saved account as a new process finds it: the platform's address, the user and password.
     */
    public static AccountManager saveAccount(String server, int port, String username, String password) {
        // Reset comes first, so the preferences written below are read by a newly built
        // AccountManager rather than by one created for an earlier test.
        reset();
        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the values are stored
        // before getInstance reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("CoscoAccount", 0).edit()
                .putString("serverName", server).putInt("serverPort", port)
                .putString("username", username).putString("password", password).commit();
        return AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Logs the SDK in to the platform stand-in and lists the cameras of the given nodes, as the
     * camera tab does before a camera is opened. Returns the listed cameras by id.
     */
    public static Map<String, NodeInfo> loginSdk(PlatformServer platform, String... parents) throws InterruptedException {
        // One queue carries both callbacks: the login callback adds its Integer code and the
        // node-list callback adds its LinkedList. The order of the requests below therefore
        // decides which kind is polled next.
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        SzyUtility.getInstance().init(new String[]{platform.host()}, platform.port(), new SdkHandle() {
            @Override
            public void loginCallback(int code, String message, String id, String name, LinkedList nodes) {
                answers.add(code);
            }

            @Override
            public void nodelistCallback(String id, int type, LinkedList nodes) {
                answers.add(nodes);
            }
        });
        SzyUtility.getInstance().login("demo", "123456", "device-1");
        // Calling equals on Integer.valueOf(1) also handles a null from a timed-out poll. So both
        // a missing callback and any code other than 1 fail as "no platform login".
        if (!Integer.valueOf(1).equals(answers.poll(15, TimeUnit.SECONDS))) {
            fail("no platform login");
        }
        Map<String, NodeInfo> cameras = new LinkedHashMap<>();
        for (String parent : parents) {
            // Each parent's reply is awaited before the next request goes out, so the lists of
            // different parents cannot interleave.
            SzyUtility.getInstance().getNodeList("1", parent, 1, 0);
            for (Object camera : (LinkedList<?>) answers.poll(15, TimeUnit.SECONDS)) {
                // Keys are node ids, so a camera listed under two parents is kept once.
                // LinkedHashMap keeps the order in which cameras were listed.
                cameras.put(((NodeInfo) camera).getsNodeId(), (NodeInfo) camera);
            }
        }
        return cameras;
    }

    /**
     * Sets the SDK up for camera states on the platform stand-in; each answer, a list of states
     * or an error text, arrives in the returned queue.
     */
    public static BlockingQueue<Object> cameraStates(PlatformServer platform) {
        // State lists arrive as ArrayList and failures as String in the same queue, so callers
        // tell them apart with instanceof or by comparing with an expected message.
        BlockingQueue<Object> states = new LinkedBlockingQueue<>();
        SzyUtility.getInstance().initGetCameraStateParams(new String[]{platform.host()}, platform.port(),
                new CameraStateListener() {
                    @Override
                    public void onCameraState(ArrayList list) {
                        states.add(list);
                    }

                    @Override
                    public void errorCallback(String info) {
                        states.add(info);
                    }
                });
        return states;
    }

    /**
     * Checks the condition on the calling thread, running pending main-looper tasks and sleeping
     * 10 ms between checks so that work posted to the main thread by other threads gets to run.
     * The deadline is wall-clock time. A condition that is already true returns after a single
     * idle, which is why await(() -> true) is used elsewhere just to drain the looper.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs tasks posted after the condition turned true, so their effects are
        // visible to the caller's assertions.
        ShadowLooper.idleMainLooper();
    }
}
