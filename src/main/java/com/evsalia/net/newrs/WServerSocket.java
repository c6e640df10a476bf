/*
 * Hides whether the listening socket is Bluetooth RFCOMM or TCP, so Server can accept and close
 * either one through the same two calls.
 */
package com.evsalia.net.newrs;

import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.net.ServerSocket;

public interface WServerSocket {
    WSocket accept() throws IOException;
    void close() throws IOException;

    class BtServerSocket implements WServerSocket {
        private final BluetoothServerSocket server;

        public BtServerSocket(BluetoothServerSocket server) {
            this.server = server;
        }

        @Override
        public WSocket accept() throws IOException {
            // Blocks until a peer connects, then wraps the platform socket in the matching
            // WSocket, so Server treats both transports the same way.
            return new WSocket.BtSocket(server.accept());
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    class NetServerSocket implements WServerSocket {
        private final ServerSocket server;

        public NetServerSocket(ServerSocket server) {
            this.server = server;
        }

        @Override
        public WSocket accept() throws IOException {
            return new WSocket.NetSocket(server.accept());
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }
}
