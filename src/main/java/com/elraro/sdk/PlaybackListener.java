package com.elraro.sdk;

/** 回放状态变化监听器
 * 
 * 返回状态码：
 * 100：播放成功
 * 101：连接超时
 * 102：接收超时
 * 103：观看人数过多
 * 104：获取服务器信息失败
 * 105：没有视频数据
 * 106：服务器忙
 * 107：设备离线
 * 108：不可服务
 * 109：不可上传
 * 110：回放结束
 *  
 * 
 * */
public interface PlaybackListener {
	/**
	 * Shares 100 to 104 with PlayListener; 105 to 110 are playback only, and 110 marks the normal
	 * end rather than an error.
	 */
	public final static int PLAYBACK_SUCCESS = 100;
	public final static int PLAYBACK_ERROR_CONNECT_TIMEOUT = 101;
	public final static int PLAYBACK_ERROR_RECV_TIMEOUT=102 ;
	public final static int PLAYBACK_ERROR_WATCH_TOOMUCH = 103;
	public final static int PLAYBACK_ERROR_GET_SERVERINFO_FAILED = 104;
	public final static int PLAYBACK_ERROR_NO_VIDEODATA = 105;
	public final static int PLAYBACK_ERROR_BUSY = 106;
	public final static int PLAYBACK_ERROR_OFFLINE = 107;
	public final static int PLAYBACK_ERROR_REFUSE = 108;
	public final static int PLAYBACK_ERROR_CANNOT_UPLOAD = 109;
	public final static int PLAYBACK_COMPLETE = 110;
	public void infoCallback(int infoCode, String sInfo);
}
