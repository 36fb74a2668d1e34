package com.as.component.http.e;

class AttemptFactory implements io.reactivex.functions.BiFunction<Throwable, Integer, RetryFunction.RetryAttempt>
{
    final RetryFunction retryWithDelay;

    AttemptFactory(final RetryFunction retryWithDelay) {
        this.retryWithDelay = retryWithDelay;
    }

    @Override
    public RetryFunction.RetryAttempt apply(Throwable ex, Integer attempt)
    {
        // RetryAttempt is a non-static inner class, so it needs an owning RetryFunction to be
        // created.
        return retryWithDelay.new RetryAttempt(ex, attempt);
    }
}
