package com.xm.sdk.struct;

/** 音视频流配置 */
public class StreamConfig {

	/** 音频编码, 0 unless the app sets it; 8 cuts audio frames to 320 bytes and numbers talkback packets */
	public static int audioCodec = 0;
}
