/*
 * Fetches the state of a list of cameras off the caller's thread. A server is chosen through
 * ServerSelector, a separate ControlClient is connected to the address it returns, and an
 * authenticated list request is sent. The reply's '&'-terminated lists are parsed per camera into
 * two objects. A CameraRecord, which also keeps the server IP and port, is stored in Session for
 * findCamera. A plain CameraInfo is passed to the listener's onCameraState. A failure at any stage
 * is reported through errorCallback with a message.
 */
package node.utility;

import android.text.TextUtils;

import com.elraro.sdk.CameraInfo;
import com.elraro.sdk.CameraStateListener;

import java.util.ArrayList;
import java.util.Map;

import szy.command.ConnectResponse;
import szy.ctrlserver.ControlClient;
import szy.ctrlserver.ServerSelector;

final class CameraStateTask implements Runnable {
    private CameraClient owner;
    private String userId;
    private ArrayList cameraList;
    private String password;
    CameraStateTask(CameraClient owner, String userId, ArrayList list, String password) {
        this.owner = owner;
        this.userId = userId;
        this.cameraList = list;
        this.password = password;
    }
    /**
     * Result codes 1 and 5 from connectToAny both count as success; a null response or any other
     * code falls through to the error reporting at the end.
     */
    @Override
    public final void run() {
        ServerSelector serverSelector = new ServerSelector(owner.serverAddrs, owner.serverPort);
        ConnectResponse response = serverSelector.connectToAny(userId, "2.1.6", 8);
        if (response != null && (response.getResult() == 1 || response.getResult() == 5)) {
            ControlClient client = new ControlClient();
            boolean success = client.connect(response.getIp(), response.getPort());
            if (!success) {
                if (owner.cameraStateListener != null) {
                    owner.cameraStateListener.errorCallback("请求超时，无法获取到摄像头信息");
                }
                return;
            }
            // The reply counts as accepted only when its "result" entry is the string "1".
            Map map = client.sendRequestListWithAuth(cameraList, userId, password, 10);
            // The connection is closed for good once the request has been answered.
            client.disconnect(true);
            if (map == null || !"1".equals(map.get("result"))) {
                if (owner.cameraStateListener != null) {
                    owner.cameraStateListener.errorCallback("服务器信息认证失败，无法获取到摄像头信息");
                }
            }else {
                // slist collects the CameraInfo objects for the listener, and clist collects the
                // CameraRecord objects for Session.
                ArrayList slist = new ArrayList();
                ArrayList clist = new ArrayList();
                String camera = (String) map.get("cameraidlist");
                String serverip = (String) map.get("serveriplist");
                String serverport = (String) map.get("serverportlist");
                String online = (String) map.get("onlinelist");
                String ifexpire = (String) map.get("attermlist");
                while(camera != null) {
                    // Each list holds one '&'-terminated entry per camera, read in step. For
                    // example, "a&b&" yields cameras a and b. Parsing stops when no '&' remains or
                    // an id is empty; a reply without the id list gives no cameras.
                    int pos = camera.indexOf("&");
                    if ( pos <= 0 ) 
                        break;

                    CameraRecord camr = new CameraRecord();
                    CameraInfo coni = new CameraInfo();
                    try {
                        String userid = camera.substring(0, pos);
                        camr.setsCameraId(userid);
                        coni.setsCameraId(userid);
                        camera = camera.substring(pos + 1);
                    }catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    // The IP, port, online and expiry lists are each advanced on their own. If one
                    // has no '&' left, substring throws, the exception is printed, and that field
                    // keeps its default (empty IP, port 0, default state).
                    if (serverip != null)
                    {
                        try {
                            pos = serverip.indexOf("&");
                            String ip = serverip.substring(0, pos);
                            camr.setServerIp(ip);
                            serverip = serverip.substring(pos + 1);
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (serverport != null)
                    {
                        try{
                            pos = serverport.indexOf("&");
                            String serport = serverport.substring(0, pos);
                            camr.setServerPort(Integer.parseInt(serport));
    
                            serverport = serverport.substring(pos + 1);
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (online != null)
                    {
                        try{
                            pos = online.indexOf("&");
    
                            String state = online.substring(0, pos);
                            online = online.substring(pos + 1);
                            // An empty entry marks the camera as not existing, "1" marks it
                            // online, and any other value marks it offline.
                            if (TextUtils.isEmpty(state)) {
                                camr.setnStateCode(CameraInfo.CAMERA_STATE_NOTEXIST);
                                camr.setsStateDetail("摄像头ID不存在");
                                
                                coni.setnStateCode(CameraInfo.CAMERA_STATE_NOTEXIST);
                                coni.setsStateDetail("摄像头ID不存在");
                            }
                            else if (state.equals("1")) {
                                camr.setnStateCode(CameraInfo.CAMERA_STATE_ONLINE);
                                camr.setsStateDetail("摄像头在线");
                                
                                coni.setnStateCode(CameraInfo.CAMERA_STATE_ONLINE);
                                coni.setsStateDetail("摄像头在线");
                            } 
                            else {
                                camr.setnStateCode(CameraInfo.CAMERA_STATE_OFFLINE);
                                camr.setsStateDetail("摄像头离线");
                                
                                coni.setnStateCode(CameraInfo.CAMERA_STATE_OFFLINE);
                                coni.setsStateDetail("摄像头离线");
                            }
                            
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Applied after the online state, so "1" here overrides it with the expired
                    // state and an empty entry with not-existing. For example, online "1" with
                    // expiry "1" ends as expired, while any other expiry value keeps the online
                    // result.
                    if (ifexpire != null){
                        try{
                            pos = ifexpire.indexOf("&");
    
                            String state = ifexpire.substring(0, pos);
                            ifexpire = ifexpire.substring(pos + 1);
        
                            if (TextUtils.isEmpty(state)) {
                                camr.setnStateCode(CameraInfo.CAMERA_STATE_NOTEXIST);
                                camr.setsStateDetail("摄像头ID不存在");
                                
                                coni.setnStateCode(CameraInfo.CAMERA_STATE_NOTEXIST);
                                coni.setsStateDetail("摄像头ID不存在");
                            }
                            else if (state.equals("1")) {
                                camr.setnStateCode(CameraInfo.CAMERA_STATE_ATTERM);
                                camr.setsStateDetail("摄像头到期");
                                
                                coni.setnStateCode(CameraInfo.CAMERA_STATE_ATTERM);
                                coni.setsStateDetail("摄像头到期");
                            }
                        }catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    slist.add(coni);
                    clist.add(camr);
                }
                // Replaces the session's camera list even when no camera was parsed.
                Session.getInstance().setCameraList(clist);
                if (owner.cameraStateListener != null) {
                    owner.cameraStateListener.onCameraState(slist);
                }
            }
            // Returns so that the error reporting below runs only when the server selection step
            // failed.
            return;
        }
        // A null response is reported as a timeout; a response with any other result code is
        // reported as an authentication failure.
        if (owner.cameraStateListener != null) {
            if (response ==null) {
                owner.cameraStateListener.errorCallback("请求超时，无法获取到摄像头信息");
            }else {
                owner.cameraStateListener.errorCallback("服务器信息认证失败，无法获取到摄像头信息");
                return;
            }
        }
    }
}
