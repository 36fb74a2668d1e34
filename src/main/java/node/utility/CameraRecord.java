/*
 * Camera entry that adds to CameraInfo the control server IP and port parsed by CameraStateTask;
 * they default to an empty IP and port 0.
 */
package node.utility;

import com.elraro.sdk.CameraInfo;

public final class CameraRecord extends CameraInfo {
	private String serverIp = "";
    private int serverPort = 0;

    public final String getServerIp() {
		return serverIp;
	}

    public final int getServerPort() {
		return serverPort;
	}

    public final void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

    public final void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
}
