/*
 * Stand-in for the camera at the far end of a PPCS session: a device that is not rebuilt here.
 * Brought online for a DID, it listens on a loopback port that PPCS_Connect looks up. It knows no
 * protocol: whoever plays the camera (a test, the example) reads what the app wrote on a channel
 * and builds the replies it writes.
 */
package com.p2p.pppp_api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CameraEnd {

	private static final int WAIT_MS = 5000;

	private final String did;
	private final ServerSocket server;
	private volatile Link link;

	/** Online for the DID; the app's connect waits until answer() takes it. */
	public CameraEnd(String did) throws IOException {
		this.did = did;
		server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
		PPCS_APIs.online.put(did, server.getLocalPort());
	}

	/** Waits, in the background, for the app's connection and takes it. */
	public CameraEnd answer() {
		Thread acceptor = new Thread(() -> {
			try {
				Socket socket = server.accept();
				link = new Link(socket, (byte) 0);
				socket.getOutputStream().write(1);
			} catch (IOException e) {
				close();
			}
		}, "camera " + did);
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	/** The next n bytes that the app wrote on the channel. */
	public byte[] read(int channel, int n) throws IOException, InterruptedException {
		long deadline = System.currentTimeMillis() + WAIT_MS;
		while (link == null && System.currentTimeMillis() < deadline)
			Thread.sleep(10);
		byte[] buf = new byte[n];
		int got = link == null ? 0 : link.read(channel, buf, n, WAIT_MS);
		if (got < n)
			throw new IOException("camera " + did + " got " + got + " of " + n + " bytes on channel " + channel);
		return buf;
	}

	public void write(int channel, byte[] data) throws IOException {
		link.write(channel, data, data.length);
	}

	/** True once the app has closed the session. */
	public boolean isClosed() {
		return link != null && link.isClosed();
	}

	/** Goes offline and closes the session. */
	public void close() {
		PPCS_APIs.online.remove(did, server.getLocalPort());
		try {
			server.close();
		} catch (IOException ignored) {
		}
		if (link != null)
			link.close();
	}
}
