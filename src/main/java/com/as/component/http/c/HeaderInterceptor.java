/*
 * An OkHttp interceptor that copies each request, sets the map's headers on the copy and sends it
 * on down the chain.
 */
package com.as.component.http.c;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the configured headers to every request. A null map adds nothing.
 */
public class HeaderInterceptor implements Interceptor {

    private final Map<String, String> headers;

    public HeaderInterceptor(Map<String, String> headers) {
        // The map is kept, not copied, so later changes to it show in later requests.
        this.headers = headers;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header replaces any value the request already had under that name rather than
                // adding a second one.
                builder.header(header.getKey(), header.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
