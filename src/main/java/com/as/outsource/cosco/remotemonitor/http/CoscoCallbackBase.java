/*
 * Request callback hooks that all default to no-ops, so subclasses override only what they need.
 */
package com.as.outsource.cosco.remotemonitor.http;

public abstract class CoscoCallbackBase {

    public void onStart() {

    }

    public void onFinish() {

    }

    public void onError(int errorCode, String errorMsg) {

    }

    public void onComplete() {

    }
}
