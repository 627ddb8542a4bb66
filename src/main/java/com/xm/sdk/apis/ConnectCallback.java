/*
 * Polls the client's sessionHandle every 100 ms for up to CONNECT_LIMIT_MS. If the handle is still
 * negative at the deadline, it logs the DID and service string and calls PPCS_Connect_Break on the
 * client. An interrupt ends the wait without a break.
 */
package com.xm.sdk.apis;

import com.xm.sdk.bean.ParamConnectDev;
import com.xm.sdk.bean.ParamConnectP2P;
import com.xm.sdk.log.XMLog;

/** Breaks a connect through a server that has found no session within the time limit. */
class ConnectCallback implements Runnable {

	static final long CONNECT_LIMIT_MS = 20000;

	private final P2PCameraClient client;
	private final ParamConnectP2P paramConnectP2P;
	private final ParamConnectDev paramConnectDev;

	ConnectCallback(P2PCameraClient client, ParamConnectP2P paramConnectP2P, ParamConnectDev paramConnectDev) {
		this.client = client;
		this.paramConnectP2P = paramConnectP2P;
		this.paramConnectDev = paramConnectDev;
	}

	@Override
	public void run() {
		long deadline = System.currentTimeMillis() + CONNECT_LIMIT_MS;
		try {
			while (client.sessionHandle < 0 && System.currentTimeMillis() < deadline)
				Thread.sleep(100L);
		} catch (InterruptedException e) {
			return;
		}
		// The loop ends either on a session or at the deadline, and this check tells which.
		if (client.sessionHandle < 0) {
			XMLog.log("connect " + paramConnectDev.getDid() + " via " + paramConnectP2P.getServiceString() + " timed out");
			client.PPCS_Connect_Break();
		}
	}
}
