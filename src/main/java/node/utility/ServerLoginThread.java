/*
 * Second step of login. It installs the client's node-list listener, makes sure the control
 * connection is up, then logs in with the stored credentials. A positive result saves user id,
 * extra info, keep-alive time and the module code map in Session and starts LoginCheckThread; the
 * success callback itself comes through the listener. A non-positive result goes to loginCallback,
 * a null reply reports -7, and a failed connection reports nothing.
 */
package node.utility;

import szy.command.ServerCommand;

public final class ServerLoginThread extends Thread {
    private CameraClient owner;
    protected ServerLoginThread(CameraClient owner) {
        super();
        this.owner = owner;
    }
    @Override
    public final void run() {
        // The listener is set before connecting so that node-list results from this connection
        // reach the client's handler.
        Session.getInstance().getCtrlClient().setListener(owner.nodeListHandler);
        boolean connected = Session.getInstance().getCtrlClient().ensureConnected(2);
        if (connected) {
            ServerCommand result = Session.getInstance().getCtrlClient().getClient().login(owner.loginId, owner.password, owner.token, "2.1.6", 8);
            if (result != null) {
                if (result.getResult() > 0) {
                    Session.getInstance().setAddress(result.getUserId());
                    Session.getInstance().setExtraInfo(result.getClubName());
                    Session.getInstance().setTimeout(result.getKeepLiveTime());
                    Session.getInstance().setCodeMap(result.getModuleIdList(),result.getModuleNameList());
                    new LoginCheckThread(owner).start();
                } else {
                    owner.loginMessage = "";
                    // For -4 the server's maximum online count is kept in loginMessage, while the
                    // callback itself still gets an empty message.
                    if (result.getResult() == -4) {
                        owner.loginMessage = result.getMaxOnlineNum();
                    }
                    owner.sdkHandle.loginCallback(result.getResult(), "", "", "", null);
                }
            } else {
                owner.sdkHandle.loginCallback(-7, "", "", "", null);
            }
        }
        super.run();
    }
}
