/*
 * Mutable holder of the values for connecting to one device: DID, serial, channel, user name,
 * password and user id. Each has a plain getter and setter with no checks. The strings start null
 * and the channel starts at 0. ConnectCallback reads the DID from it for its timeout log.
 */
package com.xm.sdk.bean;

/** 连接设备参数 */
public class ParamConnectDev {

	private String did;
	private String sn;
	private int channel;
	private String userName;
	private String password;
	private String userId;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
