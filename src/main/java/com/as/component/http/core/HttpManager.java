/*
 * Keeps one process-wide HTTP setup: an OkHttp client builder and a Retrofit builder that callers
 * tune through chained setters and then turn into Retrofit service proxies. The proxies are cached
 * by class name, or by base URL plus class name. The same instance also runs requests: it moves an
 * Rx Observable onto the schedulers from RxTransformers and retries it with the stored retry count
 * and delay. When the Activity passed in is a LifecycleOwner, it also binds the subscription to
 * that lifecycle through AutoDispose. Settings should be made before the first create call,
 * because a cached service keeps the Retrofit it was first built with.
 */
package com.as.component.http.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.util.Log;

import com.as.component.http.ContextHolder;
import com.as.component.http.RequestCallback;
import com.as.component.http.c.HeaderInterceptor;
import com.as.component.http.c.UserAgentInterceptor;
import com.as.component.http.e.RetryFunction;
import com.as.component.http.util.Preconditions;
import com.as.component.http.f.RxTransformers;
import com.as.component.http.f.SslUtil;
import com.google.gson.GsonBuilder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.InputStream;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.CallAdapter;
import retrofit2.Converter;

public class HttpManager {

    /**
     * Retry defaults stay in force until setRetryCount or setRetryDelay changes them.
     */
    public static final int DEFAULT_RETRY_COUNT = 3;
    public static final long DEFAULT_RETRY_DELAY_MS = 1000;
    /**
     * Applied to all three timeouts in the constructor; RequestBuilder also falls back to this
     * value for any timeout it leaves at zero or below.
     */
    public static final int DEFAULT_TIMEOUT_MS = 30000;
    /**
     * Static and shared by both create overloads. Entries are never removed here, so a proxy lives
     * for the whole process with the settings that were current when it was made.
     */
    private static final ConcurrentHashMap<String, Object> serviceCache = new ConcurrentHashMap<>();
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile HttpManager instance;
    private int retryCount = DEFAULT_RETRY_COUNT;
    private long retryDelay = DEFAULT_RETRY_DELAY_MS;
    private String baseUrl;
    /**
     * Holds the caller's map object itself after setHeaders, so later changes the caller makes to
     * that map show through getHeaders.
     */
    private Map<String, String> headers = new LinkedHashMap<>();
    private OkHttpClient.Builder clientBuilder;
    private Retrofit.Builder retrofitBuilder;

    /**
     * The user agent interceptor is added first, so it runs before any interceptor added later.
     * The Retrofit builder starts with the RxJava2 call adapter and a Gson converter whose dates
     * use the pattern year-month-day hour:minute:second.
     */
    private HttpManager() {
        clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        clientBuilder.addInterceptor(new UserAgentInterceptor());
        retrofitBuilder = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()));
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * A negative count throws and zero passes. The value is read only when subscribe or request
     * builds its RetryFunction, so a change affects calls made afterwards.
     */
    public HttpManager setRetryCount(int retryCount) {
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount 必须大于0");
        }
        this.retryCount = retryCount;
        return this;
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    /**
     * Same rule as setRetryCount: a negative value throws, zero is allowed, and the next subscribe
     * or request call picks up the value.
     */
    public HttpManager setRetryDelay(long retryDelay) {
        if (retryDelay < 0) {
            throw new IllegalArgumentException("retryDelay 必须大于0");
        }
        this.retryDelay = retryDelay;
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * A null or empty map leaves both the stored headers and the client unchanged. Otherwise the
     * map is stored and a new HeaderInterceptor built from it is appended after the interceptors
     * already on the client builder.
     */
    public HttpManager setHeaders(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return this;
        }
        this.headers = headers;
        this.clientBuilder.addInterceptor(new HeaderInterceptor(headers));
        return this;
    }

    /**
     * Exposes the live builder; changes made through it reach every client that getRetrofit builds
     * afterwards, unless setClient has supplied a client.
     */
    public OkHttpClient.Builder getClientBuilder() {
        return clientBuilder;
    }

    public HttpManager setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.clientBuilder.hostnameVerifier(hostnameVerifier);
        return this;
    }

    /**
     * SslUtil builds the socket factory and trust manager as a pair and both go to OkHttp
     * together; any later certificate call here replaces the pair.
     */
    public HttpManager setDefaultCertificates() {
        SslUtil.SslParams params = SslUtil.create();
        this.clientBuilder.sslSocketFactory(params.sslSocketFactory, params.trustManager);
        return this;
    }

    public HttpManager setCertificates(InputStream... certificates) {
        SslUtil.SslParams params = SslUtil.create(certificates);
        this.clientBuilder.sslSocketFactory(params.sslSocketFactory, params.trustManager);
        return this;
    }

    public HttpManager setCertificates(InputStream bksFile, String password, InputStream... certificates) {
        SslUtil.SslParams params = SslUtil.create(bksFile, password, certificates);
        this.clientBuilder.sslSocketFactory(params.sslSocketFactory, params.trustManager);
        return this;
    }

    /**
     * Values are in milliseconds and apply only to clients built after the call; a service already
     * cached by create keeps its old client.
     */
    public HttpManager setReadTimeout(long timeout) {
        this.clientBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public HttpManager setWriteTimeout(long timeout) {
        this.clientBuilder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public HttpManager setConnectTimeout(long timeout) {
        this.clientBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * Passing false does nothing and does not remove a logger added earlier. Passing true appends
     * a body-level logger that writes each line through Log.e under ContextHolder.LOG_TAG.
     */
    public HttpManager enableLogging(boolean enable) {
        if (enable) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.e(ContextHolder.LOG_TAG, message);
                }
            });
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            addInterceptor(interceptor);
        }
        return this;
    }

    protected final List<Interceptor> interceptors = new ArrayList<>();

    /**
     * A null interceptor is ignored. Any other is appended both to interceptors and to the client
     * builder, and OkHttp runs application interceptors in the order they were added.
     */
    public HttpManager addInterceptor(Interceptor interceptor) {
        if (interceptor == null) {
            return this;
        }
        this.interceptors.add(interceptor);
        this.clientBuilder.addInterceptor(Preconditions.requireNonNull(interceptor, "interceptor == null"));
        return this;
    }

    protected final List<Interceptor> networkInterceptors = new ArrayList<>();

    /**
     * Network interceptors run only when OkHttp actually goes to the network, after all
     * application interceptors.
     */
    public HttpManager addNetworkInterceptor(Interceptor interceptor) {
        if (interceptor == null) {
            return this;
        }
        this.networkInterceptors.add(interceptor);
        this.clientBuilder.addNetworkInterceptor(Preconditions.requireNonNull(interceptor, "interceptor == null"));
        return this;
    }

    public HttpManager setProxy(Proxy proxy) {
        clientBuilder.proxy(Preconditions.requireNonNull(proxy, "proxy == null"));
        return this;
    }

    public Retrofit.Builder getRetrofitBuilder() {
        return retrofitBuilder;
    }

    /**
     * Builds a new Retrofit on every call. Without setClient, it also builds a new OkHttpClient
     * from clientBuilder each time, so the builder's current settings apply. The shared builder
     * must already hold a base URL, or Retrofit's build throws.
     */
    public Retrofit getRetrofit() {
        return retrofitBuilder.client(okHttpClient == null ? clientBuilder.build() : okHttpClient).build();
    }

    public Retrofit getRetrofit(String baseUrl) {
        // baseUrl goes into the shared builder only for this build; the one from setBaseUrl is
        // put back for later getRetrofit() calls.
        Retrofit retrofit = retrofitBuilder.baseUrl(baseUrl).client(okHttpClient == null ? clientBuilder.build() : okHttpClient).build();
        if (this.baseUrl != null) {
            retrofitBuilder.baseUrl(this.baseUrl);
        }
        return retrofit;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Also pushes the URL into the Retrofit builder at once, so getRetrofit() can build without
     * further setup and getRetrofit(String) can restore it.
     */
    public HttpManager setBaseUrl(String baseUrl) {
        this.baseUrl = Preconditions.requireNonNull(baseUrl, "baseUrl == null");
        retrofitBuilder.baseUrl(this.baseUrl);
        return this;
    }

    /**
     * When set, this client replaces clientBuilder in both getRetrofit overloads, so timeouts,
     * interceptors, proxy and certificates configured on this class no longer take effect.
     */
    private OkHttpClient okHttpClient;

    public HttpManager setClient(OkHttpClient client) {
        this.okHttpClient = Preconditions.requireNonNull(client, "client == null");
        retrofitBuilder.client(Preconditions.requireNonNull(client, "client == null"));
        return this;
    }

    protected final List<Converter.Factory> converterFactories = new ArrayList<>();

    /**
     * Retrofit consults converter factories in the order they were added, so this one is asked
     * only after the Gson factory from the constructor.
     */
    public HttpManager addConverterFactory(Converter.Factory factory) {
        if (factory == null) {
            return this;
        }
        this.converterFactories.add(factory);
        retrofitBuilder.addConverterFactory(Preconditions.requireNonNull(factory, "factory == null"));
        return this;
    }

    protected final List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();

    /**
     * Placed after the RxJava2 adapter from the constructor, which Retrofit asks first for each
     * return type.
     */
    public HttpManager addCallAdapterFactory(CallAdapter.Factory factory) {
        if (factory == null) {
            return this;
        }
        this.callAdapterFactories.add(factory);
        retrofitBuilder.addCallAdapterFactory(Preconditions.requireNonNull(factory, "factory == null"));
        return this;
    }

    /**
     * The lookup and the build run under the instance lock, so two threads asking for the same
     * class get one proxy. The key is the class name only, so later base URL or client changes
     * never reach a service that is already cached.
     */
    public synchronized <T> T create(Class<T> service) {
        String key = service.getName();
        Object instance = serviceCache.get(key);
        if (instance == null) {
            instance = getRetrofit().create(service);
            serviceCache.putIfAbsent(key, instance);
        }
        return (T) instance;
    }

    /**
     * The key joins the URL and class name with no separator: base URL "u" with class com.x.Api
     * gives "ucom.x.Api". This entry is kept apart from the one create(Class) stores for the same
     * class.
     */
    public synchronized <T> T create(String baseUrl, Class<T> service) {
        String key = baseUrl + service.getName();
        Object instance = serviceCache.get(key);
        if (instance == null) {
            instance = getRetrofit(baseUrl).create(service);
            serviceCache.putIfAbsent(key, instance);

        }
        return (T) instance;
    }

    /**
     * 处理http请求
     *
     * @param observable 请求实例
     * @param subscriber 结果处理实例
     * @return 返回Disposable, 可用于取消订阅
     */
    public <T> Disposable subscribe(Observable<T> observable, io.reactivex.observers.DisposableObserver subscriber) {
        // Passing null selects the branch without lifecycle binding.
        return subscribe(null, observable, subscriber);
    }

    /**
     * 处理http请求
     *
     * @param activity   请求上下文，用于自动取消订阅
     * @param observable 请求实例
     * @param subscriber 结果处理实例
     * @return 返回Disposable, 可用于取消订阅
     */
    public <T> Disposable subscribe(Activity activity, Observable<T> observable, io.reactivex.observers.DisposableObserver subscriber) {
        // Without a LifecycleOwner, disposal is left to the caller through the returned
        // Disposable. With one, AutoDispose disposes at the lifecycle event that matches the
        // subscribe event, for example onDestroy after onCreate. Because retryWhen sits downstream
        // of the request, each retry resubscribes to the request and runs it again.
        if (activity == null || !(activity instanceof LifecycleOwner)) {
            return observable.compose(RxTransformers.applySchedulers())
                    .retryWhen(new RetryFunction(retryCount, retryDelay))
                    .subscribeWith(subscriber);
        } else {
            return observable.compose(RxTransformers.applySchedulers())
                    .retryWhen(new RetryFunction(retryCount, retryDelay))
                    .as(com.uber.autodispose.AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) activity)))
                    .subscribeWith(subscriber);
        }
    }

    /**
     * 请求网络数据
     *
     * @param callback   请求回调处理
     * @param subscriber 订阅回调处理
     */
    @SuppressLint("CheckResult")
    public <T> void request(final RequestCallback<T> callback, final io.reactivex.observers.DisposableObserver subscriber) {
        request(null, callback, subscriber);
    }

    /**
     * 请求网络数据
     *
     * @param activity   请求上下文
     * @param callback   请求回调处理
     * @param subscriber 订阅回调处理
     */
    @SuppressLint("CheckResult")
    public <T> void request(final Activity activity, final RequestCallback<T> callback, final io.reactivex.observers.DisposableObserver subscriber) {
        // A null callback returns without notifying the subscriber at all.
        if (callback == null) {
            return;
        }
        // The outer Observable only creates the request: createObservable runs on subscribe, a
        // null result or a thrown error becomes onError, and retryWhen retries that creation step.
        // The created Observable is then subscribed without retryWhen, so failures of the request
        // itself are not retried here.
        Observable.create(new ObservableOnSubscribe<Observable<T>>() {
            @Override
            public void subscribe(ObservableEmitter<Observable<T>> observableEmitter) {
                try {
                    Observable<T> observable = callback.createObservable();
                    if (observable == null) {
                        observableEmitter.onError(new Exception("observable is null!"));

                    } else {
                        observableEmitter.onNext(observable);
                    }
                } catch (Throwable e) {
                    observableEmitter.onError(e);
                }
            }
        })
                .compose(RxTransformers.applySchedulers())
                .retryWhen(new RetryFunction(retryCount, retryDelay))
                .subscribe(new Consumer<Observable<T>>() {

                    @Override
                    public void accept(Observable<T> observable) throws Exception {
                        // The lifecycle check is made here because the activity binding applies to
                        // the inner request and not to the creation step.
                        if (activity == null || !(activity instanceof LifecycleOwner)) {
                            observable.compose(RxTransformers.applySchedulers())
                                    .subscribe(subscriber);
                        } else {
                            observable.compose(RxTransformers.applySchedulers())
                                    .as(com.uber.autodispose.AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) activity)))
                                    .subscribe(subscriber);
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Creation failures that remain after retry go to the subscriber.
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                });
    }

}
