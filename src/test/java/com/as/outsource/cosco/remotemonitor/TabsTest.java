/*
 * Builds MainActivity with an account saved against a PlatformServer, switching the bottom
 * navigation through select. It checks the recent list, the duration hint, the auto-login switch,
 * help and about, logout, and HomeKeyWatcher's broadcast handling. Account state is changed before
 * a tab is shown, or between tab switches, because each tab reads the account when it is shown.
 */
package com.as.outsource.cosco.remotemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.as.outsource.cosco.remotemonitor.http.CoscoUserInfo;
import com.as.outsource.cosco.remotemonitor.model.RecentModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;

/**
 * The recent and settings tabs of the main screen, the about screen and the home key watcher.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private PlatformServer platform;
    private AccountManager account;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        platform = new PlatformServer().start();
        account = TestApp.saveAccount(platform.host(), platform.port(), "demo", "123456");
    }

    @After
    public void tearDown() {
        // Every test opens a tab, so the controller is always set here.
        controller.pause().stop().destroy();
        platform.stop();
    }

    private void openTab(int item) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        select(item);
    }

    private void select(int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Runs the fragment change at once, so the tab's views exist before findViewById.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private static RecentModel watched(String camera, String time) {
        RecentModel model = new RecentModel();
        model.setCameraInfo(camera);
        model.setTimeInfo(time);
        return model;
    }

    /**
     * Binds each position into a new holder instead of reading laid-out rows, so the result does
     * not depend on how many rows the list has laid out.
     */
    private List<String> recentRows() {
        RecyclerView list = main.findViewById(R.id.list);
        RecentAdapter adapter = (RecentAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecentAdapter.RecentViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(holder.cameraInfoText.getText() + " / " + holder.timeInfoText.getText());
        }
        return rows;
    }

    private String hint() {
        return ((TextView) main.findViewById(R.id.duration_hint)).getText().toString();
    }

    @Test
    public void theRecentTabListsTheNewestFirstAndRefreshesWhenItComesBack() {
        account.addRecent(watched("港口 一号门", "2026-12-01 08:00:00"));
        account.addRecent(watched("港口 码头", "2026-12-02 09:00:00"));
        openTab(R.id.navigation_recent);
        // The entry added last is listed first.
        assertEquals("港口 码头 / 2026-12-02 09:00:00", recentRows().get(0));
        assertEquals(2, recentRows().size());

        // Leaving the tab and coming back picks up an entry that was added meanwhile.
        select(R.id.navigation_camera_list);
        account.addRecent(watched("东区 吊机", "2026-12-03 10:00:00"));
        select(R.id.navigation_recent);
        assertEquals("东区 吊机 / 2026-12-03 10:00:00", recentRows().get(0));
        assertEquals(3, recentRows().size());
    }

    @Test
    public void theHintGivesTheMonthsTotalAndRemainingTime() {
        CoscoUserInfo unlimited = new CoscoUserInfo();
        // Type 1 is shown as unlimited for both values.
        unlimited.setMonthDurationType(1);
        account.applyUserInfo(unlimited);
        openTab(R.id.navigation_recent);
        assertEquals("本月总时长：无限制，剩余时长：无限制", hint());

        CoscoUserInfo monthly = new CoscoUserInfo();
        // Type 2 shows the total and the remaining time in seconds.
        monthly.setMonthDurationType(2);
        monthly.setMonthDuration(3600);
        monthly.setRemainingDuration(1800);
        account.applyUserInfo(monthly);
        // The hint is read again when the tab is shown a second time.
        select(R.id.navigation_setting);
        select(R.id.navigation_recent);
        assertEquals("本月总时长：3600 s，剩余时长：1800 s", hint());
    }

    @Test
    public void theAutoLoginSwitchShowsAndStoresTheSetting() {
        // Set before opening, so the switch starts unchecked.
        account.setAutoLogin(false);
        openTab(R.id.navigation_setting);
        SwitchCompat autoLogin = main.findViewById(R.id.autologin_switch);
        assertFalse(autoLogin.isChecked());
        autoLogin.performClick();
        assertTrue(account.isAutoLogin());
        // The click also writes autoLogin to the account's shared preferences.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("CoscoAccount", 0).getBoolean("autoLogin", false));
    }

    @Test
    public void helpAndAboutOpenTheirScreens() {
        openTab(R.id.navigation_setting);
        main.findViewById(R.id.help).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        // Help opens its page through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://help.example:8081/aa/zhy_items.html", help.getDataString());

        main.findViewById(R.id.about).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        screen.findViewById(R.id.header_back_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logoutClearsTheAccountAndOpensTheLoginScreenAsANewTask() {
        openTab(R.id.navigation_setting);
        main.findViewById(R.id.logout).performClick();
        assertEquals("已退出当前账号", ShadowToast.getTextOfLatestToast());
        // Logout empties the username and the stored password.
        assertEquals("", account.getUsername());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("CoscoAccount", 0).getString("password", null));
        Application app = RuntimeEnvironment.getApplication();
        // Login is started from the application with exactly NEW_TASK and CLEAR_TASK set.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void theHomeKeyWatcherTellsHomeFromRecentApps() {
        openTab(R.id.navigation_camera_list);
        List<String> heard = new ArrayList<>();
        HomeKeyWatcher watcher = new HomeKeyWatcher(main);
        watcher.setCallback(new HomeKeyWatcher.HomeKeyCallback() {
            @Override
            public void onHomeKeyPressed() {
                heard.add("home");
            }

            @Override
            public void onRecentAppsPressed() {
                heard.add("recent");
            }
        });
        watcher.register();
        // "lock" must produce no callback; only "homekey" and "recentapps" do.
        for (String reason : new String[]{"homekey", "lock", "recentapps"}) {
            main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        }
        // Delivers the queued broadcasts before the watcher is unregistered.
        ShadowLooper.idleMainLooper();
        watcher.unregister();
        assertEquals(List.of("home", "recent"), heard);
    }
}
