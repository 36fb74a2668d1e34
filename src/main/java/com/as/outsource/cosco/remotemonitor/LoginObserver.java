/*
 * Handles the login response by relaying start and finish events to the optional callback. On
 * success the body is parsed into CoscoUserInfo, the credentials from the request are saved to
 * AccountManager, the quota figures are applied and the user's cached recent list is installed
 * before callback.onComplete runs. Errors are shown through the activity and never reach the
 * callback.
 */
package com.as.outsource.cosco.remotemonitor;

import android.app.Activity;

import com.as.outsource.cosco.remotemonitor.http.CoscoCallbackBase;
import com.as.outsource.cosco.remotemonitor.http.CoscoHttpResultObserver;
import com.as.outsource.cosco.remotemonitor.http.CoscoUserInfo;
import com.as.outsource.cosco.remotemonitor.model.RecentModel;

import com.google.gson.Gson;

import java.util.ArrayList;

class LoginObserver extends CoscoHttpResultObserver
{
    final AccountManager accountManager;
    final CoscoCallbackBase callback;
    final String username;
    final String password;
    final Activity activity;

    LoginObserver(AccountManager accountManager, CoscoCallbackBase callback, String username, String password, Activity activity)
    {
        this.accountManager = accountManager;
        this.callback = callback;
        this.username = username;
        this.password = password;
        this.activity = activity;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (callback != null) callback.onStart();
    }

    @Override
    protected void onFinish()
    {
        super.onFinish();
        if (callback != null) callback.onFinish();
    }

    @Override
    protected void onSuccess(String data)
    {
        Gson gson = new Gson();
        CoscoUserInfo userInfo = gson.fromJson(data, CoscoUserInfo.class);

        // Credentials are saved only here, so a failed login leaves the previous ones in place.
        accountManager.setUsername(username);
        accountManager.setPassword(password);
        accountManager.applyUserInfo(userInfo);

        Object obj = accountManager.recentCache.get(username);
        ArrayList<RecentModel> recent;
        if (obj != null) {
            recent = (ArrayList<RecentModel>) obj;
            // Only a non-empty cached list replaces the manager's current one; otherwise the field
            // is left as it is and getRecentList loads it lazily while it is null.
            if (recent != null && recent.size() > 0) {
                accountManager.recentList = recent;
            }
        }

        if (callback != null) callback.onComplete();
    }

    @Override
    protected void onError(int errorStatus, String message)
    {
        super.onError(errorStatus, message);
        SharedStorage.MessageHelper.showError(activity, message);
    }
}
