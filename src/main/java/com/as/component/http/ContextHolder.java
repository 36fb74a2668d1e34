package com.as.outsource.cosco.remotemonitor.http.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.as.outsource.cosco.remotemonitor.http.lib.client.HttpClient;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

public class AsHttp {

    public static final String TAG = "AsHttp";

    private static volatile AsHttp instance;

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
            throw new ExceptionInInitializerError("请先在 Application 中调用 AsHttp.init() 初始化");
        }
    }

    private AsHttp() {

    }

    /**
     * Double-checked locking. It is only valid because instance is volatile.
     */
    public static AsHttp getInstance() {
        checkInitialized();
        if (instance == null) {
            synchronized (AsHttp.class) {
                if (instance == null) {
                    instance = new AsHttp();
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
        AsHttp.application = application;
    }

    public static Context getContext() {
        checkInitialized();
        return application;
    }

    public static <T> T getApiService(Class<T> cls) {
        return HttpClient.getInstance().getService(cls);
    }

    public static <T> T getApiService(String url, Class<T> cls) {
        return HttpClient.getInstance().getServiceByBaseUrl(url, cls);
    }

    public static <T> Disposable execute(Activity activity, Observable<T> ob, DisposableObserver observer) {
        return HttpClient.getInstance().subscribeWithActivity(activity, ob, observer);
    }

    public static <T> Disposable execute(Observable<T> ob, DisposableObserver observer) {
        return HttpClient.getInstance().subscribe(ob, observer);
    }

    /**
     * The generator variants return void, so the caller gets no Disposable to cancel.
     */
    public static <T> void execute(IAsyncObservableGenerator<T> generator, DisposableObserver observer) {
        HttpClient.getInstance().subscribeGenerator(generator, observer);
    }

    public static <T> void execute(Activity activity, IAsyncObservableGenerator<T> generator, DisposableObserver observer) {
        HttpClient.getInstance().subscribeGeneratorWithActivity(activity, generator, observer);
    }
}
