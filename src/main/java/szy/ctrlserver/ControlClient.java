/*
 * Talks to the node control server over one MinaConnection, writing XML commands as GB2312 bytes
 * and taking every reply through onMessageReceived. Blocking requests register a Semaphore under
 * their sequence number in waitingSemaphores, write the command and wait. The handler then stores
 * the decoded reply in responses under its commandid and releases the matching semaphore, and the
 * caller reads and removes both entries. Login and child-list requests share loginSemaphore
 * instead, which the 1001 and 1002 handlers release, and reconnects wait on reconnectSemaphore,
 * which a positive 1030 result releases. Node and camera lists go to the NodeListListener, and
 * 1029 messages refresh lastActiveTime, which HeartbeatThread uses to judge whether the link is
 * idle.
 */
package szy.ctrlserver;

import android.util.Log;

import com.Mina2.MessageListener;
import com.Mina2.MinaConnection;
import com.shenzhouying.dom4jXml.XmlTool;
import com.elraro.sdk.NodeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import szy.command.CommandMode;
import szy.command.ServerCommand;
import app.dataserver.PasswordCodec;
import app.dataserver.VideoConfig;
import node.utility.NodeListListener;
import node.utility.NodeSnapshot;
import node.utility.Session;

/**
 * 连接节点控制服务器的客户端
 */
public final class ControlClient implements MessageListener {
    private MinaConnection connection = null;
    private ServerCommand loginResult;
    /**
     * Receives parsed node and camera lists; while it is null, 1002 and 1003 replies are dropped.
     */
    private NodeListListener listener;
    /**
     * Passed as the last argument of onNodeListResult for the next 1002 list and then cleared, so
     * only that one list carries true.
     */
    private boolean pendingFlag = false;
    /**
     * Time of the last 1029 from the server, or of construction or a fresh connect;
     * HeartbeatThread drops the link once this is older than three Session timeouts.
     */
    private long lastActiveTime = 0;
    /**
     * Replaced by a fresh zero-permit semaphore before each login or child-list request; the 1001
     * and 1002 handlers release whichever instance is current.
     */
    private Semaphore loginSemaphore;
    /**
     * Maps a sequence number, as a decimal string, to the Semaphore its caller waits on; every
     * access synchronizes on the map itself.
     */
    private Map waitingSemaphores = new HashMap();
    /**
     * Maps a commandid to the decoded reply of a 1301, 1302, 2003 or 2007 message; an entry whose
     * waiter is gone is removed again straight away.
     */
    private Map responses = new HashMap();
    /**
     * Gains one permit for each 1030 reply with a positive result; sendReconnect drains it before
     * every request.
     */
    private Semaphore reconnectSemaphore = new Semaphore(0);

    public ControlClient() {
        connection = new MinaConnection((byte) 0);
        connection.setTimeout(60);
        // Registers this instance, so every incoming message reaches onMessageReceived and a
        // closed session reaches onSessionClosed.
        connection.setListener(this);
        // Starts the idle clock at construction; with 0 the heartbeat's three-timeout check would
        // hold at once and drop the first link.
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * 发送登录请求
     * @param userName
     * @param password
     * @param devkey
     * @param protocolVersion
     * @param timeout
     */
    private boolean sendLogin(String userName, String password, String devkey,
        String protocolVersion, long timeout) {
        try {
            Map params = new HashMap();
            // Sent with seq -1, because the login reply is matched by its command name, not by a
            // commandid.
            params.put("commandname", "1001");
            params.put("devkey", devkey);
            params.put("devtype", "4");
            params.put("oem", VideoConfig.productCode);
            // The password only goes out in PasswordCodec's encoded form.
            params.put("password", PasswordCodec.encode(password));
            params.put("user", userName);
            params.put("version", protocolVersion);
            // The builder declares UTF-8; the declaration is rewritten to GB2312 so it matches the
            // bytes that are written next.
            String xml = ServerCommand.buildXmlCommand(params,
                    CommandMode.VIEW_CS, -1).replace("UTF-8", "GB2312");
            // Both the 1001 and the 1002 reply handlers release loginSemaphore, so login and
            // sendAndAwaitReply share this semaphore. It is made before the write, so a quick
            // reply finds it.
            loginSemaphore = new Semaphore(0);
            connection.write(xml.getBytes("GB2312"));

            // True only if a 1001 or 1002 reply released the semaphore within timeout seconds;
            // login always passes 8.
            return loginSemaphore.tryAcquire(timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Any failure while building or writing is logged and reported as no reply.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 请求查询一个camera设备的状态
     * @param username 用户账号
     * @param password 用户密码
     * @param cameraid 要查询的camera ID
     * @param timeout 未使用，固定等待 5 秒
     */
    public final Map queryCamera(String username, String password,
        String cameraid, long timeout) {
        Map reply = null;
        // Each request takes a new sequence number from Session; its decimal string is the key the
        // 2003 reply must echo as commandid.
        int seq = Session.getInstance().nextSequence();

        try {
            Semaphore semaphore = new Semaphore(0);

            // Registered before the write, so a reply that arrives before tryAcquire still finds
            // its semaphore and leaves a permit.
            synchronized (waitingSemaphores) {
                waitingSemaphores.put("" + seq, semaphore);
            }

            HashMap params = new HashMap();
            params.put("commandname", "2003");
            params.put("username", username);
            params.put("password", PasswordCodec.encode(password));
            params.put("cameraid", cameraid);
            params.put("devtype", "5");

            // seq becomes the command's id; for example seq 42 is stored and looked up as "42".
            String xml = ServerCommand.buildXmlCommand(params,
                    CommandMode.VIEW_CS, seq).replace("UTF-8", "GB2312");
            connection.write(xml.getBytes("GB2312"));

            // On a timeout reply stays null; a reply that comes later finds no semaphore and is
            // discarded by the handler.
            if (semaphore.tryAcquire(5L, TimeUnit.SECONDS)) {
                synchronized (responses) {
                    reply = (Map) responses.get("" + seq);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This cleanup runs on every path, exceptions included, so neither map keeps entries for
        // finished requests.
        synchronized (waitingSemaphores) {
            waitingSemaphores.remove("" + seq);
        }
        synchronized (responses) {
            // Also removes a reply that was stored between the timeout and the unregister above.
            responses.remove("" + seq);
        }

        return reply;
    }

    /**
     * 查询一组节点的状态
     * @param params 节点参数表
     * @param timeout 未使用，固定等待 10 秒
     * @return
     */
	public final Map sendRequestList(ArrayList params, long timeout) {
		Map reply = null;
        // Follows the same register, write, wait and clean-up steps as queryCamera, but waits up
        // to 10 seconds.
        int seq = Session.getInstance().nextSequence();

        try {
            Semaphore semaphore = new Semaphore(0);

            synchronized (waitingSemaphores) {
                waitingSemaphores.put("" + seq, semaphore);
            }

            // The seq passed to buildCameraStateCommand is what ties the reply to this call.
            String xml = ServerCommand.buildCameraStateCommand(seq, params).replace("UTF-8", "GB2312");
            connection.write(xml.getBytes("GB2312"));
            if (semaphore.tryAcquire(10L, TimeUnit.SECONDS)) {
                synchronized (responses) {
                    reply = (Map) responses.get("" + seq);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (waitingSemaphores) {
            waitingSemaphores.remove("" + seq);
        }
        synchronized (responses) {
            responses.remove("" + seq);
        }

        return reply;
	}
	/**
	 * 带认证参数的列表请求
	 * @param params
	 * @param userName
	 * @param password
	 * @param timeout 未使用，固定等待 10 秒
	 * @return
	 */
	public final Map sendRequestListWithAuth(ArrayList params,String userName,String password, long timeout) {
		Map reply = null;
		// Works like sendRequestList, but builds the command with buildLoginCommand, which also
		// takes the user name and password.
		int seq = Session.getInstance().nextSequence();
		
		try {
		    Semaphore semaphore = new Semaphore(0);
		
		    synchronized (waitingSemaphores) {
		        waitingSemaphores.put("" + seq, semaphore);
		    }
			String xml = ServerCommand.buildLoginCommand(params, seq,userName,password).replace("UTF-8", "GB2312");
			connection.write(xml.getBytes("GB2312"));
		
		    if (semaphore.tryAcquire(10L, TimeUnit.SECONDS)) {
		        synchronized (responses) {
		            reply = (Map) responses.get("" + seq);
		        }
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		// Cleanup as in queryCamera, done whether or not a reply came.
		synchronized (waitingSemaphores) {
		    waitingSemaphores.remove("" + seq);
		}
		synchronized (responses) {
		    responses.remove("" + seq);
		}
		
		return reply;
	}	
	/**
     * 发送登录请求(会阻塞，固定等待 8 秒)
     * 如果超时，则返回 null
     * @param userName
     * @param password
     * @param devkey
     * @param protocolVersion
     * @param timeout
     */
    public final ServerCommand login(String userName, String password, String devkey,
        String protocolVersion, long timeout) {
        // loginResult holds what the 1001 handler last parsed; when no release comes within 8
        // seconds, null is returned.
        if (sendLogin(userName, password, devkey, protocolVersion, 8L))
            return loginResult;
        else {
            return null;
        }
    }
	
    /**
     * 接收处理信息（响应或主动推送的信息）
     */
    @Override
    public final void onMessageReceived(Object msg) {
        // Decoded as GB2312, the encoding every command in this class is written in.
        try {
            // 去掉 XML 中不允许出现的控制字符后再解析
            Map<String, String> params = XmlTool.xmlDecoder(new String((byte[])msg,"GB2312")
                    .replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", ""));

            // A message without a commandname is ignored.
            if (!params.containsKey("commandname"))
                return;

            String commandname = params.get("commandname");

            // 处理登录应答
            if ("1001".equals(commandname)) {
                // Stored before the release, so login reads the parsed reply as soon as its
                // tryAcquire returns.
                this.loginResult = ServerCommand.parseLoginReply(params);
                loginSemaphore.release();
            }
            // 处理节点列表应答
            else if ("1002".equals(commandname)) {
                // The whole 1002 branch, the release included, runs only when a listener is set.
                if (listener != null) {
                    loginSemaphore.release();

                    String commandid = params.get("commandid");

                    // Each parsed entry becomes a NodeInfo through snapshot before it reaches the
                    // listener; result type 0 marks a node list.
                    LinkedList nodes = ServerCommand.parseNodeList(params);
                    LinkedList infos = new LinkedList();

                    for (int i = 0; i < nodes.size(); i++)
                        infos.add(((NodeSnapshot) nodes.get(i)).snapshot());

                    // pendingFlag goes out with this list and is then cleared, so later lists
                    // carry false until the next sendAndAwaitReply.
                    listener.onNodeListResult(0, commandid, infos, pendingFlag);
                    pendingFlag = false;
                }
            }
            // 处理摄像机列表应答
            else if ("1003".equals(commandname)) {
                if (listener != null) {
                    String commandid = params.get("commandid");

                    // Camera lists are reported with type 1, and always with pendingFlag false.
                    LinkedList nodes = ServerCommand.parseCameraList(params);
                    LinkedList infos = new LinkedList();

                    NodeInfo nodeInfo;
                    for (int i = 0; i < nodes.size(); i++) {
                    	nodeInfo=((NodeSnapshot) nodes.get(i)).snapshot();
                        System.out.println("1:"+nodeInfo+"--2:"+nodes.get(i));
                    	infos.add(nodeInfo);
                    }
                    //添加到session中
                    if(nodes.size()>0)
                    {
                    	// The parent id of the first entry keys the whole list in Session, so
                    	// every entry of one reply is stored under that parent.
                    	String parentId=((NodeSnapshot) nodes.get(0)).getsParentId();
                    	Session.getInstance().putNodeList(parentId, nodes);
                    }
					// The listener is called even for an empty list; only the Session store is
					// skipped then.
					listener.onNodeListResult(1, commandid, infos, false);
                }
            } else if ("1029".equals(commandname)) {
                //记录服务器最近一次的发送数据的时间
                this.lastActiveTime = System.currentTimeMillis();
            } else if ("1030".equals(commandname)) {
                try {
                    // A missing or non-numeric result throws and is only logged; zero or negative
                    // results also leave the reconnect waiter to time out.
                    if (Integer.parseInt(params.get("result")) > 0) {
                        // Wakes the sendReconnect call that is waiting.
                        reconnectSemaphore.release();
                        Log.i("1234", "重连成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }            
           // 以下应答：保存结果并唤醒等待该 commandid 的请求
           else if ("1301".equals(commandname)) {
               // A reply whose waiter has already given up is dropped again.
               String commandid = params.get("commandid");

               // The reply is stored before the waiter is woken, so the woken caller finds it in
               // responses.
               synchronized (responses) {
                   responses.put(commandid, params);
               }

               synchronized (waitingSemaphores) {
                   // The lookup and release run under the waitingSemaphores lock, which the waiter
                   // also takes to unregister, so a reply either reaches a registered waiter or is
                   // removed here.
                   Semaphore semaphore = (Semaphore) waitingSemaphores.get(commandid);

                   if (semaphore != null) {
                       semaphore.release();
                   } else synchronized (responses) {
                       responses.remove(commandid);
                   }
               }
           }
           else if ("1302".equals(commandname)) {
               // The same store-then-release as for 1301, applied to 1302 replies.
               String commandid = params.get("commandid");

               synchronized (responses) {
                   responses.put(commandid, params);
               }

               synchronized (waitingSemaphores) {
                   Semaphore semaphore = (Semaphore) waitingSemaphores.get(commandid);

                   if (semaphore != null) {
                       semaphore.release();
                   } else synchronized (responses) {
                       responses.remove(commandid);
                   }
               }
           }
           else if ("2007".equals(commandname)) {
               // The same store-then-release as for 1301, applied to 2007 replies.
               String commandid = params.get("commandid");

               synchronized (responses) {
                   responses.put(commandid, params);
               }

               synchronized (waitingSemaphores) {
                   Semaphore semaphore = (Semaphore) waitingSemaphores.get(commandid);

                   if (semaphore != null) {
                       semaphore.release();
                   } else synchronized (responses) {
                       responses.remove(commandid);
                   }
               }
           }
            else if ("2003".equals(commandname)) {
                // The same store-then-release, for the 2003 replies that queryCamera waits on.
                String commandid = params.get("commandid");

                synchronized (responses) {
                    responses.put(commandid, params);
                }

                synchronized (waitingSemaphores) {
                    Semaphore semaphore = (Semaphore) waitingSemaphores.get(commandid);

                    if (semaphore != null) {
                        semaphore.release();
                    } else synchronized (responses) {
                        responses.remove(commandid);
                    }
                }
            }
        } catch (Exception e) {
            // A decode or parse failure drops only this one message.
            e.printStackTrace();
        }
    }

    /**
     * 连接不自动重连
     */
    @Override
    public final void onSessionClosed() {
        // The link is dropped, not reopened here; HeartbeatThread performs reconnection instead.
        this.disconnect(false);
    }

    /**
     * 设置监听器
     * @param listener
     */
    public final void setListener(NodeListListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the connection: true when the client is done with it, false when it drops it to
     * connect anew.
     * @param done
     */
    public final void disconnect(boolean done) {
        // The flag is passed straight to MinaConnection.
        connection.disconnect(done);
    }
    /**
     * 请求一个节点的子节点列表，并等待应答（固定等待 5 秒）
     * @param parentId 父节点 ID
     * @param timeout 未使用
     */
    public final boolean sendAndAwaitReply(String parentId,long timeout) {
        // Set before the write, so the 1002 reply, if it comes, is reported to the listener with
        // true.
        pendingFlag = true;
        
        try {
            // The sequence number is not registered; the reply is matched only by arriving as a
            // 1002.
            String xml = ServerCommand.buildNodeListCommand(parentId, Session.getInstance().nextSequence()).replace("UTF-8", "GB2312");
            // A fresh semaphore replaces the one a login may hold.
            loginSemaphore = new Semaphore(0);
            connection.write(xml.getBytes("GB2312"));
            
            // Succeeds only if the 1002 handler releases this semaphore, which happens only when a
            // listener is set. On a timeout a later list is not taken for this request.
            if (loginSemaphore.tryAcquire(5L, TimeUnit.SECONDS))
                return true;
            // Cleared on timeout, so a later unasked-for 1002 list goes out with false.
            pendingFlag = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    
  /**
   * 发送重连的命令（固定等待 8 秒）
   * @param user 已登录的用户名
   * @param key key值
   * @param token 设备的token值
   * @param oem oem
   * @param version 版本号
   * @param timeout 未使用
   * @return
   */
    
    public final boolean sendReconnect(String user,String key,String token,String oem,String version, long timeout)
    {
    	try {
            Map params = new HashMap();
            params.put("commandname", "1030");
            // The token fills the devkey slot, and the key is encoded the same way as a login
            // password.
            params.put("devkey", token);
            params.put("devtype", "4");
            params.put("oem", oem);
            params.put("key", PasswordCodec.encode(key));
            params.put("user", user);
            params.put("version", version);
            // seq -1 as in sendLogin; the 1030 reply is matched by its name.
            String xml = ServerCommand.buildXmlCommand(params,
                    CommandMode.VIEW_CS, -1).replace("UTF-8", "GB2312");
            // A permit left by a reply that came after an earlier call gave up is dropped first.
            // The timeout argument is not used.
            reconnectSemaphore.drainPermits();
            connection.write(xml.getBytes("GB2312"));

            // True only if a 1030 with a positive result arrives within 8 seconds.
            return reconnectSemaphore.tryAcquire(8,
                TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false; 
    }
    
    /**
     * The timeout argument is not used; the wait is fixed at 10 seconds, and null is returned if
     * no reply arrives.
     */
    public final Map setVideoLive(String cameraId, String status,long timeout)
    {
		Map reply = null;
        // Uses the same keyed wait as queryCamera; the server's 1301 reply is stored under this
        // seq.
        int seq = Session.getInstance().nextSequence();

        try {
            Semaphore semaphore = new Semaphore(0);

            synchronized (waitingSemaphores) {
                waitingSemaphores.put("" + seq, semaphore);
            }            
            
            HashMap params = new HashMap();
            params.put("commandname", "1301");
            params.put("cameraid", cameraId);
            params.put("videoliveswitch", status);
            String xml = ServerCommand.buildXmlCommand(params,
                    CommandMode.VIEW_CS, seq).replace("UTF-8", "GB2312");
            connection.write(xml.getBytes("GB2312"));
            
            // Waits up to 10 seconds, then cleans up as queryCamera does.
            if (semaphore.tryAcquire(10L, TimeUnit.SECONDS)) {
                synchronized (responses) {
                    reply = (Map) responses.get("" + seq);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (waitingSemaphores) {
            waitingSemaphores.remove("" + seq);
        }
        synchronized (responses) {
            responses.remove("" + seq);
        }

        return reply;
    }
    /**
     * Called by ConnectionManager after a new connect and by HeartbeatThread after it drops an
     * idle link.
     */
    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    /**
     * HeartbeatThread compares this with three times Session's timeout.
     */
    public long getLastActiveTime() {
        return lastActiveTime;
    }

    /**
     * Returns MinaConnection's result and does not log in; HeartbeatThread follows a successful
     * connect with sendReconnect.
     */
    public final boolean connect(String serveraddress, int port) {
        return connection.connect(serveraddress, port);
    }
    /**
     * datatype <= 0 时请求子节点列表，否则请求摄像机列表
     * @param nodeId
     * @param datatype  
     */
    public final void sendCommand(String nodeId,int datatype) {
        // Nothing waits here: the replies come back as 1002 or 1003 lists and go to the listener.
        try {
            String xml="";
            // For example, datatype 0 or -1 asks for child nodes, and 1 or more asks for the
            // node's cameras.
            if(datatype<=0)
            {
                xml = ServerCommand.buildNodeListCommand(nodeId,Session.getInstance().nextSequence());
            }
            else
            {
                int seq=Session.getInstance().nextSequence();
                HashMap params = new HashMap();
                params.put("commandname", "1003");
                params.put("userid", Session.getInstance().getAddress());
                params.put("nodeid", nodeId);
                xml = ServerCommand.buildXmlCommand(params,CommandMode.VIEW_CS, seq);
            }            
            // Applied to the XML from both branches, as in the other senders.
            xml = xml.replace("UTF-8", "GB2312");
            connection.write(xml.getBytes("GB2312"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否连接状态
     */
    public final boolean isConnected() {
        return connection.isConnected();
    }
    
    
    /**
     * Writes one heartbeat; HeartbeatThread decides how often. A write failure is only logged.
     */
    public final void sendHeartbeat() {
        String xml = ServerCommand.buildHeartbeatCommand(true)
                                  .replace("UTF-8", "GB2312");

        try {
            connection.write(xml.getBytes("GB2312"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
