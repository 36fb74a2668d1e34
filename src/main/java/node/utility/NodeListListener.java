/*
 * Callback for node-list results; LoginNodeListener treats isLogin as marking a successful login.
 */
package node.utility;

import java.util.LinkedList;

public interface NodeListListener {

    void onNodeListResult(int result, String message, LinkedList nodeList, boolean isLogin);
}
