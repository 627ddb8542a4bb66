/*
 * Tests the client's session lifecycle over PPCS loopback sessions to a camera end: a stop after
 * streams start, a stop during a pending connect, a close by the camera, and a raw PPCS handle
 * taken up by isConnected.
 */
package com.xm.sdk.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.xm.sdk.bean.ParamConnectP2P;
import com.xm.sdk.bean.p2p.P2PInfo;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SessionTest extends CameraTestSupport {

	@Test
	public void stopClosesTheSessionAndEndsTheReceiveThreads() throws Exception {
		int handle = connect(newDid("CAM"));
		client.startVideoStream();
		readCommand(2);
		client.startAudioStream();
		readCommand(8);
		// Held before the stop so each thread can be joined after it.
		Thread[] threads = {client.videoStreamThread, client.videoDataThread, client.audioThread};
		assertEquals(0, client.stopConnectDevice());
		for (Thread thread : threads) {
			thread.join(5000);
			assertFalse(thread.isAlive());
		}
		assertTrue(PPCS_APIs.PPCS_Check(handle, new st_PPCS_Session()) < 0);
		// Polls up to 2 s (100 × 20 ms) for the camera end to see the socket close.
		for (int i = 0; i < 100 && !cam.isClosed(); i++)
			Thread.sleep(20);
		assertTrue(cam.isClosed());
		// a stop by the app reports no failure
		Thread.sleep(300);
		assertTrue(calls.isEmpty());
	}

	@Test
	public void stopBreaksAConnectStillPending() throws Exception {
		String did = newDid("CAM");
		online(did);
		AtomicInteger handle = new AtomicInteger();
		// The camera is online but never answers, so this connect blocks on its own thread until
		// stopped.
		Thread app = new Thread(() -> handle.set(client.startConnectDevice(ConnectTest.dev(did), new ParamConnectP2P())));
		app.start();
		Thread.sleep(300);
		client.stopConnectDevice();
		app.join(15000);
		assertTrue(handle.get() < 0);
		// The failure event carries the same negative code the connect returned.
		assertEquals(handle.get(), next("connectfailed")[1]);
	}

	@Test
	public void aSessionClosedByTheCameraEndsInConnectFailed() throws Exception {
		connect(newDid("CAM"));
		cam.close();
		assertTrue((Integer) next("connectfailed")[1] < 0);
	}

	@Test
	public void isConnectedTakesUpALiveSession() throws Exception {
		String did = newDid("CAM");
		online(did).answer();
		// Opened through PPCS, not through the client; handle + 1000 was never issued.
		int handle = PPCS_APIs.PPCS_Connect(did, (byte) 1, 0);
		assertFalse(client.isConnected(handle + 1000));
		assertTrue(client.isConnected(handle));
		cam.write(0, packet(REPLY, 0, 103, 1, 0, utf8("{\"model\":\"x\"}")));
		assertEquals(103, next("response")[2]);
		st_PPCS_Session session = client.getSeesionInfo();
		P2PInfo info = client.getSessionInfo();
		assertEquals(session.getMyLocalPort(), info.getLocalAddressPort());
		assertEquals(session.getRemotePort(), info.getRemoteAddressPort());
		// Both peers are on loopback, so the WAN address is the local one; mode is the 1 given to
		// PPCS_Connect.
		assertEquals("127.0.0.1", info.getWanAddress());
		assertEquals(1, info.getMode());
	}
}
