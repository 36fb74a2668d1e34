/*
 * Bridges a generator into RxJava: on subscribe it asks the generator for an Observable and emits
 * that Observable itself as the item, or reports an error.
 */
package com.as.outsource.cosco.remotemonitor.http.lib.client;

import com.as.outsource.cosco.remotemonitor.http.lib.IAsyncObservableGenerator;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

@SuppressWarnings("rawtypes")
class GeneratorSubscriber implements ObservableOnSubscribe {
    final HttpClient client;
    final IAsyncObservableGenerator generator;

    GeneratorSubscriber(HttpClient client, IAsyncObservableGenerator generator) {
        this.client = client;
        this.generator = generator;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        try {
            Observable observable = generator.generateObservable();
            // A null result becomes an error, since RxJava forbids emitting null items.
            if (observable == null) {
                emitter.onError(new Exception("observable is null!"));
            } else {
                emitter.onNext(observable);
            }
        } catch (Throwable throwable) {
            emitter.onError(throwable);
        }
    }
}
