/*
 * Polls channel 2 of the client's session, sleeping 10 ms until a whole head is buffered. A
 * 24-byte head goes to the client's readAudioFrame. After a 12-byte head the body is read as well,
 * and head plus body is queued on pendingPackets for SendQueueThread to hand on. The loop runs
 * while either audio flag is set.
 */
package com.xm.sdk.apis;

import com.p2p.pppp_api.PPCS_APIs;
import com.xm.sdk.net.ProtocolUtils;

import java.util.Arrays;

/** Reads the audio packets of channel 2. */
class AudioRecvThread extends Thread {

	private final P2PCameraClient client;

	AudioRecvThread(P2PCameraClient client) {
		super("AudioRecvThread");
		this.client = client;
	}

	@Override
	public void run() {
		// the standard 24-byte head, or the cloud devices' 12-byte 0x5AA5 head
		int headLen = client.alternateProtocol ? 12 : 24;
		int[] writeSize = new int[1];
		int[] readSize = new int[1];
		while (client.audioRunning || client.recordAudioRunning) {
			if (PPCS_APIs.PPCS_Check_Buffer(client.sessionHandle, (byte) 2, writeSize, readSize) < 0 || readSize[0] < headLen) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					break;
				}
				continue;
			}
			byte[] head = new byte[headLen];
			if (PPCS_APIs.PPCS_Read(client.sessionHandle, (byte) 2, head, new int[]{headLen}, -1) < 0)
				continue;
			if (!client.alternateProtocol) {
				client.readAudioFrame(head, (byte) 2);
				continue;
			}
			// Bytes 2 and 3 hold the body size, little-endian; the mask turns bytes ff ff into
			// 65535 rather than -1.
			int size = ProtocolUtils.bytesToShort(Arrays.copyOfRange(head, 2, 4)) & 0xffff;
			byte[] body = new byte[size];
			if (PPCS_APIs.PPCS_Read(client.sessionHandle, (byte) 2, body, new int[]{size}, 5000) < 0)
				continue;
			byte[] packet = Arrays.copyOf(head, headLen + size);
			System.arraycopy(body, 0, packet, headLen, size);
			synchronized (client.pendingPackets) {
				client.pendingPackets.add(packet);
			}
		}
		// a new one is made only while the client's is cleared
		if (client.audioThread == this)
			client.audioThread = null;
	}
}
