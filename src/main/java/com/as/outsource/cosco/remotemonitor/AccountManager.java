/*
 * Holds the signed-in account's state as a single process-wide instance: credentials, server
 * choice and the auto-login flag are mirrored into the "CoscoAccount" preference store, while each
 * user's recent items and the saved user list live in object caches. Quota figures come from the
 * login response through applyUserInfo and are then drawn down by consumeDuration as viewing time
 * passes. login sends the credentials to the quota service, and LoginObserver writes them back
 * through setUsername and setPassword only after success. reportCameraView posts viewing records
 * through ForwardObserver, and logout restores the defaults and returns to LoginActivity.
 */
package com.as.outsource.cosco.remotemonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.as.component.http.ContextHolder;
import com.as.outsource.cosco.remotemonitor.http.CoscoApi;
import com.as.outsource.cosco.remotemonitor.http.CoscoCallbackBase;
import com.as.outsource.cosco.remotemonitor.http.CoscoUserInfo;
import com.as.outsource.cosco.remotemonitor.http.JsonBodyBuilder;
import com.as.outsource.cosco.remotemonitor.model.RecentModel;
import com.as.outsource.cosco.remotemonitor.model.UserListItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountManager
{
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AccountManager instance;
    private Context context;
    private SharedStorage.PrefsStore prefs;
    private boolean autoLogin;
    private String username;

    private String password;

    private String serverName;
    private int serverPort;
    /**
     * Keyed by username, each entry a list of RecentModel; LoginObserver also reads it directly.
     */
    ObjectCache recentCache;
    // 月度标准时长、时长类型
    private int monthDuration;
    private int monthDurationType;
    // 单次标准时长、时长类型
    private int singleDuration;
    private int singleDurationType;
    // 剩余时长
    private int remainingDuration;
    // 已使用时长
    private int usedDuration;

    // Loaded from recentCache on first use.
    ArrayList<RecentModel> recentList;
    // 保存的用户列表
    private ArrayList<UserListItemModel> userList = new ArrayList<>();
    /**
     * Holds the whole saved list under the single key "userList".
     */
    private ObjectCache userListCache;

    //region 构造
    private AccountManager(Context context)
    {
        // Missing preferences fall back to empty credentials, server monitor.example on port 8006
        // and auto-login on, the same values logout restores.
        this.context = context;
        prefs = new SharedStorage.PrefsStore(context, "CoscoAccount");
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        serverName = prefs.getString("serverName", "monitor.example");
        serverPort = prefs.getInt("serverPort", 8006);
        autoLogin = prefs.getBoolean("autoLogin", true);

        recentCache = ObjectCache.create(context, "recent", 1000 * 1000, 500);
        userListCache = ObjectCache.create(context, "userList", 1000 * 1000, 10);

        // Only the user list is read here; recent items depend on the username and are loaded
        // later by getRecentList.
        Object obj = userListCache.get("userList");
        if (obj != null)
        {
            userList = (ArrayList<UserListItemModel>)obj;
        }
    }

    /**
     * Only the Context from the first call is kept, in a static field, so later arguments are
     * ignored.
     */
    public static AccountManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (AccountManager.class)
            {
                if (instance == null)
                {
                    instance = new AccountManager(context);
                }
            }
        }
        return instance;
    }
    //endregion

    public void setAutoLogin(boolean value)
    {
        autoLogin = value;
        prefs.putBoolean("autoLogin", value);
    }

    public void setUsername(String value)
    {
        username = value;
        prefs.putString("username", value);
    }

    public void setPassword(String value)
    {
        password = value;
        prefs.putString("password", value);
    }

    /**
     * 修改已使用时长
     * @param delta 已使用的时长
     * @return 是否可以继续访问
     */
    public boolean consumeDuration(long delta)
    {
        Log.e("JC", "更新时长前：" + usedDuration + ", " + remainingDuration);
        // Both counters move by delta and are narrowed to int; e.g. used 100, remaining 50, month
        // 200, delta 60 gives used 160 and remaining -10, so false is returned because remaining
        // is no longer positive.
        usedDuration = (int)(usedDuration + delta);
        remainingDuration = (int)(remainingDuration - delta);
        Log.e("JC", "更新时长后：" + usedDuration + ", " + remainingDuration);
        return usedDuration < monthDuration && remainingDuration > 0;
    }

    public boolean isAutoLogin()
    {
        return autoLogin;
    }

    public int getMonthDuration()
    {
        return monthDuration;
    }

    public int getMonthDurationType()
    {
        return monthDurationType;
    }

    public String getPassword()
    {
        return password;
    }

    public ArrayList<RecentModel> getRecentList()
    {
        if (recentList == null)
        {
            // Loaded under the current username, so this must run after the user is set; logout
            // clears the field so the next user's list is read.
            Object obj = recentCache.get(username);
            if (obj != null) {
                recentList = (ArrayList<RecentModel>) obj;
            } else {
                recentList = new ArrayList<>();
            }
        }
        return recentList;
    }

    public int getRemainingDuration()
    {
        // consumeDuration can drive the counter below zero; callers see 0 instead.
        return remainingDuration < 0 ? 0 : remainingDuration;
    }

    public String getServerName()
    {
        return serverName;
    }

    public int getServerPort()
    {
        return serverPort;
    }

    public int getSingleDuration()
    {
        return singleDuration;
    }

    public int getSingleDurationType()
    {
        return singleDurationType;
    }

    public ArrayList<UserListItemModel> getUserList()
    {
        if (userList == null) {
            Object obj = userListCache.get("userList");
            if (obj != null) {
                userList = (ArrayList<UserListItemModel>)obj;
            } else {
                userList = new ArrayList<>();
            }
        }
        return userList;
    }

    public String getUsername()
    {
        return username;
    }

    public boolean isAutoLoginReady()
    {
        return autoLogin && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

    public boolean isMonthlyPlan()
    {
        // True only when applyUserInfo stored a type of 2.
        return monthDurationType == 2;
    }

    public boolean isDefaultServer()
    {
        return serverName.equals("monitor.example");
    }

    public void logout()
    {
        username = "";
        password = "";
        serverName = "monitor.example";
        serverPort = 8006;
        prefs.putString("username", "");
        prefs.putString("password", "");
        prefs.putString("serverName", "monitor.example");
        prefs.putInt("serverPort", 8006);
        autoLogin = true;
        prefs.putBoolean("autoLogin", autoLogin);
        // Dropping the list makes getRecentList reload from the cache for whoever signs in next.
        recentList = null;

        Intent loginIntent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK with it removes
        // the existing back stack so the signed-out screens cannot be reached with Back.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(loginIntent);
    }

    /**
     * Persisted, so the standby server survives a restart and isDefaultServer returns false until
     * useDefaultServer or logout.
     */
    public void useBackupServer()
    {
        serverName = "standby.example";
        serverPort = 8006;
        prefs.putString("serverName", "standby.example");
        prefs.putInt("serverPort", 8006);
    }

    public void useDefaultServer()
    {
        serverName = "monitor.example";
        serverPort = 8006;
        prefs.putString("serverName", "monitor.example");
        prefs.putInt("serverPort", 8006);
    }

    public void applyUserInfo(CoscoUserInfo info)
    {
        // Overwrites every quota figure from the login response; consumeDuration works from these
        // values.
        monthDurationType = info.getMonthDurationType();
        monthDuration = info.getMonthDuration();
        singleDurationType = info.getSingleDurationType();
        singleDuration = info.getSingleDuration();
        usedDuration = info.getUsedDuration();
        remainingDuration = info.getRemainingDuration();
    }

    public void addRecent(RecentModel model)
    {
        // getRecentList makes sure the field is loaded before it is stored; the newest entry goes
        // first and the whole list is rewritten under the current username.
        getRecentList().add(0, model);
        recentCache.put(username, recentList);
    }

    public void addOrUpdateUser(UserListItemModel model)
    {
        // Matching relies on UserListItemModel equality; an existing entry keeps its position and
        // only its password and server type change, while a new one goes to the front, and the
        // whole list is rewritten to the cache either way.
        if (userList.contains(model))
        {
            int index = userList.indexOf(model);
            UserListItemModel userModel = userList.get(index);
            userModel.setPassword(model.getPassword());
            userModel.setServerType(model.getServerType());
            userListCache.put("userList", userList);
        } else {
            userList.add(0, model);
            userListCache.put("userList", userList);
        }
    }

    //region HTTP调用
    /**
     * The quota service's base URL; the property cosco.api.url points a run at another server.
     */
    private static String apiUrl()
    {
        return System.getProperty("cosco.api.url", "https://service.example/api/");
    }

    public void login(Activity activity, final String username, final String password, final CoscoCallbackBase callback)
    {
        Map<String, Object> request = new HashMap<>();
        request.put("username", username);
        request.put("password", password);

        // Nothing is stored here; LoginObserver saves the credentials only after the service
        // accepts them.
        ContextHolder.execute(activity, ContextHolder.getApiService(apiUrl(), CoscoApi.class).verify(JsonBodyBuilder.createJsonBody(request)),
                new LoginObserver(this, callback, username, password, activity));

    }

    public void reportCameraView(int playType, String cameraId, String cameraName, String cameraParentId, String cameraParentName, long startTime, long endTime, CoscoCallbackBase callback)
    {
        Map<String, Object> request = new HashMap<>();
        // Sends the stored username rather than a parameter, and the end time under the key
        // "timestamp"; ForwardObserver ignores success and passes errors to the callback.
        request.put("username", username);
        request.put("camera_id", cameraId);
        request.put("camera_name", cameraName);
        request.put("camera_parent_id", cameraParentId);
        request.put("camera_parent_name", cameraParentName);
        request.put("type", playType);
        request.put("start_time", startTime);
        request.put("timestamp", endTime);
        request.put("platform", "android");

        ContextHolder.execute(ContextHolder.getApiService(apiUrl(), CoscoApi.class).heartbeat(JsonBodyBuilder.createJsonBody(request)),
                new ForwardObserver(this, callback));
    }
    //endregion
}
