/*
 * Runs a playback session's control connection while owner.playing is true. The first pass
 * connects and queries the records through connectLoop. It then acts on the PlaybackResponse:
 * result 1 opens a StreamSession to the file server returned, and results 0 to 5 are posted to the
 * Handler as message 54 with the result in arg1. After that the thread loops about once a second.
 * It reconnects when the link drops, sends a keepalive every 20 s, and disconnects after 60 s
 * without a 9999 reply.
 */
package app.dataserver;

import android.os.Message;
import android.util.Log;

final class PlaybackThread extends Thread {
	private PlaybackSession owner;

	PlaybackThread(PlaybackSession owner) {
		this.owner = owner;
	}

	private boolean connectLoop() {
		int tryTime = 0;
		while (owner.playing) {
			try {
				Message msg;
				// tryTime counts failed connects in a row. After six failures (tryTime 6) the loop
				// gives up and, if a Handler is set, posts 54 with arg1 6.
				if (tryTime > 5) {
					if (this.owner.mHandler == null) {
						return false;
					} else {
						Log.i("PlayBack", "连接服务器失败");
						msg = new Message();
						msg.what = 54;
						msg.arg1 = 6;
						this.owner.mHandler.sendMessage(msg);
						return false;
					}
				} else {
					if (!owner.client.isConnected()) {
						if (owner.client
								.connect(this.owner.serverIp, this.owner.serverPort)) {
							tryTime = 0;
							// After a successful connect the loop checks isConnected again before
							// querying.
							continue;
						}
						Log.i("PlayBack", "连接失败IP:PORT" + this.owner.serverIp + ":"
								+ this.owner.serverPort);
						tryTime++;
						Thread.sleep(1000L);
						continue;
					} else {
						Log.i("PlayBack", "连接成功IP:PORT" + this.owner.serverIp
								+ ":" + this.owner.serverPort);
					}
					if (owner.client.queryRecords(this.owner.nodeId,
							this.owner.sxtId, this.owner.startTime,
							this.owner.stopTime, 15L)) {
						Log.i("PlayBack", "playbackInfo:" + this.owner.nodeId
								+ "," + this.owner.sxtId);
						return true;
					} else {
						Log.i("PlayBack", "playback 开启命令没返回");
						if (this.owner.mHandler == null) {
							return false;
						} else {
							msg = new Message();
							msg.what = 54;
							msg.arg1 = 6;
							this.owner.mHandler.sendMessage(msg);
							return false;
						}
					}
				}
			} catch (Exception e) {
				// An exception repeats the pass without sleeping and without adding to tryTime.
				continue;
			}
		}
		return false;
	}

	private void reconnect() {
		int retryCount = 0;
		while (this.owner.playing) {
			try {
				if (retryCount > 5) {
					if (this.owner.mHandler == null) {
						return;
					}
					Message msg = new Message();
					msg.what = 54;
					msg.arg1 = 6;
					this.owner.mHandler.sendMessage(msg);
					return;
				} else {
					if (!owner.client.isConnected()) {
						if (owner.client
								.connect(this.owner.serverIp, this.owner.serverPort)) {
							retryCount = 0;
						} else {
							retryCount++;
							Thread.sleep(1000L);
						}
					} else {
						// Once connected again, the running process is stopped with command 141,
						// and the records are not queried again.
						owner.client
								.stopProcess(this.owner.playbackInfo.getProcessId());
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void run() {
		this.owner.client.setFinishListener(this.owner.finishListener);
		this.owner.playing = true;

		boolean reconnectFlag = true;
		long last = 0L;
		while (this.owner.playing) {
			try {
				if (reconnectFlag) {
					if (!connectLoop()) {
						break;
					}
					this.owner.playbackInfo = this.owner.client.getResponse();
					if (this.owner.playbackInfo != null) {
						switch (this.owner.playbackInfo.getResult()) {
						// Result 1 uses the camera id as the stream id unless type is "1", which
						// uses the process id instead. It then falls through to post the result.
						case 1:
							String processid = this.owner.playbackInfo
									.getSxtId();
							if (this.owner.playbackInfo.getType().equals("1")) {
								processid = this.owner.playbackInfo
										.getProcessId();
							}
							Log.d("PlayBack", "Processid=" + processid);
							this.owner.session = new StreamSession();
							this.owner.session.setCallback(this.owner.callback);
							this.owner.session.connect(
									this.owner.playbackInfo.getFsIp(),
									this.owner.playbackInfo.getFsPort(),
									processid);
							// 继续向 Handler 发送结果
						case 0:
						case 2:
						case 3:
						case 4:
						case 5:
							if (this.owner.mHandler != null) {
								Message msg = new Message();

								msg.what = 54;
								msg.arg1 = this.owner.playbackInfo.getResult();
								this.owner.mHandler.sendMessage(msg);
							}
							break;
						}
					}
					// reconnectFlag stays false from here on, so the records are queried only once
					// per thread, and later drops go through reconnect.
					reconnectFlag = false;
				}
				if (!owner.client.isConnected()) {
					reconnect();
				}
				if (System.currentTimeMillis() - last > 20000L) {
					owner.client.sendKeepAlive();
					last = System.currentTimeMillis();
				}
				// Only 9999 replies refresh lastHeartbeat. Disconnecting here makes the next pass
				// call reconnect.
				if (System.currentTimeMillis()
						- owner.client.getLastHeartbeat() > 60000L) {
					owner.client.disconnect(false);
				}
				Thread.sleep(1000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.run();
	}
}
