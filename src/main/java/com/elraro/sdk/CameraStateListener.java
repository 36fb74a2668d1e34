package com.elraro.sdk;

import java.util.ArrayList;

/** 摄像头状态改变监听器
 * 当有返回时可以直接在onCameraState方法中获取，
 * 如果有异常情况，则在errorCallback方法中获取
 * */
public interface CameraStateListener {
	/** 返回状态信息
	 * @param listState 摄像头状态列表 */
	public void onCameraState(ArrayList listState);
	/** 异常时的回调接口
	 * @param sInfo 异常信息
	 * */
	public void errorCallback(String sInfo);
}
