package com.xm.sdk.apis;

/** Sends the heartbeat while the client's connection is started; it lives as long as the client. */
class HeartbeatThread extends Thread {

	static final long INTERVAL_MS = 3000;

	private final P2PCameraClient client;

	HeartbeatThread(P2PCameraClient client) {
		super("HeartbeatThread");
		this.client = client;
		// A daemon, so this never-ending thread does not keep the process alive.
		setDaemon(true);
	}

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
			// The first heartbeat goes 3 s after start; while not started it only sleeps.
			if (client.connectionStarted)
				P2PCameraClient.sendHeartbeat(client, 0, 2001);
		}
	}
}
