package com.elraro.sdk;

import java.util.ArrayList;

/**
 * 摄像机直播开关的回调
 * */
public interface LiveSwitchListener {
	/**
	 * @param nErrCode :结果码
	 * @param sMessage :数据
	 * @param listLive :直播状态列表
	 **/
	public void onGetLiveStateList(int nErrCode, String sMessage, ArrayList listLive) ;
	
		/**
	 * @param nErrCode :结果码
	 * @param sCameraId  :摄像机
	 * @param sActionId  :操作请求的标识
	 * @param sMessage :返回信息
	 * 
	 * */	
	public void onSetCameraLiveSwitch(int nErrCode, String sCameraId, String sActionId, String sMessage) ;
}
