package com.evsalia.net.rs1;

public final class SharedPacket {
	/** buffer, may be larger than actual length */
	public byte[] bytes;
	/** length of payload */
	public int length = 0;
	
	public SharedPacket(int reservePayload) {
		this.bytes = new byte[reservePayload];
	}
	
	public SharedPacket() {
		this(0);
	}
	
}
