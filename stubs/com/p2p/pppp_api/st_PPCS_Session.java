/*
 * Stand-in for the vendor's PPCS library (see PPCS_APIs): what PPCS_Check tells of a session.
 * Every peer is on this machine, so the WAN address is the local one.
 */
package com.p2p.pppp_api;

public class st_PPCS_Session {

	String localIP;
	int localPort;
	String remoteIP;
	int remotePort;
	int mode;

	public String getMyLocalIP() {
		return localIP;
	}

	public int getMyLocalPort() {
		return localPort;
	}

	public String getMyWanIP() {
		return localIP;
	}

	public int getMyWanPort() {
		return localPort;
	}

	public String getRemoteIP() {
		return remoteIP;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public int getMode() {
		return mode;
	}
}
