/*
 * Holds one process-wide Retrofit setup: a lazily created singleton configures an OkHttp builder
 * and a Retrofit builder once, then turns them into Retrofit instances and service proxies on
 * demand. Proxies are cached in a static map keyed by interface name, or by base URL plus
 * interface name. The subscribe methods attach the shared scheduler transformer and retry policy,
 * optionally binding to an activity's lifecycle; the generator variants first wrap a generator in
 * an Observable that emits the Observable it produces.
 */
package com.as.outsource.cosco.remotemonitor.http.lib.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;

import com.as.outsource.cosco.remotemonitor.http.lib.IAsyncObservableGenerator;
import com.as.outsource.cosco.remotemonitor.http.lib.interceptor.UserAgentInterceptor;
import com.as.outsource.cosco.remotemonitor.http.lib.retry.RetryWithDelay;
import com.as.outsource.cosco.remotemonitor.http.lib.util.ClientConfig;
import com.as.outsource.cosco.remotemonitor.http.lib.util.SchedulerProvider;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Interceptor;

import retrofit2.CallAdapter;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * @desc 封装Retrofit的各种基础设置
 */

@SuppressWarnings("unused")
public class HttpClient {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private volatile static HttpClient instance;

    // 缓存已经创建的service对象
    private static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();

    /**
     * When null, each Retrofit build creates a new OkHttpClient from clientBuilder.
     */
    private OkHttpClient client;

    /**
     * Passed, with retryDelay, to every RetryWithDelay that the subscribe paths create.
     */
    private int retryCount = 3;

    private long retryDelay = 1000L;

    private Map<String, String> headers = new LinkedHashMap<>();

    protected final List<Interceptor> interceptors = new ArrayList<>();
    protected final List<Interceptor> networkInterceptors = new ArrayList<>();
    protected final List<CallAdapter.Factory> adapters = new ArrayList<>();
    protected final List<retrofit2.Converter.Factory> converterFactories = new ArrayList<>();

    private OkHttpClient.Builder clientBuilder;

    private retrofit2.Retrofit.Builder retrofitBuilder;

    private HttpClient() {
        clientBuilder = new OkHttpClient.Builder();
        clientBuilder.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ClientConfig.clientSetting);
        // 30 * 1000 ms gives 30-second connect, read and write timeouts.
        clientBuilder.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.addInterceptor(new UserAgentInterceptor());

        retrofitBuilder = new retrofit2.Retrofit.Builder();
        // Lets service methods return RxJava 2 types such as Observable.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

//        更改Gson默认的日期格式
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates are written and parsed as a four-digit year, month and day, then 24-hour time to
        // the second.
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gsonBuilder.create()));
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public retrofit2.Retrofit getRetrofit(String baseUrl) {
        // This is the shared builder, not a copy. What baseUrl(baseUrl) leaves on it still applies to
        // later buildRetrofit calls.
        retrofit2.Retrofit.Builder buildRetrofit = retrofitBuilder;
        buildRetrofit.baseUrl(baseUrl);

        OkHttpClient buildClient = client;
        if (buildClient == null) {
            buildClient = clientBuilder.build();
        }

        buildRetrofit.client(buildClient);
        return buildRetrofit.build();
    }

    /**
     * Uses whatever base URL the shared builder last received; Retrofit's build throws
     * IllegalStateException if getRetrofit has never set one.
     */
    public retrofit2.Retrofit buildRetrofit() {
        retrofit2.Retrofit.Builder buildRetrofit = retrofitBuilder;

        OkHttpClient buildClient = client;
        if (buildClient == null) {
            buildClient = clientBuilder.build();
        }

        buildRetrofit.client(buildClient);
        return buildRetrofit.build();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> clazz) {
        // Keyed by class name alone, so the first call fixes the base URL for that interface, and
        // later calls get the cached proxy even if the builder's base URL has since changed;
        // synchronized so two threads cannot both create one.
        String key = clazz.getName();
        Object obj = cache.get(key);
        if (obj == null) {
            obj = buildRetrofit().create(clazz);
            cache.putIfAbsent(key, obj);
        }
        return (T) obj;
    }

    /**
     * 获取带baseUrl的service，对于baseUrl不同，service缓存的key也要加以区别
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getServiceByBaseUrl(String baseUrl, Class<T> clazz) {
        // Plain concatenation: base URL B with interface com.x.Api gives key Bcom.x.Api, distinct
        // from the getService key com.x.Api.
        String key = baseUrl + clazz.getName();
        Object obj = cache.get(key);
        if (obj == null) {
            obj = getRetrofit(baseUrl).create(clazz);
            cache.putIfAbsent(key, obj);
        }
        return (T) obj;
    }

    public <T> io.reactivex.disposables.Disposable subscribe(Observable<T> observable, io.reactivex.observers.DisposableObserver observer) {
        return subscribeWithActivity(null, observable, observer);
    }

    public <T> io.reactivex.disposables.Disposable subscribeWithActivity(Activity activity, Observable<T> observable, io.reactivex.observers.DisposableObserver observer) {
        // A LifecycleOwner activity gets AutoDispose, which disposes the subscription at the
        // matching lifecycle end event; a null or other activity takes the plain path.
        if (activity != null && activity instanceof LifecycleOwner) {
            // bind the subscription to the activity's lifecycle
            observable.compose(SchedulerProvider.get())
                    .retryWhen(new RetryWithDelay(retryCount, retryDelay))
                    .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from((LifecycleOwner) activity)))
                    .subscribeWith(observer);
        } else {
            observable.compose(SchedulerProvider.get())
                    .retryWhen(new RetryWithDelay(retryCount, retryDelay))
                    .subscribeWith(observer);
        }
        // subscribeWith returns the observer it was given, and a DisposableObserver is itself a
        // Disposable, so callers can dispose through the returned value.
        return (io.reactivex.disposables.Disposable) observer;
    }

    @SuppressLint("CheckResult")
    public <T> void subscribeGenerator(IAsyncObservableGenerator<T> generator, io.reactivex.observers.DisposableObserver observer) {
        subscribeGeneratorWithActivity(null, generator, observer);

    }

    @SuppressLint("CheckResult")
    public <T> void subscribeGeneratorWithActivity(Activity activity, IAsyncObservableGenerator<T> generator, io.reactivex.observers.DisposableObserver observer) {
        // A null generator returns without notifying the observer.
        if (generator == null) {
            return;
        }
        GeneratorSubscriber subscriber = new GeneratorSubscriber(this, generator);
        // If the retry policy resubscribes, GeneratorSubscriber runs again and asks the generator
        // for a new Observable; each emitted Observable goes to GeneratedObservableSubscriber with
        // the activity and observer, and errors reach StackTraceConsumer.
        Observable.create(subscriber)
                .compose(SchedulerProvider.get())
                .retryWhen(new RetryWithDelay(retryCount, retryDelay))
                .subscribe(new GeneratedObservableSubscriber(this, activity, observer), new StackTraceConsumer(this));
    }
}
