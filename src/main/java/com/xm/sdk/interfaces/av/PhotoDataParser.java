/*
 * Passes the whole data array, from offset 0 and with timestamp 0, to the inherited assemble.
 */
package com.xm.sdk.interfaces.av;

/** Joins a photo's packets. */
public class PhotoDataParser extends StreamDecoder {

	public byte[] assemble(byte[] data, int cmd, int packetCnt, int curPacketNum) {
		return assemble(data, 0, packetCnt, curPacketNum, 0, data.length);
	}
}
