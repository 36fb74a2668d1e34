/*
 * Logs a user in with a username and password, showing a progress dialog while the AccountManager
 * request runs. On success the account and its server choice are saved to the saved-user list, and
 * MainActivity opens only if the month allowance permits; otherwise an alert says the time is used
 * up. Saved credentials pre-fill the form. A drop-down popup lets the user pick another saved
 * account, which also switches the server, and a dialog lets the server be chosen directly. When
 * the account manager reports auto-login as ready, login runs straight from onCreate.
 */
package com.as.outsource.cosco.remotemonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.as.outsource.cosco.remotemonitor.b.DialogManager;
import com.as.outsource.cosco.remotemonitor.b.ServerSelectDialog;
import com.as.outsource.cosco.remotemonitor.c.ToastUtil;
import com.as.outsource.cosco.remotemonitor.http.CoscoCallbackBase;
import com.as.outsource.cosco.remotemonitor.model.UserListItemModel;

import java.util.ArrayList;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Progress dialog shown in the login callback's onStart and dismissed in its onFinish.
     */
    DialogManager dialogManager = new DialogManager();

    private EditText usernameInput;
    private EditText passwordInput;
    private TextView loginButton;
    private TextView serverSelectButton;

    private ImageButton pullButton;

    /**
     * Built lazily on the first arrow tap and then reused for every later tap.
     */
    private UserListPopup userPopup;
    /**
     * Saved-user list read once in onCreate; popup row positions are used directly as indexes into
     * it.
     */
    private ArrayList<UserListItemModel> users;

    private AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.usernameInput = (EditText) findViewById(R.id.et_username);

        this.pullButton = (ImageButton) findViewById(R.id.ib_pull);
        this.pullButton.setOnClickListener(this);

        this.passwordInput = (EditText) findViewById(R.id.et_password);

        this.loginButton = (TextView) findViewById(R.id.login);
        this.loginButton.setOnClickListener(this);

        this.serverSelectButton = (TextView) findViewById(R.id.server_select);
        this.serverSelectButton.setOnClickListener(this);


        this.accountManager = AccountManager.getInstance(this);
        // Pre-fills the form with the credentials the account manager currently holds.
        this.usernameInput.setText(this.accountManager.getUsername());
        this.passwordInput.setText(this.accountManager.getPassword());

        this.users = this.accountManager.getUserList();
        // The drop-down is only useful when there is a saved user other than the one already filled in
        if(null != this.users && this.users.size() > 0){
            // For example, if the one saved user is already the name in the field, the arrow would
            // only offer that same entry, so it is hidden.
            if(this.users.size() == 1 && this.users.get(0).getUsername().equals(this.usernameInput.getText().toString())){
                this.pullButton.setVisibility(View.GONE);
            }
        } else {
            this.pullButton.setVisibility(View.GONE);
        }

        // This runs after the fields are filled, because login reads its input from them.
        if(this.accountManager.isAutoLoginReady()){
            login();
        }

    }

    /**
     * Checks that both fields are non-empty, showing a toast and stopping at the first empty one,
     * then hands the request to AccountManager with a callback that drives the dialog and what
     * happens on success.
     */
    private void login() {
        final String username = usernameInput.getText().toString();
        if(TextUtils.isEmpty(username)){
            ToastUtil.show2(this,"用户名不能为空");
            return;
        }
        final String password = passwordInput.getText().toString();
        if(TextUtils.isEmpty(password)){
            ToastUtil.show2(this,"密码不能为空");
            return;
        }

        // The final username and password captured here are the values saved in onComplete,
        // whatever the fields hold by then.
        accountManager.login(LoginActivity.this,username, password, new CoscoCallbackBase() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialogManager.show(LoginActivity.this);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The account is saved on every successful login, even when the time check
                        // below then blocks entry. The server type is stored as 1 for the default
                        // server and 2 for the backup.
                        UserListItemModel user = new UserListItemModel();
                        user.setUsername(username);
                        user.setPassword(password);
                        user.setServerType(accountManager.isDefaultServer() ? 1:2);
                        accountManager.addOrUpdateUser(user);
                        // Entry is allowed for month type 1 (no limit) whatever the time left,
                        // and for everyone else only while time remains.
                        if(accountManager.getMonthDurationType() == 1 || accountManager.getRemainingDuration() > 0){
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this,MainActivity.class);
                            startActivity(intent);
                            // The login screen is finished so that going back from the main screen
                            // does not return to it.
                            finish();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setMessage("当月可用时长已经用完，请充值后再登录！");
                            builder.setTitle(R.string.dlg_tishi);
                            builder.setPositiveButton(R.string.btn_queding, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dialogManager.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.login){
            login();
        } else if(v.getId() == R.id.server_select){
            // A new dialog is made on each tap, and the chosen server is applied to AccountManager
            // at once, before the next login.
            ServerSelectDialog serverSelectDialog = new ServerSelectDialog(this);
            serverSelectDialog.setOnServerSelectListener(new ServerSelectDialog.OnServerSelectListener() {
                @Override
                public void onServerSelected(ServerSelectDialog dialog, int which) {
                    // The dialog's index 1 selects the backup server. Any other index selects the default.
                    if(which == 1){
                        AccountManager.getInstance(LoginActivity.this).useBackupServer();
                    } else {
                        AccountManager.getInstance(LoginActivity.this).useDefaultServer();
                    }
                }
            });
            serverSelectDialog.show();
        } else if(v.getId() == R.id.ib_pull){
            // The arrow points up while the popup is open; the dismiss listener below turns it
            // back down.
            pullButton.setImageResource(R.drawable.login_up_arrow);
            // Creation happens once, so the listener and the list it reads are fixed from the
            // first tap on.
            if(userPopup == null){
                userPopup = new UserListPopup(this, usernameInput, this.users, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        UserListItemModel user = LoginActivity.this.users.get(position);
                        usernameInput.setText(user.getUsername());
                        passwordInput.setText(user.getPassword());
                        // Server type 2 is the backup, matching the 1/2 encoding used when saving
                        // in onComplete; any other value selects the default server.
                        if(user.getServerType() == 2){
                            AccountManager.getInstance(LoginActivity.this).useBackupServer();
                        } else {
                            AccountManager.getInstance(LoginActivity.this).useDefaultServer();
                        }
                        userPopup.dismiss();
                    }
                });
                userPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        pullButton.setImageResource(R.drawable.login_down_arrow);
                    }
                });
            }
            // The popup opens directly under the username field, with no offset.
            userPopup.showAsDropDown(usernameInput, 0, 0);
        }
    }
}
