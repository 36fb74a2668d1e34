package com.as.outsource.cosco.remotemonitor.http.lib.retry;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

class RetryDelayFunction implements Function<RetryWithDelay.RetryAttempt, ObservableSource<?>>
{
    final RetryWithDelay retryWithDelay;

    RetryDelayFunction(final RetryWithDelay retryWithDelay) {
        this.retryWithDelay = retryWithDelay;
    }

    // IOExceptions are retried with a delay growing linearly per attempt; anything else is passed on.
    @Override
    public ObservableSource<?> apply(RetryWithDelay.RetryAttempt retryAttempt)
    {
        // Only the last attempt number fails this test. With retryWithDelay 3 and retryDelay 1000,
        // attempts 1 to 3 wait 1000, 2000 and 3000 ms, and attempt 4 errors.
        if(((retryAttempt.error instanceof IOException) && (retryAttempt.attempt < retryWithDelay.retryWithDelay + 1)))
        {
            return Observable.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(retryWithDelay.retryDelay
                    + (retryAttempt.attempt - 1) * retryWithDelay.retryDelay, TimeUnit.MILLISECONDS);
        }

        // A non-IO error or the last attempt ends retrying with that same error.
        return Observable.error(retryAttempt.error);
    }
}
