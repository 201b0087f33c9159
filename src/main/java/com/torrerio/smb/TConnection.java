package com.torrerio.smb;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the single RabbitMQ connection shared by producer and consumer, with a primary server and
 * spare servers tried in order.
 */
public class TConnection {

	/**
	 * Constructor
	 */
	public TConnection() {
		// Default primary server in host:port form. setServer replaces it.
		m_strServer = "203.0.113.10:5672";
	}

	/**
	 * Set IP Address and Port of RabbitMQ Server
	 * 
	 * @param strServer
	 *            IP Address and Port of RabbitMQ Server, such as "127.0.0.1:24102"
	 */
	public void setServer(String strServer) {
		m_strServer = strServer;
	}

	/**
	 * Set UserName and Password of RabbitMQ Server
	 * @param strUserName UserName of RabbitMQ Server
	 * @param strPassword Password of RabbitMQ Server
	 */
	public void setUserInfo(String strUserName, String strPassword) {
		m_strUserName = strUserName;
		m_strPassword = strPassword;
	}

	/**
	 * Get isConnected to RabbitMQ Server
	 * @return isConnected to RabbitMQ Server
	 */
	public boolean isConnected() {
		if (m_Connection == null) {
			return false;
		}
		return m_Connection.isOpen();
	}

	/**
	 * Disposing All resources
	 */
	public void Dispose() {
		DisposeConnection();
	}

	/**
	 * Disposing Connection to RabbitMQ Server
	 */
	protected void DisposeConnection() {
		try {
			if (m_Connection != null)
				if (m_Connection.isOpen()) {
					m_Connection.close();
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared even if close throws, so run() will reconnect.
		m_Connection = null;
	}

	/**
	 * Get Connection to RabbitMQ Server
	 * @return A Instance of RabbitMQ Server Connection
	 */
	public Connection getConnection() {
		return m_Connection;
	}

	/**
	 * Reconnect RabbitMQ Server if Connection Lost
	 */
	public void run() {
		// Does nothing while the connection is open. Otherwise it drops the connection and tries
		// every server once.
		if (m_Connection == null) {
			DisposeConnection();
			ConnectSMB();
		} else if (!m_Connection.isOpen()) {
			DisposeConnection();
			ConnectSMB();
		}
	}

	/**
	 * Connecting special SMB Server according by m_strServer,Try other servers if it failed. 
	 */
	private void ConnectSMB() {
		// Status 0 is reported before every attempt, even if the last reported status was already
		// 0.
		m_bConnected = false;
		if (m_callBack != null) {
			m_callBack.onStatusChanged(0);
		}
		// Connect to RabbitMQ Server
		String strServerPrev = "";
		if (!m_strServer.equalsIgnoreCase("")) {
			strServerPrev = m_strServer;
			if (Connecting(m_strServer)) {
				return;
			}
		}

		int nCount = m_strServers.size();
		int i = 0;
		for (i = 0; i < nCount; i++) {
			String strServer = m_strServers.get(i);
			// A spare equal to the primary, ignoring case, is not tried twice. Example: primary
			// "a:1" with spares "A:1" and "b:2" tries "a:1", then "b:2".
			if (!strServerPrev.equalsIgnoreCase(strServer)) {
				if (Connecting(strServer)) {
					return;
				}
			}

		}

	}

	/**
	 * Connecting special SMB Server by strServer.
	 * @param strServer IP Address or URL of SMB Server
	 * @return Whether Connecting successful:true or false.
	 */
	private boolean Connecting(String strServer) {
		System.out.println("Connecting: " + strServer);
		if (TToolkit.isServerReachable(strServer)) {
			// A reachable server becomes the primary, so the next reconnect starts with the server
			// that last worked.
			m_strServer = strServer;
			if (connectToRabbitMQ()) {
				// Status 1 is reported only when a callback is set, but m_bConnected is set either
				// way.
				if (m_callBack != null) {
					System.out.println("Connected: " + m_strServer);
					m_callBack.onStatusChanged(1);
				}
				m_bConnected = true;
				return true;
			}
		}

		return false;
	}

	/**
	 * Connect RabbitMQ Server
	 * @return Whether successful:true or false.
	 */
	public boolean connectToRabbitMQ() {
		try {
			ConnectionFactory connectionFactory = new ConnectionFactory();
			String[] strServer = m_strServer.split(":");
			if (strServer != null && strServer.length > 1) {
				connectionFactory.setHost(strServer[0]);
				connectionFactory.setPort(Integer.parseInt(strServer[1]));
			} else {
				connectionFactory.setHost(m_strServer);
			}
			connectionFactory.setUsername(m_strUserName);
			connectionFactory.setPassword(m_strPassword);
			// A connection attempt gives up after 10000 ms.
			connectionFactory.setConnectionTimeout(10000);
			m_Connection = connectionFactory.newConnection();
			if (m_Connection == null) {
				return false;
			}
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Set Spare RabbitMQ Server
	 * 
	 * @param strServer IP Address and Port of SMB, such as"127.0.0.1:2408"
	 */
	public void AddServer(String strServer) {
		// Null and empty entries are ignored. Duplicates are kept and each one is tried.
		if (strServer != null && strServer.length() > 0) {
			m_strServers.add(strServer);
		}
	}
	/**
	 * Remove All Spare RabbitMQ Servers from Server List
	 */
	public void RemoveServers() {
		m_strServers.clear();
	}

	/**
	 * Set Callback OnMessage and OnStatue
	 * 
	 * @param callBack
	 *            A Instance of Callback OnMessage and OnStatue
	 */
	public void setCallBack(MQCallBackInner callBack) {
		m_callBack = callBack;
	}
	// !!!!Value
	protected String m_strServer = null;
	private List<String> m_strServers = new ArrayList<String>();
	protected String m_strUserName = "";
	protected String m_strPassword = "";
	protected boolean m_bConnected = false;

	protected MQCallBackInner m_callBack = null;

	protected Connection m_Connection = null;
}
