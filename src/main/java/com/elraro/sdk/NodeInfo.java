/*
 * Serializable bean for one entry of a device tree. It holds its own ID, its parent's ID and a
 * name, plus flags and counts for online, sleep, alarm, cloud access and camera-versus-node state.
 * Every field is reached through a plain getter and setter with no validation, so null IDs and
 * negative counts are stored as given.
 */
package com.elraro.sdk;

import java.io.Serializable;

/** 节点信息类，用于管理设备各个节点
 * */
public class NodeInfo implements Serializable {
	/** 节点ID */
	private String sNodeId;
	/** 节点父ID*/
	private String sParentId;
	/** 节点名称 */
	private String sNodeName;
	/** 是否在线,true在线，false离线*/
	private boolean bAlive=false;
	/** 是否为云接入*/
	private boolean bCloudDev=false;
	/** 该节点下的摄像头个数*/
	private int nSxtCount=0;
	/** 该节点下的节点个数*/
	private int nJieDianCount=0;

	/** 是否休眠，true为休眠，false为非休眠 */
	private boolean bAtTerm=true;
	
	/**该摄像机是否上报告警状态*/
	private boolean bAlarmSatas=false;
	
	/**支持分辨率列表*/
	private int nClaritylist=1;
	
	/**支持清晰度列表*/
	private int  nSupportclaritylist=0;
	
	/**标识摄像机还是节点，为摄像机时为true，节点时 false*/
	private boolean bSxtNode=false;
	
	/**
	 * Leaves every field at its declared default: IDs and name null, offline, not cloud, not a
	 * camera, zero counts, and sleeping, because bAtTerm starts true.
	 */
	public NodeInfo() {
		super();
	}

	/**
	 * Sets only the ID, name, parent ID and online state, through the setters; the other fields
	 * keep their defaults. A node built with bAlive true therefore still reports isbAtTerm() true
	 * until setbAtTerm(false) is called. Note the argument order: the name comes before the parent
	 * ID.
	 */
	public NodeInfo(String sNodeId, String sNodeName, String sParentId,boolean bAlive) {
		super();
		setsNodeId(sNodeId);
		setsNodeName(sNodeName);
		setsParentId(sParentId);
		setbAlive(bAlive);
	}

	/**NodeInfo设置取值方法*/
	/**摄像机取得支持的分辨率*/
	public int getnClaritylist() {
		// Defaults to 1, while nSupportclaritylist defaults to 0.
		return nClaritylist;
	}
    /** 取该节点下的节点数*/
	public int getnJieDianCount() {
		return nJieDianCount;
	}
	
	/**摄像机取得支持的清晰度*/
	public int getnSupportclaritylist() {
		return nSupportclaritylist;
	}
	/** 取摄像头个数*/
	public int getnSxtCount() {
		return nSxtCount;
	}
	/** 取节点ID*/
	public String getsNodeId() {
		return sNodeId;
	}
	/** 取节点名称*/
	public String getsNodeName() {
		return sNodeName;
	}
	/** 取父节点ID*/
	public String getsParentId() {
		return sParentId;
	}
	
	/** 取得告警标识*/
	public boolean isbAlarmSatas() {
		return bAlarmSatas;
	}
	
	/** 是否为云接入*/
	public boolean isbCloudDev() {
		return bCloudDev;
	}
	
	
	/** 是否为摄像机，true为摄像机，false为节点*/
	public boolean isbSxtNode() {
		return bSxtNode;
	}
	
	/** 是否在线,true-在线，false-离线 */
	public boolean isbAlive() {
		return bAlive;
	}
	/** 是否休眠*/
	public boolean isbAtTerm() {
		return bAtTerm;
	}
	
	/***NodeInfo设置值方法*/
	/** 设置告警标识 */
	public void setbAlarmSatas(boolean bsatas) {
		bAlarmSatas = bsatas;
	}
	
	/** 设置是否为云接入*/
	public void setbCloudDev(boolean bclouddev) {
		bCloudDev = bclouddev;
	}
	
    
	/** 为Node 类设置当前的节点是节点还是摄像机*/
	public void setbSxtNode(boolean bnode) {
		bSxtNode = bnode;
	}
	
	/** 设置节点在线状态*/
	public void setbAlive(boolean bAlive) {
		this.bAlive = bAlive;
	}
	/** 设置休眠状态*/
	public void setbAtTerm(boolean atTerm) {
		bAtTerm = atTerm;
	}
	/** 设置支持的分辨率*/
	public void setnClaritylist(int claritylist) {
		nClaritylist = claritylist;
	}
	/** 设置该节点的节点个数*/
	public void setnJieDianCount(int jieDianCount) {
		nJieDianCount = jieDianCount;
	}
	 /** 摄像头设置支持的清晰度*/
	public void setnSupportclaritylist(int supportclaritylist) {
		nSupportclaritylist = supportclaritylist;
	}
	/** 摄像头个数*/
	public void setnSxtCount(int nSxtCount) {
		this.nSxtCount = nSxtCount;
	}
	/** 节点ID*/
	public void setsNodeId(String sId) {
		sNodeId = sId;
	}
	/** 节点名称*/
	public void setsNodeName(String sName) {
		sNodeName = sName;
	}
	/** 父节点ID*/
	public void setsParentId(String pid) {
		sParentId = pid;
	}
	
}
