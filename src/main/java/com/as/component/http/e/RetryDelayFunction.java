/*
 * Decides, for each failed attempt wrapped in a RetryAttempt, whether to wait and retry or to give
 * up, using the attempt limit and base delay held by the owning RetryFunction.
 */
package com.as.component.http.e;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

class RetryDelayFunction implements Function<RetryFunction.RetryAttempt, ObservableSource<?>>
{
    final RetryFunction retryWithDelay;

    RetryDelayFunction(final RetryFunction retryWithDelay) {
        this.retryWithDelay = retryWithDelay;
    }

    // IOExceptions are retried with a delay growing linearly per attempt; anything else is passed on.
    @Override
    public ObservableSource<?> apply(RetryFunction.RetryAttempt retryAttempt)
    {
        // Attempt numbers up to the retryWithDelay field pass: with that field at 3, attempt 3
        // still waits and attempt 4 errors.
        if(((retryAttempt.error instanceof IOException) && (retryAttempt.attempt < retryWithDelay.retryWithDelay + 1)))
        {
            // The delay equals attempt times retryDelay: with retryDelay 500, attempt 3 waits 500
            // + 2 * 500 = 1500 ms.
            return Observable.timer(retryWithDelay.retryDelay
                    + (retryAttempt.attempt - 1) * retryWithDelay.retryDelay, TimeUnit.MILLISECONDS);
        }

        return Observable.error(retryAttempt.error);
    }
}
