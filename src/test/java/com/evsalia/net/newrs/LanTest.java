/*
 * Robolectric tests for the LAN WService over the loopback interface. They check that peers
 * announced by UDP datagrams are listed and later time out, that connections carry framed packets
 * both ways, that a failing packet callback ends its connection, and that malformed announcements
 * are skipped. Setup gives the Wi-Fi shadow DHCP data for the loopback address with an all-ones
 * netmask, then starts the service with session name wild and id Me;u1. A plain DatagramSocket
 * plays the announcing peer.
 */
package com.evsalia.net.newrs;

import static com.evsalia.wild.TestSupport.await;
import static com.evsalia.net.newrs.NetTestSupport.entries;
import static com.evsalia.net.newrs.NetTestSupport.readText;
import static com.evsalia.net.newrs.NetTestSupport.received;
import static com.evsalia.net.newrs.NetTestSupport.send;
import static com.evsalia.net.newrs.NetTestSupport.writeText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.evsalia.net.rs1.SharedPacketReader;
import com.evsalia.net.rs1.sync.ConnectionSync;
import com.evsalia.net.rs1.sync.SyncPeerMatcher;
import com.evsalia.wild.utils.Utf8Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    /**
     * Announcements are sent to this port; the service must be listening on it for any peer to be
     * listed.
     */
    private static final int DISCOVERY_PORT = 46879;

    private WService lan;
    private DatagramSocket announcer;

    @Before
    public void startOnLoopback() throws IOException {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo stores an IPv4 address as an int with the first octet in the low byte, hence
        // little-endian; a netmask of -1 sets all 32 bits.
        dhcp.ipAddress = ByteBuffer.wrap(LOOPBACK.getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        dhcp.netmask = -1;
        shadowOf(wifi).setDhcpInfo(dhcp);
        lan = new WService(wifi, "wild", "Me;u1");
        announcer = new DatagramSocket();
    }

    @After
    public void close() {
        lan.close();
        announcer.close();
    }

    private void announce(String peerId) throws IOException {
        byte[] bytes = Utf8Utils.toBytes(peerId);
        announcer.send(new DatagramPacket(bytes, bytes.length, LOOPBACK, DISCOVERY_PORT));
    }

    /**
     * The lambda is retried, re-announcing on each try, until a poll of the availability diff
     * returns entries; passing null polls without announcing.
     */
    private List<String> awaitEntries(String announcedPeer) throws InterruptedException {
        List<String> result = new ArrayList<>();
        await(() -> {
            try {
                if (announcedPeer != null) {
                    announce(announcedPeer);
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return result.addAll(entries(lan));
        });
        return result;
    }

    @Test
    public void announcedPeerIsAddedAndConnectionsCarryPacketsBothWays() throws Exception {
        assertTrue(lan.isRunning());
        try (ServerSocket peerServer = new ServerSocket(0, 1, LOOPBACK)) {
            // An announced id ends in Net, a TCP port and the session name; here the port is the
            // peer server's, so the service can dial it.
            String peerId = "Peer;u2;Net;" + peerServer.getLocalPort() + ";wild";
            assertEquals(Collections.singletonList("added " + peerId), awaitEntries(peerId));

            ConnectionSync outgoing = lan.createConnection("session-1", peerId);
            outgoing.connect();
            Socket peer = peerServer.accept();
            InputStream fromService = peer.getInputStream();
            SharedPacketReader reader = new SharedPacketReader();
            assertEquals("session-1", readText(reader, fromService));
            String connectorName = readText(reader, fromService);
            // The service's own id is Me;u1 followed by Net, its listening port and the session
            // name; the port is parsed back out below to dial in.
            assertTrue(connectorName, connectorName.matches("Me;u1;Net;\\d+;wild"));
            send(outgoing, "ping");
            assertEquals("ping", readText(reader, fromService));
            writeText(peer.getOutputStream(), "pong");
            assertEquals("pong", received(outgoing));

            int servicePort = Integer.parseInt(connectorName.split(";")[3]);
            Socket incomingPeer = new Socket(LOOPBACK, servicePort);
            writeText(incomingPeer.getOutputStream(), "session-2");
            // An incoming intro is the session id and then the bare peer id, which becomes
            // connectorName.
            writeText(incomingPeer.getOutputStream(), "Peer;u2");
            List<SyncPeerMatcher.ConnectionRequestEntry> requests = new ArrayList<>();
            await(() -> requests.addAll(lan.getPendingConnections()));
            assertEquals("Peer;u2", requests.get(0).connectorName);
            // Pending requests are handed out once, so a second poll comes back empty.
            assertTrue(lan.getPendingConnections().isEmpty());
            ConnectionSync incoming = requests.get(0).connection;
            incoming.connect();
            send(incoming, "hello");
            assertEquals("hello", readText(new SharedPacketReader(), incomingPeer.getInputStream()));
            writeText(incomingPeer.getOutputStream(), "welcome");
            assertEquals("welcome", received(incoming));

            lan.close();
            assertFalse(lan.isRunning());
            // A socket closed while another thread accepts may still take one connection; its
            // intro must not be reported.
            try (Socket late = new Socket(LOOPBACK, servicePort)) {
                writeText(late.getOutputStream(), "session-3");
                writeText(late.getOutputStream(), "Late;u6");
                Thread.sleep(300);
            } catch (IOException refused) {
                // the usual case
            }
            // Even if the late socket got through, its intro produced no pending request.
            assertTrue(lan.getPendingConnections().isEmpty());
            outgoing.close();
            // Closing the outgoing connection after the service has closed still marks it
            // terminated.
            assertTrue(outgoing.isTerminated());
        }
    }

    @Test
    public void aPacketCallbackThatFailsClosesTheConnectionWithoutHoldingItsLock() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, LOOPBACK);
             Socket peer = new Socket(LOOPBACK, listener.getLocalPort())) {
            Socket accepted = listener.accept();
            // Built directly around an accepted socket, with a callback that throws, to check that
            // the failure ends the connection.
            WConnection connection = new WConnection(new WSocket.NetSocket(accepted), accepted.getInputStream(),
                    "session-1", "Peer;u2") {
                @Override
                protected void onConnectionReceivedPacket(byte[] bytes, int len) {
                    throw new IllegalStateException("callback failed");
                }
            };
            connection.connect();
            writeText(peer.getOutputStream(), "ping");
            // Polled on another thread, so a lock left held fails the wait instead of hanging it.
            await(() -> CompletableFuture.supplyAsync(connection::isTerminated)
                    .completeOnTimeout(false, 100, TimeUnit.MILLISECONDS).join());
        }
    }

    @Test
    public void silentPeerIsRemovedAfterFiveSecondsAndThenUnknown() throws Exception {
        String peerId = "Peer;u3;Net;1;wild";
        awaitEntries(peerId);
        // Taken after the last announcement, so the elapsed time checked below is a lower bound on
        // the removal delay.
        long lastAnnounced = System.currentTimeMillis();
        // Passing null stops the re-announcing, so the poll waits for the removal.
        assertEquals(Collections.singletonList("removed " + peerId), awaitEntries(null));
        assertTrue(System.currentTimeMillis() - lastAnnounced >= 5000);

        // Once removed, the peer is unknown: createConnection returns an InvalidConnection that is
        // already terminated instead of dialing.
        ConnectionSync unknown = lan.createConnection("session-1", peerId);
        assertTrue(unknown instanceof InvalidConnection);
        assertTrue(unknown.isTerminated());
    }

    @Test
    public void announcementsOfOtherSessionsOrBadPortsAreIgnored() throws Exception {
        // Four announcements the service skips: a different session name, a port above 65535, a
        // non-numeric port, and a missing session field.
        announce("Peer;u4;Net;1;other");
        announce("Peer;u4;Net;70000;wild");
        announce("Peer;u4;Net;x;wild");
        announce("Peer;u4;Net;1");
        // Only the valid announcement sent after them is listed, so none of the four produced an
        // entry.
        assertEquals(Collections.singletonList("added Peer;u5;Net;2;wild"), awaitEntries("Peer;u5;Net;2;wild"));
    }
}
