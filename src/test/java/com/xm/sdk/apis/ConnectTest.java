/*
 * Drives each startConnectDevice overload against a live CameraEnd and checks the login JSON it
 * writes, the threads it leaves running, the negative handle and connectfailed call for a DID with
 * no camera, and the ConnectInfo that an AVDataFilter receives. Each case uses a fresh DID from
 * newDid.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xm.sdk.bean.ParamConnectDev;
import com.xm.sdk.bean.ParamConnectP2P;
import com.xm.sdk.bean.ParamInitDev;
import com.xm.sdk.bean.p2p.ConnectInfo;
import com.xm.sdk.bean.p2p.ResponseInfo;
import com.xm.sdk.conversion.MD5Utils;
import com.xm.sdk.interfaces.av.AVDataFilter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.ToIntFunction;

import org.json.JSONObject;
import org.junit.Test;

public class ConnectTest extends CameraTestSupport {

	/**
	 * Parameters for the object forms of startConnectDevice; the user id set here comes back as
	 * user_id in the login.
	 */
	static ParamConnectDev dev(String did) {
		ParamConnectDev dev = new ParamConnectDev();
		dev.setDid(did);
		dev.setSn("SN01");
		dev.setUserName("admin");
		dev.setPassword("secret");
		dev.setUserId("u1");
		return dev;
	}

	/** An AVDataFilter that queues what it is handed. */
	static AVDataFilter filter(BlockingQueue<Object> seen) {
		// Queues each ConnectInfo and ResponseInfo in arrival order, so a test can poll for it
		// with a timeout.
		return new AVDataFilter() {
			public void p2pConnectInfo(ConnectInfo connectInfo) {
				seen.add(connectInfo);
			}

			public void p2pRequestData(ResponseInfo responseInfo) {
				seen.add(responseInfo);
			}
		};
	}

	@Test
	public void everyFormLogsInAndStartsItsThreads() throws Exception {
		ParamInitDev init = new ParamInitDev();
		init.setEnableVideo(1);
		init.setEnableMic(1);
		init.setRes(2);
		ParamConnectP2P p2p = new ParamConnectP2P();
		// each form, and whether it enables video and mic at login
		Object[][] forms = {
				{(ToIntFunction<String>) did -> client.startConnectDevice(did, 0, "admin", "secret"), 0},
				{(ToIntFunction<String>) did -> client.startConnectDevice(did, 0, (byte) 1, "admin", "secret"), 0},
				{(ToIntFunction<String>) did -> client.startConnectDevice(dev(did), p2p), 0},
				{(ToIntFunction<String>) did -> client.startConnectDevice(did, 0, (byte) 1, "admin", "secret", 1, 1, 2), 1},
				{(ToIntFunction<String>) did -> client.startConnectDevice(dev(did), p2p, init), 1},
		};
		// Each pass brings up a new camera, so cam, and with it readCommand, follows the latest
		// one.
		for (Object[] form : forms) {
			String did = newDid("CAM");
			online(did).answer();
			assertTrue(((ToIntFunction<String>) form[0]).applyAsInt(did) > 0);
			JSONObject login = readCommand(1);
			assertEquals("admin", login.getString("username"));
			// auth is the MD5 of "admin:" + the random value carried in the same login +
			// ":secret".
			assertEquals(MD5Utils.getMD5Value("admin:" + login.getString("random") + ":secret"), login.getString("auth"));
			// form[1] is 1 only for the two forms that take video, mic and resolution settings;
			// the other three log in with video 0.
			assertEquals(form[1], login.getInt("video"));
			assertTrue(client.cmdRunning && client.heartbeatThread.isAlive());
			// Video and audio threads exist only after the forms that enable video and mic.
			assertEquals(form[1].equals(1), client.videoStreamThread != null && client.audioThread != null);
		}
		// the heartbeat comes within its interval
		assertEquals(2001, P2PCameraClient.getAVStreamHeader(cam.read(0, 24)).m_Cmd);
	}

	@Test
	public void didNotOnlineFails() throws Exception {
		// No CameraEnd is opened for this DID, so the connect has no camera to reach.
		int handle = client.startConnectDevice(newDid("OFF"), 0, "admin", "secret");
		assertTrue(handle < 0);
		// The status handed to onConnectfailed equals the negative handle that startConnectDevice
		// returned.
		assertEquals(handle, next("connectfailed")[1]);
	}

	@Test
	public void serviceStringConnectsAndTheFilterGetsTheConnectInfo() throws Exception {
		BlockingQueue<Object> seen = new LinkedBlockingQueue<>();
		client.setAVDataFilter(filter(seen));
		String did = newDid("SRV");
		online(did).answer();
		ParamConnectP2P p2p = new ParamConnectP2P();
		p2p.setServiceString("local");
		// Mode 2 set here is the mode reported back in the ConnectInfo's P2PInfo.
		p2p.setConnectMode((byte) 2);
		int handle = client.startConnectDevice(dev(did), p2p);
		assertEquals("u1", readCommand(1).getString("user_id"));
		ConnectInfo info = (ConnectInfo) seen.poll(5, TimeUnit.SECONDS);
		assertEquals(handle, info.getSession());
		assertEquals(did, info.getDid());
		// Time consumed is exactly end time minus start time.
		assertEquals(info.getEndTime() - info.getStartTime(), info.getTimeConsume());
		assertEquals("127.0.0.1", info.getP2PInfo().getRemoteAddress());
		assertEquals(2, info.getP2PInfo().getMode());
	}
}
