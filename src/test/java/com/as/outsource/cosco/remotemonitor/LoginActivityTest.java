/*
 * Drives the login screen against a local quota server through the account singleton. Each test
 * starts a server, sets the API address property, resets the app and fetches the account. Saved
 * account state is then set before open() builds the screen, because the screen reads that state
 * as it is created. The helpers read field text, fill both fields, tell which arrow image the pull
 * button shows, and build saved-user models with a server type.
 */
package com.as.outsource.cosco.remotemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.as.outsource.cosco.remotemonitor.model.UserListItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.QuotaServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private QuotaServer quota;
    private AccountManager account;

    @Before
    public void setUp() throws Exception {
        quota = new QuotaServer().start();
        System.setProperty("cosco.api.url", quota.url());
        TestApp.reset();
        account = AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        quota.stop();
    }

    /**
     * setup() runs the screen through create, start and resume, so saved fields are filled and any
     * auto login starts before this returns.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String text(LoginActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void fill(LoginActivity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.et_username)).setText(username);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
    }

    /**
     * Reports the resource id the button's drawable was created from, so tests can tell the up
     * arrow from the down arrow.
     */
    private static int arrow(LoginActivity screen) {
        return shadowOf(((ImageButton) screen.findViewById(R.id.ib_pull)).getDrawable()).getCreatedFromResId();
    }

    private static UserListItemModel user(String name, String password, int serverType) {
        UserListItemModel user = new UserListItemModel();
        user.setUsername(name);
        user.setPassword(password);
        user.setServerType(serverType);
        return user;
    }

    @Test
    public void theScreenOpensWithTheSavedAccount() {
        account.setUsername("demo");
        account.setPassword("123456");
        // Auto login is off so opening the screen only fills the fields and sends nothing.
        account.setAutoLogin(false);
        LoginActivity screen = open();
        assertEquals("demo", text(screen, R.id.et_username));
        assertEquals("123456", text(screen, R.id.et_password));
    }

    @Test
    public void anEmptyFieldIsNamedAndNothingIsSent() {
        LoginActivity screen = open();
        screen.findViewById(R.id.login).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        fill(screen, "demo", "");
        screen.findViewById(R.id.login).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // No dialog ever appeared, so neither click opened the progress dialog and no request was
        // sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLoginWithoutTimeLeftIsSavedAndStaysOnTheUsedUpDialog() {
        LoginActivity screen = open();
        fill(screen, "demo", "123456");
        screen.findViewById(R.id.login).performClick();
        // The progress dialog is shown synchronously on the click, before any answer arrives.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        TestApp.await(() -> !progress.isShowing());
        AlertDialog usedUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当月可用时长已经用完，请充值后再登录！", shadowOf(usedUp).getMessage().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Saved with server type 1 while the default server is selected; the backup server test
        // below saves type 2.
        assertEquals(1, account.getUserList().get(0).getServerType());
        assertEquals("demo", account.getUserList().get(0).getUsername());
    }

    @Test
    public void aLoginWithTimeLeftOpensTheMainScreenAndAWrongPasswordShowsTheMessage() {
        quota.setPlan("demo", QuotaServer.PLAN_MONTHLY, 3600, 60);
        // The backup server is chosen before the screen opens, so the user saved by this login
        // gets type 2.
        account.useBackupServer();
        LoginActivity screen = open();
        fill(screen, "demo", "bad");
        screen.findViewById(R.id.login).performClick();
        // A wrong password leaves the screen open, so the same screen is reused for the second
        // attempt.
        TestApp.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        fill(screen, "demo", "123456");
        screen.findViewById(R.id.login).performClick();
        // A successful login finishes the login screen after starting the main screen, so
        // finishing marks the end.
        TestApp.await(screen::isFinishing);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, account.getUserList().get(0).getServerType());
    }

    @Test
    public void autoLoginLogsInWhenTheScreenOpens() {
        // An unlimited plan lets the login through even with both durations at 0.
        quota.setPlan("guest", QuotaServer.PLAN_UNLIMITED, 0, 0);
        account.setUsername("guest");
        account.setPassword("guest");
        account.setAutoLogin(true);
        LoginActivity screen = open();
        TestApp.await(screen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServerDialogSwitchesAndKeepsTheServer() {
        LoginActivity screen = open();
        screen.findViewById(R.id.server_select).performClick();
        // Item 1 selects the other server, and the choice is written to preferences at once; item
        // 0 returns to the default.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(account.isDefaultServer());
        assertEquals("standby.example", RuntimeEnvironment.getApplication()
                .getSharedPreferences("CoscoAccount", 0).getString("serverName", null));

        screen.findViewById(R.id.server_select).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(account.isDefaultServer());
    }

    @Test
    public void theArrowListsOtherSavedUsersAndPickingOneFillsTheFields() throws Exception {
        account.setUsername("demo");
        account.setAutoLogin(false);
        account.addOrUpdateUser(user("demo", "123456", 1));
        // With only the current user saved the arrow is hidden; it shows once a second user is
        // saved.
        assertEquals(View.GONE, open().findViewById(R.id.ib_pull).getVisibility());

        account.addOrUpdateUser(user("guest", "guest", 2));
        LoginActivity screen = open();
        View pull = screen.findViewById(R.id.ib_pull);
        assertEquals(View.VISIBLE, pull.getVisibility());
        pull.performClick();
        assertEquals(R.drawable.login_up_arrow, arrow(screen));

        // The popup is a private field, so reflection is needed to read it and check whether it is
        // showing.
        Field field = LoginActivity.class.getDeclaredField("userPopup");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(screen);
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lvUserList);
        // Position 0 holds "guest", so the current user "demo" is left out of the list.
        list.performItemClick(null, 0, 0);
        assertEquals("guest", text(screen, R.id.et_username));
        assertEquals("guest", text(screen, R.id.et_password));
        // Picking the user also selects that user's saved server, type 2, which is not the
        // default.
        assertFalse(account.isDefaultServer());
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.login_down_arrow, arrow(screen));

        // Dismissing the popup directly also puts the arrow back down, not only a pick from the
        // list.
        pull.performClick();
        popup.dismiss();
        assertEquals(R.drawable.login_down_arrow, arrow(screen));
    }
}
