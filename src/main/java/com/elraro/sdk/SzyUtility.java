/*
 * Process-wide entry point that wraps a single CameraClient for login, camera-state queries and
 * live-switch control. The client is created by init or by initGetCameraStateParams, whichever
 * runs first, and the other call then does nothing. Until one of them has run, every other call is
 * silently ignored. release tears down the shared Session and drops the singleton, so a later
 * getInstance starts with no client and needs initialising again.
 */
package com.elraro.sdk;

import java.util.ArrayList;

import node.utility.CameraClient;
import node.utility.Session;

public class SzyUtility {
	public static final int LOGIN_PASSWORD_ERROR = -1;
	public static final int LOGIN_USERNAME_ERROR = -2;
	public static final int LOGIN_CHILD_USER_OVERDATE = -3;
	public static final int LOGIN_ONLINE_MAX_NUM = -4;
	public static final int LOGIN_OEM_OVERDATE = -5;
	public static final int LOGIN_SERVER_ERROR = -6;
	public static final int LOGIN_CONNECT_TIMEOUT = -7;
	public static final int LOGIN_LIST_TIMEOUT = -8;	
	public static final int LOGIN_RET_MSG_ERROR = 0;
	public static final int LOGIN_SUCCESS = 1;
	private static SzyUtility instance = null;
	private CameraClient utilityController = null;

	private SzyUtility() {
	}

	/**
	 * The instance is created lazily on the first call.
	 */
	public static SzyUtility getInstance() {
		if (instance == null) {
			instance = new SzyUtility();
		}
		return instance;
	}
	/**
	 *初始化请求摄像头的IP和开关状态 
	 */
	public void getLiveSwitchState(ArrayList<String> cameraIds) {
		if (null != utilityController) {
			utilityController.getLiveSwitchState(cameraIds);
		}
	}
	public void init(String[] ipservers, int port, SdkHandle sdkHandle) {
		if (null == utilityController) {
			utilityController = new CameraClient(ipservers, port);
			utilityController.setSdkHandle(sdkHandle);
		}
	}
	public void setLiveSwitchListener(LiveSwitchListener listener){
		if (null != utilityController) {
			utilityController.setLiveSwitchListener(listener);
		}
	}
	public void login(String user, String pwd, String oemtag) {
		if (null != utilityController) {
			utilityController.login(user, pwd, oemtag);
		}
	}
	public void getNodeList(String devName, String nodeId, int cameraCount, int nodeCount){
		if (null != utilityController) {			
			// Sends nodeId and cameraCount through the Session's control client rather than
			// through the CameraClient, which here only gates the call.
			Session.getInstance().getCtrlClient().getClient().sendCommand(nodeId, cameraCount);
		}
	}
	
	public void release() {
		if (utilityController != null) {
			// The control client is stopped before its connection is closed, and the Session is
			// reset last.
			Session.getInstance().getCtrlClient().stop();
			Session.getInstance().getCtrlClient().getClient()
					.disconnect(true);
			Session.getInstance().reset();
		}
		// Cleared even when no client exists, so the next getInstance builds a fresh object.
		instance = null;
	}

	public void getSxtStateInfo(ArrayList<String> cameraIds,
			String userName, String password) {
		if (null != utilityController) {
			utilityController.getSxtStateInfo(cameraIds, userName, password);
		}
	}
	public void setVideoliveSwitch(String cameraId, String state) {
		if (null != utilityController) {
			utilityController.setVideoliveSwitch(cameraId, state);
		}
	}
	public void initGetCameraStateParams(String[] ipservers, int port,
			CameraStateListener listener) {
		if (null == utilityController) {
			utilityController = new CameraClient(ipservers, port);
			utilityController.setCameraStateListener(listener);
		}
	}
}
