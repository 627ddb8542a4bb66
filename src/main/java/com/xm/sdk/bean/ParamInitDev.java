/*
 * Plain int holder whose three values match the video, mic and res arguments of
 * ProtocolUtils.buildLoginPayload. No range is checked, and each value starts at 0.
 */
package com.xm.sdk.bean;

/** 登录时是否开启视频、声音, 分辨率 */
public class ParamInitDev {

	private int enableVideo;
	private int enableMic;
	private int res;

	public int getEnableVideo() {
		return enableVideo;
	}

	public void setEnableVideo(int enableVideo) {
		this.enableVideo = enableVideo;
	}

	public int getEnableMic() {
		return enableMic;
	}

	public void setEnableMic(int enableMic) {
		this.enableMic = enableMic;
	}

	public int getRes() {
		return res;
	}

	public void setRes(int res) {
		this.res = res;
	}
}
