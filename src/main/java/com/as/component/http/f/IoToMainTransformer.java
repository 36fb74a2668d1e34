/*
 * Runs an Observable's subscription and disposal work on the io scheduler and delivers its items
 * to the Android main thread.
 */
package com.as.component.http.f;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

final class IoToMainTransformer<T> implements ObservableTransformer<T, T> {

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {

        // The subscribeOn nearest the source decides where upstream runs, so io wins; the later
        // main-thread subscribeOn only places the doOnSubscribe callback there.
        return  upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .doOnSubscribe(new DisposableConsumer(this))
                        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
     }
}
