package com.torrerio.smb;

/**
 * Owns one consumer, one producer and one shared TConnection. Exchange settings are held here and
 * pushed into producer and consumer only when Connect runs.
 */
public class TConnector {

	/**
	 * Constructor
	 */
	public TConnector(MQCallBackInner callBack) {

		// Set Callback
		m_Consumer.setCallBack(callBack);
		// All three report to the same callback: status comes from the connection, messages from
		// the consumer.
		m_Producer.setCallBack(callBack);
		m_Connection.setCallBack(callBack);

		// Set Connection
		m_Consumer.setConnection(m_Connection);
		// Producer and consumer share one TConnection, and each opens its own channel on it.
		m_Producer.setConnection(m_Connection);
	}

	/**
	 * Disposing resources
	 */
	public void Dispose() {
		// The runners stop first, and the producer thread is waited for, so that no thread
		// reconnects. Channels are closed before the connection they were opened on.
		if (m_RunnerProducer != null) {
			m_RunnerProducer.Dispose();
			m_RunnerConsumer.Dispose();
			try {
				m_ThreadProducer.join();
			} catch (InterruptedException e) {
			}
		}
		m_Consumer.Dispose();
		m_Producer.Dispose();
		m_Connection.Dispose();
	}

	public boolean Publish(String strUUID, String strMsg) {
		if (m_Producer != null) {
			m_Producer.Publish(strUUID, strMsg);
			return true;
		}
		return false;
	}

	public boolean Publish(String strMsg) {
		if (m_Producer != null) {
			// Reads the out routing key at publish time, so a key changed after Connect takes
			// effect here.
			m_Producer.Publish(m_strOutRoutingKey, strMsg);
			return true;
		}
		return false;
	}

	protected void StartThread() {
		// Each thread is created once and started only if it is not alive. The producer thread
		// starts before the consumer thread.
		if (m_ThreadProducer == null) {
			m_ThreadProducer = new Thread(m_RunnerProducer);
		}
		if (m_ThreadProducer != null) {
			if (!m_ThreadProducer.isAlive()) {
				m_ThreadProducer.start();
			}
		}
		if (m_ThreadConsumer == null) {
			m_ThreadConsumer = new Thread(m_RunnerConsumer);
		}
		if (m_ThreadConsumer != null) {
			if (!m_ThreadConsumer.isAlive()) {
				m_ThreadConsumer.start();
			}
		}
	}

	public boolean Connect(String strUserName, String strPassword) {
		try {
			if (m_Consumer != null) {
				m_Consumer.setExchangeParam(m_strInExchange,
						m_strInExchangeType, m_bInExchangeDurable);
				m_Consumer.setRoutingKey(m_strInRoutingKey);
			}

			if (m_Producer != null) {
				m_Producer.setExchangeParam(m_strOutExchange,
						m_strOutExchangeType, m_bOutExchangeDurable);
				m_Producer.setRoutingKey(m_strOutRoutingKey);
			}

			if (m_Connection != null) {
				m_Connection.setUserInfo(strUserName, strPassword);
			}

			// Create task
			if (m_RunnerProducer == null) {
				m_RunnerProducer = new TRunner();
				m_RunnerProducer.setConnection(m_Connection);
				// The setBase flag is true for the producer runner and false for the consumer
				// runner.
				m_RunnerProducer.setBase(m_Producer, true);
			}

			if (m_RunnerConsumer == null) {
				m_RunnerConsumer = new TRunner();
				m_RunnerConsumer.setConnection(m_Connection);
				m_RunnerConsumer.setBase(m_Consumer, false);
			}

			StartThread();
		} catch (Exception e) {
			// Any exception during setup or thread start makes Connect return false.
			return false;
		}
		return true;
	}

	/**
	 * set the parameters of exchange to subscribe for consumer. A queue that
	 * is not durable expires after 30,000 ms.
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
		m_strInExchange = strExchangeName;
		m_strInExchangeType = strExchangeType;
		m_strInRoutingKey = strRoutingKey;
		m_bInExchangeDurable = bDurable;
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
		if (m_Consumer != null) {
			m_Consumer.setQueueParam(strQueueName, bDurable, bExclusive,
					bAutoDelete, bAutoAck);
		}
	}

	/**
	 * set the parameters of exchange to send message for Publisher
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
		m_strOutExchange = strExchangeName;
		m_strOutExchangeType = strExchangeType;
		m_strOutRoutingKey = strRoutingKey;
		m_bOutExchangeDurable = bDurable;
	}

	public void setExtServer(String strExtServer) {
		if (m_Connection != null) {
			// Replaces only the primary server. Spares added by AddServer stay in place.
			m_Connection.setServer(strExtServer);
		}
	}

	/**
	 * Set Spare RabbitMQ Server
	 * 
	 * @param strServer IP Address and Port of SMB, such as"127.0.0.1:2408"
	 */
	public void AddServer(String strServer) {
		if (m_Connection != null) {
			m_Connection.AddServer(strServer);
		}
	}

	// !!!!!Member

	private TConsumer m_Consumer = new TConsumer();
	private TProducer m_Producer = new TProducer();
	protected TConnection m_Connection = new TConnection();
	private TRunner m_RunnerProducer = null;
	private Thread m_ThreadProducer = null;
	private TRunner m_RunnerConsumer = null;
	private Thread m_ThreadConsumer = null;

	/**
	 * Inbound defaults, used unless setInExchangeParam is called before Connect.
	 */
	private String m_strInExchange = "MapDroid";
	private String m_strInExchangeType = "direct";
	private String m_strInRoutingKey = "smGateWay";
	protected boolean m_bInExchangeDurable = false;

	/**
	 * The outbound exchange name stays empty until setOutExchangeParam is called.
	 */
	private String m_strOutExchange = "";
	private String m_strOutExchangeType = "fanout";
	private String m_strOutRoutingKey = "";
	protected boolean m_bOutExchangeDurable = false;
}
