/*
 * HttpManager.request calls createObservable; a null return reaches the observer's onError instead
 * of subscribing.
 */
package com.as.component.http;

import io.reactivex.Observable;

/**
 * Builds the Observable only when createObservable is called, instead of handing over one that
 * is ready.
 */
public interface RequestCallback<T> {

    Observable<T> createObservable();

}
