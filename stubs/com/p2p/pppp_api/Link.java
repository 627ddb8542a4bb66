/*
 * Stand-in for the vendor's PPCS library (see PPCS_APIs): one loopback TCP socket that carries the
 * 8 channels of a session, each write framed with its channel and length. A reader thread sorts what
 * arrives into a buffer per channel. Both ends of a session, the app's and the camera's, use one.
 */
package com.p2p.pppp_api;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

final class Link {

	final Socket socket;
	final byte mode;
	private final DataOutputStream out;
	private final ByteArrayOutputStream[] channels = new ByteArrayOutputStream[8];
	private volatile boolean closed;

	Link(Socket socket, byte mode) throws IOException {
		this.socket = socket;
		this.mode = mode;
		out = new DataOutputStream(socket.getOutputStream());
		for (int i = 0; i < channels.length; i++)
			channels[i] = new ByteArrayOutputStream();
		Thread reader = new Thread(this::readLoop, "PPCS link " + socket.getLocalPort());
		reader.setDaemon(true);
		reader.start();
	}

	private void readLoop() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				int channel = in.readUnsignedByte();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				synchronized (this) {
					channels[channel].write(data, 0, data.length);
					notifyAll();
				}
			}
		} catch (IOException e) {
			close();
		}
	}

	boolean isClosed() {
		return closed;
	}

	synchronized int available(int channel) {
		return channels[channel].size();
	}

	void write(int channel, byte[] data, int size) throws IOException {
		synchronized (out) {
			out.writeByte(channel);
			out.writeInt(size);
			out.write(data, 0, size);
			out.flush();
		}
	}

	/** Waits up to timeoutMs (a negative one: no limit) for size bytes, takes up to size of them into buf and returns how many. */
	synchronized int read(int channel, byte[] buf, int size, int timeoutMs) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (channels[channel].size() < size && !closed) {
			long left = deadline - System.currentTimeMillis();
			if (timeoutMs >= 0 && left <= 0)
				break;
			wait(timeoutMs < 0 ? 0 : left);
		}
		byte[] all = channels[channel].toByteArray();
		int taken = Math.min(size, all.length);
		System.arraycopy(all, 0, buf, 0, taken);
		channels[channel].reset();
		channels[channel].write(all, taken, all.length - taken);
		return taken;
	}

	void close() {
		closed = true;
		try {
			socket.close();
		} catch (IOException ignored) {
		}
		synchronized (this) {
			notifyAll();
		}
	}
}
