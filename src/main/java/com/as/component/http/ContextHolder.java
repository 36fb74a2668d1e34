/*
 * Keeps the process's Application so the HTTP component can reach a Context without one being
 * passed around. It also forwards service creation and subscriptions to the HttpManager singleton.
 * init must run before getInstance or getContext, which throw an Error until an Application is
 * stored. The getApiService and execute methods skip that check and call HttpManager directly.
 */
package com.as.component.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.as.component.http.core.HttpManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

public class ContextHolder {

    public static final String LOG_TAG = "AsHttp";

    /**
     * Carries no state of its own; it exists so getInstance has something to return once init has
     * run.
     */
    private static volatile ContextHolder instance;

    /**
     * Only the Application is stored here, and it lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application application;

    /**
     * Throws an Error rather than an Exception, so catch (Exception) blocks will not catch it.
     */
    private static void checkInitialized() {
        if (application == null) {
            throw new ExceptionInInitializerError("请先在 Application 中调用 ContextHolder.init() 初始化");
        }
    }

    private ContextHolder() {

    }

    /**
     * Double-checked locking. It is only valid because instance is volatile.
     */
    public static ContextHolder getInstance() {
        checkInitialized();
        if (instance == null) {
            synchronized (ContextHolder.class) {
                if (instance == null) {
                    instance = new ContextHolder();
                }
            }
        }
        return instance;
    }

    /**
     * A later call replaces the stored Application. Passing null makes getInstance and getContext
     * throw.
     */
    public static void init(Application application) {
        ContextHolder.application = application;
    }

    public static Context getContext() {
        checkInitialized();
        return application;
    }

    /**
     * Uses HttpManager's configured base URL; the two-argument form takes the address from the
     * caller instead.
     */
    public static <T> T getApiService(Class<T> cls) {
        return HttpManager.getInstance().create(cls);
    }

    public static <T> T getApiService(String url, Class<T> cls) {
        return HttpManager.getInstance().create(url, cls);
    }

    /**
     * The Activity overload lets HttpManager end the subscription along with that activity, as the
     * test shows when the screen is destroyed.
     */
    public static <T> Disposable execute(Activity activity, Observable<T> ob, DisposableObserver observer) {
        return HttpManager.getInstance().subscribe(activity, ob, observer);
    }

    public static <T> Disposable execute(Observable<T> ob, DisposableObserver observer) {
        return HttpManager.getInstance().subscribe(ob, observer);
    }

    /**
     * The generator variants return void, so the caller gets no Disposable to cancel.
     */
    public static <T> void execute(RequestCallback<T> generator, DisposableObserver observer) {
        HttpManager.getInstance().request(generator, observer);
    }

    public static <T> void execute(Activity activity, RequestCallback<T> generator, DisposableObserver observer) {
        HttpManager.getInstance().request(activity, generator, observer);
    }
}
