/*
 * Receives messages from the in-exchange over a RabbitMQ channel taken from the shared
 * TConnection. Each run() call first sets up the queue, binding and QueueingConsumer if that has
 * not succeeded yet. It then waits for one delivery, decodes it as UTF-8, passes it to the
 * callback, and acks it unless auto-ack is on. Interruption, channel shutdown or cancellation
 * clear m_bInitOk, so the next run() builds everything again. Queue parameters are read only
 * during setup, so they must be set before the next setup takes place.
 */
package com.torrerio.smb;

import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class TConsumer extends TBase {

	/**
	 * Constructor
	 */
	public TConsumer() {
	}

	public void setQueueParam(String strQueueName, boolean bDurable,
            boolean bExclusive, boolean bAutoDelete, boolean bAutoAck){
		m_strQueueName = strQueueName;
		m_bQueueDurable = bDurable;
		m_bQueueExclusive = bExclusive;
		m_bQueueAutoDelete = bAutoDelete;
		m_bQueueAutoAck = bAutoAck;
	}

	/**
	 * Override Disposing resources
	 */
	public void Dispose() {
		super.Dispose();
		m_bInitOk = false;
		m_Consumer = null;
	}

	/**
	 * Override receive and parsing SMB Message from RabbitMQ Consumer API
	 */
	public void run() {
		super.run();

		try {
			// Setup runs again only after a failed attempt or after the consumer was lost.
			if (!m_bInitOk) {
				ConnectSMB();
			}

			if (m_bInitOk) {
				ParsingSMB();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * receive and parsing SMB Message from RabbitMQ Consumer API
	 */
	private void ParsingSMB() {
		if (m_Consumer != null) {
			QueueingConsumer.Delivery delivery = null;
			try {
				// Blocks until a message arrives or the channel fails.
				delivery = m_Consumer.nextDelivery();

				if (delivery != null) {
					String strMessage = null;
					try {
						strMessage = new String(delivery.getBody(), "UTF-8");
					} catch (UnsupportedEncodingException e) {

					}
					if (strMessage != null) {
						if (m_callBack != null) {
							try {
								// An exception from the callback is only logged, so the message is
								// still acked.
								m_callBack.onMessageReceived(strMessage);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}

					}

					// The ack is sent after the callback returns or throws, so with prefetch 1 the
					// next message is delivered on this channel.
					if (!m_bQueueAutoAck) {
						try {
							m_Channel.basicAck(delivery.getEnvelope()
									.getDeliveryTag(), false);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (InterruptedException e) {
				// An interrupted wait returns without acking anything, and the next run() sets up
				// again.
				m_bInitOk = false;
				return;
			} catch (ShutdownSignalException e) {
				m_bInitOk = false;
			} catch (ConsumerCancelledException e) {
				m_bInitOk = false;
			}

		}
	}

	/**
	 * Connecting SMB Server API
	 */
	private void ConnectSMB() {
		if (connectToRabbitMQ()) {
			try {
				String strQueueName = "";
				// A named queue is used only for a direct exchange with a non-empty name.
				// Otherwise the server declares an exclusive, auto-delete queue with a generated
				// name.
				if (m_strExchangeType.equalsIgnoreCase("direct")
						&& !m_strQueueName.equalsIgnoreCase("")) {
					strQueueName = m_strQueueName;
					Map<String, Object> args = null;

					if (!m_bQueueDurable) {
						args = new HashMap<String, Object>();
						// 30 * 1000 = 30000 ms, so a non-durable queue that goes unused for 30
						// seconds is deleted.
						args.put("x-expires", 30 * 1000);
					}

					m_Channel.queueDeclare(strQueueName, m_bQueueDurable,
							m_bQueueExclusive, m_bQueueAutoDelete, args);
				} else {
					strQueueName = m_Channel.queueDeclare().getQueue();
				}
				m_Channel.queueBind(strQueueName, m_strExchange, m_strRoutingKey);

				m_Consumer = new QueueingConsumer(m_Channel);
				// Message holding queue size 1 to ensure that equilibrium is distributed
				m_Channel.basicQos(1);
				m_Channel.basicConsume(strQueueName, m_bQueueAutoAck,
						m_Consumer);
				// Set only after basicConsume succeeds, so a failure at any earlier step leaves it
				// false and setup is retried.
				m_bInitOk = true;
			} catch (IOException e) {
				m_bInitOk = false;

				e.printStackTrace();
			}
		}
	}

	// !!!!Value
	private QueueingConsumer m_Consumer = null;
	/**
	 * True only while the channel, binding and consumer are all in place.
	 */
	private boolean m_bInitOk = false;

	protected String m_strQueueName = "";
	protected boolean m_bQueueDurable = false;
	protected boolean m_bQueueExclusive = false;
	protected boolean m_bQueueAutoDelete = false;
	protected boolean m_bQueueAutoAck = false;
}
