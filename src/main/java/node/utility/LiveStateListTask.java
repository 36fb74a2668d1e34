/*
 * Asks the shared control client for the live state of the given nodes and reports to
 * liveSwitchListener. The server's code and message are passed on, with parsed states only when
 * the code is 10000. A missing reply is reported as -1 and any exception as -2.
 */
package node.utility;

import java.util.ArrayList;
import java.util.Map;

import szy.command.ServerCommand;

final class LiveStateListTask implements Runnable {

    private CameraClient owner;
    private ArrayList nodeList;

    LiveStateListTask(CameraClient owner, ArrayList nodeList) {
        this.owner = owner;
        this.nodeList = nodeList;
    }

    @Override
    public final void run() {
        try {
            Map res =  Session.getInstance().getCtrlClient().getClient().sendRequestList(nodeList, 10);
            if (owner.liveSwitchListener != null) {
                if (res != null) {
                    // A missing or non-numeric "result" throws, and the catch below then reports
                    // -2.
                    int ret = Integer.valueOf((String) res.get("result"));
                    if (ret != 10000) {
                        owner.liveSwitchListener.onGetLiveStateList(ret, (String) res.get("message"), null);
                    }else {
                        owner.liveSwitchListener.onGetLiveStateList(ret, (String) res.get("message"),  ServerCommand.parseCameraLiveStates(res));
                    }
                }else {
                    owner.liveSwitchListener.onGetLiveStateList(-1, "请求超时", null);
                }
            }
        }catch(Exception ex) {
            owner.liveSwitchListener.onGetLiveStateList(-2, "请求异常", null);
            ex.printStackTrace();
        }
    }
}
