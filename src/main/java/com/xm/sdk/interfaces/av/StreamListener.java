package com.xm.sdk.interfaces.av;

import com.xm.sdk.struct.stream.AVStreamHeader;

import org.json.JSONObject;

/** What the app hands to P2PCameraClient to hear from the camera. */
public interface StreamListener {

	/** A reply (sign 0x55AA55AA) to the command cmd. */
	void onResponse(String did, int cmd, JSONObject json);

	/** An event (sign 0x55BB55BB) that the camera sent. */
	void onEvent(int cmd, JSONObject json);

	/**
	 * size is the length of data for frames joined by VideoDataHandler.
	 */
	void onVideoDataAVStreamHeader(byte[] data, int size, AVStreamHeader header);

	/**
	 * From AudioDataHandler, timeStamp is the header's m_TimeStamp and size the frame's length.
	 */
	void onAudioData(byte[] data, int size, long timeStamp);

	/** A photo or thumbnail; picture is null when it failed. */
	void onPhotoDataRet(int rate, int cmdId, int len, byte[] picture, int success, String fileName, String cameraSn);

	void onConnectfailed(int status);
}
