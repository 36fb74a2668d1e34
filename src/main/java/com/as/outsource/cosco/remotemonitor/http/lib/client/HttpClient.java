package com.as.outsource.cosco.remotemonitor.http.lib.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

import com.as.outsource.cosco.remotemonitor.http.lib.IAsyncObservableGenerator;
import com.as.outsource.cosco.remotemonitor.http.lib.interceptor.UserAgentInterceptor;
import com.as.outsource.cosco.remotemonitor.http.lib.retry.RetryWithDelay;
import com.as.outsource.cosco.remotemonitor.http.lib.util.ClientConfig;
import com.as.outsource.cosco.remotemonitor.http.lib.util.SchedulerProvider;
import com.google.gson.Wwwwwwwwwwwwwwwwwwwwwwww;

import io.reactivex.Wwwwwwwwwwwwwwwww;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Www;
import okhttp3.Wwwwwww;

import retrofit2.Wwwwwwwwwwwwwwwwwwwwwwwww;
import retrofit2.adapter.rxjava2.Wwwwwwwwwwwwwwwwwwwwwwwwwwww;

/**
 * @desc 封装Retrofit的各种基础设置
 */

@SuppressWarnings("unused")
public class HttpClient {
    /**
     * The field is volatile so that the double-checked locking in getInstance never publishes a
     * partly constructed instance to another thread.
     */
    private volatile static HttpClient instance;

    // 缓存已经创建的service对象
    private static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();

    private Www client;

    /**
     * These retry settings apply to every subscription below: 3 retries with a delay of 1000 ms.
     */
    private int retryCount = 3;

    private long retryDelay = 1000L;

    private Map<String, String> headers = new LinkedHashMap<>();

    protected final List<Wwwwwww> interceptors = new ArrayList<>();
    protected final List<Wwwwwww> networkInterceptors = new ArrayList<>();
    protected final List<Wwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2> adapters = new ArrayList<>();
    protected final List<retrofit2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2> converterFactories = new ArrayList<>();

    private Www.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 clientBuilder;

    private retrofit2.Www.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 retrofitBuilder;

    private HttpClient() {
        clientBuilder = new Www.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2();
        clientBuilder.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(ClientConfig.clientSetting);
        // Each of these three builder settings gets 30 * 1000 ms, which is 30 s.
        clientBuilder.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(30 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(30 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(30 * 1000, TimeUnit.MILLISECONDS);
        // UserAgentInterceptor is registered on the shared clientBuilder, so every client built
        // from it carries it.
        clientBuilder.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(new UserAgentInterceptor());

        retrofitBuilder = new retrofit2.Www.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2();
        retrofitBuilder.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwwwwwwwwwwwwwwwwwwwwwwww.a());

//        更改Gson默认的日期格式
        Wwwwwwwwwwwwwwwwwwwwwwww gsonBuilder = new Wwwwwwwwwwwwwwwwwwwwwwww();
        gsonBuilder.Www("yyyy-MM-dd HH:mm:ss");
        retrofitBuilder.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(retrofit2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(gsonBuilder.a()));
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating one.
     */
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

    public retrofit2.Www getRetrofit(String baseUrl) {
        // This is the shared builder, not a copy. What Il(baseUrl) leaves on it still applies to
        // later buildRetrofit calls.
        retrofit2.Www.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 buildRetrofit = retrofitBuilder;
        buildRetrofit.Il(baseUrl);

        Www buildClient = client;
        // client is null here, so a fresh client comes from clientBuilder on each call.
        if (buildClient == null) {
            buildClient = clientBuilder.a();
        }

        buildRetrofit.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(buildClient);
        return buildRetrofit.a();
    }

    public retrofit2.Www buildRetrofit() {
        retrofit2.Www.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 buildRetrofit = retrofitBuilder;

        Www buildClient = client;
        if (buildClient == null) {
            buildClient = clientBuilder.a();
        }

        buildRetrofit.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(buildClient);
        return buildRetrofit.a();
    }

    /**
     * The key is the class name only, so one service per interface is cached, whatever base URL
     * the builder held when it was first created.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> clazz) {
        String key = clazz.getName();
        Object obj = cache.get(key);
        if (obj == null) {
            obj = buildRetrofit().Wwwwwwwwwwwwwwww(clazz);
            cache.putIfAbsent(key, obj);
        }
        return (T) obj;
    }

    /**
     * 获取带baseUrl的service，对于baseUrl不同，service缓存的key也要加以区别
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getServiceByBaseUrl(String baseUrl, Class<T> clazz) {
        String key = baseUrl + clazz.getName();
        Object obj = cache.get(key);
        if (obj == null) {
            obj = getRetrofit(baseUrl).Wwwwwwwwwwwwwwww(clazz);
            cache.putIfAbsent(key, obj);
        }
        return (T) obj;
    }

    public <T> io.reactivex.disposables.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 subscribe(Wwwwwwwwwwwwwwwww<T> observable, io.reactivex.observers.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 observer) {
        return subscribeWithActivity(null, observable, observer);
    }

    public <T> io.reactivex.disposables.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 subscribeWithActivity(Activity activity, Wwwwwwwwwwwwwwwww<T> observable, io.reactivex.observers.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 observer) {
        // The lifecycle binding is used only when the activity is that lifecycle type. Any other
        // activity, or null, takes the unbound path.
        if (activity != null && activity instanceof Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww) {
            // bind the subscription to the activity's lifecycle
            observable.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SchedulerProvider.get())
                    .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(new RetryWithDelay(retryCount, retryDelay))
                    .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(com.uber.autodispose.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(com.uber.autodispose.android.lifecycle.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww((Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww) activity)))
                    .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(observer);
        } else {
            observable.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SchedulerProvider.get())
                    .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(new RetryWithDelay(retryCount, retryDelay))
                    .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(observer);
        }
        // The observer must also be of this disposable type, or this cast throws
        // ClassCastException.
        return (io.reactivex.disposables.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2) observer;
    }

    @SuppressLint("CheckResult")
    public <T> void subscribeGenerator(IAsyncObservableGenerator<T> generator, io.reactivex.observers.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 observer) {
        subscribeGeneratorWithActivity(null, generator, observer);

    }

    @SuppressLint("CheckResult")
    public <T> void subscribeGeneratorWithActivity(Activity activity, IAsyncObservableGenerator<T> generator, io.reactivex.observers.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 observer) {
        // A null generator returns silently, and the observer is never called.
        if (generator == null) {
            return;
        }
        // observer goes only to GeneratedObservableSubscriber. Failures from the generator,
        // including a null observable, go to StackTraceConsumer, which prints them.
        GeneratorSubscriber subscriber = new GeneratorSubscriber(this, generator);
        Wwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(subscriber)
                .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SchedulerProvider.get())
                .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(new RetryWithDelay(retryCount, retryDelay))
                .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(new GeneratedObservableSubscriber(this, activity, observer), new StackTraceConsumer(this));
    }
}
