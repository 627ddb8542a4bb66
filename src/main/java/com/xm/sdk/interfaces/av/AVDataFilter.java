package com.xm.sdk.interfaces.av;

import com.xm.sdk.bean.p2p.ConnectInfo;
import com.xm.sdk.bean.p2p.ResponseInfo;

/** What the app may hand in with setAVDataFilter to watch connects and requests. */
public interface AVDataFilter {

	/**
	 * Both calls only hand a record to the filter; nothing it returns is read.
	 */
	void p2pConnectInfo(ConnectInfo connectInfo);

	void p2pRequestData(ResponseInfo responseInfo);
}
