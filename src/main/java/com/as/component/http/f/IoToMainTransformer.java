package com.as.outsource.cosco.remotemonitor.http.lib.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

final class IoToMainTransformer<T> implements ObservableTransformer<T, T> {

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {

        // Each step wraps the result of the one before, so the order of these calls is the order
        // they apply to upstream.
        return  upstream.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(io.reactivex.Wwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2.b())
                        .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(io.reactivex.Wwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2.b())
                        .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(new DisposableConsumer(this))
                        .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(io.reactivex.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2.a())
                        .Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(io.reactivex.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2.a());
     }
}
