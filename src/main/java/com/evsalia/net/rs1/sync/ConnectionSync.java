package com.evsalia.net.rs1.sync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A connection as the engine drives it. Received packets are copied and kept under locker until
 * the engine takes them.
 */
public abstract class ConnectionSync {
	protected final ReentrantLock locker = new ReentrantLock();

	private final ArrayList<byte[]> receivedPackets = new ArrayList<>();

	public abstract void connect();

	public abstract boolean isTerminated();

	public abstract void close();

	public abstract void sendPacket(byte[] msg, int len);

	/**
	 * The buffer may be reused by the reader, so only a copy of the first len bytes is kept.
	 */
	protected void onConnectionReceivedPacket(byte[] bytes, int len) {
		locker.lock();
		try {
			receivedPackets.add(Arrays.copyOf(bytes, len));
		} finally {
			locker.unlock();
		}
	}

	/**
	 * Returns and clears the received packets, so each one is handed out only once.
	 */
	public ArrayList<byte[]> takeReceivedPackets() {
		locker.lock();
		try {
			ArrayList<byte[]> result = new ArrayList<>(receivedPackets);
			receivedPackets.clear();
			return result;
		} finally {
			locker.unlock();
		}
	}
}
