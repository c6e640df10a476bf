/*
 * Wraps either a Bluetooth socket or a TCP socket behind one interface of input stream, output
 * stream and close. Each nested class holds its socket and passes every call straight to it.
 */
package com.evsalia.net.newrs;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Gives Bluetooth and TCP sockets the same stream/close interface, so connections handle both
 * alike.
 */
public interface WSocket {
    InputStream getInputStream() throws IOException;
    OutputStream getOutputStream() throws IOException;
    void close() throws IOException;

    /**
     * Adapter over an Android BluetoothSocket; every call forwards unchanged, so any IOException
     * comes from the platform socket.
     */
    class BtSocket implements WSocket {
        private final BluetoothSocket socket;

        public BtSocket(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    /**
     * Adapter over a java.net.Socket; LanTest wraps an accepted socket in one to drive a
     * WConnection directly.
     */
    class NetSocket implements WSocket {
        private final Socket socket;

        public NetSocket(Socket socket) {
            this.socket = socket;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
