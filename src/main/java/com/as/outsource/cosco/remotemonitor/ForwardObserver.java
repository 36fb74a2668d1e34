/*
 * Observer for requests whose result is not needed: a successful body is dropped, while an error
 * first goes through the base observer's handling and then to the optional callback's onError.
 */
package com.as.outsource.cosco.remotemonitor;

import com.as.outsource.cosco.remotemonitor.http.CoscoCallbackBase;
import com.as.outsource.cosco.remotemonitor.http.CoscoHttpResultObserver;

class ForwardObserver extends CoscoHttpResultObserver
{
    final AccountManager accountManager;
    final CoscoCallbackBase callback;

    ForwardObserver(AccountManager accountManager, CoscoCallbackBase callback)
    {
        this.accountManager = accountManager;
        this.callback = callback;
    }

    @Override
    protected void onSuccess(String data)
    {
    }

    @Override
    protected void onError(int errorStatus, String message)
    {
        super.onError(errorStatus, message);
        if (callback != null)
        {
            callback.onError(errorStatus, message);
        }
    }
}
