/*
 * Stand-in for the vendor's PPCS peer-to-peer library, which no registry serves; a real app ships
 * the vendor's library instead. It does the work over loopback TCP: a session is one socket to a
 * CameraEnd brought online in this process, carrying the 8 channels (see Link). Each call returns
 * 0 or more on success, a negative code of its own otherwise.
 */
package com.p2p.pppp_api;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PPCS_APIs {

	public static final int ERROR_TIME_OUT = -2;
	public static final int ERROR_NOT_ONLINE = -3;
	public static final int ERROR_CONNECT_BREAK = -4;
	public static final int ERROR_INVALID_SESSION = -5;
	public static final int ERROR_SESSION_CLOSED = -6;

	static final int CONNECT_TIMEOUT_MS = 10000;

	/** The loopback port of each camera end that is online, by DID. */
	static final Map<String, Integer> online = new ConcurrentHashMap<>();
	private static final Map<Integer, Link> sessions = new ConcurrentHashMap<>();
	private static final AtomicInteger nextHandle = new AtomicInteger(1);
	private static final AtomicInteger breaks = new AtomicInteger();

	public static int PPCS_Connect(String did, byte mode, int udpPort) {
		Integer port = online.get(did);
		if (port == null)
			return ERROR_NOT_ONLINE;
		int attempt = breaks.get();
		long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
		try {
			Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
			socket.setSoTimeout(50);
			InputStream in = socket.getInputStream();
			// the camera end answers with one byte once it takes the connection
			while (true) {
				int code = breaks.get() != attempt ? ERROR_CONNECT_BREAK
						: System.currentTimeMillis() > deadline ? ERROR_TIME_OUT : 0;
				if (code != 0) {
					socket.close();
					return code;
				}
				try {
					if (in.read() < 0) {
						socket.close();
						return ERROR_NOT_ONLINE;
					}
					break;
				} catch (SocketTimeoutException stillWaiting) {
				}
			}
			socket.setSoTimeout(0);
			int handle = nextHandle.getAndIncrement();
			sessions.put(handle, new Link(socket, mode));
			return handle;
		} catch (IOException e) {
			return ERROR_NOT_ONLINE;
		}
	}

	/** Every peer is on this machine, so the server string that would introduce them is not needed. */
	public static int PPCS_ConnectByServer(String did, byte mode, int udpPort, String server) {
		return PPCS_Connect(did, mode, udpPort);
	}

	/** Cuts short the connects still waiting for their camera. */
	public static int PPCS_Connect_Break() {
		breaks.incrementAndGet();
		return 0;
	}

	public static int PPCS_Check(int session, st_PPCS_Session info) {
		Link link = sessions.get(session);
		if (link == null)
			return ERROR_INVALID_SESSION;
		if (link.isClosed())
			return ERROR_SESSION_CLOSED;
		info.localIP = link.socket.getLocalAddress().getHostAddress();
		info.localPort = link.socket.getLocalPort();
		info.remoteIP = link.socket.getInetAddress().getHostAddress();
		info.remotePort = link.socket.getPort();
		info.mode = link.mode;
		return 0;
	}

	public static int PPCS_Check_Buffer(int session, byte channel, int[] writeSize, int[] readSize) {
		Link link = sessions.get(session);
		if (link == null)
			return ERROR_INVALID_SESSION;
		if (link.isClosed())
			return ERROR_SESSION_CLOSED;
		// writes go out at once, so nothing waits to be sent
		writeSize[0] = 0;
		readSize[0] = link.available(channel);
		return 0;
	}

	public static int PPCS_Read(int session, byte channel, byte[] buf, int[] size, int timeoutMs) {
		Link link = sessions.get(session);
		if (link == null)
			return ERROR_INVALID_SESSION;
		int wanted = size[0];
		try {
			size[0] = link.read(channel, buf, wanted, timeoutMs);
		} catch (InterruptedException e) {
			size[0] = 0;
		}
		if (size[0] == wanted)
			return 0;
		return link.isClosed() ? ERROR_SESSION_CLOSED : ERROR_TIME_OUT;
	}

	public static int PPCS_Write(int session, byte channel, byte[] data, int size) {
		Link link = sessions.get(session);
		if (link == null)
			return ERROR_INVALID_SESSION;
		try {
			link.write(channel, data, size);
			return size;
		} catch (IOException e) {
			return ERROR_SESSION_CLOSED;
		}
	}

	public static int PPCS_ForceClose(int session) {
		Link link = sessions.remove(session);
		if (link == null)
			return ERROR_INVALID_SESSION;
		link.close();
		return 0;
	}
}
