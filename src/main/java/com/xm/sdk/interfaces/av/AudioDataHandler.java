package com.xm.sdk.interfaces.av;

import com.xm.sdk.struct.stream.AVStreamHeader;

/** Joins an audio frame's packets and hands the whole frame to the listener. */
public class AudioDataHandler extends StreamDecoder {

	private final StreamListener listener;

	public AudioDataHandler(StreamListener listener) {
		this.listener = listener;
	}

	public void onAudioFrame(byte[] data, int offset, int packetCnt, int curPacketNum, long timeStamp, int dataSize,
			AVStreamHeader header) {
		// Null until the frame's last packet is in; the listener then gets the whole frame and the
		// header's timestamp.
		byte[] frame = assemble(data, offset, packetCnt, curPacketNum, timeStamp, dataSize);
		if (frame != null)
			listener.onAudioData(frame, frame.length, header.m_TimeStamp);
	}
}
