/*
 * Retrofit endpoints that POST a prebuilt body to verify and heartbeat, each emitting a
 * CoscoHttpResult through an RxJava Observable.
 */
package com.as.outsource.cosco.remotemonitor.http;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CoscoApi {

    @POST("verify")
    Observable<CoscoHttpResult> verify(@Body() RequestBody params);

    @POST("heartbeat")
    Observable<CoscoHttpResult> heartbeat(@Body() RequestBody params);

}
