package com.xm.sdk.apis;

/** Parses the video that AvRecvThread buffered once it switched to buffered reading. */
class VideoDataThread extends Thread {

	private final P2PCameraClient client;

	VideoDataThread(P2PCameraClient client) {
		super("VideoDataThread");
		this.client = client;
	}

	/**
	 * Parses at least once; a replaced thread stops after its current pass, since videoDataThread
	 * no longer names it.
	 */
	@Override
	public void run() {
		// the client sets liveRunning only once it has started this thread
		do
			P2PCameraClient.parseBufferedVideo(client);
		while (client.liveRunning && client.videoDataThread == this);
	}
}
