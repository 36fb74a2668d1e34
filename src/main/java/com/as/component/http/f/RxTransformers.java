package com.as.outsource.cosco.remotemonitor.http.lib.util;

import io.reactivex.ObservableTransformer;

public class ObservableTransforms {

    /**
     * Each call makes a new transformer, meant for use with compose on any element type.
     */
    public static <T> ObservableTransformer<T, T> ioToMain () {
        return new IoToMainTransformer<T>();
    }
}
