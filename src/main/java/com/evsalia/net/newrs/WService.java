/*
 * Ties together discovery, a listening Server and outgoing connection setup for one transport,
 * Bluetooth or Wi-Fi network, chosen by the constructor. Callers poll getAvailabilityEntries for
 * peers that appeared or vanished and getPendingConnections for incoming connections.
 * createConnection builds an outgoing WConnection to a discovered peer. That connection opens its
 * socket through the socketCreator installed by the constructor.
 */
package com.evsalia.net.newrs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.evsalia.net.newrs.bt.BtDiscoverer;
import com.evsalia.net.newrs.net.BroadcastDiscoverer;
import com.evsalia.net.rs1.sync.ConnectionSync;
import com.evsalia.net.rs1.sync.SyncPeerMatcher;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Set;

public class WService {
    private final Discoverer discoverer;
    private boolean _wasClosed = false;
    private final Server server;

    public final WConnection.SocketCreator socketCreator;

    public WService(Context context, BluetoothAdapter adapter) {
        socketCreator = new WConnection.SocketCreator() {
            @Override
            public WSocket createSocket(ServicesCollector.Entry entry) throws IOException {
                // Discovery is paused while connecting and resumed in finally, whether or not the
                // connect succeeds. Entries are cast to BtEntry, so only entries from the
                // Bluetooth collector fit here.
                try {
                    ((BtDiscoverer) discoverer).pause();
                    BluetoothSocket socket = ((ServicesCollector.BtEntry) entry).device
                            .createRfcommSocketToServiceRecord(Server.SERVICE_RECORD_UUID);
                    try {
                        socket.connect();
                    } catch (IOException e) {
                        socket.close();
                        throw e;
                    }
                    return new WSocket.BtSocket(socket);
                } finally {
                    ((BtDiscoverer) discoverer).resume();
                }
            }
        };

        server = Server.createBtServer(adapter);
        discoverer = new BtDiscoverer(context, adapter);
    }

    public WService(WifiManager wifiManager, String serviceId, String uuid) {
        socketCreator = new WConnection.SocketCreator() {
            @Override
            public WSocket createSocket(ServicesCollector.Entry entry) throws IOException {
                ServicesCollector.NetEntry netEntry = (ServicesCollector.NetEntry) entry;
                Socket rawSocket = new Socket(netEntry.address, netEntry.port);
                return new WSocket.NetSocket(rawSocket);
            }
        };

        server = Server.createNetServer();

        // The server's listening port is passed to the broadcaster; it is 0 if the server socket
        // could not be created.
        discoverer = new BroadcastDiscoverer(wifiManager, serviceId, uuid, server.port);
    }

    public void close() {
        // Only the first call closes discovery and the server; later calls return at once.
        synchronized (this) {
            if (_wasClosed)
                return;

            _wasClosed = true;
            discoverer.close();
            server.close();
        }
    }

    public ConnectionSync createConnection(String sessionId, String peerId) {
        ServicesCollector.Entry entry = discoverer.getEntry(peerId);
        // An unknown peer gets a connection that is terminated from the start, rather than null.
        if( entry == null ) {
            return new InvalidConnection();
        }

        // discoverer.serviceId is sent to the peer as the connector name.
        return new WConnection
                (entry, sessionId, discoverer.serviceId, socketCreator);
    }

    public ArrayList<SyncPeerMatcher.AvailabilityEntry> getAvailabilityEntries() {
        // Each call moves the Differ baseline forward, so every change is reported once.
        Pair<Set<String>, Set<String>> diff = discoverer.getDiff();
        ArrayList<SyncPeerMatcher.AvailabilityEntry> result = new ArrayList<>();
        for (String s : diff.first) {
            result.add(new SyncPeerMatcher.AvailabilityEntry("added", s));
        }
        for (String s : diff.second) {
            result.add(new SyncPeerMatcher.AvailabilityEntry("removed", s));
        }

        return result;
    }

    public ArrayList<SyncPeerMatcher.ConnectionRequestEntry> getPendingConnections() {
        ArrayList<WConnection> conns = server.getPendingConnections();
        ArrayList<SyncPeerMatcher.ConnectionRequestEntry> result = new ArrayList<>();
        for( WConnection conn : conns ) {
            result.add(new SyncPeerMatcher.ConnectionRequestEntry(
                    conn, conn.connectorName));
        }

        return result;
    }

    public boolean isRunning() {
        return discoverer.isRunning() && server.isRunning();
    }
}
