/*
 * Callback for intercom status, receiving one of the four TALK_ codes together with a message;
 * TalkDataHandler calls it.
 */
package com.elraro.sdk;

/***
 * 对讲状态回调接口
 * 
 *
 */
public interface TalkListener {
	
	public static final int TALK_REQ_SUCCESS = 300; //请求对讲成功
	public static final int TALK_REQ_FAILED = 301; //请求对讲打失败，有用户在对讲
	public static final int TALK_NO_PERMISSION = 302; //有用户，但没有对讲权限
	public static final int TALK_HAS_PERMISSION = 303; //没有用户，可以对讲
	
	public void onInfoCallback(int type, String info);
}
