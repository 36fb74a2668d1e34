package com.as.outsource.cosco.remotemonitor.http.lib;

import io.reactivex.Observable;

/**
 * Builds the Observable only when generateObservable is called, instead of handing over one that
 * is ready.
 */
public interface IAsyncObservableGenerator<T> {

    Observable<T> generateObservable();

}
