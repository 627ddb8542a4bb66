package com.xm.sdk.interfaces.av;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** 组包: joins the packets, numbered from 0, of one message. */
public class StreamDecoder {

	private final ByteArrayOutputStream joined = new ByteArrayOutputStream();
	/**
	 * The number of the packet expected next; 0 at the start of a message.
	 */
	private int nextPacket;

	/** The whole message once its last packet is in (at once for a single packet), else null. */
	public synchronized byte[] assemble(byte[] data, int offset, int packetCnt, int curPacketNum, long timeStamp, int dataSize) {
		// Clamped to what the array holds after offset: length 1000, offset 24 and dataSize 1200
		// give 976.
		int size = Math.min(dataSize, data.length - offset);
		if (packetCnt <= 1)
			return Arrays.copyOfRange(data, offset, offset + size);
		// A packet out of order drops the partial message; only packet 0 starts a new one.
		if (curPacketNum != nextPacket) {
			reset(0);
			if (curPacketNum != 0)
				return null;
		}
		joined.write(data, offset, size);
		nextPacket++;
		// With packetCnt 3, packets 0 and 1 return null and packet 2 returns the joined bytes.
		if (curPacketNum < packetCnt - 1)
			return null;
		byte[] whole = joined.toByteArray();
		reset(0);
		return whole;
	}

	/** Drops a half-joined message and waits for the packet numbered nextPacket. */
	public synchronized void reset(int nextPacket) {
		joined.reset();
		this.nextPacket = nextPacket;
	}
}
