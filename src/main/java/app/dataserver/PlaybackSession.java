/*
 * Controls one recorded-playback session. startSession runs PlaybackThread, which queries the
 * records and opens a StreamSession. Control calls then go through the CommandClient using the
 * stored PlaybackResponse, and stopSession stops the stream and runs PlaybackStopThread. Fields
 * are package-visible so that those threads read and write them directly. Every control call does
 * nothing and returns false until PlaybackThread sets playbackInfo.
 */
package app.dataserver;

import android.os.Handler;
import android.util.Log;

import szy.command.PlaybackResponse;

/**
 * 建立一个 录像回放连接
 */
public final class PlaybackSession {
	boolean playing = false;
	Handler mHandler;
	String sxtId;
	String serverIp;
	int serverPort;
	String nodeId;
	String startTime;
	String stopTime;
	CommandClient client;
	StreamSession session;
	MediaCallback callback;
	PlaybackResponse playbackInfo = null;
	private boolean paused = false;
	/**
	 * PlaybackThread registers this handler on the client, so a 139 reply posts message 159.
	 */
	FinishListener finishListener = new PlaybackFinishHandler(this);

	public PlaybackSession(String serverIp, int serverPort, String nodeId,
			String sxtId, long startTime, long stopTime, Handler h,
			MediaCallback cb) {
		this.client = new CommandClient();
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		this.nodeId = nodeId;
		this.sxtId = sxtId;
		// The times are kept as decimal strings of the given longs and are sent as starttime and
		// stoptime in the record query.
		this.startTime = String.valueOf(startTime);
		this.stopTime = String.valueOf(stopTime);
		this.mHandler = h;
		this.callback = cb;
	}

	public final void startSession() {
		PlaybackThread pt = new PlaybackThread(this);
		pt.start();
	}

	public final void stopSession(boolean stopPlayback) {
		if (session != null) {
			session.stopAll();
			session = null;
		}
		PlaybackStopThread st = new PlaybackStopThread(this, stopPlayback);
		st.start();
	}

	public final void pauseSession() {
		if (session != null) {
			session.pauseRead();
		}
	}

	public final boolean reportProgress(int nPos, int nTotal) {
		if (playbackInfo == null) {
			return false;
		} else {
			int nMax = Integer.parseInt(playbackInfo.getFileExistNum());
			if (nMax > 0) {
				// Example: nTotal 1000, fileExistNum 4 and nPos 260 give nMyTotal 250, then
				// 260/250 = 1 plus 1 for the remainder, so 2 is sent with control code 4. If
				// nTotal is below nMax, nMyTotal is 0 and the division throws ArithmeticException.
				int nMyTotal = nTotal / nMax;
				int nMyprogress = nPos / nMyTotal + (nPos % nMyTotal > 0 ? 1 : 0);

				if (nMyprogress > nMax) {
					nMyprogress = nMax;
				}
				
				Log.d("PlayBack", "nPos=" + nPos + ",nTotal=" + nTotal
						+ ",nMax=" + nMax + ",nMyprogress=" + nMyprogress);
				if (nMyprogress >= 0) {
					return sendPlaybackControl(4, nMyprogress + "");
				}
			}
			return false;
		}
	}

	public final boolean sendPlaybackControl(int cmdCode, String timeExt) {
		// Codes 0 to 4 are sent as the command strings "0" to "4", and only 3 and 4 carry timeExt.
		// Code 0 also pauses the stream. The method returns true for 0 to 4, and only once
		// playbackInfo is set.
		if (playbackInfo != null) {
			switch(cmdCode) {
			case 0:
				client.sendCommand(this.sxtId, playbackInfo.getSockIdNum(),
						playbackInfo.getProcessId(), "0", "0");

				if (session != null) {
					session.pause();
				}
				break;
			case 1:
				client.sendCommand(this.sxtId, playbackInfo.getSockIdNum(),
						playbackInfo.getProcessId(), "1", "0");
				break;
			case 2:
				client.sendCommand(this.sxtId, playbackInfo.getSockIdNum(),
						playbackInfo.getProcessId(), "2", "0");
				break;
			case 3:
				client.sendCommand(this.sxtId, playbackInfo.getSockIdNum(),
						playbackInfo.getProcessId(), "3", timeExt);
				break;
			case 4:
				client.sendCommand(this.sxtId, playbackInfo.getSockIdNum(),
						playbackInfo.getProcessId(), "4", timeExt);
			}

			if ((cmdCode >= 0) && (cmdCode <= 4))
				return true;
		}
		return false;
	}
}
