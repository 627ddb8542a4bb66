/*
 * Checks traffic from the camera on channel 0: a REPLY-signed packet becomes onResponse with the
 * DID and cmd and is paired with its request in a ResponseInfo, an EVENT-signed packet becomes
 * onEvent, a reply split over packets is joined before parsing, and a client started from a thread
 * named main delivers its callbacks through the main looper.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xm.sdk.bean.p2p.ResponseInfo;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

public class ReplyTest extends CameraTestSupport {

	@Test
	public void repliesAndEventsReachTheListener() throws Exception {
		BlockingQueue<Object> seen = new LinkedBlockingQueue<>();
		client.setAVDataFilter(ConnectTest.filter(seen));
		String did = newDid("CAM");
		connect(did);
		client.getCameraBattery(0);
		readCommand(101);
		cam.write(0, packet(REPLY, 0, 101, 1, 0, utf8("{\"battery\":80}")));
		Object[] reply = next("response");
		assertEquals(did, reply[1]);
		assertEquals(101, reply[2]);
		assertEquals(80, ((JSONObject) reply[3]).getInt("battery"));
		ResponseInfo info = (ResponseInfo) seen.poll(5, TimeUnit.SECONDS);
		assertEquals(101, info.getCmd());
		// The request body kept is the command's JSON, here channel 0 from getCameraBattery(0);
		// the response body is the raw string.
		assertEquals(0, new JSONObject(info.getRequestBody()).getInt("channel"));
		assertEquals("{\"battery\":80}", info.getResponseBody());
		assertEquals(info.getResponseTime() - info.getRequestTime(), info.getTimeConsume());

		cam.write(0, packet(EVENT, 0, 300, 1, 0, utf8("{\"alarm\":1}")));
		Object[] event = next("event");
		assertEquals(300, event[1]);
		assertEquals(1, ((JSONObject) event[2]).getInt("alarm"));

		// a reply in three packets is joined first
		byte[] body = utf8("{\"files\":[\"a.mp4\",\"b.mp4\"]}");
		// The 27-byte body goes in slices of 10, 10 and 7 bytes, numbered 0 to 2 of 3; only the
		// joined whole parses as JSON.
		for (int i = 0; i < 3; i++)
			cam.write(0, packet(REPLY, 0, 117, 3, i, Arrays.copyOfRange(body, i * 10, Math.min(body.length, i * 10 + 10))));
		assertEquals(2, ((JSONObject) next("response")[3]).getJSONArray("files").length());
	}

	@Test
	public void fromTheMainThreadRepliesComeOnTheMainLooper() throws Exception {
		String did = newDid("CAM");
		online(did).answer();
		Thread main = new Thread(() -> client.startConnectDevice(did, 0, "admin", "secret"), "main");
		main.start();
		main.join();
		readCommand(1);
		cam.write(0, packet(REPLY, 0, 1, 1, 0, utf8("{\"result\":0}")));
		cam.write(0, packet(EVENT, 0, 301, 1, 0, new byte[0]));
		// After the pause nothing has reached the listener, since delivery waits on the main
		// looper.
		Thread.sleep(500);
		assertTrue(calls.isEmpty());
		// Running the main looper's queue delivers the reply and then the event.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((JSONObject) next("response")[3]).getInt("result"));
		assertEquals(301, next("event")[1]);
	}
}
