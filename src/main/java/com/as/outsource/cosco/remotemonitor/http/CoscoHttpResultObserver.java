/*
 * Subclasses implement onSuccess and may override onError and onFinish; the ResultObserver
 * callbacks are routed into those.
 */
package com.as.outsource.cosco.remotemonitor.http;

import android.util.Log;

import com.as.component.http.ContextHolder;
import com.as.outsource.cosco.remotemonitor.http.lib.observer.ResultObserver;

/**
 * Reads the envelope: a success hands its data to onSuccess, a refusal its status and message to
 * onError. A failed request reaches onError with -1. onFinish follows either way.
 */
public abstract class CoscoHttpResultObserver extends ResultObserver<CoscoHttpResult> {

    public static final int ERROR_REQUEST_FAILED = -1;

    @Override
    protected void onBegin() {
    }

    @Override
    protected void onResult(CoscoHttpResult result) {
        // A null result counts as a failed request, with status -1 and the message "empty reply".
        if (result != null && result.isSuccess()) {
            onSuccess(result.getData());
        } else if (result != null) {
            onError(result.getStatus(), result.getMessage());
        } else {
            onError(ERROR_REQUEST_FAILED, "empty reply");
        }
    }

    @Override
    protected void onFailure(Throwable e) {
        // The exception's message is passed as it is and can be null.
        onError(ERROR_REQUEST_FAILED, e.getMessage());
        onFinish();
    }

    @Override
    protected void onFinished() {
        onFinish();
    }

    protected void onFinish() {
    }

    protected abstract void onSuccess(String data);

    protected void onError(int errorStatus, String message) {
        // By default this only logs under the HTTP component's tag; override it to show the error.
        Log.e(ContextHolder.LOG_TAG, "status " + errorStatus + ": " + message);
    }
}
