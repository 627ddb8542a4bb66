package com.xm.sdk.apis;

import com.p2p.pppp_api.PPCS_APIs;

/** Reads the replies and events that come on channel 0. */
class BufferCheckThread extends Thread {

	private final P2PCameraClient client;

	BufferCheckThread(P2PCameraClient client) {
		super("BufferCheckThread");
		this.client = client;
	}

	@Override
	public void run() {
		int[] writeSize = new int[1];
		int[] readSize = new int[1];
		while (client.cmdRunning) {
			int result = PPCS_APIs.PPCS_Check_Buffer(client.sessionHandle, (byte) 0, writeSize, readSize);
			// The check's result goes along with the size, so a failed check is handed on as well.
			P2PCameraClient.readCommandData(client, readSize[0], result);
			// the session was closed by the camera or lost, not stopped by the app
			if (result < 0 && client.cmdRunning) {
				P2PCameraClient.dispatchConnectFailed(client, result);
				// Returns after one report, so a lost session is announced only once.
				return;
			}
		}
	}
}
