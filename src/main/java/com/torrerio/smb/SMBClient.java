package com.torrerio.smb;

/**
 * Client of SMB
 */
public class SMBClient {

	/**
	 * Constructor
	 */
	public SMBClient() {
		// Routes connection status and raw consumer strings into this client, which records the
		// status and decodes messages before the user callback sees them.
		m_CallbackInner = new MQCallBackInner() {
			/**
			 * Called by the consumer when a message is received
			 */
			public void onMessageReceived(String strMsg) {
				SMBClient.this.onSMBReceivedConsumer(strMsg);
			}

			/**
			 * Called by the connection when status changed
			 */
			public void onStatusChanged(int nStatus) {
				SMBClient.this.onSMBStatusChangedProducer(nStatus);
			}

		};
		// The connector is created once here. Exchange settings given to the setters reach the
		// producer and consumer only when Connect runs, so set them before calling Connect.
		m_TConnector = new TConnector(m_CallbackInner);
	}

	/**
	 * free resources of Client,Forbid call any method after Dispose
	 */
	public void Dispose() {
		// Releases the consumer and producer channels, then the shared connection they were opened
		// on.
		m_TConnector.Dispose();
	}

	/**
	 * Enable Encode Text Message,Encoded by default
	 * 
	 * @param bEnable
	 *            -Encode when bEnable is true,otherwise not encoded
	 */
	public void EnableEncodeTextMessage(boolean bEnable) {
		// Read on every PublishText call, so it can be toggled between sends. PublishCommand and
		// PublishLocation always encode.
		this.m_bEncodeTextMessage = bEnable;
	}

	/**
	 * set the parameters of exchange to subscribe for client. A queue that is
	 * not durable expires after 30,000 ms.
	 * 
	 * @param strExchangeName
	 *            Target SMB exchange name
	 * @param strExchangeType
	 *            usually use "direct" or "fanout"
	 * @param bDurable
	 *            persistable flag of exchange,false or true
	 * @param strRoutingKey
	 *            RoutingKey for binding queue
	 */
	public void setInExchangeParam(String strExchangeName,
			String strExchangeType, boolean bDurable, String strRoutingKey) {
		if (m_TConnector != null) {
			m_TConnector.setInExchangeParam(strExchangeName, strExchangeType,
					bDurable, strRoutingKey);
		}

	}
	
	/**
	 * queue attribute value,Invalid if exchange type is not direct.
	 * 
	 * @param strQueueName
	 * @param bDurable
	 * @param bExclusive
	 * @param bAutoDelete
	 * @param bAutoAck
	 */
	public void setInQueueParam(String strQueueName, boolean bDurable,
            boolean bExclusive, boolean bAutoDelete, boolean bAutoAck){

		if (m_TConnector != null) {
			m_TConnector.setInQueueParam(strQueueName, bDurable, bExclusive,
					bAutoDelete, bAutoAck);
		}
	}

	/**
	 * set the parameters of exchange to send message for client
	 * 
	 * @param strExchangeName
	 *            Target SMB exchange name
	 * @param strExchangeType
	 *            usually use "direct" or "fanout"
	 * @param bDurable
	 *            persistable flag of exchange,false or true
	 * @param strRoutingKey
	 *            RoutingKey used when publishing
	 */
	public void setOutExchangeParam(String strExchangeName,
			String strExchangeType, boolean bDurable, String strRoutingKey) {
		if (m_TConnector != null) {
			m_TConnector.setOutExchangeParam(strExchangeName, strExchangeType,
					bDurable, strRoutingKey);
		}
	}

	/**
	 * Set Listener for Client
	 */
	public void setCallback(SMBCallback callback) {
		m_Callback = callback;
	}

	/**
	 * Set IP address and port of RabbitMQ Server such as "127.0.0.1:24102".
	 * 
	 * @param strExtServer
	 *            IP address and port of SMB such as "127.0.0.1:24102".
	 */
	public void setExtServer(String strExtServer) {
		if (m_TConnector != null) {
			m_TConnector.setExtServer(strExtServer);
		}
	}

	/*
	 * set Spare Server Address
	 * 
	 * @param strServer IP address and port of SMB such as "127.0.0.1:24102"
	 */
	public void AddServer(String strServer) {
		if (m_TConnector != null) {
			m_TConnector.AddServer(strServer);
		}
	}

	/**
	 * Connect to the specified RabbitMQ Server
	 * 
	 * @param strUserName
	 *            User Name of RabbitMQ Server,maybe empty
	 * @param strPassword
	 *            Password of RabbitMQ Server,maybe empty
	 */
	public boolean Connect(String strUserName, String strPassword) {
		if (m_TConnector != null) {
			// Copies the exchange settings and credentials, then starts the publishing and
			// consuming threads. Connecting happens on those threads, so its result arrives
			// through the status callback.
			m_TConnector.Connect(strUserName, strPassword);
		}
		return true;
	}

	/*
	 * Send text message with strUUID as routing key
	 * 
	 * @param strUUID Routing key of the target
	 * 
	 * @param strText Text Message
	 */
	public void PublishText(String strUUID, String strText) {
		if (m_TConnector != null) {
			// A null text publishes nothing.
			if (strText != null) {
				if (m_bEncodeTextMessage) {
					String strMsg = m_SMBEncoder.Encode(strText);
					// strUUID is used as the routing key in place of the out routing key set by
					// setOutExchangeParam.
					m_TConnector.Publish(strUUID, strMsg);
				} else {
					m_TConnector.Publish(strUUID, strText);
				}
			}
		}
	}

	/**
	 * Publishes with the configured out routing key. Returns false only when there is no connector
	 * or the message is null.
	 */
	protected boolean Publishing(String strMsg) {
		if (m_TConnector != null && strMsg != null) {
			m_TConnector.Publish(strMsg);
			return true;
		}
		return false;
	}

	/*
	 * Send text message,send user information
	 * Api(setSender,setTargetExchange)
	 * 
	 * @param strText Text Message
	 */
	public void PublishText(String strText) {
		// Unlike the keyed overload, the text is not null-checked before encoding. A null result
		// is then dropped by Publishing.
		if (m_bEncodeTextMessage) {
			String strMsg = m_SMBEncoder.Encode(strText);
			Publishing(strMsg);
		} else {
			Publishing(strText);
		}
	}

	/*
	 * Send Encode Command, send user information Api setSender
	 * 
	 * @param strCmd Command Message
	 */
	public void PublishCommand(String strCmd) {
		String strMsg = m_SMBEncoder.EncodeCommand(strCmd);
		Publishing(strMsg);
	}

	/*
	 * Send Encode Location,send user information Api setSender
	 * 
	 * @param x x of the Location
	 * 
	 * @param y y of the Location
	 * 
	 * @param z z of the Location
	 * 
	 * @param dSpeed Speed of the Location
	 * 
	 * @param dBearing Direction of Speed of the Location
	 * 
	 * @param nLevel Level of the Location
	 */
	public void PublishLocation(double x, double y, double z, double dSpeed,
			double dBearing, int nLevel) {
		String strMsg = m_SMBEncoder.Encode(x, y, z, dSpeed, dBearing, nLevel);
		Publishing(strMsg);
	}

	/**
	 * Get Status,0: Not connected,1: Connected
	 */
	public int getStatus() {
		// Updated through the status callback: 0 when a connect attempt starts, 1 after one
		// succeeds.
		return m_nStatus;
	}

	/**
	 * set User Name of the Sender
	 * 
	 * @param strSender
	 *            User Name of the Sender
	 */
	public void setSender(String strSender) {
		// Stored in the encoder that every publish method uses.
		m_SMBEncoder.setSender(strSender);
	}

	/*
	 * set Exchange Name of the Send target
	 * 
	 * @param strTargetExchange Exchange Name of the Send target
	 */
	public void setTargetExchange(String strTargetExchange) {
		m_SMBEncoder.setTargetExchange(strTargetExchange);
	}

	// !!!!!Member

	private SMBCallback m_Callback = null;

	private TConnector m_TConnector = null;

	private MQCallBackInner m_CallbackInner = null;

	private TEncoder m_SMBEncoder = new TEncoder();

	private boolean m_bEncodeTextMessage = true;

	// !!!!!Internal Method
	protected void onSMBStatusChangedProducer(int nStatus) {
		// Stored before notifying, so getStatus already returns the new value inside the user
		// callback.
		m_nStatus = nStatus;
		if (m_Callback != null) {
			m_Callback.onStatusChanged(nStatus);
		}
	}

	protected void onSMBReceivedConsumer(String strMsg) {
		// With no callback set, messages are still consumed but are never decoded or passed on.
		if (m_Callback != null) {
			// Parsing returns null only for a null string, and such messages are not forwarded.
			SMBMessage smbMsg = TDecoder.Parsing(strMsg);
			if (smbMsg != null) {
				m_Callback.onMessageReceived(smbMsg);
			}
		}
	}

	// !!!!!Value
	protected int m_nStatus = 0;
}
