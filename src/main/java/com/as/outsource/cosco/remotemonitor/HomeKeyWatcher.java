/*
 * Watches for the system broadcast sent when system dialogs close, and turns its reason extra into
 * home-key and recent-apps callbacks. Calls must go setCallback, then register, and later
 * unregister. The receiver only exists after setCallback, so register and unregister do nothing
 * before it. The receiver reads the watcher's current callback each time a broadcast arrives.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * home键监听
 */
public class HomeKeyWatcher {
    private Context context;
    private IntentFilter filter;
    private SystemDialogReceiver receiver;
    private HomeKeyCallback callback;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        // The filter matches only the close-system-dialogs action, so the receiver is registered
        // for nothing else.
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**Register广播接收器*/
    public void register() {
        if (receiver != null)
            context.registerReceiver(receiver, filter);
    }

    /**UnRegiste广播接收器*/
    public void  unregister() {
        if (receiver != null)
            context.unregisterReceiver(receiver);
    }

    /**
     * Besides storing the callback, this builds the receiver that register and unregister depend
     * on.
     */
    public void setCallback(HomeKeyCallback homeKeyCallback) {
        callback = homeKeyCallback;
        receiver = new SystemDialogReceiver();
    }

    public interface HomeKeyCallback {
        void onHomeKeyPressed();

        void onRecentAppsPressed();
    }

    class SystemDialogReceiver extends BroadcastReceiver {
        private final String REASON_KEY = "reason";
        private final String GLOBAL_ACTIONS_KEY = "globalactions";
        private final String RECENT_APPS_KEY = "recentapps";
        private final String HOME_KEY = "homekey";
        private final String LOCK_KEY = "lock";
        private final String ASSIST_KEY = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(REASON_KEY);
                // A missing reason or an unset callback drops the broadcast. Only "homekey" and
                // "recentapps" reach the callback, while "lock" and "assist" are matched but do
                // nothing.
                if (reason != null && callback != null)
                    if (reason.equals(HOME_KEY))
                        callback.onHomeKeyPressed();
                    else if (reason.equals(RECENT_APPS_KEY))
                        callback.onRecentAppsPressed();
                    else if (reason.equals(LOCK_KEY)) {
                        //home锁屏
                    } else if (reason.equals(ASSIST_KEY)) {
                        //长按home键
                    }
            }
        }
    }
}
