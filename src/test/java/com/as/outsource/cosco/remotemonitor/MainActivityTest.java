/*
 * Drives the main screen against a local platform server. Each test starts the server and saves a
 * "demo" account pointing at its host and port. It then opens MainActivity through a controller,
 * so the test can recreate the screen or destroy it. Node tree rows are read by rendering each
 * adapter row and taking its name, rows are tapped by name, and progress is awaited through the
 * server's count of requests per code string. tearDown destroys the screen unless the test already
 * did, then stops the server.
 */
package com.as.outsource.cosco.remotemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.as.outsource.cosco.remotemonitor.fragment.CameraListFragment;
import com.as.outsource.cosco.remotemonitor.fragment.RecentFragment;
import com.as.outsource.cosco.remotemonitor.fragment.SettingFragment;
import com.as.outsource.cosco.remotemonitor.http.CoscoUserInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import node.utility.Session;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
        // Relies on every test calling open(). A test that destroyed the screen itself is not
        // destroyed again.
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        platform.stop();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Opens the main screen and waits for the tree and the heartbeat that a login starts. */
    private ListView openWithTree() {
        open();
        return awaitTree();
    }

    private ListView awaitTree() {
        ListView list = main.findViewById(R.id.list_node);
        // The list filling up is not enough on its own; the wait also needs the server to have
        // counted a "1029" request.
        TestApp.await(() -> list.getAdapter().getCount() > 0 && platform.count("1029") > 0);
        return list;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a fresh row each time, so the names
            // reflect its current data.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.node_name)).getText().toString());
        }
        return rows;
    }

    private static void tap(ListView list, String name) {
        // The position comes from the current rows, so a caller must first wait until the named
        // row is shown.
        list.performItemClick(null, rows(list).indexOf(name), 0);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.header_title)).getText().toString();
    }

    @Test
    public void theTabsSwitchWithTheTitleAndKeepTheirFragments() {
        open();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // The camera tab is selected when the screen opens.
        assertEquals("摄像头", title(main));
        navigation.setSelectedItemId(R.id.navigation_recent);
        assertEquals("最近", title(main));
        Fragment recent = find(RecentFragment.class);
        navigation.setSelectedItemId(R.id.navigation_setting);
        assertEquals("设置", title(main));
        Fragment camera = find(CameraListFragment.class);
        // Switched-away tabs keep their fragments hidden rather than removed.
        assertTrue(recent.isHidden() && camera.isHidden());
        navigation.setSelectedItemId(R.id.navigation_recent);
        // Returning to a tab reuses its earlier fragment instead of creating a new one.
        assertSame(recent, find(RecentFragment.class));
        assertFalse(recent.isHidden());
        navigation.setSelectedItemId(R.id.navigation_camera_list);
        assertEquals("摄像头", title(main));
        assertFalse(find(CameraListFragment.class).isHidden());
        assertTrue(find(SettingFragment.class).isHidden());
        // One fragment per tab, three in all, however often the tabs are switched.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());

        // A turned screen gets its tabs back instead of adding them again.
        controller.recreate();
        // recreate() builds a new activity instance, so the reference must be taken again before
        // further use.
        main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_setting);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_recent);
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        assertFalse(find(RecentFragment.class).isHidden());
        assertTrue(find(CameraListFragment.class).isHidden() && find(SettingFragment.class).isHidden());
    }

    private Fragment find(Class<?> type) {
        // Runs pending transactions first, so the fragment list and hidden states reflect the
        // latest tab switch.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void theCameraTabShowsLoadingThenTheAccountAndItsTopLevelNodes() {
        // The 1000 ms delay on the node list answer keeps the progress bar visible long enough to
        // check it.
        platform.nodeListDelayMillis = 1000;
        open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_bar).getVisibility());
        ListView list = awaitTree();
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
        // The first row is the account name, followed by the top-level nodes.
        assertEquals(Arrays.asList("demo", "港口", "仓库"), rows(list));
        View top = list.getAdapter().getView(1, null, list);
        // A top-level node is indented by 50 pixels of padding.
        assertEquals(50, top.findViewById(R.id.status_icon).getPaddingLeft());
        TextView state = top.findViewById(R.id.status_text);
        assertEquals("在线", state.getText().toString());
        assertEquals(Color.parseColor("#AAD97B"), state.getCurrentTextColor());
    }

    @Test
    public void nodesExpandFromThePlatformOnceAndCollapseWithTheirSubtree() {
        ListView list = openWithTree();
        tap(list, "仓库");
        TestApp.await(() -> rows(list).contains("东区"));
        tap(list, "东区");
        TestApp.await(() -> rows(list).contains("吊机"));
        assertEquals(Arrays.asList("demo", "港口", "仓库", "东区", "堆场", "吊机"), rows(list));
        // "东区" is one level below "仓库", so it is indented 100, which is 50 per level.
        assertEquals(100, list.getAdapter().getView(3, null, list).findViewById(R.id.status_icon).getPaddingLeft());

        // Collapsing "仓库" also hides its grandchild "吊机". Expanding it again brings the whole
        // subtree back at once.
        tap(list, "仓库");
        assertEquals(Arrays.asList("demo", "港口", "仓库"), rows(list));
        tap(list, "仓库");
        assertEquals(Arrays.asList("demo", "港口", "仓库", "东区", "堆场", "吊机"), rows(list));
        // In all, "1002" was requested twice and "1003" once, so expanding "仓库" a second time sent
        // no new request.
        assertEquals(1, platform.count("1002") - 1);
        assertEquals(1, platform.count("1003"));

        tap(list, "港口");
        TestApp.await(() -> rows(list).contains("二号门"));
        TextView state = list.getAdapter().getView(rows(list).indexOf("二号门"), null, list).findViewById(R.id.status_text);
        assertEquals("离线", state.getText().toString());
        assertEquals(Color.parseColor("#C02F40"), state.getCurrentTextColor());
    }

    @Test
    public void tappingACameraTellsItsStateOrOpensThePlayer() {
        ListView list = openWithTree();
        tap(list, "仓库");
        TestApp.await(() -> rows(list).contains("东区"));
        tap(list, "东区");
        TestApp.await(() -> rows(list).contains("堆场"));
        tap(list, "堆场");
        // Tapping "堆场" only shows the R.string.like_fuwudaoqi toast and opens nothing; "二号门" gets
        // the R.string.sxtlixian toast.
        assertEquals(main.getString(R.string.like_fuwudaoqi), ShadowToast.getTextOfLatestToast());

        tap(list, "港口");
        TestApp.await(() -> rows(list).contains("二号门"));
        tap(list, "二号门");
        assertEquals(main.getString(R.string.sxtlixian), ShadowToast.getTextOfLatestToast());

        tap(list, "一号门");
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the tapped node, its parent's name, and the ids and names of all
        // cameras under that parent in row order.
        assertEquals("c1", ((CameraNodeinfo) play.getSerializableExtra("nodeinfo")).getsNodeId());
        assertEquals("港口", play.getStringExtra("parentNodeName"));
        assertEquals(Arrays.asList("c1", "c2", "c3"), play.getSerializableExtra("nodeIdList"));
        assertEquals(Arrays.asList("一号门", "二号门", "码头"), play.getSerializableExtra("nodeNameList"));

        CoscoUserInfo usedUp = new CoscoUserInfo();
        // Month duration type 2 is applied straight to the account, with no request, and blocks
        // viewing: a dialog appears and no activity starts.
        usedUp.setMonthDurationType(2);
        account.applyUserInfo(usedUp);
        tap(list, "一号门");
        assertEquals("当月可用时长已用完，无法观看！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aFailedPlatformLoginShowsTheDialogForItsCode() {
        account = TestApp.saveAccount(platform.host(), platform.port(), "demo", "wrong");
        open();
        // The failed login is answered asynchronously, so the test waits until any alert dialog
        // exists.
        TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.login_mimabudui),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Presses at y 10 and moves to y 900, a pull of 890 pixels. The assertion checks the pull
     * really started a refresh.
     */
    private static void pull(SmartRefreshLayout refresh) {
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 900, 0));
        assertTrue(refresh.isRefreshing());
    }

    @Test
    public void pullingTheListDownLogsInAgainAndRebuildsTheTree() {
        ListView list = openWithTree();
        tap(list, "港口");
        TestApp.await(() -> rows(list).contains("一号门"));
        int logins = platform.count("1001");

        SmartRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        pull(refresh);
        // The emptied list is laid out again, shifted by the header, before the new login answers.
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom());
        TestApp.await(() -> !refresh.isRefreshing());
        assertEquals(Arrays.asList("demo", "港口", "仓库"), rows(list));
        // The count of "1001" requests must exceed the count taken before the pull.
        assertTrue(platform.count("1001") > logins);

        // A login that fails on the pull shows its dialog and ends the pull.
        account.setPassword("wrong");
        pull(refresh);
        TestApp.await(() -> !refresh.isRefreshing());
        assertEquals(main.getString(R.string.login_mimabudui),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void leavingTheMainScreenReleasesTheSdk() {
        openWithTree();
        // After the login the session holds "u-demo"; destroying the main screen clears it to an
        // empty address.
        assertEquals("u-demo", Session.getInstance().getAddress());
        controller.pause().stop().destroy();
        assertEquals("", Session.getInstance().getAddress());
    }
}
