package com.xm.sdk.example;

import com.p2p.pppp_api.CameraEnd;
import com.xm.sdk.apis.P2PCameraClient;
import com.xm.sdk.interfaces.av.StreamListener;
import com.xm.sdk.struct.CommandPacketBuilder;
import com.xm.sdk.struct.stream.AVStreamHeader;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One short session: the app connects to a camera, asks its battery, watches one live frame and
 * hangs up; the camera's end from stubs/ plays the camera. Run: mvn -B test -Dtest=CameraExample
 */
@RunWith(RobolectricTestRunner.class)
public class CameraExample {

	/**
	 * Both ends are built with this DID: the camera end answers under it and the app connects to
	 * it.
	 */
	static final String DID = "DEMO-000001-ABCDE";

	/** The app's listener: prints what it gets and hands it on to the app. */
	static class Printer implements StreamListener {

		/**
		 * Every callback lands here, so session() can wait on it for the camera's answer before
		 * its next step.
		 */
		final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

		void print(String line) {
			System.out.println("app: " + line);
			heard.add(line);
		}

		public void onResponse(String did, int cmd, JSONObject json) {
			print("reply from " + did + " to cmd " + cmd + ": " + json);
		}

		public void onEvent(int cmd, JSONObject json) {
			print("event " + cmd + ": " + json);
		}

		public void onVideoDataAVStreamHeader(byte[] data, int size, AVStreamHeader header) {
			print("video frame of " + size + " bytes, " + header.m_VideoResolution[0] + "x" + header.m_VideoResolution[1]);
		}

		public void onAudioData(byte[] data, int size, long timeStamp) {
			print("audio of " + size + " bytes");
		}

		public void onPhotoDataRet(int rate, int cmdId, int len, byte[] picture, int success, String fileName, String cameraSn) {
			print("photo " + fileName + " of " + len + " bytes");
		}

		public void onConnectfailed(int status) {
			print("connect failed: " + status);
		}
	}

	/** The app's client: its calls are protected, so an app reaches them from a subclass. */
	static class App extends P2PCameraClient {

		final Printer printer;

		App(Printer printer) {
			super(printer);
			this.printer = printer;
		}

		/**
		 * Each poll waits up to 5 s for one callback and returns null on timeout; the session goes
		 * on either way.
		 */
		void session() throws InterruptedException {
			System.out.println("app: session " + startConnectDevice(DID, 0, "admin", "123456"));
			printer.heard.poll(5, TimeUnit.SECONDS);
			getCameraBattery(0);
			printer.heard.poll(5, TimeUnit.SECONDS);
			startVideoStream();
			printer.heard.poll(5, TimeUnit.SECONDS);
			stopConnectDevice();
		}
	}

	/** The camera: answers the login and the battery query, and sends one frame once live video starts. */
	static void playCamera(CameraEnd camera) {
		try {
			while (true) {
				// The 24-byte head comes first; its data size then says how many body bytes to
				// read.
				AVStreamHeader head = P2PCameraClient.getAVStreamHeader(camera.read(0, 24));
				String body = new String(camera.read(0, head.m_PacketDataSize), StandardCharsets.UTF_8);
				System.out.println("camera: cmd " + head.m_Cmd + " " + body);
				// Each reply goes back on channel 0 under the cmd of the request it answers.
				if (head.m_Cmd == 1)
					camera.write(0, CommandPacketBuilder.buildCommand((short) 1, "{\"result\":0}".getBytes(StandardCharsets.UTF_8)));
				else if (head.m_Cmd == 101)
					camera.write(0, CommandPacketBuilder.buildCommand((short) 101, "{\"battery\":87}".getBytes(StandardCharsets.UTF_8)));
				else if (head.m_Cmd == 2) {
					// an I-frame (1) at 1920x1080 (code 4), 25 fps
					byte[] frame = CommandPacketBuilder.buildCommand((short) (25 << 8 | 1 << 4 | 4), new byte[1000]);
					// Byte 5 is the high byte of the short at offset 4, which buildCommand leaves
					// zero.
					frame[5] = 1; // frame model: video
					// Channel 1 is the one AvRecvThread reads; replies travel on channel 0.
					camera.write(1, frame);
				}
			}
		} catch (Exception e) {
			// The loop has no other exit: any exception, such as a failed read, ends the camera's
			// side.
			System.out.println("camera: session over");
		}
	}

	@Test
	public void run() throws Exception {
		// The camera end answers before the app connects, and runs on its own thread because
		// session() blocks.
		CameraEnd camera = new CameraEnd(DID).answer();
		Thread cameraThread = new Thread(() -> playCamera(camera));
		cameraThread.start();
		new App(new Printer()).session();
		// Waits at most 10 s for the camera thread, then closes its end regardless.
		cameraThread.join(10000);
		camera.close();
	}
}
