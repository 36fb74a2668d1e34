package szy.ctrlserver;

import node.utility.NodeListListener;
import node.utility.Session;

public final class ConnectionManager {
    ControlClient client = new ControlClient();
    boolean running = false;
    private HeartbeatThread heartbeatThread = null;

    /**
     * 设置通知监听器
     * @param listener
     */
    public final void setListener(NodeListListener listener) {
        if (client != null) {
            client.setListener(listener);
        }
    }
    /*
     * 判断链接状态，未连接时尝试重新连接（opttype 未使用）
     */
    public final boolean ensureConnected(int opttype) {
        if (client.isConnected()) {
            return true;
        }

        // At most two attempts, with a 1-second pause after each failure.
        for (int i = 0; i < 2; i++) {
            //重新连接
            if (client.connect(Session.getInstance().getServerIpAddr(), Session.getInstance().getServerPort())) {
                // A new link starts the idle clock, so the heartbeat does not drop it at once.
                client.setLastActiveTime(System.currentTimeMillis());
                return true;
            } else {
                try {
                    // Drops what the failed attempt left, so only this loop retries.
                    client.disconnect(false);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    public final ControlClient getClient() {
        return client;
    }

    /**
     * 启动心跳线程
     */
    public final void start() {
        // Starts at most one thread; stop clears the field so start can run again.
        if (heartbeatThread == null) {
            // Set before the thread starts, so a stop that comes before it runs is kept.
            running = true;
            heartbeatThread = new HeartbeatThread(this);
            heartbeatThread.start();
        }
    }

    /**
     * 停止心跳线程
     */
    public final void stop() {
        // running is cleared before interrupt, so the loop ends after the interrupted sleep or
        // wait.
        running = false;

        if (heartbeatThread != null) {
            heartbeatThread.interrupt();
            heartbeatThread = null;
        }
    }
}
