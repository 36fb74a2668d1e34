package com.elraro.sdk;

import java.util.LinkedList;

/**
 * Login and node-list callbacks; both report a result code, and the lists are raw LinkedLists with
 * no declared element type.
 */
public interface SdkHandle {
	/** 登录回调方法
	 * @param nErrCode 结果码
	 * @param sUserName 登录的用户名
	 * @param sUserToken 登录令牌
	 * @param sUserId 登录的用户ID
	 * @param listNode 节点列表
	 * */
	public void loginCallback(int nErrCode,String sUserName, String sUserToken, String sUserId,LinkedList listNode);
	
	
	/** 节点信息更新的回调方法。
	 * @param parentId 父节点ID
	 * @param nErrCode 本次请求的返回结果代码
	 * @param listNode 节点下的节点列表
	 * */
	public void nodelistCallback(String parentId,int nErrCode, LinkedList listNode);
}
