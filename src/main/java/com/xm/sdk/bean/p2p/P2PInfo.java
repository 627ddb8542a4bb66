/*
 * Holds the addresses of one P2P session as three address and port pairs (local, remote and WAN)
 * plus an int mode. Each field has a plain getter and setter with no parsing or range check. A
 * port can therefore be any int and an address any string, null until it is set. ConnectInfo
 * carries one instance of it.
 */
package com.xm.sdk.bean.p2p;

/** p2p会话信息 */
public class P2PInfo {

	private String localAddress;
	private int localAddressPort;
	private int mode;
	private String remoteAddress;
	private int remoteAddressPort;
	private String wanAddress;
	private int wanAddressPort;

	public String getLocalAddress() {
		return localAddress;
	}

	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	public int getLocalAddressPort() {
		return localAddressPort;
	}

	public void setLocalAddressPort(int localAddressPort) {
		this.localAddressPort = localAddressPort;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public int getRemoteAddressPort() {
		return remoteAddressPort;
	}

	public void setRemoteAddressPort(int remoteAddressPort) {
		this.remoteAddressPort = remoteAddressPort;
	}

	public String getWanAddress() {
		return wanAddress;
	}

	public void setWanAddress(String wanAddress) {
		this.wanAddress = wanAddress;
	}

	public int getWanAddressPort() {
		return wanAddressPort;
	}

	public void setWanAddressPort(int wanAddressPort) {
		this.wanAddressPort = wanAddressPort;
	}
}
