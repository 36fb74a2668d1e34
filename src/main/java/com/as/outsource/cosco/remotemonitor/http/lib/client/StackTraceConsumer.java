/*
 * Error handler for generator subscriptions; it prints the throwable's stack trace and does
 * nothing else.
 */
package com.as.outsource.cosco.remotemonitor.http.lib.client;

import io.reactivex.functions.Consumer;

class StackTraceConsumer implements Consumer<Throwable> {

    final HttpClient client;

    StackTraceConsumer(HttpClient client) {
        this.client = client;
    }

    @Override
    public void accept(Throwable throwable) {
        throwable.printStackTrace();
    }
}
