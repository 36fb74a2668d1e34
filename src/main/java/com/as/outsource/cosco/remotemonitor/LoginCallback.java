/*
 * Drives one login request for LoginActivity: it shows the loading view on start, hides it on
 * finish, and on completion saves the typed credentials and picks the next screen. The username
 * and password are fixed at construction, so each attempt needs its own instance.
 */
package com.as.outsource.cosco.remotemonitor;

import android.app.AlertDialog;
import android.content.Intent;

import com.as.outsource.cosco.remotemonitor.http.CoscoCallbackBase;
import com.as.outsource.cosco.remotemonitor.model.UserListItemModel;

class LoginCallback extends CoscoCallbackBase {
    final LoginActivity loginActivity;
    final String username;
    final String password;

    LoginCallback(LoginActivity loginActivity, final String username, final String password) {
        this.loginActivity = loginActivity;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onStart() {
        super.onStart();
        loginActivity.loadingView.show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        loginActivity.loadingView.hide(loginActivity);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        UserListItemModel userToAdd = new UserListItemModel();
        userToAdd.setUsername(username);
        userToAdd.setPassword(password);
        // Server type is saved as 1 for the default server and 2 otherwise; UserSelectListener
        // reads 2 back as the backup server.
        userToAdd.setServerType(loginActivity.accountManager.isDefaultServer() ? 1 : 2);
        loginActivity.accountManager.addOrUpdateUser(userToAdd);

        // A month duration type other than 1 with zero or negative remaining duration shows an
        // alert and keeps the user on login. Otherwise MainActivity starts and the login activity
        // finishes.
        if (loginActivity.accountManager.getMonthDurationType() != 1 && loginActivity.accountManager.getRemainingDuration() <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(loginActivity);
            builder.setMessage("当月可用时长已经用完，请充值后再登录！");
            builder.setTitle(R.string.dlg_tishi);
            builder.setPositiveButton(R.string.btn_queding, new DismissDialogListener(this));
            builder.create().show();
        } else {
            Intent intent = new Intent();
            intent.setClass(loginActivity, MainActivity.class);
            loginActivity.startActivity(intent);
            loginActivity.finish();
        }
    }
}
