/*
 * Plain holder of one camera's scene-mode state: its serial and four on/off flags for recording,
 * push, camera alarm and base alarm. Each is read and set through a getter and setter that checks
 * nothing. A new instance starts with a null serial and all four flags false.
 */
package com.xm.sdk.bean;

/** 摄像头情景模式 */
public class CameraSceneInfo {

	private String cameraSn;
	private boolean recordState;
	private boolean pushState;
	private boolean cameraAlarmState;
	private boolean baseAlarmState;

	public String getCameraSn() {
		return cameraSn;
	}

	public void setCameraSn(String cameraSn) {
		this.cameraSn = cameraSn;
	}

	public boolean isRecordState() {
		return recordState;
	}

	public void setRecordState(boolean recordState) {
		this.recordState = recordState;
	}

	public boolean isPushState() {
		return pushState;
	}

	public void setPushState(boolean pushState) {
		this.pushState = pushState;
	}

	public boolean isCameraAlarmState() {
		return cameraAlarmState;
	}

	public void setCameraAlarmState(boolean cameraAlarmState) {
		this.cameraAlarmState = cameraAlarmState;
	}

	public boolean isBaseAlarmState() {
		return baseAlarmState;
	}

	public void setBaseAlarmState(boolean baseAlarmState) {
		this.baseAlarmState = baseAlarmState;
	}
}
