/*
 * Fills the login form from a saved account picked in the popup list, selects that account's
 * server and closes the popup.
 */
package com.as.outsource.cosco.remotemonitor;

import android.view.View;
import android.widget.AdapterView;

import com.as.outsource.cosco.remotemonitor.model.UserListItemModel;

class UserSelectListener implements AdapterView.OnItemClickListener {
    final LoginActivity loginActivity;

    UserSelectListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes userItems directly, so that list must keep the adapter's
        // row order.
        UserListItemModel selectedItem = loginActivity.userItems.get(position);
        loginActivity.usernameInput.setText(selectedItem.getUsername());
        loginActivity.passwordInput.setText(selectedItem.getPassword());
        // Type 2, which LoginCallback saves for a non-default server, selects the backup server;
        // any other value selects the default.
        if (selectedItem.getServerType() == 2) {
            AccountManager.getInstance(loginActivity).useBackupServer();
        } else {
            AccountManager.getInstance(loginActivity).useDefaultServer();
        }
        loginActivity.popupWindow.dismiss();
    }
}
