/*
 * Checks the client's static helpers and the packet codecs on their own: version strings, hex
 * output and byte search, header parsing against the builders' output, and little-endian number
 * conversion. It also tests how StreamDecoder joins multi-packet messages and drops an incomplete
 * one.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.xm.sdk.conversion.MD5Utils;
import com.xm.sdk.interfaces.av.StreamDecoder;
import com.xm.sdk.net.ProtocolUtils;
import com.xm.sdk.struct.CommandPacketBuilder;
import com.xm.sdk.struct.stream.AVStreamHeader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilTest extends CameraTestSupport {

	@Test
	public void utilities() throws Exception {
		assertEquals("1.3.4-20210818", client.getVersion());
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric's shadow package info sets versionName so the expected string is known.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5";
		String label = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
		// The expected form is label/package/version; a null context gives an empty string.
		assertEquals(label + "/" + app.getPackageName() + "/2.5", P2PCameraClient.getLocalVersionName(app));
		assertEquals("", P2PCameraClient.getLocalVersionName(null));
		// Two uppercase hex digits per byte, sign ignored: -1 gives FF, 127 gives 7F.
		assertEquals("00FF7F", P2PCameraClient.byte2hex(new byte[]{0, -1, 127}));
		byte[] bytes = {1, 2, 3, 2, 3};
		// Searching from index 2 skips the match at 1 and finds the one at 3; {3, 1} never occurs,
		// giving -1.
		assertEquals(3, P2PCameraClient.getByteIndexOf(bytes, new byte[]{2, 3}, 2, 5));
		assertEquals(-1, P2PCameraClient.getByteIndexOf(bytes, new byte[]{3, 1}, 0, 5));
		assertEquals("SN7", client.getJSON("SN7").getString("camera_sn"));
		AVStreamHeader header = P2PCameraClient.getAVStreamHeader(videoFrame(1, 4, 20, new byte[]{6}));
		assertEquals(0, client.filterVideo(header, new byte[]{6}));
		assertArrayEquals(new int[]{1920, 1080}, ((AVStreamHeader) next("video")[3]).m_VideoResolution);
	}

	@Test
	public void headsMatchTheirBuilders() {
		AVStreamHeader command = P2PCameraClient.getAVStreamHeader(CommandPacketBuilder.buildCommand((short) 313, new byte[5]));
		assertArrayEquals(new int[]{REPLY, 0, 1, 0, 5, 313}, new int[]{command.m_Sign, command.m_FrameNum,
				command.m_PacketCnt, command.m_CurPacketNum, command.m_PacketDataSize, command.m_Cmd});
		assertEquals(System.currentTimeMillis(), command.m_TimeStamp, 5000);
		assertNull(P2PCameraClient.getAVStreamHeader(new byte[24]));

		byte[] video = packet(EVENT, 1, 0, 1, 0, new byte[0]);
		// Bytes 4, 14 and 15 are set to give the video fields checked below.
		video[4] = 0x30;
		video[14] = (byte) 0x23;
		video[15] = (byte) 0x8C;
		AVStreamHeader header = P2PCameraClient.getAVStreamHeader(video);
		assertArrayEquals(new int[]{EVENT, 3, 2, 1280, 720, 12, 1}, new int[]{header.m_Sign, header.m_EnType,
				header.m_FrameType, header.m_VideoResolution[0], header.m_VideoResolution[1], header.m_AVFrameRate, header.m_VideoType});

		AVStreamHeader audio = P2PCameraClient.getAVStreamHeader(CommandPacketBuilder.buildAudioPacket(new byte[3], 5, 9));
		assertEquals(9, audio.m_FrameNum);
		// A 24-byte header, 3 audio bytes and 4 more.
		assertEquals(24 + 3 + 4, CommandPacketBuilder.buildAudioPacket(new byte[3], 5, 9).length);

		ByteBuffer alt = ByteBuffer.wrap(CommandPacketBuilder.buildAltCommand((short) 41, new byte[]{7, 8})).order(ByteOrder.LITTLE_ENDIAN);
		// The alt command has a 16-byte head: sign at 0, command at 4 as a short, payload length
		// at 12, so the last payload byte sits at 17.
		assertArrayEquals(new int[]{18, REPLY, 41, 2, 8}, new int[]{alt.capacity(), alt.getInt(0), alt.getShort(4), alt.getInt(12), alt.get(17)});
	}

	@Test
	public void numbersAreLittleEndian() {
		assertArrayEquals(new byte[]{4, 3, 2, 1}, ProtocolUtils.intToBytes(0x01020304));
		// Only the first two bytes are read; 0x34 then 0x12 gives 0x1234 and 0x7F is ignored.
		assertEquals(0x1234, ProtocolUtils.bytesToShort(new byte[]{0x34, 0x12, 0x7F}));
		// All-ones high bytes keep the sign: FE FF FF FF is -2.
		assertEquals(-2, ProtocolUtils.bytesToInt(new byte[]{-2, -1, -1, -1}));
		assertEquals(0x0102030405060708L, ProtocolUtils.bytesToLong(new byte[]{8, 7, 6, 5, 4, 3, 2, 1}));
		assertEquals(0xA, ProtocolUtils.getHighNibble((byte) 0xA5));
		assertEquals(1, ProtocolUtils.getHighBit((byte) 0x80, 7));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.getMD5Value("abc"));
	}

	@Test
	public void packetsAreJoinedAndAHalfJoinedMessageDropped() {
		StreamDecoder decoder = new StreamDecoder();
		assertArrayEquals(new byte[]{1}, decoder.assemble(new byte[]{0, 1, 2}, 1, 1, 0, 0, 1));
		// The first of two packets is held and nothing is returned yet.
		assertNull(decoder.assemble(new byte[]{1}, 0, 2, 0, 0, 1));
		// a new message starts before the last one was whole
		assertNull(decoder.assemble(new byte[]{5}, 0, 2, 0, 0, 1));
		// Packet 1 completes the message begun by {5}, so {1} was dropped.
		assertArrayEquals(new byte[]{5, 6}, decoder.assemble(new byte[]{6}, 0, 2, 1, 0, 1));
		// a packet out of step, and a reset
		assertNull(decoder.assemble(new byte[]{7}, 0, 2, 1, 0, 1));
		assertNull(decoder.assemble(new byte[]{8}, 0, 2, 0, 0, 1));
		decoder.reset(0);
		// The reset dropped the pending {8}, so this packet 1 has nothing to join.
		assertNull(decoder.assemble(new byte[]{9}, 0, 2, 1, 0, 1));
	}
}
