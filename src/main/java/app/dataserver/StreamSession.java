/*
 * Owns one live stream: its server address, camera id, frame queues and SessionClient, and the
 * threads that feed and empty them. The connect methods get the server address in different ways,
 * then build new queues and a new channel and start a ConnectThread. Control, talk and heartbeat
 * sends go through the channel and are skipped while it is disconnected. stopAll clears running
 * and then tears down the connect thread, the channel and the decode threads in that order.
 */
package app.dataserver;

import android.util.Log;

import com.elraro.sdk.CameraInfo;

import node.utility.CameraRecord;
import node.utility.NodeSnapshot;
import node.utility.Session;

/**
 * 建立直播连接，并进行控制
 */
public final class StreamSession {
	/**
	 * ConnectThread reads serverIp, serverPort, sxtId and token when it connects and builds the
	 * auth command.
	 */
	String serverIp = "";
	int serverPort = 0;
	String sxtId = "";
	String token = "";
	FrameQueue videoQueue;
	FrameQueue audioQueue;
	ConnectThread connectThread;
	SessionClient channel;
	DecodeThread videoThread = null;
	AudioDecodeThread audioThread = null;
	MediaCallback callback = null;
	/**
	 * Both flags are volatile because other threads loop on them: ConnectThread on running and
	 * AudioSendThread on talking.
	 */
	volatile boolean running = true;//控制连接的线程
	volatile boolean talking = false;//控制对讲
	private boolean connecting = false;

	public StreamSession() {
		
	}

	public final void setCallback(MediaCallback callback) {
		this.callback = callback;
	}

	public final void connect(String serverIp, int serverPort, String sxtId) {
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		this.sxtId = sxtId;
		
		
		videoQueue = new FrameQueue();
		audioQueue = new FrameQueue();
		channel = new SessionClient(videoQueue,audioQueue);
		
		connectThread = new ConnectThread(this);
		connectThread.start();
	}
	
	public final void connectViaControl(String[] hosts, int port, String sxtId, String userName, String token){
		Log.d("1236", "sxtID="+sxtId);
		try {
			Thread t = new Thread(new ConnectTask(this, hosts, port, userName,
					token, sxtId));
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(-5);
		}
		
	}

	public final int connectByRegistry(String nodeId, String cameraId){
		// Returns 0 when no node is found, -1 when it isn't alive, and -2 when isbAtTerm is true.
		// Otherwise it starts the connection, using the node's tag as host and its count as port,
		// and returns 1.
		NodeSnapshot ns = Session.getInstance().findNode(nodeId, cameraId);
		if (ns == null) {
			return 0;
		} else if (ns != null && !ns.isbAlive()) {
			return -1;
		} else if (ns != null && ns.isbAtTerm()) {
			return -2;
		} else {
			serverIp = ns.getTag();
			serverPort = ns.getCount();
			sxtId = cameraId;
			Log.d("1238", "ip=" + serverIp + ",port=" + serverPort
					+ ",id=" + sxtId);
			
			videoQueue = new FrameQueue();
			audioQueue = new FrameQueue();
			channel = new SessionClient(videoQueue, audioQueue);
			connectThread = new ConnectThread(this);
			connectThread.start();
			return 1;
		}

	}

	/**
	 * 连接直播服务器
	 */
	public final int connectIfOnline(String sxtId) {
		CameraRecord cr = Session.getInstance().findCamera(sxtId);
		if (cr != null) {
			// The connection starts only for an online camera. The state code is returned either
			// way, and CAMERA_STATE_NOTEXIST is returned when the camera isn't found.
			if (cr.getnStateCode() == CameraInfo.CAMERA_STATE_ONLINE) {
				this.serverIp = cr.getServerIp();
				this.serverPort = cr.getServerPort();
				this.sxtId = sxtId;
				
				videoQueue = new FrameQueue();
				audioQueue = new FrameQueue();
				channel = new SessionClient(videoQueue, audioQueue);
				connectThread = new ConnectThread(this);
				connectThread.start();
			}
			return cr.getnStateCode();
		}
		return CameraInfo.CAMERA_STATE_NOTEXIST;
	}

	public final void sendControl(int cmd, int w, int h) {
		try {
			// channel is null before any connect method runs and after stopAll. The
			// NullPointerException that follows is caught and printed.
			if (channel.isConnected()) {
				byte[] buf = CommandBuilder.getInstance().buildControlCommand(cmd, w, h);
				channel.sendBytes(buf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void sendTalkRequest(StatusListener listener) {
		try {
			// The listener is set even when the channel is disconnected and no request is sent.
			channel.setListener(listener);
			if (channel.isConnected()) {
				byte[] req = CommandBuilder.getInstance().buildTalkRequestCommand();
				channel.sendBytes(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void sendHeartbeat() {
		try {
			if (channel.isConnected()) {
				byte[] req = CommandBuilder.getInstance().buildHeartbeatCommand();
				channel.sendBytes(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void pauseRead() {
		if (this.videoThread != null) {
			videoThread.signalFrame();
		}
	}

	/**
	 * 停止直播
	 */
	public final void stopAll() {
		// running is cleared first so that ConnectThread's loop stops. The interrupt wakes the
		// thread if it is sleeping.
		running = false;
		try {
			if (this.connectThread != null) {
				this.connectThread.interrupt();
				this.connectThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (this.channel != null) {
				this.channel.disconnect(true);
				this.channel = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (this.videoThread != null) {
				this.videoThread.stopDecoding();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (this.audioThread != null) {
				this.audioThread.stopDecoding();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public final void pause() {
		if (this.videoThread != null) {
			this.videoThread.pause();
		}
		if (this.audioThread != null) {
			this.audioThread.requestStop();
		}
	}
	
	
	public final void releaseTalk() {
		this.talking = false;
		// talking is cleared before the encoder stops, so AudioSendThread leaves its loop at its
		// next check.
		Session.getInstance().getAudioEncoder().stop();
	}

	public final void startTalk() {
		Session.getInstance().getAudioEncoder().start();
		// talking has to be true before the thread starts, or its loop would end at once.
		this.talking = true;
		new AudioSendThread(this).start();
	}

	public final void stopTalk() {
		this.talking = false;
		Session.getInstance().getAudioEncoder().setEnabled(true);
	}
	
	
}
