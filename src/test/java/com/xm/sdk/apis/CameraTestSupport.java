package com.xm.sdk.apis;

import static org.junit.Assert.assertEquals;

import com.p2p.pppp_api.CameraEnd;
import com.xm.sdk.interfaces.av.StreamListener;
import com.xm.sdk.struct.CommandPacketBuilder;
import com.xm.sdk.struct.stream.AVStreamHeader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's side (a client and a listener that records its calls) and the camera's side (a CameraEnd). */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestSupport {

	/**
	 * Sign of replies and of the client's commands; EVENT marks events the camera sends on its
	 * own.
	 */
	static final int REPLY = 0x55AA55AA;
	static final int EVENT = 0x55BB55BB;
	/**
	 * Shared by every test, so no two DIDs in one run are equal.
	 */
	private static final AtomicInteger dids = new AtomicInteger();

	/**
	 * Listener calls arrive on the client's threads; the blocking queue lets next() wait for them.
	 */
	final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
	final StreamListener listener = new StreamListener() {
		public void onResponse(String did, int cmd, JSONObject json) {
			calls.add(new Object[]{"response", did, cmd, json});
		}

		public void onEvent(int cmd, JSONObject json) {
			calls.add(new Object[]{"event", cmd, json});
		}

		public void onVideoDataAVStreamHeader(byte[] data, int size, AVStreamHeader header) {
			calls.add(new Object[]{"video", data, size, header});
		}

		public void onAudioData(byte[] data, int size, long timeStamp) {
			calls.add(new Object[]{"audio", data, size, timeStamp});
		}

		public void onPhotoDataRet(int rate, int cmdId, int len, byte[] picture, int success, String fileName, String cameraSn) {
			calls.add(new Object[]{"photo", rate, cmdId, len, picture, success, fileName, cameraSn});
		}

		public void onConnectfailed(int status) {
			calls.add(new Object[]{"connectfailed", status});
		}
	};
	final P2PCameraClient client = new P2PCameraClient(listener);
	final List<CameraEnd> cameras = new ArrayList<>();
	CameraEnd cam;

	/**
	 * Every camera opened through online is closed here, so a test need not close its own.
	 */
	@After
	public void tearDown() {
		client.stopConnectDevice();
		cameras.forEach(CameraEnd::close);
	}

	/**
	 * The first call newDid("CAM") gives "CAM-1-TEST".
	 */
	static String newDid(String prefix) {
		return prefix + "-" + dids.incrementAndGet() + "-TEST";
	}

	CameraEnd online(String did) throws Exception {
		// cam is always the latest camera, the one readCommand and the tests read and write.
		cam = new CameraEnd(did);
		cameras.add(cam);
		return cam;
	}

	/** A camera online and answering, the client connected by DID and its login read. */
	int connect(String did) throws Exception {
		// The camera answers before the client connects; reading the login here leaves the test's
		// own command next on channel 0.
		online(did).answer();
		int handle = client.startConnectDevice(did, 0, "admin", "secret");
		readCommand(1);
		return handle;
	}

	/** The listener's next call of that name, its arguments from index 1. */
	Object[] next(String name) throws InterruptedException {
		// The 8-second deadline covers all polls together. Calls of other names are dropped while
		// waiting, so a test must ask for calls in the order they come.
		long deadline = System.currentTimeMillis() + 8000;
		for (Object[] call; (call = calls.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
			if (call[0].equals(name))
				return call;
		throw new AssertionError("no " + name);
	}

	/** The next command that the client wrote on channel 0, heartbeats passed over; its cmd checked, its body's JSON returned. */
	JSONObject readCommand(int cmd) throws Exception {
		AVStreamHeader head;
		// Heartbeats (cmd 2001) may fall between any two commands.
		do
			head = P2PCameraClient.getAVStreamHeader(cam.read(0, 24));
		while (head.m_Cmd == 2001);
		assertEquals(REPLY, head.m_Sign);
		assertEquals(cmd, head.m_Cmd);
		return json(cam.read(0, head.m_PacketDataSize));
	}

	static JSONObject json(byte[] body) throws Exception {
		// An empty body counts as "{}", since JSONObject does not parse an empty string.
		return new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
	}

	/** A packet of the standard protocol: the 24-byte head, then the body. */
	static byte[] packet(int sign, int model, int cmd, int count, int number, byte[] body) {
		byte[] packet = CommandPacketBuilder.buildCommand((short) cmd, body);
		// Little-endian: sign at byte 0, model at byte 5, packet count at byte 8, packet number at
		// byte 10.
		ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(0, sign).put(5, (byte) model).putShort(8, (short) count).putShort(10, (short) number);
		return packet;
	}

	/** A one-packet video frame: frame type and resolution code in byte 14, the frame rate in byte 15. */
	static byte[] videoFrame(int frameType, int resolution, int rate, byte[] body) {
		// videoFrame(1, 3, 15, body) gives cmd 0x0F13: byte 14 is 0x13 and byte 15 is 0x0F. Frame
		// type and resolution must each fit in 4 bits.
		return packet(REPLY, 1, rate << 8 | frameType << 4 | resolution, 1, 0, body);
	}

	static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
