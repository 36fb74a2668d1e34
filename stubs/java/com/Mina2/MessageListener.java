/*
 * Stand-in for the SDK's connection library (not served): the listener of a MinaConnection.
 */
package com.Mina2;

public interface MessageListener {

    /**
     * One whole message, as the byte[] the other side wrote.
     */
    void onMessageReceived(Object message);

    void onSessionClosed();
}
