/*
 * Keeps a static reference to the running Application and, at process start, sets up the shared
 * context holder and the account manager before any screen uses them.
 */
package com.as.outsource.cosco.remotemonitor;

import android.app.Application;

import com.as.component.http.ContextHolder;

public class CoscoApplication extends Application {

    private static CoscoApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ContextHolder.init(this);
        AccountManager.getInstance(this);
    }

    public static CoscoApplication getInstance(){
        return instance;
    }
}
