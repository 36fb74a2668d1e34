/*
 * Stops playback away from the caller's thread. It clears playing, then either sends control 0 and
 * waits up to a second, or sleeps 500 ms. Finally it disconnects the client with true and clears
 * playbackInfo.
 */
package app.dataserver;

import android.util.Log;

final class PlaybackStopThread extends Thread {
	private PlaybackSession owner;
	private boolean pendingStop = false;

	public PlaybackStopThread(PlaybackSession owner, boolean pendingStop) {
		this.owner = owner;
		this.pendingStop = pendingStop;
	}

	public final void run() {
		this.owner.playing = false;
		try {
			PlaybackSession owner = this.owner;
			if (this.pendingStop) {
				this.owner.client.sendCommandAndWait(this.owner.sxtId,
						this.owner.playbackInfo.getSockIdNum(),
						this.owner.playbackInfo.getProcessId(), "0", "0", 1L);

				this.pendingStop = false;
			} else {
				sleep(500L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i("PlayBack", "success stop playback.");

		this.owner.client.disconnect(true);
		this.owner.playbackInfo = null;
		super.run();
	}
}
