/*
 * Exercises the media paths: live video on channel 1 joined from packets and decoded into an
 * AVStreamHeader, recovery into buffered reading after junk bytes, the buffered parser and reader
 * called directly, codec-8 audio cutting and numbered talkback packets on channel 2.
 * StreamConfig.audioCodec is static, so codec() resets it after every test.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.xm.sdk.net.ProtocolUtils;
import com.xm.sdk.struct.StreamConfig;
import com.xm.sdk.struct.stream.AVStreamHeader;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;

public class MediaTest extends CameraTestSupport {

	@After
	public void codec() {
		// Without this reset a codec-8 test would leave 320-byte cutting and talkback numbering on
		// for later tests.
		StreamConfig.audioCodec = 0;
	}

	@Test
	public void liveVideoFramesReachTheListenerUntilTheStreamEnds() throws Exception {
		connect(newDid("CAM"));
		client.startVideoStream();
		readCommand(2);
		// a frame in two packets: I-frame (1), 1280x720 (3), 15 fps
		cam.write(1, packet(REPLY, 1, 15 << 8 | 1 << 4 | 3, 2, 0, new byte[]{1, 2, 3}));
		// Second packet of a count of 2, number 1; the listener gets one frame of 3 + 2 = 5 bytes.
		cam.write(1, packet(REPLY, 1, 15 << 8 | 1 << 4 | 3, 2, 1, new byte[]{4, 5}));
		Object[] frame = next("video");
		assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, (byte[]) frame[1]);
		assertEquals(5, frame[2]);
		AVStreamHeader header = (AVStreamHeader) frame[3];
		// Resolution code 3 maps through AVStreamHeader's table to 1280 x 720.
		assertArrayEquals(new int[]{1280, 720}, header.m_VideoResolution);
		assertEquals(15, header.m_AVFrameRate);
		assertEquals(1, header.m_FrameType);

		// Frame type 4 with an empty body yields event 101 and then a 0-byte video call whose
		// header frame type is 10.
		cam.write(1, videoFrame(4, 3, 15, new byte[0]));
		assertEquals(101, next("event")[1]);
		frame = next("video");
		assertEquals(0, frame[2]);
		assertEquals(10, ((AVStreamHeader) frame[3]).m_FrameType);
		client.stopVideoStream();
		readCommand(3);
	}

	@Test
	public void aHeaderOutOfStepSwitchesToBufferedReading() throws Exception {
		connect(newDid("CAM"));
		client.startVideoStream();
		readCommand(2);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Seven junk bytes put the first head out of step; the first frame is lost, only the
		// second, {7, 7, 7}, arrives, and rawMode stays true.
		stream.write(new byte[]{9, 9, 9, 9, 9, 9, 9});
		stream.write(videoFrame(2, 1, 10, new byte[]{1, 1}));
		stream.write(videoFrame(2, 1, 10, new byte[]{7, 7, 7}));
		cam.write(1, stream.toByteArray());
		Object[] frame = next("video");
		assertArrayEquals(new byte[]{7, 7, 7}, (byte[]) frame[1]);
		assertEquals(true, client.rawMode);
	}

	@Test
	public void bufferedFramesAreParsedOnSessionHandleZero() throws Exception {
		// With session handle 0 and the frame written straight into streamBuffer,
		// parseBufferedVideo runs with no connection.
		client.sessionHandle = 0;
		byte[] frame = videoFrame(2, 1, 10, new byte[]{7, 7, 7});
		client.streamBuffer.write(frame, frame.length);
		P2PCameraClient.parseBufferedVideo(client);
		assertArrayEquals(new byte[]{7, 7, 7}, (byte[]) next("video")[1]);
	}

	@Test
	public void bufferedReadingGoesOnWithoutAListener() throws Exception {
		connect(newDid("CAM"));
		client.setStreamListener(null);
		// rawMode forces the buffered path; with no listener the 3 bytes still end up in
		// streamBuffer.
		client.rawMode = true;
		cam.write(1, new byte[]{1, 2, 3});
		P2PCameraClient.readVideoData(client);
		assertEquals(3, client.streamBuffer.available());
	}

	@Test
	public void liveAudioIsCutTo320BytesForCodec8() throws Exception {
		StreamConfig.audioCodec = 8;
		connect(newDid("CAM"));
		client.startAudioStream();
		// With codec 8 audio starts with command 8 and stops with 9.
		readCommand(8);
		// A 400-byte audio body reaches the listener as 320 bytes.
		cam.write(2, packet(REPLY, 0, 0, 1, 0, new byte[400]));
		Object[] audio = next("audio");
		assertEquals(320, ((byte[]) audio[1]).length);
		client.stopAudioStream();
		readCommand(9);
	}

	@Test
	public void talkbackSendsNumberedAudioPackets() throws Exception {
		StreamConfig.audioCodec = 8;
		connect(newDid("CAM"));
		client.startTalkback();
		readCommand(10);
		for (int seq = 0; seq < 2; seq++) {
			// Each talkback packet is a 24-byte head with cmd 7, the second argument, and frame
			// number seq + 1, then the payload, then a 4-byte counter from 0; so the heads count
			// 1, 2 while the trailers count 0, 1.
			client.sendCommandPacket(new byte[]{5, 6}, 7);
			AVStreamHeader head = P2PCameraClient.getAVStreamHeader(cam.read(2, 24));
			assertEquals(7, head.m_Cmd);
			assertEquals(seq + 1, head.m_FrameNum);
			assertArrayEquals(new byte[]{5, 6}, cam.read(2, head.m_PacketDataSize));
			assertEquals(seq, ProtocolUtils.bytesToInt(cam.read(2, 4)));
		}
		client.stopTalkback();
		readCommand(11);
	}
}
