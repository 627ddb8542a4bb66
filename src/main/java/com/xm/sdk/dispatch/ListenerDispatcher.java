/*
 * Forwards the two JSON callbacks straight to the listener given at construction, on the caller's
 * thread; MessageHandler calls it from the main looper. A null listener fails with a
 * NullPointerException at the first call.
 */
package com.xm.sdk.dispatch;

import com.xm.sdk.interfaces.av.StreamListener;

import org.json.JSONObject;

/** Hands replies and events on to the app's listener. */
public class ListenerDispatcher {

	private final StreamListener listener;

	public ListenerDispatcher(StreamListener listener) {
		this.listener = listener;
	}

	public void notifyResponse(String did, int cmd, JSONObject json) {
		listener.onResponse(did, cmd, json);
	}

	public void notifyEvent(int cmd, JSONObject json) {
		listener.onEvent(cmd, json);
	}
}
