/*
 * First step of login. It stops the current control client and drops its link, then asks
 * ServerSelector for a server. On result 1 or 5 it stores the returned address in Session and
 * starts ServerLoginThread. Result 4 reports -6 with the server message and a null response
 * reports -7, both through sdkHandle.loginCallback. Any other result code ends without a callback.
 */
package node.utility;

import szy.command.ConnectResponse;
import szy.ctrlserver.ServerSelector;

public final class ConnectThread extends Thread {
    private CameraClient owner;
    protected ConnectThread(CameraClient owner) {
        super();
        this.owner = owner;
    }
    @Override
    public final void run() {
    	// Stops any previous control client and drops its link before a server is chosen, so the
    	// login thread connects to the chosen one.
    	Session.getInstance().getCtrlClient().stop();
        Session.getInstance().getCtrlClient().getClient().disconnect(false);
        ServerSelector serverSelector = new ServerSelector(owner.serverAddrs, owner.serverPort);
        ConnectResponse response = serverSelector.connectToAny(owner.loginId, "2.1.6", 6);
        if (response != null) {
            if (response.getResult() == 1) {
                Session.getInstance().setServerPort(response.getPort());
                Session.getInstance().setServerIpAddr(response.getIp());
                ServerLoginThread loginThread = new ServerLoginThread(owner);
                loginThread.start();
            } else {
                if (response.getResult() == 4) {
                    // sdkHandle is used here without a null check, so it must be set before
                    // login() is called.
                    owner.sdkHandle.loginCallback(-6, response.getMsg(), "", "", null);
                } else if (response.getResult() == 5) {
                	Session.getInstance().setServerPort(response.getPort());
                	Session.getInstance().setServerIpAddr(response.getIp());
                	// The server's message is kept in loginMessage, and LoginNodeListener passes
                	// it to loginCallback once login succeeds.
                	owner.loginMessage = response.getMsg();
                	ServerLoginThread loginThread = new ServerLoginThread(owner);
                    loginThread.start();
                }
            }
        } else {
            owner.sdkHandle.loginCallback(-7, owner.loginMessage, "", "", null);
        }
        super.run();
    }
}
