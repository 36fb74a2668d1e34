/*
 * Routes node-list results to sdkHandle and drops them when it is null. With isLogin set, it
 * reports code 1 with loginMessage, the session address, extra info and node list. It then saves
 * token, user name, password and version "2.1.6" in Session and starts the control client.
 * Otherwise the result goes to nodelistCallback.
 */
package node.utility;

import java.util.LinkedList;

final class LoginNodeListener implements NodeListListener {
    private CameraClient owner;
    LoginNodeListener(CameraClient owner) {
        this.owner = owner;
    }
    @Override
    public final void onNodeListResult(int result, String message, LinkedList nodelist, boolean isLogin) {
        if (owner.sdkHandle != null) {
            if (isLogin) {
            	owner.sdkHandle.loginCallback(1, owner.loginMessage, Session.getInstance().getAddress(),Session.getInstance().getExtraInfo(), nodelist); 
            	Session.getInstance().setToken(owner.token);
            	Session.getInstance().setUserName(owner.loginId);
            	Session.getInstance().setPassword(owner.password);
				Session.getInstance().setVersion("2.1.6");
				Session.getInstance().getCtrlClient().start();
            }else {
            	owner.sdkHandle.nodelistCallback(message, result, nodelist);
            }
        }
    }
}
