/*
 * Forwards talk audio while owner.talking is set. The shared talk queue is cleared at start, then
 * polled every 30 ms, and each polled frame is sent on the owner's channel.
 */
package app.dataserver;

import android.util.Log;

import node.utility.Session;

final class AudioSendThread extends Thread {
	private StreamSession owner;

	AudioSendThread(StreamSession owner) {
		this.owner = owner;
	}

	public final void run() {
		DataFrame audio = null;
		boolean firstFlag = true;
		if (Session.getInstance().getTalkQueue() != null)
			Session.getInstance().getTalkQueue().clear();
		while (this.owner.talking) {
			try {
				if (Session.getInstance().getTalkQueue() != null) {
					audio = Session.getInstance().getTalkQueue().poll();
					// A frame polled while the channel is null or disconnected is dropped and not
					// put back.
					if ((audio != null)
							&& (this.owner.channel != null)
							&& (this.owner.channel.isConnected())) {
						Log.d("test", "add audio buf");
						this.owner.channel.sendFrame(audio, firstFlag);
						// Only the first frame actually sent is marked true; frames dropped before
						// it leave the flag set.
						if (firstFlag) {
							firstFlag = false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				sleep(30L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		super.run();
	}
}
