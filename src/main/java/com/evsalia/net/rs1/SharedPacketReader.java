/*
 * Reads one length-prefixed packet: a 4-byte little-endian length, then that many payload bytes.
 * The result comes back in a single SharedPacket that every call reuses.
 */
package com.evsalia.net.rs1;

import java.io.IOException;
import java.io.InputStream;

public class SharedPacketReader {
	private final DataPortionReader reader = new DataPortionReader();
	private final SharedPacket rawPacket = new SharedPacket();
	
	public SharedPacket readPacket(InputStream androidSocketInputStream) throws IOException {
		int headerSize = 4;
		byte[] headerBuf = reader.readDataPortion(androidSocketInputStream, headerSize);
		// Header bytes 10 00 00 00 give a length of 16; a top byte of 0x80 or more makes the
		// length negative, and the payload read then throws.
		int payloadLen = (headerBuf[3] & 0xFF) << 24;
		payloadLen += (headerBuf[2] & 0xFF) << 16;
		payloadLen += (headerBuf[1] & 0xFF) << 8;
		payloadLen += (headerBuf[0] & 0xFF);
		// The length must be computed first, because this read reuses the buffer that holds the
		// header.
		rawPacket.bytes = reader.readDataPortion(androidSocketInputStream, payloadLen);
		rawPacket.length = payloadLen;
		return rawPacket;
	}
}
