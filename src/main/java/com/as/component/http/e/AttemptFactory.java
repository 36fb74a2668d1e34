package com.as.outsource.cosco.remotemonitor.http.lib.retry;

class AttemptFactory implements io.reactivex.functions.BiFunction<Throwable, Integer, RetryWithDelay.RetryAttempt>
{
    final RetryWithDelay retryWithDelay;

    AttemptFactory(final RetryWithDelay retryWithDelay) {
        this.retryWithDelay = retryWithDelay;
    }

    @Override
    public RetryWithDelay.RetryAttempt apply(Throwable ex, Integer attempt)
    {
        // RetryAttempt is a non-static inner class, so it needs an owning RetryWithDelay to be
        // created.
        return retryWithDelay.new RetryAttempt(ex, attempt);
    }
}
