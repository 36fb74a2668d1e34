/*
 * Gives every outgoing OkHttp request the same User-Agent value, which is built once and kept in a
 * static field shared by all instances. The value comes from the WebView default agent, or from a
 * system property when that is unavailable, and it is escaped to printable ASCII before use.
 */
package com.as.component.http.c;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.as.component.http.ContextHolder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    /**
     * Null until the first request; it is rebuilt on any request that finds it null or empty.
     */
    private static String userAgent = null;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = chain.request();
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = buildUserAgent();
        }
        // replace any existing User-Agent header with the cached one
        Request requestWithUserAgent = originRequest.newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .build();
        return chain.proceed(requestWithUserAgent);
    }

    private static String buildUserAgent() {
        String agent = "";
        // getDefaultUserAgent exists only from API 17, so older devices go straight to the system
        // property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                agent = WebSettings.getDefaultUserAgent(ContextHolder.getContext());
            } catch (Exception e) {
                agent = System.getProperty("com.as.component.http.agent");
            }
        } else {
            agent = System.getProperty("com.as.component.http.agent");
        }
        // escape characters outside printable ASCII as \\uXXXX
        StringBuilder sb = new StringBuilder();
        int len = agent.length();
        char c;
        for (int i = 0; i < len; i++) {
            c = agent.charAt(i);
            // Keeps 0x20 through 0x7e, because OkHttp rejects header values with control or
            // non-ASCII characters; for example é (0xe9) becomes a backslash, then u00e9.
            if (c > 0x1f && c < 0x7f) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
