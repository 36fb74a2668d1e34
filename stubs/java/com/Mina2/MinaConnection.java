/*
 * Stand-in for the SDK's connection library (not served): one TCP connection on Apache MINA 2
 * that carries byte-array messages. The framing is FrameCodec's; the stand-in servers use it too.
 */
package com.Mina2;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.net.InetSocketAddress;

public class MinaConnection {

    private static final String OWNER = "owner";
    private static NioSocketConnector connector;

    private volatile IoSession session;
    private volatile MessageListener listener;
    private int timeoutSeconds = 60;

    /**
     * The type byte is the library's connection kind; every kind carries the same frames here.
     */
    public MinaConnection(byte type) {
    }

    private static synchronized NioSocketConnector connector() {
        if (connector == null) {
            connector = new NioSocketConnector();
            connector.getFilterChain().addLast("frames", new ProtocolCodecFilter(new FrameCodec()));
            connector.setHandler(new IoHandlerAdapter() {
                @Override
                public void messageReceived(IoSession ioSession, Object message) {
                    MinaConnection owner = (MinaConnection) ioSession.getAttribute(OWNER);
                    if (owner != null && owner.listener != null) {
                        owner.listener.onMessageReceived(message);
                    }
                }

                @Override
                public void sessionClosed(IoSession ioSession) {
                    MinaConnection owner = (MinaConnection) ioSession.getAttribute(OWNER);
                    if (owner != null) {
                        owner.closed(ioSession);
                    }
                }
            });
        }
        return connector;
    }

    public void setTimeout(int seconds) {
        this.timeoutSeconds = seconds;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public boolean connect(String host, int port) {
        try {
            NioSocketConnector c = connector();
            ConnectFuture future;
            synchronized (c) {
                c.setConnectTimeoutMillis(timeoutSeconds * 1000L);
                future = c.connect(new InetSocketAddress(host, port));
            }
            future.awaitUninterruptibly(timeoutSeconds * 1000L);
            if (!future.isConnected()) {
                return false;
            }
            IoSession newSession = future.getSession();
            newSession.setAttribute(OWNER, this);
            session = newSession;
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void write(byte[] data) {
        IoSession current = session;
        if (current != null && current.isConnected()) {
            current.write(data);
        }
    }

    public boolean isConnected() {
        IoSession current = session;
        return current != null && current.isConnected();
    }

    /**
     * Closes the connection for good: it is not opened again by itself. Callers pass true when
     * they are done with it and false when they drop it to connect anew.
     */
    public void disconnect(boolean done) {
        IoSession current = session;
        if (current != null) {
            current.closeNow();
        }
    }

    private void closed(IoSession closedSession) {
        if (closedSession != session) {
            return;
        }
        session = null;
        if (listener != null) {
            listener.onSessionClosed();
        }
    }
}
