/*
 * Opens a short-lived connection to one candidate server and sends it a 1001 login built in
 * VIEW_MATER mode. login blocks until a 1001 reply has been parsed into a ConnectResponse or the
 * timeout runs out. onMessageReceived stores the parsed result before it releases loginSemaphore,
 * and login then returns that result. ServerSelector makes one probe per server and calls connect,
 * login and disconnect in that order.
 */
package szy.ctrlserver;

import com.Mina2.MessageListener;
import com.Mina2.MinaConnection;
import com.shenzhouying.dom4jXml.XmlTool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import szy.command.CommandMode;
import szy.command.ConnectResponse;
import szy.command.ServerCommand;
import app.dataserver.VideoConfig;

public final class ServerProbe implements MessageListener{
    private ConnectResponse loginResult;
    private MinaConnection connection = null;
    /**
     * Gets one permit for each 1001 reply; ServerSelector uses each probe for a single login.
     */
    private Semaphore loginSemaphore = new Semaphore(0);

    public ServerProbe() {
        connection = new MinaConnection((byte) 0);
        connection.setTimeout(60);
        connection.setListener(this);
    }

    private boolean sendLogin(String userName, String databaseVersion, long timeout) {
        try {
            Map params = new HashMap();
            params.put("commandname", "1001");
            params.put("oemtype", "1");
            params.put("oem", VideoConfig.productCode);
            params.put("userid", userName);
            params.put("version", databaseVersion);
            // The same GB2312 rewrite as in ControlClient; seq -1 because the reply is matched by
            // name.
            String xml = ServerCommand.buildXmlCommand(params, CommandMode.VIEW_MATER, -1).replace("UTF-8", "GB2312");
            connection.write(xml.getBytes("GB2312"));

            // timeout is in seconds and comes straight from login.
            return loginSemaphore.tryAcquire(timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return false;
    }

    /**
     * Nothing is done when the session closes; a login that is waiting simply times out.
     */
    @Override
    public final void onSessionClosed() {
    }

    /**
     * 接收处理信息（响应或主动推送的信息）
     */
    @Override
    public final void onMessageReceived(Object msg) {
		try {
			Map params = XmlTool.xmlDecoder(new String((byte[]) msg, "GB2312"));
			if (!params.containsKey("commandname"))
				return;
			String commandname = (String) params.get("commandname");
			if ("1001".equals(commandname)) {
				// Stored before the release, so login sees it once it wakes.
				this.loginResult = ConnectResponse.parseConnectResponse(params);
				loginSemaphore.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Closes the probe's connection for good once its login has been tried (ServerSelector always
     * passes true).
     */
    public final void disconnect(boolean done) {
        connection.disconnect(done);
    }

    public final boolean connect(String serveraddress, int port) {
        return connection.connect(serveraddress, port);
    }
    /**
     * 发送登录请求(会阻塞)
     * 如果超时，则返回 null
     * @param userName
     * @param databaseVersion
     * @param timeout
     */
    public final ConnectResponse login(String userName, String databaseVersion, long timeout) {
        if (sendLogin(userName, databaseVersion, timeout))
            return loginResult;
        else {
            return null;
        }
    }
}
