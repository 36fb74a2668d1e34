/*
 * Plain mutable holder that pairs a camera ID string with an int live state; nothing here checks
 * or interprets the state value.
 */
package com.elraro.sdk;

public class CameraLiveState {
	private String cameraid;
	private int    livestate;
	
	public String getCameraid() {
		return cameraid;
	}
	public int getLivestate() {
		return livestate;
	}
	public void setCameraid(String cameraid) {
		this.cameraid = cameraid;
	}
	public void setLivestate(int livestate) {
		this.livestate = livestate;
	}
}
