package com.elraro.sdk;

import java.io.Serializable;

/** 摄像头状态信息类
 * */
public class CameraInfo  implements Serializable{
	/** 摄像头ID */
	private String sCameraId;
	/** 该摄像头状态 */
	private int nStateCode;
	/** 该摄像头状态详细描述 */
	private String sStateDetail;
	/** 状态值 - 不存在 */
	public static int CAMERA_STATE_NOTEXIST = 0;
	/** 状态值 - 休眠中 */
	public static int CAMERA_STATE_ATTERM = -2;
	/** 状态值 - 离线 */
	public static int CAMERA_STATE_OFFLINE = -1;
	/** 状态值 - 在线 */
	public static int CAMERA_STATE_ONLINE = 1;

	/** 取得状态码*/
	public int getnStateCode() {
		// Holds one of the CAMERA_STATE_ values, which PlayView.startPlay maps to its SXT_ codes.
		// Those constants are not final, so any code may reassign them.
		return nStateCode;
	}
	
	/** 取摄像头ID*/
	public String getsCameraId() {
		return sCameraId;
	}
	
	/** 取状态码描述*/
	public String getsStateDetail() {
		return sStateDetail;
	}

	/** 设置状态码 */
	public void setnStateCode(int nCode) {
		nStateCode = nCode;
	}

	/** 设置摄像头ID*/
	public void setsCameraId(String cameraId) {
		sCameraId = cameraId;
	}
	
	/** 设置状态码描述 */
	public void setsStateDetail(String sState) {
		sStateDetail = sState;
	}
}
