/*
 * Sends XML commands as GB2312 bytes over one MinaConnection and, as its listener, parses the
 * replies. Each outgoing command has its "UTF-8" text changed to "GB2312" before encoding. A reply
 * with commandname 137 becomes the stored PlaybackResponse and releases queryReply, which
 * queryRecords waits on. A 9999 reply refreshes lastHeartbeat, which callers compare with the
 * clock, and a 139 reply calls the finish listener. Sends that don't wait ignore write errors,
 * while the waiting sends return false on timeout or error.
 */
package app.dataserver;

import com.Mina2.MessageListener;
import com.Mina2.MinaConnection;
import com.shenzhouying.dom4jXml.XmlTool;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import szy.command.CommandMode;
import szy.command.PlaybackResponse;
import szy.command.ServerCommand;

public final class CommandClient implements MessageListener {

	private Semaphore commandReply;
	private PlaybackResponse response;
	/**
	 * Holds a System.currentTimeMillis value. It is seeded at construction, so PlaybackThread's 60
	 * s silence check counts from creation until the first 9999 reply.
	 */
	private long lastHeartbeat;
	private MinaConnection socket;
	private FinishListener finishListener;
	private boolean waitingResponse;
	/**
	 * Gets one permit for each 137 reply. queryRecords empties it and then waits for a new permit.
	 */
	private Semaphore queryReply;
	
	public CommandClient(){
		this.waitingResponse = false;
		this.socket= null;
		this.lastHeartbeat = 0L;
		this.response = null;
		this.commandReply = new Semaphore(0);
		this.queryReply = new Semaphore(0);
		
		this.socket =new MinaConnection((byte) 0);
		this.socket.setTimeout(60);
		this.socket.setListener(this);
		this.lastHeartbeat = System.currentTimeMillis();
	}
	
	@Override
	public final void onSessionClosed() {
		// When the session closes, disconnect is called with false, whereas PlaybackStopThread
		// passes true for its final teardown.
		disconnect(false);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onMessageReceived(Object message) {
		try {
			// The message must be a byte[]. Any other type throws ClassCastException, which this
			// catch does not handle.
			String content = new String((byte[]) message,"GB2312");
			Map<String, String> node = XmlTool.xmlDecoder(content);
			// Replies without commandname are ignored, and so are unknown names and 139 when no
			// finish listener is set.
			if (node.containsKey("commandname")) {
				String cmd = node.get("commandname");
				if ("137".equals(cmd)) {
					this.response = PlaybackResponse
							.parsePlaybackResponse(node);
					// The response is stored before the release, so a thread that gets the permit
					// reads the new value through getResponse.
					this.queryReply.release();
				} else if (("9999".equals(cmd))) {
					this.lastHeartbeat = System.currentTimeMillis();
				} else if ((("139".equals(cmd)))
						&& (this.finishListener != null)) {
					this.finishListener.onFinish();
				}
			} else {
				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public final void setFinishListener(FinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public final void disconnect(boolean done) {
		this.socket.disconnect(done);
	}

	public final PlaybackResponse getResponse() {
		return response;
	}

	public final long getLastHeartbeat() {
		return lastHeartbeat;
	}

	
	public final void sendCommand(String sxtId, String sockIdNum,
			String processId, String command, String value) {
		String paramXmlCommand = ServerCommand.buildProcessCommand(
				sxtId, sockIdNum, processId, command,
				value);
		// Any "UTF-8" text in the built XML, such as an encoding label, becomes "GB2312" so that
		// it matches the bytes written.
		paramXmlCommand = paramXmlCommand.replace("UTF-8", "GB2312");
		try {
			this.socket.write(paramXmlCommand.getBytes("GB2312"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean sendCommandAndWait(String sxtId,
			String sockIdNum, String processId, String command,
			String value, long timeout) {
		boolean ret = false;

		String paramXmlCommand = ServerCommand.buildProcessCommand(
				sxtId, sockIdNum, processId, command,
				value);
		paramXmlCommand = paramXmlCommand.replace("UTF-8", "GB2312");
		this.waitingResponse = true;
		try {
			this.socket.write(paramXmlCommand.getBytes("GB2312"));
			// Waits at most one second for a commandReply permit. A write failure or an interrupt
			// gives false.
			ret = this.commandReply.tryAcquire(1L, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		this.waitingResponse = false;
		return ret;
	}

	public final boolean connect(String serverIp, int serverPort) {
		return this.socket.connect(serverIp, serverPort);
	}

	public final boolean queryRecords(String nodeId, String cameraid,
			String begin, String end, long timeout) {
		Map<String, String> parameter = new HashMap<String, String>();
		// Sends command 134 with the node, the camera, and the begin and end strings as starttime
		// and stoptime; type is always "1".
		parameter.put("commandname", "134");
		parameter.put("nodeid", nodeId);
		parameter.put("sxtid", cameraid);
		parameter.put("starttime", begin);
		parameter.put("stoptime", end);
		parameter.put("type", "1");
		String paramXmlCommand = ServerCommand.buildXmlCommand(parameter,
				CommandMode.CAP_CS, -1);
		paramXmlCommand = paramXmlCommand.replace("UTF-8", "GB2312");
		boolean ret =  false;
		try {
			// A permit left by a reply that came after an earlier query gave up is dropped first.
			this.queryReply.drainPermits();
			this.socket.write(paramXmlCommand.getBytes("GB2312"));
			// True only if a 137 reply arrives within 15 seconds. The parsed reply is then read
			// with getResponse.
			ret =this.queryReply.tryAcquire(15L, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	public final void stopProcess(String processId) {
		Map<String,String> parameter = new HashMap<String,String>();
		// Command 141 carries only the process id, and the method does not wait for a reply.
		parameter.put("commandname","141");
		parameter.put("processid", processId);
		String paramXmlCommand = ServerCommand.buildXmlCommand(parameter,CommandMode.CAP_CS,-1);
		paramXmlCommand = paramXmlCommand.replace("UTF-8","GB2312");
		try {
			this.socket.write(paramXmlCommand.getBytes("GB2312"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isConnected() {
		return this.socket.isConnected();
	}

	/**
	 * 发送心跳包
	 */
	public final void sendKeepAlive() {
		String paramXmlCommand = ServerCommand.buildHeartbeatCommand(false);
		paramXmlCommand = paramXmlCommand.replace("UTF-8", "GB2312");
		try {
			this.socket.write(paramXmlCommand.getBytes("GB2312"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
