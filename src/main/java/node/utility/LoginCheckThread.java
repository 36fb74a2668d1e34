/*
 * Started after a successful server login; it checks the session address with sendAndAwaitReply (5
 * passed as its last argument) and reports -8 to loginCallback when that returns false. Nothing is
 * reported here on success.
 */
package node.utility;

import szy.ctrlserver.ControlClient;

public final class LoginCheckThread extends Thread {
    private CameraClient owner;
    protected LoginCheckThread(CameraClient owner) {
        super();
        this.owner = owner;
    }
    @Override
    public final void run() {
        ControlClient client = Session.getInstance().getCtrlClient().getClient();
        boolean isReachable = client.sendAndAwaitReply(Session.getInstance().getAddress(), 5);
        if (!isReachable) {
            if (owner.sdkHandle != null) {
                owner.sdkHandle.loginCallback(-8, "", "", "", null);
            }
        }
        super.run();
    }
}
