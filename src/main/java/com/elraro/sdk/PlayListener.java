/*
 * Callback contract for live playback status: infoCallback receives a code and a message, and the
 * constants name codes 100 to 104; nothing here limits infoCode to them.
 */
package com.elraro.sdk;

/** 播放状态变化监听器
 * 
 * 返回状态码：
 * 100：播放成功
 * 101：连接超时
 * 102：接收超时
 * 103：观看人数过多
 * 104：获取服务器信息失败
 *  
 * 
 * */
public interface PlayListener {
	public final static int PLAY_SUCCESS = 100;
	public final static int PLAY_ERROR_CONNECT_TIMEOUT = 101;
	public final static int PLAY_ERROR_RECV_TIMEOUT=102 ;
	public final static int PLAY_ERROR_WATCH_TOOMUCH = 103;
	public final static int PLAY_ERROR_GET_SERVERINFO_FAILED = 104;
	public void infoCallback(int infoCode, String sInfo);
}
