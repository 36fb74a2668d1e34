/*
 * Holds the signed-in account, the chosen server and the play-time quota in one app-wide instance.
 * Account fields are persisted through PrefsHelper, while the recent list and the saved user list
 * go to ObjectCache. login posts the credentials, and on success stores them, loads the quota with
 * updateUserInfo and restores that user's recent list. updateDuration then draws the quota down as
 * playback runs, and reportPlay sends play records under the stored username. logout resets the
 * account and preferences and reopens LoginActivity on a cleared task.
 */
package com.as.outsource.cosco.remotemonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.as.component.http.ContextHolder;
import com.as.outsource.cosco.remotemonitor.c.PrefsHelper;
import com.as.outsource.cosco.remotemonitor.c.ToastUtil;
import com.as.outsource.cosco.remotemonitor.http.ApiService;
import com.as.outsource.cosco.remotemonitor.http.CoscoHttpResultObserver;
import com.as.outsource.cosco.remotemonitor.http.CoscoUserInfo;
import com.as.outsource.cosco.remotemonitor.http.HttpCallback;
import com.as.outsource.cosco.remotemonitor.http.JsonRequestBodies;
import com.as.outsource.cosco.remotemonitor.model.RecentModel;
import com.as.outsource.cosco.remotemonitor.model.UserListItemModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayQuotaManager {

    /**
     * DURATION_TYPE_2 is the only value isMonthDurationType and isSingleDurationType test for.
     */
    public static final int DURATION_TYPE_1 = 1;
    public static final int DURATION_TYPE_2 = 2;

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    /**
     * Used when no server is saved, and restored by logout and useDefaultServer; both servers
     * share DEFAULT_PORT.
     */
    private static final String DEFAULT_SERVER = "primary.example";
    private static final String BACKUP_SERVER = "backup.example";
    public static final int DEFAULT_PORT = 8006;

    /**
     * recentCache is keyed by username, so each account keeps its own recent list, while userCache
     * holds one list under USER_LIST_FILE.
     */
    private static final String RECENT_CACHE_KEY = "recent";
    private static final String USER_LIST_CACHE_KEY = "userList";
    private static final String USER_LIST_FILE = "userList";

    private static final String ACCOUNT_PREFS_NAME = "CoscoAccount";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SERVER_NAME = "serverName";
    private static final String KEY_SERVER_PORT = "serverPort";
    private static final String KEY_AUTO_LOGIN = "autoLogin";

    /**
     * volatile keeps another thread in getInstance from seeing a half-built instance through the
     * unsynchronized first check.
     */
    private volatile static PlayQuotaManager instance;

    /**
     * The first caller's Context stays for the singleton's lifetime and is what logout starts
     * LoginActivity from.
     */
    private Context context;
    /**
     * Newest first; filled from cache only after a successful login, or through addRecent.
     */
    private ArrayList<RecentModel> recents = new ArrayList<>();
    private ArrayList<UserListItemModel> users = new ArrayList<>();
    private ObjectCache recentCache;
    private ObjectCache userCache;

    private PrefsHelper prefs;
    private String username;
    private String password;
    private String serverName;
    private int serverPort;
    private boolean autoLogin;

    /**
     * Quota figures come from the server in updateUserInfo; used and remaining are then changed
     * only in memory by updateDuration and are never persisted.
     */
    private int singleDurationType;
    private int monthDurationType;
    private int monthDuration;
    private int usedDuration;
    private int remainingDuration;
    private int singleDuration;

    /**
     * Saved account values fall back to empty credentials, the default server and port, and
     * auto-login on. Only the user list is restored here; recents wait for login, because their
     * cache key is the username.
     */
    private PlayQuotaManager(Context context) {
        this.context = context;

        prefs = new PrefsHelper(context, ACCOUNT_PREFS_NAME);
        username = prefs.getString(KEY_USERNAME, "");
        password = prefs.getString(KEY_PASSWORD, "");
        serverName = prefs.getString(KEY_SERVER_NAME, DEFAULT_SERVER);
        serverPort = prefs.getInt(KEY_SERVER_PORT, DEFAULT_PORT);
        autoLogin = prefs.getBoolean(KEY_AUTO_LOGIN, true);

        recentCache = ObjectCache.open(context, RECENT_CACHE_KEY, 1000000L, 500);
        userCache = ObjectCache.open(context, USER_LIST_CACHE_KEY, 1000000L, 10);
        // A null result leaves the empty list; otherwise the object is cast to the list that
        // addUser writes.
        Object tmp = userCache.getObject(USER_LIST_FILE);
        if (tmp != null) {
            users = (ArrayList<UserListItemModel>) tmp;
        }
    }

    /**
     * Double-checked locking makes one instance; a Context passed on later calls is ignored.
     */
    public static PlayQuotaManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayQuotaManager.class) {
                if (instance == null) {
                    instance = new PlayQuotaManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Clearing the credentials makes canAutoLogin false from now on. Quota fields and the user
     * list are kept. Only the in-memory recents are cleared, so the next login can restore them
     * from the cache.
     */
    public void logout() {
        username = "";
        password = "";
        serverName = DEFAULT_SERVER;
        serverPort = DEFAULT_PORT;
        prefs.putString2(KEY_USERNAME, "");
        prefs.putString2(KEY_PASSWORD, "");
        prefs.putString2(KEY_SERVER_NAME, DEFAULT_SERVER);
        prefs.putInt2(KEY_SERVER_PORT, DEFAULT_PORT);
        autoLogin = true;
        prefs.putBoolean2(KEY_AUTO_LOGIN, autoLogin);

        recents.clear();

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity Context start the activity, and CLEAR_TASK removes the
        // screens already on the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public String getUsername() {
        return username;
    }

    /**
     * The username is also the recentCache key, so set it before addRecent writes.
     */
    public void setUsername(String username) {
        this.username = username;
        prefs.putString2(KEY_USERNAME, username);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        prefs.putString2(KEY_PASSWORD, password);
    }

    public boolean isDefaultServer() {
        return serverName.equals(DEFAULT_SERVER);
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * The choice is persisted, so the next launch reads back the same server.
     */
    public void useDefaultServer() {
        serverName = DEFAULT_SERVER;
        serverPort = DEFAULT_PORT;
        prefs.putString2(KEY_SERVER_NAME, DEFAULT_SERVER);
        prefs.putInt2(KEY_SERVER_PORT, DEFAULT_PORT);
    }

    public void useBackupServer() {
        serverName = BACKUP_SERVER;
        serverPort = DEFAULT_PORT;
        prefs.putString2(KEY_SERVER_NAME, BACKUP_SERVER);
        prefs.putInt2(KEY_SERVER_PORT, DEFAULT_PORT);
    }

    public int getServerPort() {
        return serverPort;
    }

    public void updateUserInfo(CoscoUserInfo userInfo) {
        monthDurationType = userInfo.getMonthDurationType();
        monthDuration = userInfo.getMonthDuration();
        singleDurationType = userInfo.getSingleDurationType();
        singleDuration = userInfo.getSingleDuration();
        usedDuration = userInfo.getUsedDuration();
        remainingDuration = userInfo.getRemainingDuration();
    }

    /**
     * Adds duration to used and subtracts it from remaining, truncating to int. Example: used 100,
     * remaining 50, month 200; duration 30 gives 130 and 20 and returns true; duration 60 gives
     * remaining -10 and returns false. Both conditions must hold for true.
     */
    public boolean updateDuration(long duration) {
        Log.e("JC", "更新时长前：" + usedDuration + ", " + remainingDuration);
        usedDuration = (int) (usedDuration + duration);
        remainingDuration = (int) (remainingDuration - duration);
        Log.e("JC", "更新时长后：" + usedDuration + ", " + remainingDuration);
        return usedDuration < monthDuration && remainingDuration > 0;
    }

    public boolean isMonthDurationType() {
        return monthDurationType == DURATION_TYPE_2;
    }

    public boolean isSingleDurationType() {
        return singleDurationType == DURATION_TYPE_2;
    }

    public int getSingleDurationType() {
        return singleDurationType;
    }

    public int getMonthDurationType() {
        return monthDurationType;
    }

    public int getMonthDuration() {
        return monthDuration;
    }

    /**
     * updateDuration can push remaining below zero, so callers see 0 instead.
     */
    public int getRemainingDuration() {
        return remainingDuration < 0 ? 0 : remainingDuration;
    }

    public int getSingleDuration() {
        return singleDuration;
    }

    /**
     * Auto-login is allowed only when the flag is on and both saved credentials are non-empty.
     */
    public boolean canAutoLogin() {
        return autoLogin &&
                !TextUtils.isEmpty(username) &&
                !TextUtils.isEmpty(password);
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
        prefs.putBoolean2(KEY_AUTO_LOGIN, autoLogin);
    }

    /**
     * Returns the field itself, so a caller's changes alter the list that addRecent later writes
     * to the cache.
     */
    public ArrayList<RecentModel> getRecents() {
        if (recents == null) {
            Object tmp = recentCache.getObject(username);
            if (tmp != null) {
                recents = (ArrayList<RecentModel>) tmp;
            } else {
                recents = new ArrayList<>();
            }
        }

        return recents;
    }

    /**
     * Inserts at the front, then rewrites the whole list under the current username.
     */
    public void addRecent(RecentModel recentModel) {
        recents.add(0, recentModel);
        recentCache.put(username, recents);
    }

    public ArrayList<UserListItemModel> getUsers() {
        if (users == null) {
            Object tmp = userCache.getObject(USER_LIST_FILE);
            if (tmp != null) {
                users = (ArrayList<UserListItemModel>) tmp;
            } else {
                users = new ArrayList<>();
            }
        }

        return users;
    }

    /**
     * contains and indexOf rely on UserListItemModel's equals. On a match, the stored entry's
     * password and server type are updated in place and its position is kept; otherwise the new
     * entry goes first. The whole list is saved in either case.
     */
    public void addUser(UserListItemModel userListItemModel) {
        if (users.contains(userListItemModel)) {
            int index = users.indexOf(userListItemModel);
            UserListItemModel oldUserListItemModel = users.get(index);
            oldUserListItemModel.setPassword(userListItemModel.getPassword());
            oldUserListItemModel.setServerType(userListItemModel.getServerType());
            userCache.put(USER_LIST_FILE, users);
        } else {
            users.add(0, userListItemModel);
            userCache.put(USER_LIST_FILE, users);
        }
    }

    /**
     * Sends username and password as a JSON body to a fixed base URL, independent of serverName.
     * The callback gets onStart when the call begins, onComplete after a successful parse and
     * onFinish in handleComplete.
     */
    public void login(Activity activity, String username, String password, HttpCallback callback) {
        String baseUrl = "https://portal.example/api/";
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_USERNAME, username);
        params.put(KEY_PASSWORD, password);
        ContextHolder.subscribeInActivity(activity, ContextHolder.createService(baseUrl, ApiService.class)
                .login(JsonRequestBodies.toJsonBody(params)), new CoscoHttpResultObserver() {

            @Override
            protected void handleStart() {
                super.handleStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void onSuccess(String result) {
                // Credentials are persisted only after the server accepts them, and the quota is
                // loaded before the caller's onComplete runs.
                Gson gson = new Gson();
                CoscoUserInfo userInfo = gson.fromJson(result, CoscoUserInfo.class);
                PlayQuotaManager.this.setUsername(username);
                PlayQuotaManager.this.setPassword(password);
                PlayQuotaManager.this.updateUserInfo(userInfo);
                // The in-memory recents are replaced only by a non-empty cached list, so an empty
                // or missing cache entry keeps the current list.
                Object tmp = recentCache.getObject(username);
                if (tmp != null) {
                    ArrayList<RecentModel> list = (ArrayList<RecentModel>) tmp;
                    if (list != null && list.size() > 0) {
                        recents = list;
                    }
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            protected void onError2(int errCode, String errMsg) {
                super.onError2(errCode, errMsg);
                // Errors only show a toast; this override sends the callback no error call.
                ToastUtil.show2(activity, errMsg);
            }

            @Override
            protected void handleComplete() {
                super.handleComplete();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Records one play using the stored username, not a parameter. endTime goes out under the
     * "timestamp" key, and the platform is fixed as "android".
     */
    public void reportPlay(int type,
                           String cameraId, String cameraName,
                           String cameraParentId, String cameraParentName,
                           long startTime, long endTime,
                           HttpCallback callback) {
        String baseUrl = "https://portal.example/api/";
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_USERNAME, username);
        params.put("camera_id", cameraId);
        params.put("camera_name", cameraName);
        params.put("camera_parent_id", cameraParentId);
        params.put("camera_parent_name", cameraParentName);
        params.put("type", type);
        params.put("start_time", startTime);
        params.put("timestamp", endTime);
        params.put("platform", "android");
        // Unlike login, this goes through subscribe rather than subscribeInActivity, so it is not
        // tied to an Activity.
        ContextHolder.subscribe(ContextHolder.createService(baseUrl, ApiService.class).reportPlay(JsonRequestBodies.toJsonBody(params)), new CoscoHttpResultObserver() {
            @Override
            protected void onError2(int errCode, String errMsg) {
                // Only failures reach the callback, as onError with the server's code and message.
                super.onError2(errCode, errMsg);
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }

            // A successful report does nothing and sends nothing to the callback.
            @Override
            protected void onSuccess(String result) {

            }
        });
    }

}
