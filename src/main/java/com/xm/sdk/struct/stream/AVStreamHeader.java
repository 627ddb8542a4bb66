package com.xm.sdk.struct.stream;

/** 音视频包头, as P2PCameraClient.getAVStreamHeader parses it from the 24-byte head */
public class AVStreamHeader {

	/**
	 * The resolution code indexes this table; code 3 gives 1280 x 720, so entries keep their
	 * order.
	 */
	private static final int[][] RESOLUTIONS = {
			{320, 240}, {640, 360}, {640, 480}, {1280, 720}, {1920, 1080}, {2304, 1296}, {2560, 1440}, {3840, 2160}};

	public int m_Sign;
	public int m_EnType;
	public int m_VideoFrameModel;
	public int m_FrameNum;
	public int m_AVFrameRate;
	public long m_TimeStamp;
	public int m_FrameType;
	public int m_VideoType;
	public int m_Cmd;
	public int m_PacketCnt;
	public int m_CurPacketNum;
	public int m_PacketDataSize;
	/** 宽, 高 */
	public int[] m_VideoResolution = new int[2];

	/** Width and height from the 4-bit resolution code; 0 x 0 for a code that names none. */
	public void setResolution(int code) {
		// The clone keeps a caller that writes into the returned array from changing the table.
		m_VideoResolution = code < RESOLUTIONS.length ? RESOLUTIONS[code].clone() : new int[2];
	}
}
