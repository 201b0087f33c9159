/*
 * Runs SMBClient, TConnection, TBase and TConnector against a live local RabbitMQ server, and
 * gives each test its own exchange name so that tests never share routing. CreateClient builds
 * each client and records it so that tearDown can dispose it. Connect blocks on the Recorder until
 * the callback has reported status 0 and then 1. Recorder turns the callback calls, which arrive
 * on client threads, into blocking queues. The test thread polls those queues with timeouts, so a
 * missing event fails an assertion instead of hanging the test.
 */
package com.torrerio.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.QueueingConsumer;

/**
 * Runs SMBClient against the RabbitMQ server on 127.0.0.1:5672 (guest/guest).
 */
public class SMBClientTest {

	/**
	 * The server used by CreateClient, and the spare server in testSpareServer.
	 */
	static final String SERVER = "127.0.0.1:5672";

	/**
	 * Records what reaches the callback.
	 */
	static class Recorder implements SMBCallback {
		public void onStatusChanged(int nStatus) {
			// This runs on client threads, so the queue keeps the statuses in arrival order for
			// the test thread to wait on.
			m_Statuses.add(nStatus);
		}

		public void onMessageReceived(SMBMessage smbMsg) {
			m_Messages.add(smbMsg);
			// The message is recorded before the exception is thrown, so testFanout can still see
			// it and then check that later deliveries arrive.
			if ("throw".equals(smbMsg.strSms)) {
				throw new RuntimeException("callback failed");
			}
		}

		int NextStatus() throws InterruptedException {
			// The 20-second wait leaves room for a full connect, including the refused first
			// server in testSpareServer; a null from the timeout becomes an assertion failure.
			Integer nStatus = m_Statuses.poll(20, TimeUnit.SECONDS);
			assertNotNull("no status change", nStatus);
			return nStatus;
		}

		SMBMessage NextMessage() throws InterruptedException {
			SMBMessage smbMsg = m_Messages.poll(10, TimeUnit.SECONDS);
			assertNotNull("no message", smbMsg);
			return smbMsg;
		}

		BlockingQueue<Integer> m_Statuses = new LinkedBlockingQueue<Integer>();
		BlockingQueue<SMBMessage> m_Messages = new LinkedBlockingQueue<SMBMessage>();
	}

	/**
	 * Holds every client made by CreateClient, in creation order, so testFanout can reach the
	 * second client by index.
	 */
	private List<SMBClient> m_Clients = new ArrayList<SMBClient>();
	/**
	 * JUnit 4 makes a new instance for each test method, so each test gets a new random exchange.
	 */
	private String m_strExchange = "test-" + UUID.randomUUID();

	@After
	public void tearDown() {
		for (SMBClient client : m_Clients) {
			client.Dispose();
		}
	}

	private SMBClient CreateClient(Recorder recorder, String strInType,
			String strInKey, String strOutType, String strOutKey) {
		SMBClient client = new SMBClient();
		m_Clients.add(client);
		client.setExtServer(SERVER);
		client.setSender("tester");
		// In and out use the same exchange; only the type and routing key differ by direction.
		client.setInExchangeParam(m_strExchange, strInType, false, strInKey);
		client.setOutExchangeParam(m_strExchange, strOutType, false, strOutKey);
		client.setCallback(recorder);
		return client;
	}

	/**
	 * Connects, waits for status 0 then 1, then gives the consumer time to bind its queue.
	 */
	private void Connect(SMBClient client, Recorder recorder) throws Exception {
		client.Connect("guest", "guest");
		assertEquals(0, recorder.NextStatus());
		assertEquals(1, recorder.NextStatus());
		// A message published before the queue is bound would not reach this client.
		Thread.sleep(1000);
	}

	@Test
	public void testConnect() throws Exception {
		Recorder recorder = new Recorder();
		SMBClient client = CreateClient(recorder, "fanout", "", "fanout", "");
		Connect(client, recorder);
		assertEquals(1, client.getStatus());
	}

	@Test
	public void testSpareServer() throws Exception {
		Recorder recorder = new Recorder();
		SMBClient client = CreateClient(recorder, "fanout", "", "fanout", "");
		// ClosedPort returns a port that was just freed, so the first server refuses and the
		// connect must succeed through the server added next.
		client.setExtServer("127.0.0.1:" + TToolkitTest.ClosedPort());
		client.AddServer(SERVER);
		Connect(client, recorder);
		assertEquals(1, client.getStatus());
	}

	@Test
	public void testReconnect() throws Exception {
		Recorder recorder = new Recorder();
		SMBClient client = CreateClient(recorder, "direct", "loop", "direct", "loop");
		Connect(client, recorder);
		// The broker closes every connection, giving "test" as the reason. The client must report
		// 0 and then 1 again without a new Connect call. The second Connect only waits for those
		// statuses.
		Process process = new ProcessBuilder("rabbitmqctl", "close_all_connections",
				"test").inheritIO().start();
		assertEquals(0, process.waitFor());
		Connect(client, recorder);
		// The in and out keys are both "loop", so the client receives its own message.
		client.PublishText("again");
		assertEquals("again", recorder.NextMessage().strSms);
	}

	@Test
	public void testDirectNamedQueue() throws Exception {
		String strQueue = m_strExchange + "-queue";
		Recorder receiver = new Recorder();
		// The receiver listens on "key" and publishes on "none", and the sender does the reverse,
		// so only the receiver gets the sender's messages.
		SMBClient client = CreateClient(receiver, "direct", "key", "direct", "none");
		client.setInQueueParam(strQueue, false, false, true, false);
		Connect(client, receiver);
		Recorder sender = new Recorder();
		SMBClient clientSender = CreateClient(sender, "direct", "none", "direct", "key");
		clientSender.setSender("sender");
		Connect(clientSender, sender);

		clientSender.PublishText("hello");
		clientSender.PublishCommand("stop");
		clientSender.PublishLocation(1.5, -2.25, 3, 4, 5, 6);
		// The three messages go through one queue and are expected in the order they were
		// published.
		SMBMessage smbMsg = receiver.NextMessage();
		assertEquals("sender", smbMsg.strSender);
		assertEquals("hello", smbMsg.strSms);
		smbMsg = receiver.NextMessage();
		assertEquals("sender", smbMsg.strSender);
		assertEquals("stop", smbMsg.strCommand);
		smbMsg = receiver.NextMessage();
		assertEquals(1.5, smbMsg.Location.x, 0);
		assertEquals(-2.25, smbMsg.Location.y, 0);
		assertEquals(5, smbMsg.Location.azimuth, 0);
		assertEquals(6, smbMsg.Location.nOption);

		// The named queue is the one the client consumes from.
		ConnectionFactory factory = new ConnectionFactory();
		Connection connection = factory.newConnection();
		try {
			Channel channel = connection.createChannel();
			// The passive declare succeeds only if the queue exists, and one consumer shows the
			// receiver is reading from it.
			assertEquals(1, channel.queueDeclarePassive(strQueue).getConsumerCount());
		} finally {
			connection.close();
		}
	}

	@Test
	public void testFanout() throws Exception {
		Recorder recorder = new Recorder();
		SMBClient client = CreateClient(recorder, "fanout", "", "fanout", "");
		Recorder other = new Recorder();
		CreateClient(other, "fanout", "", "fanout", "");
		Connect(client, recorder);
		Connect(m_Clients.get(1), other);
		// A callback that throws does not stop later deliveries.
		client.PublishText("throw");
		// Fanout ignores keys, so both clients, the publisher included, get both messages in
		// order.
		client.PublishText("all");
		assertEquals("throw", recorder.NextMessage().strSms);
		assertEquals("all", recorder.NextMessage().strSms);
		assertEquals("throw", other.NextMessage().strSms);
		assertEquals("all", other.NextMessage().strSms);
	}

	@Test
	public void testPublishTextToKey() throws Exception {
		// A random key means no other binding matches the receiver's queue.
		String strUUID = UUID.randomUUID().toString();
		Recorder receiver = new Recorder();
		Connect(CreateClient(receiver, "direct", strUUID, "direct", "none"), receiver);
		Recorder sender = new Recorder();
		SMBClient clientSender = CreateClient(sender, "direct", "none", "direct", "none");
		Connect(clientSender, sender);

		// The key passed here replaces the out key "none". The sender listens on "none", so it
		// must not get the message back.
		clientSender.PublishText(strUUID, "hi");
		SMBMessage smbMsg = receiver.NextMessage();
		assertEquals("tester", smbMsg.strSender);
		assertEquals("hi", smbMsg.strSms);

		clientSender.EnableEncodeTextMessage(false);
		clientSender.PublishText(strUUID, "raw");
		smbMsg = receiver.NextMessage();
		// With encoding off, the body has no sender tag, so the receiver decodes a null sender and
		// the whole body as text.
		assertNull(smbMsg.strSender);
		assertEquals("raw", smbMsg.strSms);
		// This poll does not wait; the earlier waits already gave any wrong delivery time to
		// arrive.
		assertNull(sender.m_Messages.poll());
	}

	@Test
	public void testDeclareAndBindErrors() throws Exception {
		TConnection connection = new TConnection();
		connection.setServer(SERVER);
		connection.setUserInfo("guest", "guest");
		assertTrue(connection.connectToRabbitMQ());
		TBase base = new TBase();
		base.setConnection(connection);
		base.setExchangeParam(m_strExchange, "direct", false);
		try {
			assertTrue(base.connectToRabbitMQ());
			String strQueue = m_strExchange + "-queue";
			assertTrue(base.DeclareQueue(strQueue, false, false, true));
			// The server refuses a queue declared again with other settings.
			assertFalse(base.DeclareQueue(strQueue, true, false, true));
			// The server closes the channel when it refuses a declare, so base connects again
			// before the binding check.
			assertTrue(base.connectToRabbitMQ());
			// Binding to an exchange that does not exist must return false.
			assertFalse(base.Binding(strQueue, m_strExchange + "-missing", "key"));
		} finally {
			base.Dispose();
			connection.Dispose();
		}
	}

	/**
	 * Several threads publish through one connector; each message keeps its own routing key.
	 */
	@Test
	public void testPublishFromThreads() throws Exception {
		// 8 threads times 2000 messages gives 16000 expected deliveries.
		final int nThreads = 8, nCount = 2000;
		Connection connection = new ConnectionFactory().newConnection();
		final TConnector connector = new TConnector(null);
		try {
			Channel channel = connection.createChannel();
			channel.exchangeDeclare(m_strExchange, "direct", false);
			// The server-named queue is bound only to k0 through k7, so the "none" publications
			// below are not counted.
			String strQueue = channel.queueDeclare().getQueue();
			for (int t = 0; t < nThreads; t++) {
				channel.queueBind(strQueue, m_strExchange, "k" + t);
			}
			QueueingConsumer consumer = new QueueingConsumer(channel);
			channel.basicConsume(strQueue, true, consumer);

			connector.setExtServer(SERVER);
			connector.setInExchangeParam(m_strExchange, "direct", false, "none");
			connector.setOutExchangeParam(m_strExchange, "direct", false, "none");
			assertTrue(connector.Connect("guest", "guest"));
			assertTrue(connector.Publish("none", "one"));
			assertTrue(connector.Publish("two"));
			List<Thread> threads = new ArrayList<Thread>();
			for (int t = 0; t < nThreads; t++) {
				final int nThread = t;
				threads.add(new Thread() {
					public void run() {
						for (int i = 0; i < nCount; i++) {
							connector.Publish("k" + nThread, nThread + ":" + i);
						}
					}
				});
			}
			for (Thread thread : threads) {
				thread.start();
			}
			int nReceived = 0;
			QueueingConsumer.Delivery delivery;
			while (nReceived < nThreads * nCount
					&& (delivery = consumer.nextDelivery(5000)) != null) {
				String strMsg = new String(delivery.getBody(), "UTF-8");
				// A body is "t:i", so split gives the thread number. A key mixed up between
				// threads fails, with the body as the message.
				assertEquals(strMsg, "k" + strMsg.split(":")[0],
						delivery.getEnvelope().getRoutingKey());
				nReceived++;
			}
			assertEquals(nThreads * nCount, nReceived);
		} finally {
			connector.Dispose();
			connection.close();
		}
	}

	@Test
	public void testDispose() throws Exception {
		// Any thread that is new after this point must end within 5 seconds once the client is
		// disposed.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Recorder recorder = new Recorder();
		SMBClient client = CreateClient(recorder, "fanout", "", "fanout", "");
		Connect(client, recorder);
		client.Dispose();
		// Cleared so that tearDown does not dispose this client a second time.
		m_Clients.clear();

		// After Dispose, the callback must report no further status.
		assertNull(recorder.m_Statuses.poll(2, TimeUnit.SECONDS));
		Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		for (Thread thread : started) {
			thread.join(5000);
			assertTrue(thread.getName() + " still runs", !thread.isAlive());
		}
	}
}
