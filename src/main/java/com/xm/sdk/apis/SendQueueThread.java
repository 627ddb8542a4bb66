/*
 * Drains pendingPackets one packet at a time into the client's onAudioPacket, locking the queue
 * against AudioRecvThread. It sleeps 10 ms while the queue is empty and stops when both audio
 * flags clear or on an interrupt.
 */
package com.xm.sdk.apis;

/** Hands the cloud devices' audio packets that AudioRecvThread queued to the client. */
class SendQueueThread extends Thread {

	private final P2PCameraClient client;

	SendQueueThread(P2PCameraClient client) {
		super("SendQueueThread");
		this.client = client;
	}

	@Override
	public void run() {
		while (client.audioRunning || client.recordAudioRunning) {
			byte[] packet;
			synchronized (client.pendingPackets) {
				packet = (byte[]) client.pendingPackets.poll();
			}
			if (packet != null) {
				client.onAudioPacket(packet);
				continue;
			}
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
