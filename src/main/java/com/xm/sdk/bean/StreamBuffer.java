package com.xm.sdk.bean;

import java.util.Arrays;

/** 视频缓冲: the thread-safe byte queue of the buffered video reader */
public class StreamBuffer {

	private byte[] bytes = new byte[4096];
	private int start;
	private int end;

	public synchronized void write(byte[] data, int len) {
		// Grows or compacts only when the write would pass the end: with 4096 bytes, start 3000,
		// end 4000 and len 500, the size stays max(4096, 3000) and the 1000 live bytes move to 0.
		if (end + len > bytes.length) {
			byte[] grown = new byte[Math.max(bytes.length, 2 * (end - start + len))];
			System.arraycopy(bytes, start, grown, 0, end - start);
			bytes = grown;
			end -= start;
			start = 0;
		}
		System.arraycopy(data, 0, bytes, end, len);
		end += len;
	}

	public synchronized int available() {
		return end - start;
	}

	/** Takes n bytes off the front. */
	public synchronized byte[] read(int n) {
		byte[] taken = peek(n, true);
		// start moves by the bytes actually taken, so it never passes end.
		start += taken.length;
		return taken;
	}

	/** Copies n bytes off the front without taking them; clamp: fewer when fewer are there, else null. */
	public synchronized byte[] peek(int n, boolean clamp) {
		// Null only when not clamping and fewer than n bytes wait.
		if (n > available() && !clamp)
			return null;
		return Arrays.copyOfRange(bytes, start, start + Math.min(n, available()));
	}
}
