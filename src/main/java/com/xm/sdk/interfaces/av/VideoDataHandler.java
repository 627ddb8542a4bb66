/*
 * Feeds each packet to the inherited assemble, then hands a finished frame to the listener with
 * its length and the header of the packet that completed it. A frame that is still missing packets
 * yields no callback.
 */
package com.xm.sdk.interfaces.av;

import com.xm.sdk.struct.stream.AVStreamHeader;

/** Joins a video frame's packets and hands the whole frame to the listener. */
public class VideoDataHandler extends StreamDecoder {

	private final StreamListener listener;
	private AVDataFilter avDataFilter;

	public VideoDataHandler(StreamListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces any filter set before, and null is accepted.
	 */
	public void setAVDataFilter(AVDataFilter avDataFilter) {
		this.avDataFilter = avDataFilter;
	}

	public void onVideoFrame(byte[] data, int offset, int frameType, int frameRate, int width, int height,
			int packetCnt, int curPacketNum, long timeStamp, int dataSize, AVStreamHeader header) {
		byte[] frame = assemble(data, offset, packetCnt, curPacketNum, timeStamp, dataSize);
		if (frame != null)
			listener.onVideoDataAVStreamHeader(frame, frame.length, header);
	}
}
