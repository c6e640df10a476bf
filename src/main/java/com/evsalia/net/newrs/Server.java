/*
 * Listens for incoming peer connections over either a Bluetooth RFCOMM service record or a TCP
 * socket, and queues each one that completes its introduction. A listening thread accepts sockets
 * and starts one intro thread per socket. That thread must read two packets, a session id and then
 * a connector name, within ten seconds, or the socket is closed. Each connection that succeeds
 * becomes a WConnection in pendingConnections, which getPendingConnections drains. lifecycleLock
 * guards _running and the queue, and once close has run no further connections are queued.
 */
package com.evsalia.net.newrs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.util.Log;

import com.evsalia.net.rs1.SharedPacket;
import com.evsalia.net.rs1.SharedPacketReader;
import com.evsalia.wild.utils.Utf8Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Server {

    public static final UUID SERVICE_RECORD_UUID = UUID.fromString("1934ffe0-8a99-11e3-baa8-0800200c9a66");

    public static final String SDP_NAME = "wildagotchi";

    private static final String TAG = Server.class.getName();

    /**
     * Filled by intro threads and emptied by getPendingConnections; it is only touched under
     * lifecycleLock.
     */
    private final ArrayList<WConnection> pendingConnections = new ArrayList<>();

    private final WServerSocket server;
    private final Object lifecycleLock = new Object();

    /**
     * Stays false when the server socket could not be created, so close returns early and
     * isRunning reports false for such a server.
     */
    private boolean _running = false;

    /**
     * Decodes only the first length bytes of the packet buffer as UTF-8.
     */
    private static String toUtf8(SharedPacket packet) {
        byte[] bytes = new byte[packet.length];
        System.arraycopy(packet.bytes, 0, bytes, 0, packet.length);
        return Utf8Utils.toString(bytes);
    }

    /**
     * port is always 0 for Bluetooth. A null socket leaves server null and starts no listening
     * thread.
     */
    private Server(BluetoothServerSocket server) {
        port = 0;

        if( server == null ) {
            this.server = null;
            return;
        }

        this.server = new WServerSocket.BtServerSocket(server);

        synchronized (lifecycleLock) {
            _running = true;
            new ListeningThread().start();
        }
    }

    /**
     * If the service record cannot be registered, the error is printed and a Server without a
     * socket is returned instead of an exception being thrown.
     */
    public static Server createBtServer(BluetoothAdapter adapter) {
        BluetoothServerSocket tmp = null;

        try {
            tmp = adapter.listenUsingRfcommWithServiceRecord(SDP_NAME, SERVICE_RECORD_UUID);
        }
        catch( IOException e ) {
            e.printStackTrace();
        }

        return new Server(tmp);
    }

    public static Server createNetServer() {
        ServerSocket tmp = null;
        try {
            // Port 0 lets the system choose a free port, which the constructor reads back into
            // port.
            tmp = new ServerSocket(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new Server(tmp);
    }

    public final int port;

    private Server(ServerSocket server) {
        if( server == null ) {
            this.server = null;
            port = 0;
            return;
        }

        this.server = new WServerSocket.NetServerSocket(server);

        synchronized (lifecycleLock) {
            _running = true;
            port = server.getLocalPort();
            new ListeningThread().start();
        }
    }

    private void reportConnection(WSocket socket, InputStream stream, String sessionId, String connectorName) {
        synchronized (lifecycleLock) {
            if (!_running)
                return;

            pendingConnections.add(
                    new WConnection(socket, stream, sessionId, connectorName));
        }
    }

    /**
     * _running is checked only after each accept returns. close unblocks a waiting accept by
     * closing the socket, the resulting IOException ends the loop, and close then runs again as a
     * no-op.
     */
    private class ListeningThread extends Thread {
        @Override
        public void run() {
            try {
                for (; ; ) {
                    WSocket socket = server.accept();
                    new IntroThread(socket).start();
                    synchronized (lifecycleLock) {
                        if (!_running)
                            break;
                    }
                }
            } catch (IOException ex) {
                close();
            }
        }
    }

    /**
     * claim lets exactly one of the timer and the reading path decide the socket's fate. The first
     * caller cancels the timer, and a timeout (ok false) also closes the socket, which makes any
     * pending read fail.
     */
    private class IntroThread extends Thread {
        private boolean _claimed = false;
        private final WSocket socket;
        private Timer timer;

        public IntroThread(WSocket socket) {
            this.socket = socket;
        }

        private synchronized boolean claim(boolean ok) {
            if( _claimed )
                return false;

            _claimed = true;
            timer.cancel();
            if( !ok ) {
                try {
                    socket.close();
                    Log.d(TAG, "Closed socket because of timeout");
                }
                catch (IOException ignored) {}
            }
            return true;
        }

        @Override
        public void run() {
            Log.d(TAG, "Incoming connection");

            InputStream instream;
            try {
                instream = socket.getInputStream();
            } catch (IOException e) {
                return;
            }

            // The timer is scheduled only after the input stream is obtained. If a read later
            // fails, run returns without claiming, and the timer still fires and closes the
            // socket.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    claim(false);
                }
            }, 10 * 1000);

            SharedPacketReader reader = new SharedPacketReader();
            String sessionId, connectorName;
            try {
                sessionId = toUtf8(reader.readPacket(instream));
                connectorName = toUtf8(reader.readPacket(instream));
            }
            catch (IOException ignored) {
                return;
            }

            // If the timer has already claimed the socket, it is closed and the connection is
            // dropped even though both packets arrived.
            if( claim(true) )
                reportConnection(socket, instream, sessionId, connectorName);
        }
    }

    public void close() {
        synchronized (lifecycleLock) {
            if( !_running )
                return;

            _running = false;
            try {
                server.close();
            }
            catch (Throwable ignored) {}
        }
    }

    /**
     * Returns a copy and empties the queue, so each connection is handed out once.
     */
    public ArrayList<WConnection> getPendingConnections() {
        synchronized (lifecycleLock) {
            ArrayList<WConnection> result = new ArrayList<>(pendingConnections);
            pendingConnections.clear();
            return result;
        }
    }

    public boolean isRunning() {
        synchronized (lifecycleLock) {
            return _running;
        }
    }
}
