/*
 * Listens for home key and recent apps presses on behalf of PlayActivity and takes no action for
 * either one.
 */
package com.as.outsource.cosco.remotemonitor;

class PlayStateCallback implements HomeKeyWatcher.PlayStateListener {
    final PlayActivity activity;

    PlayStateCallback(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onHomeKeyPressed() {
    }

    @Override
    public void onRecentAppsPressed() {
    }
}
