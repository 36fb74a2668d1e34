package com.as.outsource.cosco.remotemonitor.http.lib.observer;

import io.reactivex.observers.DisposableObserver;

/**
 * Every callback forwards to one abstract hook, so subclasses implement onBegin, onResult,
 * onFailure and onFinished rather than the observer methods; all but onStart are final.
 */
public abstract class ResultObserver<T> extends DisposableObserver<T> {
    @Override
    protected void onStart() {
        onBegin();
    }

    @Override
    public final void onComplete() {
        onFinished();
    }
    @Override
    public final void onError(Throwable e) {
        onFailure(e);
    }
    @Override
    public final void onNext(T result) {
        onResult(result);
    }
    protected abstract void onResult(T result);

    protected abstract void onFailure(Throwable e);

    protected abstract void onFinished();

    protected abstract void onBegin();
}
