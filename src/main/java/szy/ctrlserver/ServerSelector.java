/*
 * Tries each configured server in array order with a new ServerProbe on the shared port, and
 * returns the first non-null login reply, or null when none answers.
 */
package szy.ctrlserver;

import szy.command.ConnectResponse;

/**
 * 服务器选择器，在服务器列表中选择一台可用的服务器
 */
public final class ServerSelector{
	private String[] servers;
	private int port;
	public ServerSelector(String[] servers, int port){
		this.servers = servers;
		this.port = port;
	}
	/**
	 * 遍历服务器集群，连接其中的第一个可用服务器；
	 * 如果没有可用的服务器，返回 null
	 * @param userName
	 * @param version
	 * @param timeout
	 * @return
	 */
	public final ConnectResponse connectToAny(String userName, String version, long timeout){

		ConnectResponse cmd = null;
		for (int i = 0; i < servers.length; i++) {
			ServerProbe c = new ServerProbe();
			if (c.connect(servers[i], port)){
				cmd = c.login(userName, version, timeout);
			}
			// Every probe is disconnected, the one that succeeded included.
			c.disconnect(true);
			if (cmd != null){
				break;
			}
		}
		return cmd;
	}

}
