package com.evsalia.net.newrs;

import com.evsalia.net.rs1.sync.ConnectionSync;

/**
 * Returned when a peer is unknown. It reports itself terminated at once and ignores all calls.
 */
public class InvalidConnection extends ConnectionSync {
    @Override
    public void connect() {

    }

    @Override
    public boolean isTerminated() {
        return true;
    }

    @Override
    public void close() {

    }

    public void sendPacket(byte[] msg, int len) {

    }
}
