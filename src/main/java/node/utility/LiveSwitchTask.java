/*
 * Sends a live on/off action for one camera through the session's control client and reports to
 * onSetCameraLiveSwitch, echoing cameraId and action back. The report carries the server's result
 * code and message, -1 when no reply arrives, or -2 when an exception is thrown, including a
 * non-numeric "result".
 */
package node.utility;

import java.util.Map;

final class LiveSwitchTask implements Runnable {

    private CameraClient owner;
    private String cameraId;
    private String action;

    LiveSwitchTask(CameraClient owner, String cameraId, String action) {
        this.owner = owner;
        this.cameraId = cameraId;
        this.action = action;
    }

    @Override
    public final void run() {
        try {
            Map res =  Session.getInstance().getCtrlClient().getClient().setVideoLive(cameraId, action, 10);
            if (owner.liveSwitchListener != null) {
                if (res != null) {
                    int ret = Integer.valueOf((String) res.get("result"));
                    owner.liveSwitchListener.onSetCameraLiveSwitch(ret, cameraId, action, (String) res.get("message"));
                }else {
                    owner.liveSwitchListener.onSetCameraLiveSwitch(-1, cameraId, action, "请求超时");
                }
            }
        }catch(Exception ex) {
            owner.liveSwitchListener.onSetCameraLiveSwitch(-2, cameraId, action, "请求异常");
            ex.printStackTrace();
        }
    }
}
