/*
 * Carries one talk status message to the UI thread and writes it into the activity's talk info
 * text when run.
 */
package com.as.outsource.cosco.remotemonitor;

class InfoTextRunnable implements Runnable {
    final TalkInfoListener parent;
    final String info;

    InfoTextRunnable(TalkInfoListener talkInfoListener, String str) {
        this.parent = talkInfoListener;
        this.info = str;
    }

    @Override
    public void run() {
        this.parent.activity.talkInfoText.setText(this.info);
    }
}
