/*
 * Receives the Disposable handed over at subscription time; accept does nothing with it, so
 * subscription proceeds unchanged.
 */
package com.as.component.http.f;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

class DisposableConsumer<T> implements Consumer<Disposable> {

    final IoToMainTransformer<T> transformer;

    DisposableConsumer (final IoToMainTransformer<T> transformer) {
        this.transformer = transformer;
    }

    @Override
    public void accept (Disposable disposable) {

    }
}
