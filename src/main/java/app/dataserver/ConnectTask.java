/*
 * Finds a camera's stream server through the control servers and then starts the owner's stream
 * connection. ServerSelector connects to any reachable server, and on result 1 or 5 a
 * ControlClient queries that server for the camera. A "1" result fills in the owner's server
 * address and camera id, then builds new queues, a channel and a ConnectThread. Every other path
 * reports -5 to the owner's callback.
 */
package app.dataserver;

import java.util.Map;

import szy.command.ConnectResponse;
import szy.ctrlserver.ControlClient;
import szy.ctrlserver.ServerSelector;

final class ConnectTask implements Runnable {
	private StreamSession owner;
	private String[] serverAddrs;
	private int ctrlPort;
	private String userName;
	private String password;
	private String cameraId;

	ConnectTask(final StreamSession streamSession,
			final String[] serverAddrs, final int ctrlPort,
			final String userName, final String password, final String cameraId) {
		this.owner = streamSession;
		this.serverAddrs = serverAddrs;
		this.ctrlPort = ctrlPort;
		this.userName = userName;
		this.password = password;
		this.cameraId = cameraId;
	}

	public final void run() {

		ServerSelector ss = new ServerSelector(this.serverAddrs,
				this.ctrlPort);
		ConnectResponse cr = ss.connectToAny(this.userName, "2.1.6", 6L);
		if (cr == null) {
			this.owner.callback.onError(-5);
			return;
		} else if (cr.getResult() == 1 || cr.getResult() == 5) {
			ControlClient cc = new ControlClient();
			if (cc.connect(cr.getIp(), cr.getPort())) {
				Map<String, String> resp = cc.queryCamera(this.userName,
						this.password, this.cameraId, 5L);
				// The connection is closed for good after the query, whatever its result.
				cc.disconnect(true);
				if (resp != null && "1".equals(resp.get("result"))) {
					this.owner.serverIp = resp.get("serverip");
					// If serverport is missing or not a number, Integer.valueOf throws
					// NumberFormatException, and run ends without calling onError.
					this.owner.serverPort = Integer.valueOf(resp
							.get("serverport"));
					this.owner.sxtId = this.cameraId;

					owner.videoQueue = new FrameQueue();
					owner.audioQueue = new FrameQueue();
					owner.channel = new SessionClient(owner.videoQueue,
							owner.audioQueue);
					owner.connectThread = new ConnectThread(this.owner);
					owner.connectThread.start();
					return;
				}
			}
		}
		this.owner.callback.onError(-5);
	}
}
