/*
 * Static helpers in two groups. The first does little-endian number conversion over ByteBuffer and
 * picks bits out of a byte. The second builds JSON request bodies, most of them through
 * CommandPacketBuilder.buildBody, so those bodies also carry camera_sn. The Context helpers read
 * the app's label, package name and version name from the package manager.
 */
package com.xm.sdk.net;

import android.content.Context;

import com.xm.sdk.struct.CommandPacketBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** 字节转换 (little-endian) and the cloud devices' payloads */
public class ProtocolUtils {

	private static ByteBuffer littleEndian(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		littleEndian(bytes).putInt(value);
		return bytes;
	}

	/**
	 * Reads from index 0. An array shorter than 2 bytes throws BufferUnderflowException, and any
	 * bytes past the first 2 are ignored. For example, bytes 34 12 give 0x1234.
	 */
	public static short bytesToShort(byte[] bytes) {
		return littleEndian(bytes).getShort();
	}

	public static int bytesToInt(byte[] bytes) {
		return littleEndian(bytes).getInt();
	}

	public static long bytesToLong(byte[] bytes) {
		return littleEndian(bytes).getLong();
	}

	/** 高4位 */
	public static int getHighNibble(byte b) {
		// The mask removes sign extension: byte 0xA5 is -91, shifts to -6, and masks to 10.
		return (b >> 4) & 0x0f;
	}

	/** 第n位 */
	public static int getHighBit(byte b, int n) {
		// n counts from 0 at the lowest bit; for byte 0x05, n of 2 gives 1 and n of 1 gives 0.
		return (b >> n) & 1;
	}

	public static String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppVersion(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/** The login body, with the keys of P2PCameraClient's own login request. */
	public static byte[] buildLoginPayload(String username, String random, String auth, int video, int mic, int res) {
		JSONObject json = new JSONObject();
		try {
			json.put("username", username);
			// The timestamp is taken in milliseconds at the moment the body is built, and user_id
			// is always sent empty.
			json.put("timestamp", System.currentTimeMillis());
			json.put("random", random);
			json.put("user_id", "");
			json.put("auth", auth);
			json.put("video", video);
			json.put("mic", mic);
			json.put("res", res);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] buildChannelPayload(int channel) {
		return CommandPacketBuilder.buildBody("channel", channel);
	}

	public static byte[] buildChannelResPayload(int resolution, int channel) {
		return CommandPacketBuilder.buildBody("resolution", resolution, "channel", channel);
	}

	public static byte[] buildBitratePayload(int bitrate, int channel) {
		return CommandPacketBuilder.buildBody("bitrate", bitrate, "channel", channel);
	}

	public static byte[] buildBackgroundPayload(int method, int channel, int cycleTime) {
		return CommandPacketBuilder.buildBody("method", method, "channel", channel, "cycle_time", cycleTime);
	}
}
