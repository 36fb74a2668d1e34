/*
 * Keeps the control link alive while ConnectionManager.running is true, waking about once a
 * second. When the link is down it connects through the manager and resends the session with
 * sendReconnect, giving up that round after more than four failures. While it is connected it
 * sends a heartbeat each Session timeout, and it drops the link once lastActiveTime is older than
 * three timeouts, so the next pass reconnects.
 */
package szy.ctrlserver;

import android.util.Log;

import app.dataserver.VideoConfig;
import node.utility.Session;

/*
 * 信令通讯心跳操作
 */
final class HeartbeatThread extends Thread{

    /**
     * running and client are read straight from this manager's fields.
     */
    private ConnectionManager owner;
    
    HeartbeatThread(ConnectionManager connectionManager) {
        super();
        owner = connectionManager;
    }

    @Override
    public final void run() {
        // Zero makes the first connected pass send a heartbeat at once.
        long lastHeartbeatTime = 0;

        while (owner.running) {
            try {
                // 如果没有连接，则重连
                if (!owner.client.isConnected()) {
                    boolean resumeLogin = false;
                    int failures = 0;

                    // failures counts failed connect rounds and rejected reconnects together; five
                    // of them in any mix end this attempt.
                    while (owner.running && failures <= 4) {
                        // 未连接时先建立连接，连接成功后再发送重连命令
                        if (!owner.client.isConnected()) {
                            if (!owner.ensureConnected(2)) {
                                failures++;
                            }
                            // Loops back to re-check the link instead of sending the reconnect, so
                            // a successful connect leads to sendReconnect on the next iteration.
                            continue;
                        }
                        if (owner.client.sendReconnect(Session.getInstance().getUserName(), Session.getInstance().getPassword(),Session.getInstance().getToken(),VideoConfig.productCode,Session.getInstance().getVersion(),8)) {
                            //成功
                            resumeLogin = true;
                            break;
                        }
                        //失败，断开连接
                        failures++;
                        owner.client.disconnect(false);
                    }
                    
                    if (!resumeLogin) {
                        Log.i("1234","重连失败");
                    	// Skips the heartbeat and idle checks; the outer loop starts a new
                    	// reconnect round.
                    	continue;
                    }
                }

                // 如果超过心跳包的发送时间，则发送心跳包
                if (System.currentTimeMillis() - lastHeartbeatTime > Session.getInstance().getTimeout())
				{
                    owner.client.sendHeartbeat();
                    lastHeartbeatTime = System.currentTimeMillis();
                }

                // 如果超过连接的最大等待时间，则关闭连接
                if (System.currentTimeMillis() - owner.client.getLastActiveTime() > 3 * Session.getInstance().getTimeout())
                {
                    // Drops the link, so the next pass reconnects. Resets the idle clock so this
                    // branch does not fire again on every 1-second pass.
                    owner.client.disconnect(false);
                    lastHeartbeatTime = 0;
                    owner.client.setLastActiveTime(System.currentTimeMillis());
                }

                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Thread was built without a Runnable, so this call does nothing.
        super.run();
    }
}
