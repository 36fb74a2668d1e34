/*
 * The handler for retryWhen. Each error of the failing source is paired with its attempt number by
 * AttemptFactory and handed to RetryDelayFunction. retryWhen resubscribes on each item that comes
 * back and ends on its error or completion.
 */
package com.as.component.http.e;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class RetryFunction implements Function<Observable<? extends Throwable>, Observable<?>> {

    int retryWithDelay = 0;
    long retryDelay = 1000;

    public RetryFunction(int retryWithDelay, long retryDelay) {
        this.retryWithDelay = retryWithDelay;
        this.retryDelay = retryDelay;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> errors)
    {
        // Attempt numbers run from 1 to retryWithDelay+1; 3 gives 1..4. A value below -1, or
        // Integer.MAX_VALUE, makes the count negative, which range rejects.
        return errors.zipWith(Observable.range(1, retryWithDelay+1), new AttemptFactory(this))
                .flatMap(new RetryDelayFunction(this));
    }

    /**
     * Pairs one error with its 1-based attempt number.
     */
    class RetryAttempt
    {
        int attempt;
        Throwable error;

        public RetryAttempt(Throwable error, int attempt)
        {
            this.attempt = attempt;
            this.error = error;
        }
    }
}
