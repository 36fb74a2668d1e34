/*
 * Checks the account singleton against a local quota server. Each test starts a fresh server,
 * points the API address property at it and resets the app before fetching the account, so every
 * call the account makes reaches that server. The recorder callback appends one entry per callback
 * to the events list. Login and reporting finish asynchronously, so tests wait on that list or on
 * the server's recorded reports before asserting.
 */
package com.as.outsource.cosco.remotemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.as.outsource.cosco.remotemonitor.http.CoscoCallbackBase;
import com.as.outsource.cosco.remotemonitor.model.RecentModel;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.QuotaServer;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private QuotaServer quota;
    private AccountManager account;
    /**
     * Tests compare the whole list, so both the order of callbacks and the absence of any callback
     * are checked.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Error entries carry their code and message, so one string comparison checks both.
     */
    private final CoscoCallbackBase recorder = new CoscoCallbackBase() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            events.add("error " + errorCode + " " + errorMsg);
        }
    };

    @Before
    public void startQuotaService() throws Exception {
        quota = new QuotaServer().start();
        System.setProperty("cosco.api.url", quota.url());
        TestApp.reset();
        // Fetched only after the property is set and the app is reset, so the account sees this
        // test's server address.
        account = AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopQuotaService() {
        // Stopping the server after every test lets the next test start with empty plans and
        // reports.
        quota.stop();
    }

    private Activity screen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void loginStoresTheAccountAppliesTheQuotaAndRestoresRecents() {
        quota.setPlan("demo", QuotaServer.PLAN_MONTHLY, 3600, 1800);
        RecentModel watched = new RecentModel();
        watched.setCameraInfo("港口 1号门");
        // Recents are cached per username; seeding "demo" before the login shows that a login
        // restores the list saved for that user.
        account.recentCache.put("demo", new ArrayList<>(Arrays.asList(watched)));

        account.login(screen(), "demo", "123456", recorder);
        TestApp.await(() -> events.contains("finish"));

        // A successful login calls onStart, onComplete and onFinish in that order and never calls
        // onError.
        assertEquals(Arrays.asList("start", "complete", "finish"), events);
        assertEquals("demo", RuntimeEnvironment.getApplication()
                .getSharedPreferences("CoscoAccount", 0).getString("username", null));
        assertEquals("123456", account.getPassword());
        assertTrue(account.isMonthlyPlan());
        assertEquals(3600, account.getMonthDuration());
        assertEquals(1800, account.getRemainingDuration());
        assertEquals("港口 1号门", account.getRecentList().get(0).getCameraInfo());
    }

    @Test
    public void anAppStartedWithoutLoggingInShowsAndKeepsTheSavedRecents() {
        RecentModel watched = new RecentModel();
        watched.setCameraInfo("港口 1号门");
        account.recentCache.put("demo", new ArrayList<>(Arrays.asList(watched)));
        // The account is replaced by the one saveAccount returns. The recent seeded on the earlier
        // instance is still listed, so the cache outlives the swap without any login.
        account = TestApp.saveAccount("127.0.0.1", 8006, "demo", "123456");

        assertEquals("港口 1号门", account.getRecentList().get(0).getCameraInfo());
        RecentModel next = new RecentModel();
        next.setCameraInfo("港口 码头");
        account.addRecent(next);
        // addRecent appends to the list cached under the current user: one seeded entry plus one
        // added gives 2.
        assertEquals(2, ((List<?>) account.recentCache.get("demo")).size());
    }

    @Test
    public void refusedLoginShowsTheServiceMessageAndFinishes() {
        account.login(screen(), "demo", "wrong", recorder);
        TestApp.await(() -> events.contains("finish"));

        // A refused login skips onComplete and onError; the service's message reaches the user
        // only as a toast.
        assertEquals(Arrays.asList("start", "finish"), events);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewingReportsReachTheServiceAndRefusalsReachTheCallback() {
        quota.setPlan("demo", QuotaServer.PLAN_MONTHLY, 3600, 1800);
        account.setUsername("demo");
        // Types 1 to 3 end at 11000, 21000 and 31000, each 10000 ms per type after the 1000 start.
        for (int type = 1; type <= 3; type++) {
            account.reportCameraView(type, "c1", "1号门", "n1", "港口", 1000L, 1000L + type * 10000L, recorder);
        }
        TestApp.await(() -> quota.reports().size() == 3);
        // The reports may arrive in any order, so the type 3 report is found by filtering rather
        // than by position.
        JsonObject last = quota.reports().stream().filter(r -> r.get("type").getAsInt() == 3).findFirst().get();
        assertEquals(3, last.get("type").getAsInt());
        assertEquals("c1", last.get("camera_id").getAsString());
        assertEquals("港口", last.get("camera_parent_name").getAsString());
        // The timestamp carries the end time, 1000 + 3 * 10000 = 31000, not the start time.
        assertEquals(31000L, last.get("timestamp").getAsLong());
        assertEquals("android", last.get("platform").getAsString());

        // With 0 remaining the next report is refused. The events list then holds only the error,
        // so the three accepted reports made no callbacks and a refusal calls onError alone,
        // without onStart or onFinish.
        quota.setPlan("demo", QuotaServer.PLAN_MONTHLY, 3600, 0);
        account.reportCameraView(2, "c1", "1号门", "n1", "港口", 1000L, 41000L, recorder);
        TestApp.await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("error 403 当月可用时长已用完"), events);
    }
}
