/*
 * Holds server addresses, login credentials and listeners, and starts each request on a new
 * thread. login() starts ConnectThread, and the camera-state, live-state and live-switch calls
 * each run a task that reads this object's package-visible fields for addresses, credentials and
 * listeners. Results come back only through the listeners and sdkHandle, so these are set before
 * the matching request is made.
 */
package node.utility;

import com.elraro.sdk.CameraStateListener;
import com.elraro.sdk.LiveSwitchListener;
import com.elraro.sdk.SdkHandle;

import java.util.ArrayList;

public final class CameraClient {  
    String loginId = "";
    String password = "";
    String [] serverAddrs;
    String token;
    CameraStateListener cameraStateListener;
    SdkHandle sdkHandle = null;
    LiveSwitchListener liveSwitchListener;
    String loginMessage = "";
    /**
     * Installed on the control client by ServerLoginThread; it forwards login and node-list
     * results to sdkHandle.
     */
    NodeListListener nodeListHandler = new LoginNodeListener(this);
    int serverPort;
    public CameraClient(String[] serverAddrs, int serverPort) {
    	this.serverAddrs = serverAddrs;
    	this.serverPort = serverPort;
	}
    public final void setCameraStateListener(CameraStateListener _cameraStateListener) {
    	this.cameraStateListener = _cameraStateListener;
    }
    public final void setSdkHandle(SdkHandle _sdkHandle) {
    	this.sdkHandle = _sdkHandle;
    }
    /**
     * Credentials are stored before the thread starts because ConnectThread and ServerLoginThread
     * read them from this object.
     */
    public final void login(String loginId, String password, String token) {
    	 this.loginId = loginId;
    	 this.password = password;
    	 this.token = token;
    	 ConnectThread conThread = new ConnectThread(this);
    	 conThread.start();
    }

	/**
	 * The catch only covers creating and starting the thread; failures inside the task are
	 * reported by the task itself.
	 */
	public final void getSxtStateInfo(ArrayList camList, String userId, String password ) {
    	try {
         	CameraStateTask task = new CameraStateTask(this, userId,camList, password);
 			new Thread(task).start();
         }catch(Exception ex) {
         	ex.printStackTrace();
             if (cameraStateListener != null) {
                 cameraStateListener.errorCallback("请求异常，无法获取到摄像头信息");
             }
         }
    }

	public final void getLiveSwitchState(ArrayList nodeList) {
    	LiveStateListTask task = new LiveStateListTask(this, nodeList);
    	new Thread(task).start();
    }

	public final void setLiveSwitchListener(LiveSwitchListener lisn) {
    	liveSwitchListener = lisn;
    }

	public final void setVideoliveSwitch(String cameraId, String action) {
    	LiveSwitchTask task = new LiveSwitchTask(this,cameraId,action);
    	new Thread(task).start();
    }
}
