/*
 * When the popup closes, resets the login screen's arrow icon to the down-arrow image, so the icon
 * follows the popup's state.
 */
package com.as.outsource.cosco.remotemonitor;

import android.widget.PopupWindow;

class LoginArrowDismissListener implements PopupWindow.OnDismissListener {
    final LoginActivity loginActivity;

    LoginArrowDismissListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onDismiss() {
        loginActivity.arrowView.setImageResource(R.drawable.login_down_arrow);
    }
}
