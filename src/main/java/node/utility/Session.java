/*
 * Lazily created process-wide holder of login state. getInstance() also creates the static
 * ConnectionManager shared by the login and request threads. It stores server address,
 * credentials, token, keep-alive timeout, module code map, the camera list from CameraStateTask
 * and node lists keyed by parent id. It also owns a talk FrameQueue and AudioEncoder created with
 * the instance. reset() clears fields and drops both the instance and the connection manager, so
 * the next getInstance() builds new ones.
 */
package node.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import app.dataserver.FrameQueue;
import app.dataserver.AudioEncoder;
import szy.ctrlserver.ConnectionManager;

public final class Session {  
    private static Session instance; 
    private ArrayList cameraList;
    /**
     * nextSequence() increments before returning, so the first value handed out is 888889.
     */
    private int sequence = 888888;
    /**
     * Milliseconds-style default of 20000 until setTimeout stores the keep-alive value from the
     * login reply.
     */
    private int timeout = 20 * 1000;
    private String serverIpAddr = "";
    private int serverPort = 0;
    private String userName = "";
    private String password= "";
    /**
     * Static, so getCtrlClient() works without an instance, but it is null until getInstance() has
     * run and again after reset().
     */
    private static ConnectionManager ctrlClient;
    private FrameQueue talkQueue;
    private AudioEncoder audioEncoder;
    private String token = "";
    private String version = "";
    private String address = "";
    private String extraInfo = "";
    private HashMap codeMap = new HashMap<>();
    private HashMap nodeListMap = new HashMap<>();
    private int level = 1;
    
    public static Session getInstance() {
        if (instance == null) {
        	instance = new Session();
        } 
        if (ctrlClient == null) {
        	ctrlClient = new ConnectionManager();
        }
        return instance;
    }

	public final static ConnectionManager getCtrlClient() {
		return ctrlClient;
	}
    
    public Session() {
    	talkQueue = new FrameQueue();
    	audioEncoder = new AudioEncoder();
    }

	public final void putNodeList(String parentId,LinkedList list) {
    	nodeListMap.put(parentId, list);
    }
    
    public final void setCameraList(ArrayList list) {
    	cameraList = list;
    }
    
    public final int nextSequence() {
    	sequence ++;
    	return sequence;
    }
    
    public final int getTimeout() {
    	return timeout;
    }

	public final String getServerIpAddr() {
    	return serverIpAddr;
    }

	public final int getServerPort() {
    	return serverPort;
    }

	public final String getToken() {
    	return token;
    }

	public final String getPassword() {
    	return password;
    }

	public final FrameQueue getTalkQueue() {
		return talkQueue;
	}

	public final AudioEncoder getAudioEncoder() {
		return audioEncoder;
	}

	public final int getLevel() {
		return level;
	}

	/**
	 * The code map and camera list are cleared in place, so a list already passed to setCameraList
	 * is emptied too.
	 */
	public final void reset() {

		if (codeMap != null)
			codeMap.clear();

		if (cameraList != null)
			cameraList.clear();
		address = "";
		extraInfo = "";
		userName = "";
		password= "";
		serverIpAddr = "";
		serverPort = 0;
		ctrlClient = null;
		instance = null;
	}

	/**
	 * Pairs comma-separated keys and values by position; keys without a value are skipped and
	 * extra values ignored. For example, "a,b,c" with "x,y" gives a=x and b=y.
	 */
	public final void setCodeMap(String key,String value) {
    	
    	codeMap.clear();
    	String keys[] = key.split(",");
    	String values[] = value.split(",");
    	for (int i = 0; i < keys.length; i++) {
    		if (i < values.length) {
    			codeMap.put(keys[i], values[i]);
    		}
    	}
    }

	public final String getAddress() {
		return address;
	}

	/**
	 * Finds the list stored for parentId and returns the first node whose id matches, or null when
	 * the parent is unknown or nothing matches.
	 */
	public final NodeSnapshot findNode(String parentId,String nodeId) {
		LinkedList list = (LinkedList) nodeListMap.get(parentId);
		if (list != null) {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				NodeSnapshot ns = (NodeSnapshot) it.next();
				if (ns.getsNodeId().equals(nodeId)) {
					return ns;
				}
			}
		}
		return null;
	}
    
	public final String getExtraInfo() {
		return extraInfo;
	}

	/**
	 * A non-numeric or null value throws inside the try, and the previous timeout is kept.
	 */
	public final void setTimeout(String timeout) {
		try {
			this.timeout = Integer.valueOf(timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String getUserName() {
		return userName;
	}

	public final String getVersion() {
		return version;
	}

	public final void setServerIpAddr(String serverIpAddr) {
		this.serverIpAddr = serverIpAddr;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final void setVersion(String version) {
		this.version = version;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * Linear search of the list stored by CameraStateTask; returns the first matching camera, or
	 * null when no list is stored or no id matches.
	 */
	public final CameraRecord findCamera(String cameraId) {
		if (cameraList != null) {
			Iterator it = cameraList.iterator();
			while (it.hasNext()) {
				CameraRecord cam = (CameraRecord) it.next();
				if (cam.getsCameraId().equals(cameraId))
					return cam;
			}
		}
		
		return null;
	}
}
