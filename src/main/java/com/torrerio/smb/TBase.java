package com.torrerio.smb;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for TProducer and TConsumer Implementation
 *
 */
public class TBase {

	/**
	 * Constructor
	 */
	public TBase() {
	}

	/**
	 * Set m_Connection
	 * 
	 * @param tConnection
	 *            a Instance of TConnection
	 */
	public void setConnection(TConnection tConnection) {
		m_TConnection = tConnection;
	}

	/**
	 * Set RabbitMQ Exchange Parameters:
	 * 
	 * @param strExchange
	 *            Exchange Name for RabbitMQ Server
	 * @param strExchangeType
	 *            Exchange Type :"direct" or "fanout"
	 * @param bDurable
	 *            Exchange Durable: false or true
	 */
	public void setExchangeParam(String strExchange, String strExchangeType,
			boolean bDurable) {
		m_strExchange = strExchange;
		m_strExchangeType = strExchangeType;
		m_bEnableDurable = bDurable;
	}

	/**
	 * Set RabbitMQ Exchange Parameters:
	 * 
	 * @param strRoutingKey
	 *            RoutingKey of Queue Binged for Exchange
	 */
	public void setRoutingKey(String strRoutingKey) {
		m_strRoutingKey = strRoutingKey;
	}

	/**
	 * Disposing resources
	 */
	public void Dispose() {
		DisposeChannel();
	}

	/**
	 * Disposing Channel
	 */
	protected void DisposeChannel() {
		try {
			if (m_Channel != null)
				if (m_Channel.isOpen()) {
					// abort discards errors raised while closing, unlike close.
					m_Channel.abort();
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared even if closing failed, so the next connect always opens a fresh channel.
		m_Channel = null;
	}

	/**
	 * Connect to RabbitMQ Server
	 * 
	 * @return Whether successful connection:true or false
	 */
	public boolean connectToRabbitMQ() {
		try {
			// The old channel is dropped first, so a failed reconnect leaves m_Channel null.
			DisposeChannel();
			Connection connection = m_TConnection.getConnection();
			// The connection belongs to TConnection. This class only opens a channel on it, and it
			// returns false until that connection is open.
			if (connection == null || !connection.isOpen()) {
				return false;
			}
			m_Channel = connection.createChannel();
			// The declare result is not checked; success is reported once the channel exists.
			DeclareExchange();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Declaring Exchange
	 * 
	 * @return Whether successful operation:true or false
	 */
	public boolean DeclareExchange() {
		try {
			if (m_Channel == null) {
				return false;
			}
			m_Channel.exchangeDeclare(m_strExchange, m_strExchangeType,
					m_bEnableDurable);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Declaring Queue
	 * 
	 * @param strQueueName
	 *            Name of Queue
	 * @param bDurable
	 *            Durable of Queue:true or false
	 * @param bExclusive
	 *            Exclusive of Queue:true or false
	 * @param bAutoDelete
	 *            AutoDelete of Queue:true or false
	 * @return Whether successful operation:true or false
	 */
	public boolean DeclareQueue(String strQueueName, boolean bDurable,
			boolean bExclusive, boolean bAutoDelete) {
		if (m_Channel != null) {
			try {
				Map<String, Object> args = null;
				if (!bDurable) {
					args = new HashMap<String, Object>();
					// Non-durable queues get x-expires of 30 * 1000 = 30000 ms, so the broker
					// deletes them after 30 s unused.
					args.put("x-expires", 30 * 1000);
				}
				m_Channel.queueDeclare(strQueueName, bDurable, bExclusive,
						bAutoDelete, args);
			} catch (Exception e) {
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Binding Queue to Exchange
	 * 
	 * @param strQueueName
	 *            Name of Queue
	 * @param strExchange
	 *            Name of Exchange
	 * @param strRoutingKey
	 *            RoutingKey of Queue Binged for Exchange
	 * @return Whether successful operation:true or false
	 */
	public boolean Binding(String strQueueName, String strExchange,
			String strRoutingKey) {
		if (m_Channel != null) {
			try {
				m_Channel.queueBind(strQueueName, strExchange, strRoutingKey);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Interface Implemented in derived class
	 */
	public void run() {
	}

	/**
	 * Interface Implemented in derived class,send Message
	 */
	public void Publish(String strRouteKey, String strMsg) {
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
	protected String m_strExchange = null;
	protected String m_strExchangeType = null;
	protected String m_strRoutingKey = null;
	protected boolean m_bEnableDurable = false;

	/**
	 * Shared with the other TBase instances. This class opens channels on it but never closes it.
	 */
	protected TConnection m_TConnection = null;
	/**
	 * One channel per instance, replaced on every connectToRabbitMQ call.
	 */
	protected Channel m_Channel = null;
	protected MQCallBackInner m_callBack = null;
}
