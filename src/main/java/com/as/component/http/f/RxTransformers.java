/*
 * Static entry point that lets callers write compose(RxTransformers.applySchedulers()) with the
 * element type inferred from the stream.
 */
package com.as.component.http.f;

import io.reactivex.ObservableTransformer;

public class RxTransformers {

    /**
     * Each call makes a new transformer, meant for use with compose on any element type.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers () {
        return new IoToMainTransformer<T>();
    }
}
