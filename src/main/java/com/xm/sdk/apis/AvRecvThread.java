package com.xm.sdk.apis;

/** Reads the video, photo and thumbnail packets of channel 1. */
class AvRecvThread extends Thread {

	private final P2PCameraClient client;

	AvRecvThread(P2PCameraClient client) {
		super("AvRecvThread");
		this.client = client;
	}

	/**
	 * Reads at least once; a replaced thread stops after its current read, since videoStreamThread
	 * no longer names it.
	 */
	@Override
	public void run() {
		// the client sets liveRunning only once it has started this thread
		do
			P2PCameraClient.readVideoData(client);
		while (client.liveRunning && client.videoStreamThread == this);
	}
}
