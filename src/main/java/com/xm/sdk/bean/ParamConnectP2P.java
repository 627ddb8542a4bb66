/*
 * Holds the connect mode byte, UDP port and service string for a P2P connect; ConnectCallback
 * reads the service string for its timeout log. The fields start at zero and null.
 */
package com.xm.sdk.bean;

/** P2P连接参数 */
public class ParamConnectP2P {

	private byte connectMode;
	private int udpPort;
	private String serviceString;

	public byte getConnectMode() {
		return connectMode;
	}

	public void setConnectMode(byte connectMode) {
		this.connectMode = connectMode;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}

	public String getServiceString() {
		return serviceString;
	}

	public void setServiceString(String serviceString) {
		this.serviceString = serviceString;
	}
}
