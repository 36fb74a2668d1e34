/*
 * Callback through which SessionClient forwards server commands 25, 27 and 28, each with its
 * integer value.
 */
package app.dataserver;

public interface StatusListener {
    void onCommand(int cmdType, int value);
}
