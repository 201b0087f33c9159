package com.torrerio.smb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class TToolkitTest {

	/**
	 * A port on 127.0.0.1 that nothing listens on.
	 */
	static int ClosedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int nPort = socket.getLocalPort();
		socket.close();
		return nPort;
	}

	@Test
	public void testClosedPort() throws Exception {
		assertFalse(TToolkit.isServerReachable("127.0.0.1:" + ClosedPort()));
		assertTrue(TToolkit.isServerReachable("127.0.0.1:5672"));
	}

	@Test
	public void testHostPortParsing() {
		// Without a port the server's default 5672 is used; parts after a second colon are ignored.
		assertTrue(TToolkit.isServerReachable("127.0.0.1"));
		assertTrue(TToolkit.isServerReachable("127.0.0.1:5672:x"));
	}

	@Test(expected = NumberFormatException.class)
	public void testNonNumericPort() {
		TToolkit.isServerReachable("127.0.0.1:abc");
	}
}
