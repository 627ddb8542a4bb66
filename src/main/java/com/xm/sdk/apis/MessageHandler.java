/*
 * Runs on the main looper. Each message's bundle carries cmdCode, DataBuff and valueType. The data
 * is parsed as UTF-8 JSON, or becomes an empty object when it is absent or empty. The sign then
 * picks whether it goes to the dispatcher as a reply for connectDid or as an event.
 */
package com.xm.sdk.apis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xm.sdk.struct.CommandPacketBuilder;

import org.json.JSONObject;

/** Delivers replies and events on the main looper, for a client that connected from the main thread. */
class MessageHandler extends Handler {

	private final P2PCameraClient client;

	MessageHandler(P2PCameraClient client) {
		super(Looper.getMainLooper());
		this.client = client;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		int cmd = bundle.getInt("cmdCode");
		byte[] data = bundle.getByteArray("DataBuff");
		try {
			JSONObject json = data == null || data.length == 0 ? new JSONObject() : new JSONObject(new String(data, "utf-8"));
			switch (bundle.getInt("valueType")) {
			case CommandPacketBuilder.SIGN_COMMAND:
				client.listenerDispatcher.notifyResponse(client.connectDid, cmd, json);
				break;
			case 0x55BB55BB:
				client.listenerDispatcher.notifyEvent(cmd, json);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// A body that is not valid JSON ends here, and its message is dropped after the trace.
			e.printStackTrace();
		}
	}
}
