/*
 * Passes the return callback straight to the activity's handleReturn, with no state or checks of
 * its own.
 */
package com.as.outsource.cosco.remotemonitor;

class PlayReturnCallback implements PlayCallbacks.ReturnListener {
    final PlayActivity activity;

    PlayReturnCallback(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onCallback() {
        activity.handleReturn();
    }
}
