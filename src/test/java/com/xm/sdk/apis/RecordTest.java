/*
 * Covers stored recordings: listing dates and files, playback start and control, deletion by one
 * or several names, and thumbnails passed to onPhotoDataRet from photo packets on channel 1. photo
 * builds those packets with the 40-byte photo head inside the standard body.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

public class RecordTest extends CameraTestSupport {

	@Test
	public void recordingsAreListedPlayedAndDeleted() throws Exception {
		connect(newDid("CAM"));
		client.searchRecordDateList();
		readCommand(116);
		client.searchRecordFileList(0, "20261212", 1);
		assertEquals("20261212", readCommand(117).getString("date"));
		client.playDeviceRecordVideo("a.mp4", "tok", 5, 0);
		assertEquals("a.mp4", readCommand(200).getString("file_name"));
		// Starting playback sets both record flags and creates the video and audio threads.
		assertTrue(client.recordVideoRunning && client.recordAudioRunning);
		assertNotNull(client.videoStreamThread);
		assertNotNull(client.audioThread);
		client.playRecViewCtrl(0, 1, 0);
		assertEquals(1, readCommand(201).getInt("cmd_ctrl"));
		// cmd_ctrl 3 clears both flags; the next readCommand still finds 202, so no other command
		// is written before it on channel 0.
		client.playRecViewCtrl(0, 3, 0);
		assertFalse(client.recordVideoRunning || client.recordAudioRunning);
		client.playRecOffsetCtrl(10, 20);
		assertEquals(20, readCommand(202).getInt("size3"));
		client.deleteRecFileOfStorage("a.mp4", "SN9");
		assertEquals("SN9", readCommand(120).getString("camera_sn"));
		// Deleting several files uses the same command 120 with a file_names array.
		client.deleteRecFileOfStorage("SN9", Arrays.asList("a.mp4", "b.mp4"));
		assertEquals("b.mp4", readCommand(120).getJSONArray("file_names").getString(1));
	}

	/** A photo packet: the 40-byte photo head (sign, cmd id, length, rate, success, camera id, file name), then the picture. */
	static byte[] photo(int sign, int success, int len, byte[] picture, int count, int number) {
		// By offset: sign 0, cmd id 118 at 4, length at 8, rate 25 at 12, success at 16, camera id
		// at 20, file name at 29, picture at 40; the packet itself uses model 7 and cmd 118.
		ByteBuffer body = ByteBuffer.allocate(40 + picture.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(sign).putInt(118).putInt(len).putInt(25).putInt(success).put(utf8("SN9")).position(29);
		body.put(utf8("f1.jpg")).position(40).put(picture);
		return packet(REPLY, 7, 118, count, number, body.array());
	}

	@Test
	public void thumbnailsReachTheListener() throws Exception {
		connect(newDid("CAM"));
		client.startFetchRecThumb("SN9", "f1.jpg", 0);
		assertEquals("f1.jpg", readCommand(118).getString("file_name"));
		cam.write(1, photo(REPLY, 1, 3, new byte[]{1, 2, 3}, 1, 0));
		Object[] photo = next("photo");
		// The listener gets rate 25, cmd id 118 and length 3 in that order, then picture, success,
		// file name and camera id.
		assertArrayEquals(new Object[]{25, 118, 3}, Arrays.copyOfRange(photo, 1, 4));
		assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) photo[4]);
		assertArrayEquals(new Object[]{1, "f1.jpg", "SN9"}, Arrays.copyOfRange(photo, 5, 8));

		cam.write(1, photo(REPLY, 0, 0, new byte[0], 1, 0));
		photo = next("photo");
		// A failed photo of length 0 gives a null picture, not an empty array.
		assertNull(photo[4]);
		assertEquals(0, photo[5]);

		// Each of the two packets carries its own photo head; their pictures are joined to {4, 5,
		// 6}.
		cam.write(1, photo(REPLY, 1, 2, new byte[]{4, 5}, 2, 0));
		cam.write(1, photo(REPLY, 1, 1, new byte[]{6}, 2, 1));
		assertArrayEquals(new byte[]{4, 5, 6}, (byte[]) next("photo")[4]);
		client.stopFetchRecThumb();
		readCommand(119);
	}

	@Test
	public void aPhotoWithABadHeadIsPassedOver() throws Exception {
		connect(newDid("CAM"));
		client.startFetchRecThumb("SN9", "f1.jpg", 0);
		readCommand(118);
		// Passed over: this one for its EVENT sign, the next for a length of 2 with only 1 picture
		// byte; only the third reaches the listener.
		cam.write(1, photo(EVENT, 1, 1, new byte[]{1}, 1, 0));
		cam.write(1, photo(REPLY, 1, 2, new byte[]{1}, 1, 0));
		cam.write(1, photo(REPLY, 1, 1, new byte[]{3}, 1, 0));
		assertArrayEquals(new byte[]{3}, (byte[]) next("photo")[4]);
	}
}
