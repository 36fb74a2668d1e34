/*
 * Keeps the owner's SessionClient connected and authenticated while owner.running is true, and
 * starts the decode threads once data flows. On each pass it reconnects through tryConnect when
 * needed, then calls waitForResponse(1). A hit starts any missing decode threads and resets the
 * miss count, and a miss adds one to it. The loop ends with an error code after too many misses
 * (-3), three failed reconnect rounds in a row (-4), or an auth result at or below 0.
 */
package app.dataserver;

final class ConnectThread extends Thread {
	private StreamSession owner;

	ConnectThread(StreamSession owner) {
		this.owner = owner;
	}

	// 连接服务器并发送认证指令，最多尝试3次
	private boolean tryConnect() {
		// count values 0, 1 and 2 allow three attempts. A failed connect sleeps 200 ms, and a
		// missing ack calls disconnect(false). Any exception ends the attempts with false.
		int count = 0;
		while ((count <= 2) && (owner.running)) {
			try {
				if ((owner.running)
						&& (!owner.channel.isConnected()) && (!owner.channel
								.connect(owner.serverIp, owner.serverPort))) {
					sleep(200L);
				} else if (owner.channel
						.sendAndWaitAck(
								CommandBuilder.getInstance().buildAuthCommand(
										owner.sxtId, owner.token), 3L)) {
					return true;
				} else {
					owner.channel.disconnect(false);
				}
				count++;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public final void run() {
		this.owner.running = true;
		int timeout = 0;
		int retry = 0;
		while (this.owner.running) {
			try {
				// After 7 and 14 misses in a row the channel gets disconnect(false). After 16
				// misses the thread reports -3 and ends.
				if ((timeout > 6) && (timeout % 7 == 0)) {
					this.owner.channel.disconnect(false);
				}
				if (timeout > 15) {
					if (this.owner.callback != null) {
						this.owner.callback
								.onError(-3);
					}
					break;
				}
				// retry counts tryConnect rounds that failed in a row and is reset to 0 when a
				// round succeeds.
				if (retry > 2) {
					if (this.owner.callback != null) {
						this.owner.callback
								.onError(-4);
					}
					break;
				}
				if (!this.owner.channel.isConnected()) {
					if (!tryConnect()) {
						this.owner.channel.disconnect(false);
						retry++;
						continue;
					} else {
						// After auth succeeds, the channel's result code decides what happens: -1
						// and -2 are passed on, any other value at or below 0 reports 0, and
						// positive codes go on to streaming.
						if (this.owner.channel.getResultCode() <= 0) {
							if (this.owner.callback != null) {
								switch (this.owner.channel.getResultCode()) {
								case -1:
									this.owner.callback
											.onError(-1);
									break;
								case -2:
									this.owner.callback
											.onError(-2);
									break;
								default:
									this.owner.callback
											.onError(0);
								}
							}
							break;
						}
						retry = 0;
					}
				}
				if (this.owner.channel.waitForResponse(1L)) {
					if (this.owner.videoThread == null) {
						this.owner.videoThread = new DecodeThread(
								this.owner.callback, this.owner.videoQueue);
						this.owner.videoThread.start();
					}
					if (this.owner.audioThread == null) {
						this.owner.audioThread = new AudioDecodeThread(
								this.owner.callback, this.owner.audioQueue);
						this.owner.audioThread.start();
					}
					sleep(1000L);
					timeout = 0;
				} else {
					timeout++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.run();
	}
}
