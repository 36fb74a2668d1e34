/*
 * Collects per-use HTTP settings and, in create, turns them into a fresh Retrofit instance and
 * service proxy on each call, without using or filling HttpManager's service cache. Unset values
 * fall back to HttpManager: the base URL to its base URL and timeouts to DEFAULT_TIMEOUT_MS.
 * Converter and call adapter factories fall back to those of a Retrofit built by the HttpManager
 * singleton. Most setters only store a value, but the certificate setters build their SSL
 * parameters at once. A client given to setClient bypasses every client setting here.
 */
package com.as.component.http.core;

import android.text.TextUtils;
import android.util.Log;

import com.as.component.http.ContextHolder;
import com.as.component.http.c.HeaderInterceptor;
import com.as.component.http.f.SslUtil;

import java.io.InputStream;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.CallAdapter;
import retrofit2.Converter;

public class RequestBuilder {

    /**
     * 创建Http请求构造器
     *
     * @return RequestBuilder
     */
    public static RequestBuilder create() {
        return new RequestBuilder();
    }

    protected String baseUrl;
    /**
     * Zero, the starting value, or a negative value means createClient uses
     * HttpManager.DEFAULT_TIMEOUT_MS instead.
     */
    protected long readTimeout, writeTimeout, connectTimeout;
    protected int retryCount, retryDelay;
    protected HostnameVerifier hostnameVerifier;
    protected Proxy proxy;
    /**
     * Set only through the certificate setters; each call replaces the parameters from the
     * previous one.
     */
    protected SslUtil.SslParams certificates;
    /**
     * Starts empty; setHeaders swaps in the caller's map object, and createClient wraps whatever
     * is here in a HeaderInterceptor.
     */
    private Map<String, String> headers;
    /**
     * When non-null, create uses this client as it is and never calls createClient.
     */
    protected OkHttpClient okHttpClient;
    protected final List<Interceptor> interceptors;
    protected final List<Interceptor> networkInterceptors;
    /**
     * An empty list means the factories are copied from HttpManager's Retrofit; any entry here
     * replaces that whole set rather than adding to it.
     */
    protected final List<Converter.Factory> converterFactories;
    protected final List<CallAdapter.Factory> callAdapterFactories;
    private boolean loggingEnabled;

    /**
     * Reachable only through create(), so each chain starts with empty lists and logging off, and
     * with numeric fields at zero, which createClient reads as unset.
     */
    private RequestBuilder() {
        headers = new LinkedHashMap<>();
        interceptors = new ArrayList<>();
        networkInterceptors = new ArrayList<>();
        converterFactories = new ArrayList<>();
        callAdapterFactories = new ArrayList<>();
        loggingEnabled = false;
    }

    /**
     * 请求基地址
     *
     * @param baseUrl 请求基地址
     * @return RequestBuilder
     */
    public RequestBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * 设置读超时
     *
     * @param readTimeout 读超时
     * @return RequestBuilder
     */
    public RequestBuilder setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * 设置写超时
     *
     * @param writeTimeout 写超时
     * @return RequestBuilder
     */
    public RequestBuilder setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    /**
     * 设置连接超时
     *
     * @param connectTimeout 连接超时
     * @return RequestBuilder
     */
    public RequestBuilder setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * 设置重试次数
     *
     * @param retryCount 重试次数
     * @return RequestBuilder
     */
    public RequestBuilder setRetryCount(int retryCount) {
        // A negative value throws; zero is accepted.
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount要大于0");
        }
        this.retryCount = retryCount;
        return this;
    }

    /**
     * 设置重试延迟时间
     *
     * @param retryDelay 重试延迟时间
     * @return RequestBuilder
     */
    public RequestBuilder setRetryDelay(int retryDelay) {
        if (retryDelay < 0) {
            throw new IllegalArgumentException("retryDelay要大于0");
        }
        this.retryDelay = retryDelay;
        return this;
    }

    /**
     * 设置请求头
     *
     * @param headers 请求头
     * @return RequestBuilder
     */
    public RequestBuilder setHeaders(Map<String, String> headers) {
        // The map is read only when create runs, so changes the caller makes to it before then are
        // included.
        this.headers = headers;
        return this;
    }

    /**
     * 设置客户端配置
     *
     * @param client 客户端
     * @return RequestBuilder
     */
    public RequestBuilder setClient(OkHttpClient client) {
        // A client set here makes create skip timeouts, headers, logging, proxy, certificates,
        // hostname verifier and interceptors from this builder.
        this.okHttpClient = client;
        return this;
    }

    /**
     * 设置代理
     *
     * @param proxy 代理
     * @return RequestBuilder
     */
    public RequestBuilder setProxy(Proxy proxy) {
        this.proxy = proxy;
        return this;
    }

    /**
     * 使用默认的证书配置
     *
     * @return RequestBuilder
     */
    public RequestBuilder setDefaultCertificates() {
        this.certificates = SslUtil.create();
        return this;
    }

    /**
     * 加入https证书，允许多个证书同时生效
     *
     * @param certificates https证书
     * @return RequestBuilder
     */
    public RequestBuilder setCertificates(InputStream... certificates) {
        this.certificates = SslUtil.create(certificates);
        return this;
    }

    /**
     * 加入https证书，允许多个证书同时生效
     *
     * @param bksFile      bks证书
     * @param password     bks证书密码
     * @param certificates 证书
     * @return RequestBuilder
     */
    public RequestBuilder setCertificates(InputStream bksFile, String password, InputStream... certificates) {
        this.certificates = SslUtil.create(bksFile, password, certificates);
        return this;
    }

    /**
     * 设置主机验证
     *
     * @param hostnameVerifier 主机验证
     * @return RequestBuilder
     */
    public RequestBuilder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
        return this;
    }

    /**
     * 添加拦截器
     *
     * @param interceptor 拦截器
     * @return RequestBuilder
     */
    public RequestBuilder addInterceptor(Interceptor interceptor) {
        // Added after the header and logging interceptors that createClient puts first, so they
        // run after those two on each request.
        this.interceptors.add(interceptor);
        return this;
    }

    /**
     * 添加通信拦截器
     *
     * @param interceptor 通信拦截器
     * @return RequestBuilder
     */
    public RequestBuilder addNetworkInterceptor(Interceptor interceptor) {
        this.networkInterceptors.add(interceptor);
        return this;
    }

    /**
     * 添加数据转换工厂
     *
     * @param factory 数据转换工厂
     * @return RequestBuilder
     */
    public RequestBuilder addConverterFactory(Converter.Factory factory) {
        // Adding any converter factory drops all of HttpManager's converter factories, its Gson
        // converter included, for this builder.
        this.converterFactories.add(factory);
        return this;
    }

    /**
     * 添加回调适配器工厂
     *
     * @param factory 回调适配器工厂
     * @return RequestBuilder
     */
    public RequestBuilder addCallAdapterFactory(CallAdapter.Factory factory) {
        this.callAdapterFactories.add(factory);
        return this;
    }

    /**
     * 开启日志
     *
     * @param loggingEnabled 是否开启日志
     * @return RequestBuilder
     */
    public RequestBuilder enableLogging(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    /**
     * 根据设置的参数创建Http请求代理
     *
     * @param service Api接口服务类
     * @param <T>     接口Service
     * @return 接口Service
     */
    public <T> T create(Class<T> service) {
        // Nothing is cached: calling create twice yields two proxies, and without setClient each
        // has its own new OkHttpClient.
        return createRetrofitBuilder()
                .client(okHttpClient == null ? createClient().build() : okHttpClient)
                .build()
                .create(service);
    }

    private Retrofit.Builder createRetrofitBuilder() {
        Retrofit.Builder builder = new Retrofit.Builder();
        // An empty or null baseUrl falls back to HttpManager's; if that is null too, Retrofit's
        // baseUrl call throws.
        builder.baseUrl(TextUtils.isEmpty(baseUrl) ? HttpManager.getInstance().getBaseUrl() : baseUrl);
        Retrofit retrofit = null;
        if (converterFactories.isEmpty()) {
            // HttpManager.getRetrofit builds a full Retrofit, so this fallback needs the
            // singleton's builder to already hold a base URL.
            retrofit = HttpManager.getInstance().getRetrofit();
            for (Converter.Factory factory : retrofit.converterFactories()) {
                builder.addConverterFactory(factory);
            }
        } else {
            for (Converter.Factory factory : converterFactories) {
                builder.addConverterFactory(factory);
            }
        }

        if (callAdapterFactories.isEmpty()) {
            // Reuses the Retrofit built for the converter step, so this method asks the singleton
            // to build at most one Retrofit.
            if (retrofit == null) {
                retrofit = HttpManager.getInstance().getRetrofit();
            }
            for (CallAdapter.Factory factory : retrofit.callAdapterFactories()) {
                builder.addCallAdapterFactory(factory);
            }
        } else {
            for (CallAdapter.Factory factory : callAdapterFactories) {
                builder.addCallAdapterFactory(factory);
            }
        }
        return builder;
    }

    private OkHttpClient.Builder createClient() {
        // 超时时间,默认30秒
        long readTimeout = this.readTimeout > 0 ? this.readTimeout : HttpManager.DEFAULT_TIMEOUT_MS;
        long writeTimeout = this.writeTimeout > 0 ? this.writeTimeout : HttpManager.DEFAULT_TIMEOUT_MS;
        long connectTimeout = this.connectTimeout > 0 ? this.connectTimeout : HttpManager.DEFAULT_TIMEOUT_MS;

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        clientBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        // The header interceptor is added first and the logger second, so the log shows these
        // headers but not changes made by the custom interceptors added at the end.
        clientBuilder.addInterceptor(new HeaderInterceptor(headers));

        // log
        if (loggingEnabled) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.e(ContextHolder.LOG_TAG, message);
                }
            });
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(interceptor);
        }

        // proxy
        if (proxy != null) {
            clientBuilder.proxy(proxy);
        }

        // 证书
        if (certificates != null) {
            // The socket factory and trust manager built by SslUtil are passed together as a pair.
            clientBuilder.sslSocketFactory(certificates.sslSocketFactory, certificates.trustManager);
        }

        // 主机验证
        if (hostnameVerifier != null) {
            clientBuilder.hostnameVerifier(hostnameVerifier);
        }

        // 自定义拦截器
        for (Interceptor interceptor : interceptors) {
            clientBuilder.addInterceptor(interceptor);
        }

        // 自定义通信拦截器
        for (Interceptor interceptor : networkInterceptors) {
            clientBuilder.addNetworkInterceptor(interceptor);
        }

        return clientBuilder;
    }
}
