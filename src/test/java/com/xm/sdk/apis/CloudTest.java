/*
 * Checks that a camera with a DDMPP DID is driven through the 16-byte alternate head rather than
 * the 24-byte standard one, for login, replies, audio, talkback and settings, and that a standard
 * client refuses background mode. The camera side reads commands with readAltCommand and writes
 * with the CommandPacketBuilder alternate builders.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.xm.sdk.struct.CommandPacketBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;
import org.junit.Test;

public class CloudTest extends CameraTestSupport {

	/** The next command in the 16-byte head: its cmd checked, its body's JSON returned. */
	JSONObject readAltCommand(int cmd) throws Exception {
		// The alternate head holds the sign at offset 0, the cmd as a short at 4 and the body
		// length as an int at 12.
		ByteBuffer head = ByteBuffer.wrap(cam.read(0, 16)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(REPLY, head.getInt(0));
		assertEquals(cmd, head.getShort(4));
		return json(cam.read(0, head.getInt(12)));
	}

	@Test
	public void cloudDevicesUseTheAlternateProtocol() throws Exception {
		String did = newDid("DDMPP");
		online(did).answer();
		client.startConnectDevice(did, 0, "admin", "secret");
		assertEquals("admin", readAltCommand(1).getString("username"));
		// No heartbeat thread is started for this protocol.
		assertNull(client.heartbeatThread);
		cam.write(0, CommandPacketBuilder.buildAltCommand((short) 4, utf8("{\"result\":0}")));
		assertEquals(4, next("response")[2]);

		client.startAudioStream();
		assertEquals(0, readAltCommand(4).getInt("channel"));
		cam.write(2, CommandPacketBuilder.buildAltAudioPacket(new byte[]{1, 2, 3}));
		assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) next("audio")[1]);
		client.startTalkback();
		readAltCommand(6);
		client.sendCommandPacket(new byte[]{8, 9}, 0);
		// Talkback audio goes out on channel 2: for the 2-byte payload {8, 9}, the short at 2 is 2
		// and the last of the 14 bytes read is 9, so the payload follows a 12-byte head.
		ByteBuffer audio = ByteBuffer.wrap(cam.read(2, 14)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0x5AA5, audio.getShort(0));
		assertEquals(2, audio.getShort(2));
		assertEquals(9, audio.get(13));
		client.stopTalkback();
		readAltCommand(7);
		client.setResolution(0, 3);
		assertEquals(3, readAltCommand(305).getInt("resolution"));
		client.setBitRate(0, 512);
		assertEquals(512, readAltCommand(306).getInt("bitrate"));
		client.setCameraBackgroundMode(1, 0, 60);
		assertEquals(60, readAltCommand(401).getInt("cycle_time"));
		client.getDeviceInformation();
		// An empty body is read as "{}", so a command without a body gives a JSON object of length
		// 0.
		assertEquals(0, readAltCommand(10).length());
		// the standard protocol has no background mode
		assertEquals(-999999, new P2PCameraClient(listener).setCameraBackgroundMode(1, 0, 60));
	}
}
