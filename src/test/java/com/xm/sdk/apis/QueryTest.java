/*
 * Calls one query or setting method after another on a connected client and reads each command
 * back in order, checking its cmd and the JSON fields the camera sees. setComDefaultChannel(3)
 * sets the channel for calls that take none.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.xm.sdk.conversion.MD5Utils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class QueryTest extends CameraTestSupport {

	@Test
	public void eachCallWritesItsCommandAndPayload() throws Exception {
		connect(newDid("CAM"));
		client.setComDefaultChannel(3);
		client.getCameraSignal(1);
		// A call given a channel uses it, not the default.
		assertEquals(1, readCommand(123).getInt("channel"));
		client.setMirrorMode(2, 1);
		JSONObject mirror = readCommand(307);
		assertEquals(1, mirror.getInt("mirror_status"));
		assertEquals(2, mirror.getInt("channel"));
		client.setAlarmReTriggerTime(30);
		JSONObject retrigger = readCommand(331);
		assertEquals(30, retrigger.getInt("re_trigger"));
		// setAlarmReTriggerTime takes no channel, so the default 3 appears.
		assertEquals(3, retrigger.getInt("channel"));
		client.configWIFI("home", "pw");
		JSONObject wifi = readCommand(312);
		assertEquals("home", wifi.getString("wifi_ssid"));
		assertEquals(3, wifi.getInt("wifi_type"));
		client.changeDevicePassword("admin", "old", "new");
		JSONObject password = readCommand(301);
		// As in the login, the old password appears only inside the MD5 auth with a fresh random;
		// the new one is sent as is.
		assertEquals(MD5Utils.getMD5Value("admin:" + password.getString("random") + ":old"), password.getString("auth"));
		assertEquals("new", password.getString("new_password"));
		client.getCameraStatusList(Arrays.asList("SN1", "SN2"));
		assertEquals("SN2", readCommand(376).getJSONArray("sn_list").getString(1));
		client.syncDevicetime();
		// utc_time is checked only for its 19-character length.
		assertEquals(19, readCommand(313).getString("utc_time").length());
		client.setSpotlight(1, 50, 1);
		assertEquals(50, readCommand(28).getInt("spotlight_bri"));
		client.setSpotlight(1, 0, 0);
		// One method, two commands: 28 carrying spotlight_bri for (1, 50, 1), 27 without it for
		// (1, 0, 0).
		assertFalse(readCommand(27).has("spotlight_bri"));
		client.getDeviceInformation("SN9");
		assertEquals("SN9", readCommand(100).getString("camera_sn"));
		client.setQuickVoiceIndex(2);
		assertEquals(2, readCommand(374).getInt("index"));
		client.setCameraSwitch(1, 0);
		assertEquals(1, readCommand(17).getInt("channel"));
	}
}
