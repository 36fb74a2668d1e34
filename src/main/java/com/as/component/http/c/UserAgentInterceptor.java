package com.as.outsource.cosco.remotemonitor.http.lib.interceptor;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.as.outsource.cosco.remotemonitor.http.lib.AsHttp;

import okhttp3.Kkkkkkkkkkkkkkkkkkkk;
import okhttp3.Kkkkkkkkkkkkkkkkkkkkkkkk;
import okhttp3.Wwwwwww;

public class UserAgentInterceptor implements Wwwwwww {
    /**
     * Static, so it is shared by all instances and built once. If the built string is empty, the
     * isEmpty check rebuilds it on the next request.
     */
    private static String userAgent = null;

    @Override
    public Kkkkkkkkkkkkkkkkkkkk Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Wwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 chain) {
        Kkkkkkkkkkkkkkkkkkkkkkkk originRequest = chain.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww();
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = buildUserAgent();
        }
        // replace any existing User-Agent header with the cached one
        Kkkkkkkkkkkkkkkkkkkkkkkk requestWithUserAgent = originRequest.f()
                .Illlllllllllllllllllllll("User-Agent")
                .Wwwwwwwwwwwwwwwwwwwww("User-Agent", userAgent)
                .a();
        return chain.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(requestWithUserAgent);
    }

    private static String buildUserAgent() {
        String agent = "";
        // WebSettings.getDefaultUserAgent exists only from API 17 (JELLY_BEAN_MR1). Older devices,
        // or a throwing call, fall back to the system property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                agent = WebSettings.getDefaultUserAgent(AsHttp.getContext());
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
            if (c > 0x1f && c < 0x7f) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
