package com.evsalia.net.rs1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the frame that SharedPacketReader reads: the payload length as 4 little-endian bytes,
 * then the payload.
 */
public class PacketWriter {
	public void writePacket(OutputStream os, byte[] data, int len) throws IOException {
		byte[] frame = new byte[4 + len];
		frame[0] = (byte) len;
		frame[1] = (byte) (len >> 8);
		frame[2] = (byte) (len >> 16);
		frame[3] = (byte) (len >> 24);
		System.arraycopy(data, 0, frame, 4, len);
		os.write(frame);
		os.flush();
	}
}
