/*
 * Builds every outgoing packet as a little-endian byte array. These are the 24-byte head of the
 * standard protocol, the 16-byte and 12-byte heads of the alternate one, and the UTF-8 JSON
 * bodies. Every JSON builder ends in buildBody, which puts camera_sn from static state first and
 * the given pairs after it, so a builder that passes its own camera_sn overrides it. deviceSn and
 * deviceDid are static and shared by every caller in the process.
 */
package com.xm.sdk.struct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令包: the heads of both protocols and the JSON bodies of the device commands. Each body's keys
 * are its parameters' names in snake_case, and it carries camera_sn as the client's own JSON does.
 */
public class CommandPacketBuilder {

	/**
	 * This sign opens every command head, standard and alternate, and goes out as bytes AA 55 AA
	 * 55; MessageHandler also matches valueType against it.
	 */
	public static final int SIGN_COMMAND = 0x55AA55AA;
	/**
	 * This sign opens the alternate audio head and goes out as bytes A5 5A.
	 */
	public static final short SIGN_AUDIO = 0x5AA5;

	/**
	 * While this is null, org.json's put drops camera_sn, so bodies leave the key out.
	 */
	private static String deviceSn;
	private static String deviceDid;

	/**
	 * The value stays in place until it is replaced here or cleared by initDeviceDid.
	 */
	public static void setDeviceSn(String sn) {
		deviceSn = sn;
	}

	public static void setDeviceDid(String did) {
		deviceDid = did;
	}

	/** A connection by DID alone: no SN is left from an earlier one. */
	public static void initDeviceDid(String did) {
		deviceDid = did;
		// From here on, bodies leave out camera_sn until setDeviceSn is called again.
		deviceSn = null;
	}

	/** A body of camera_sn and the given key/value pairs. */
	public static byte[] buildBody(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			// Put first so that a later pair naming camera_sn replaces it.
			json.put("camera_sn", deviceSn);
			// Steps by two over key, value pairs. An odd count throws
			// ArrayIndexOutOfBoundsException at the last key, and a non-String key throws
			// ClassCastException; the JSONException handler catches neither.
			for (int i = 0; i < keysAndValues.length; i += 2)
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			// When a put fails, the pairs before it are kept and the rest are skipped, yet the
			// partial body is still returned.
			e.printStackTrace();
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The 24-byte head: sign, frame number, one packet numbered 0, data size, cmd and the time. */
	private static ByteBuffer head(int cmd, int frameNum, int dataSize, int trailer) {
		// Layout by offset: sign 0-3, zero 4-5, frameNum 6-7, packet count 1 at 8-9, packet number
		// 0 at 10-11, dataSize 12-13, cmd 14-15, current millis 16-23. The buffer is sized for the
		// payload and the trailer and is returned at position 24, so the caller puts the data
		// next. dataSize is cut to 16 bits, so a 70000-byte body writes 4464.
		return ByteBuffer.allocate(24 + dataSize + trailer).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(SIGN_COMMAND).putShort((short) 0).putShort((short) frameNum)
				.putShort((short) 1).putShort((short) 0).putShort((short) dataSize).putShort((short) cmd)
				.putLong(System.currentTimeMillis());
	}

	/**
	 * cmd is a short, so a larger code has to be cast; (short) 40000 goes out as bytes 40 9C.
	 */
	public static byte[] buildCommand(short cmd, byte[] data) {
		// The array is exactly 24 plus the data length; a 14-byte body gives a 38-byte packet.
		return head(cmd, 0, data.length, 0).put(data).array();
	}

	public static byte[] buildShortCommand(short cmd) {
		// The result is the 24-byte head alone, with a data size of 0.
		return buildCommand(cmd, new byte[0]);
	}

	/** The head numbered seq, the data, then a 4-byte trailer left for the sender. */
	public static byte[] buildAudioPacket(byte[] data, int cmdId, int seq) {
		// seq is cut to 16 bits, so 65536 wraps to 0. For 320 bytes of data the array is 348 long,
		// and its last 4 bytes stay zero.
		return head(cmdId, seq, data.length, 4).put(data).array();
	}

	/** The cloud devices' 16-byte head: sign at 0, cmd at 4, data length at 12. */
	public static byte[] buildAltCommand(short cmd, byte[] data) {
		// Writes only offsets 0-5 and 12-15, so 6-11 stay zero. The data length is a full int
		// here, not cut to 16 bits.
		ByteBuffer packet = ByteBuffer.allocate(16 + data.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(SIGN_COMMAND).putShort(cmd);
		// putInt at 12 is absolute and leaves the position at 6. Without position(16), the data
		// would start at 6 and overwrite the length field.
		return packet.putInt(12, data.length).position(16).put(data).array();
	}

	public static byte[] buildAltShortCommand(short cmd) {
		return buildAltCommand(cmd, new byte[0]);
	}

	/** The cloud devices' 12-byte audio head: sign, size, timestamp, 4 bytes left zero. */
	public static byte[] buildAltAudioPacket(byte[] data) {
		// Offsets: sign 0-1, size 2-3 cut to 16 bits, low 32 bits of the millisecond clock at 4-7
		// (these wrap and can be negative), zero 8-11, data from 12. AudioRecvThread reads the
		// size back from 2-3, masked to unsigned.
		return ByteBuffer.allocate(12 + data.length).order(ByteOrder.LITTLE_ENDIAN)
				.putShort(SIGN_AUDIO).putShort((short) data.length)
				.putInt((int) System.currentTimeMillis()).putInt(0).put(data).array();
	}

	public static byte[] buildEmptyRequest() {
		// The body still carries camera_sn while deviceSn is set, so it is {} only while deviceSn
		// is null.
		return buildBody();
	}

	public static byte[] buildChannelRequest(int channel) {
		return buildBody("channel", channel);
	}

	public static byte[] buildGetTamperAlarm(int channel) {
		// Gives the same bytes as buildChannelRequest(channel).
		return buildChannelRequest(channel);
	}

	public static byte[] buildGetBaseStationTone(int channel) {
		// Gives the same bytes as buildChannelRequest(channel).
		return buildChannelRequest(channel);
	}

	public static byte[] buildVideoResolution(int height, int width) {
		return buildBody("height", height, "width", width);
	}

	public static byte[] buildRecordListRequest(int type, String date, int channel) {
		return buildBody("type", type, "date", date, "channel", channel);
	}

	public static byte[] buildRecordPlayRequest(int channel, String fileName, String fileToken, int fileRdTs) {
		return buildBody("channel", channel, "file_name", fileName, "file_token", fileToken, "file_rd_ts", fileRdTs);
	}

	public static byte[] buildRecordPlayCtrl(int ptzCmd, int cmdCtrl, int size) {
		return buildBody("ptz_cmd", ptzCmd, "cmd_ctrl", cmdCtrl, "size", size);
	}

	public static byte[] buildRecOffsetCtrl(int channel, int size2, int size3) {
		return buildBody("channel", channel, "size2", size2, "size3", size3);
	}

	public static byte[] buildRecordThumbRequest(int channel, String cameraSn, String fileName) {
		// The cameraSn argument replaces the static serial, and a null cameraSn removes camera_sn
		// from the body altogether. The same holds for every builder here that takes a cameraSn.
		return buildBody("channel", channel, "camera_sn", cameraSn, "file_name", fileName);
	}

	public static byte[] buildDeleteRecordFile(String fileName, String cameraSn) {
		return buildBody("file_name", fileName, "camera_sn", cameraSn);
	}

	public static byte[] buildDeleteRecordFiles(String cameraSn, List fileNames) {
		// The names go out as a JSON array under file_names, in the list's order.
		return buildBody("camera_sn", cameraSn, "file_names", new JSONArray(fileNames));
	}

	public static byte[] buildCameraLock(int ctrl, int channel) {
		return buildBody("ctrl", ctrl, "channel", channel);
	}

	public static byte[] buildRecordFileLength(int channel, int timeLen, int timeUnit) {
		return buildBody("channel", channel, "time_len", timeLen, "time_unit", timeUnit);
	}

	public static byte[] buildMotionDetectParam(int channel, int mdSensitive, int isEnable, int duration, int startHour,
			int startMinute, int endHour, int endMinute, int row) {
		// The body has ten keys in all, counting camera_sn. Hours and minutes are not
		// range-checked, so 25:70 is sent as given.
		return buildBody("channel", channel, "md_sensitive", mdSensitive, "is_enable", isEnable, "duration", duration,
				"start_hour", startHour, "start_minute", startMinute, "end_hour", endHour, "end_minute", endMinute, "row", row);
	}

	public static byte[] buildMotionDetectTrigger(int cmdId, String cameraSn, int isEnable, int position, JSONArray triggerList) {
		return buildBody("cmd_id", cmdId, "camera_sn", cameraSn, "is_enable", isEnable, "position", position,
				"trigger_list", triggerList);
	}

	public static byte[] buildArmingInfo(int isEnable, int channel, JSONArray timePlan) {
		return buildBody("is_enable", isEnable, "channel", channel, "time_plan", timePlan);
	}

	public static byte[] buildMirrorMode(int mirrorStatus, int channel) {
		return buildBody("mirror_status", mirrorStatus, "channel", channel);
	}

	public static byte[] buildIRMode(int mode, int channel) {
		return buildBody("mode", mode, "channel", channel);
	}

	public static byte[] buildIRModeSchedule(int mode, int channel, int startTime, int endTime) {
		return buildBody("mode", mode, "channel", channel, "start_time", startTime, "end_time", endTime);
	}

	public static byte[] buildPIRSwitch(int pirStatus, int channel) {
		return buildBody("pir_status", pirStatus, "channel", channel);
	}

	public static byte[] buildPIRSensitivity(int pirSensitivity, int channel) {
		return buildBody("pir_sensitivity", pirSensitivity, "channel", channel);
	}

	public static byte[] buildRadarSensitivity(int channel, int radarChannel, int radarSensType) {
		return buildBody("channel", channel, "radar_channel", radarChannel, "radar_sens_type", radarSensType);
	}

	public static byte[] buildResolution(int resolution, int channel) {
		return buildBody("resolution", resolution, "channel", channel);
	}

	public static byte[] buildBitRate(int bitrate, int channel) {
		return buildBody("bitrate", bitrate, "channel", channel);
	}

	public static byte[] buildChangePassword(String username, String random, String auth, String newPassword) {
		return buildBody("username", username, "random", random, "auth", auth, "new_password", newPassword);
	}

	public static byte[] buildWifiConfig(String wifiSsid, String wifiPassword, int wifiType, int channel) {
		return buildBody("wifi_ssid", wifiSsid, "wifi_password", wifiPassword, "wifi_type", wifiType, "channel", channel);
	}

	public static byte[] buildWifiListRequest(int channel, boolean needUpdate) {
		// needUpdate goes out as a JSON boolean, true or false, not as 1 or 0.
		return buildBody("channel", channel, "need_update", needUpdate);
	}

	public static byte[] buildSyncTime(String utcTime, int timeout, int zone, int dst) {
		// utcTime is a string, unlike the millisecond long of buildDeviceTime. UTCDate's
		// getUTCTimeStr, getZone and getDst return values of the types this builder takes.
		return buildBody("utc_time", utcTime, "timeout", timeout, "zone", zone, "dst", dst);
	}

	public static byte[] buildDeviceTime(long timeMillis, int timeout, int zoneH, int dst) {
		return buildBody("time_millis", timeMillis, "timeout", timeout, "zone_h", zoneH, "dst", dst);
	}

	public static byte[] buildDeviceTimeZone(long timeMillis, int zoneH, String zoneM, int dst) {
		// zone_m is sent as a string here, while zone_h is an int.
		return buildBody("time_millis", timeMillis, "zone_h", zoneH, "zone_m", zoneM, "dst", dst);
	}

	public static byte[] buildRecordCtrl(int para1, int ctrlCmd) {
		return buildBody("para1", para1, "ctrl_cmd", ctrlCmd);
	}

	public static byte[] buildPlanRecordInfo(int record) {
		return buildBody("record", record);
	}

	public static byte[] buildVideoMode(int mode, int channel) {
		return buildBody("mode", mode, "channel", channel);
	}

	public static byte[] buildVideoQuality(int quality, int channel) {
		return buildBody("quality", quality, "channel", channel);
	}

	public static byte[] buildWideDynamicRange(int range) {
		return buildBody("range", range);
	}

	public static byte[] buildPtzSwitch(int mode) {
		return buildBody("mode", mode);
	}

	public static byte[] buildAreaPtz(int width, int height, int x, int y, int step, int pointNum) {
		return buildBody("width", width, "height", height, "x", x, "y", y, "step", step, "point_num", pointNum);
	}

	public static byte[] buildGetAreaPtz(int cmd, int channel) {
		return buildBody("cmd", cmd, "channel", channel);
	}

	public static byte[] buildManualSnapshot(int channel, int width, int height, long startTime, int photoCount, int interval) {
		// startTime goes out as a long, and the five int values are sent unchecked.
		return buildBody("channel", channel, "width", width, "height", height, "start_time", startTime,
				"photo_count", photoCount, "interval", interval);
	}

	public static byte[] buildManualRecord(int recordTimes, int channel) {
		return buildBody("record_times", recordTimes, "channel", channel);
	}

	public static byte[] buildClearMatchInfo(int channel, int para) {
		return buildBody("channel", channel, "para", para);
	}

	public static byte[] buildToneLanguage(int lang) {
		return buildBody("lang", lang);
	}

	public static byte[] buildGatewayUpgrade(String cameraSn, int channel, int commandId) {
		return buildBody("camera_sn", cameraSn, "channel", channel, "command_id", commandId);
	}

	public static byte[] buildGatewayRegister(int cmdType) {
		return buildBody("cmd_type", cmdType);
	}

	public static byte[] buildDomain(String text) {
		return buildBody("text", text);
	}

	/**
	 * For equal arguments this gives byte for byte the same body as buildTamperAlarm and
	 * buildAudioRecCalFlag.
	 */
	public static byte[] buildLightSwitch(int channel, int status) {
		return buildBody("channel", channel, "status", status);
	}

	public static byte[] buildTamperAlarm(int channel, int status) {
		return buildBody("channel", channel, "status", status);
	}

	public static byte[] buildSensorSwitch(String cameraSn, int type) {
		return buildBody("camera_sn", cameraSn, "type", type);
	}

	public static byte[] buildSensorType(int type) {
		return buildBody("type", type);
	}

	public static byte[] buildAlarmTime(int channel1, int channel2) {
		return buildBody("channel1", channel1, "channel2", channel2);
	}

	public static byte[] buildAudioRecCalFlag(int channel, int status) {
		return buildBody("channel", channel, "status", status);
	}

	public static byte[] buildSDCardRecycle(int channel, int enableFlag) {
		return buildBody("channel", channel, "enable_flag", enableFlag);
	}

	public static byte[] buildMotionDetectionLevel(int channel, int level) {
		return buildBody("channel", channel, "level", level);
	}

	public static byte[] buildRecFileTime(int channel, int time) {
		return buildBody("channel", channel, "time", time);
	}

	public static byte[] buildVideoScattr(int channel, int videoInputBit, int videoFps, int videoMadOn, int videoInputType) {
		return buildBody("channel", channel, "video_input_bit", videoInputBit, "video_fps", videoFps,
				"video_mad_on", videoMadOn, "video_input_type", videoInputType);
	}

	public static byte[] buildRecMode(int channel, int recMode) {
		return buildBody("channel", channel, "rec_mode", recMode);
	}

	public static byte[] buildRecModeParams(int channel, int isPlanRec, int sufTime, int preTime) {
		return buildBody("channel", channel, "is_plan_rec", isPlanRec, "suf_time", sufTime, "pre_time", preTime);
	}

	public static byte[] buildPlanAlarmSwitch(int channel, int alarmSwitchChannel, int isAlarmSwitchEnabled, int planSwitch) {
		return buildBody("channel", channel, "alarm_switch_channel", alarmSwitchChannel,
				"is_alarm_switch_enabled", isAlarmSwitchEnabled, "plan_switch", planSwitch);
	}

	public static byte[] buildOSDDisplay(int channel, int osdManual) {
		return buildBody("channel", channel, "osd_manual", osdManual);
	}

	public static byte[] buildCorridorLightsMode(int corridorMode, int lights, int status) {
		return buildBody("corridor_mode", corridorMode, "lights", lights, "status", status);
	}

	public static byte[] buildCorridorLightsSwitch(int status, int onOff) {
		return buildBody("status", status, "on_off", onOff);
	}

	public static byte[] buildAlarmSound(int level, int soundLevel, int soundTone) {
		return buildBody("level", level, "sound_level", soundLevel, "sound_tone", soundTone);
	}

	public static byte[] buildAlarmSoundInterval(int level, int soundLevel, int soundTone, int interval) {
		return buildBody("level", level, "sound_level", soundLevel, "sound_tone", soundTone, "interval", interval);
	}

	public static byte[] buildAudioVolume(int channel, int volume) {
		return buildBody("channel", channel, "volume", volume);
	}

	public static byte[] buildPresButtonLed(int channel, int onOff, int time) {
		return buildBody("channel", channel, "on_off", onOff, "time", time);
	}

	public static byte[] buildGetPresButtonLed(int param, int channel) {
		return buildBody("param", param, "channel", channel);
	}

	public static byte[] buildVideoFrameRate(int unixTime) {
		return buildBody("unix_time", unixTime);
	}

	public static byte[] buildScreenBrightness(int luminance) {
		return buildBody("luminance", luminance);
	}

	public static byte[] buildCameraVolume(int type, int minVolume) {
		return buildBody("type", type, "min_volume", minVolume);
	}

	public static byte[] buildAutoAnswer(int status) {
		return buildBody("status", status);
	}

	public static byte[] buildGetAutoAnswer(int sendData) {
		// For equal arguments this gives the same send_data body as buildUSBStatus and
		// buildGetCameraTone.
		return buildBody("send_data", sendData);
	}

	public static byte[] buildUSBStatus(int sendData) {
		return buildBody("send_data", sendData);
	}

	public static byte[] buildCameraTone(int channel, int voiceCodeIndex) {
		return buildBody("channel", channel, "voice_code_index", voiceCodeIndex);
	}

	public static byte[] buildGetCameraTone(int sendData) {
		return buildBody("send_data", sendData);
	}

	public static byte[] buildBaseStationTone(int channel, int pa) {
		return buildBody("channel", channel, "pa", pa);
	}
}
