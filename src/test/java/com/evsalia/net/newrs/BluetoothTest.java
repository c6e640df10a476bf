/*
 * Robolectric tests for the Bluetooth WService: peer listing from discovery broadcasts, RFCOMM
 * connections in both directions, pausing and stopping of discovery, and BluetoothEnabler's
 * discoverability requests. Each test starts the real activity with Bluetooth permissions granted
 * and a discoverable adapter named Me. The test sends discovery broadcasts itself and idles the
 * looper after each one. It plays the peer through shadow sockets, reading and feeding their
 * streams, and closes any WService it made after the test.
 */
package com.evsalia.net.newrs;

import static com.evsalia.net.newrs.NetTestSupport.entries;
import static com.evsalia.net.newrs.NetTestSupport.readText;
import static com.evsalia.net.newrs.NetTestSupport.received;
import static com.evsalia.net.newrs.NetTestSupport.send;
import static com.evsalia.net.newrs.NetTestSupport.writeText;
import static com.evsalia.wild.TestSupport.await;
import static com.evsalia.wild.TestSupport.field;
import static com.evsalia.wild.TestSupport.idle;
import static com.evsalia.wild.TestSupport.setField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.evsalia.net.newrs.bt.BluetoothEnabler;
import com.evsalia.net.rs1.SharedPacketReader;
import com.evsalia.net.rs1.sync.ConnectionSync;
import com.evsalia.net.rs1.sync.SyncPeerMatcher;
import com.evsalia.wild.FullscreenWildActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * The id the service reports for a peer built by device(): device name, address, then BT, the
     * same shape as the local connector name checked later.
     */
    private static final String PEER_ID = "Peer;00:11:22:33:44:55;BT";

    private ActivityController<FullscreenWildActivity> controller;
    private FullscreenWildActivity activity;
    private BluetoothAdapter adapter;
    private WService bt;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the activity counts as resumed and its screen
        // receiver is registered.
        controller = Robolectric.buildActivity(FullscreenWildActivity.class).setup();
        activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        adapter.setName("Me");
        shadowOf(adapter).setAddress("00:11:22:33:44:00");
    }

    @After
    public void close() {
        if (bt != null) {
            bt.close();
        }
    }

    /**
     * Every shadow device gets the same name, so each expected peer id begins with Peer; the bond
     * state decides whether discovery lists it.
     */
    private BluetoothDevice device(String address, int bondState) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName("Peer");
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /**
     * Idles after sending, so the registered receivers have run before the test asserts.
     */
    private void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        idle();
    }

    private void found(BluetoothDevice device) {
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private void discoveryFinished() {
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    @Test
    public void bondedPeerIsAddedAndRfcommConnectionsCarryPacketsBothWays() throws Exception {
        bt = new WService(activity, adapter);
        assertTrue(bt.isRunning());
        BluetoothDevice peer = device("00:11:22:33:44:55", BluetoothDevice.BOND_BONDED);
        found(peer);
        // The availability list is a diff since the last poll, so one found bonded device yields
        // exactly one added entry.
        assertEquals(Collections.singletonList("added " + PEER_ID), entries(bt));

        ConnectionSync outgoing = bt.createConnection("session-1", PEER_ID);
        outgoing.connect();
        // The test reads and feeds this socket's streams as the peer's end of the outgoing
        // connection.
        BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(Server.SERVICE_RECORD_UUID);
        InputStream fromService = shadowOf(socket).getOutputStreamSink();
        SharedPacketReader reader = new SharedPacketReader();
        // An outgoing connection opens with two packets: the session id, then the local connector
        // name built from the adapter name and address set in start().
        assertEquals("session-1", readText(reader, fromService));
        assertEquals("Me;00:11:22:33:44:00;BT", readText(reader, fromService));
        send(outgoing, "ping");
        assertEquals("ping", readText(reader, fromService));
        writeText(shadowOf(socket).getInputStreamFeeder(), "pong");
        assertEquals("pong", received(outgoing));

        // Reaches the listening BluetoothServerSocket through three nested fields named server, so
        // a peer can be simulated dialing in.
        BluetoothServerSocket serverSocket = (BluetoothServerSocket) field(field(field(bt, "server"), "server"), "server");
        BluetoothSocket incomingPeer = shadowOf(serverSocket).deviceConnected(peer);
        // An incoming peer introduces itself the same way: session id first, then its own peer id,
        // which becomes connectorName.
        writeText(shadowOf(incomingPeer).getInputStreamFeeder(), "session-2");
        writeText(shadowOf(incomingPeer).getInputStreamFeeder(), PEER_ID);
        List<SyncPeerMatcher.ConnectionRequestEntry> requests = new ArrayList<>();
        // Polls getPendingConnections until the request built from the two intro packets appears.
        await(() -> requests.addAll(bt.getPendingConnections()));
        assertEquals(PEER_ID, requests.get(0).connectorName);
        ConnectionSync incoming = requests.get(0).connection;
        incoming.connect();
        send(incoming, "hello");
        assertEquals("hello", readText(new SharedPacketReader(), shadowOf(incomingPeer).getOutputStreamSink()));

        bt.close();
        assertFalse(bt.isRunning());
    }

    @Test
    public void onlyBondedPeersSeenInTheLastCycleStayListed() {
        bt = new WService(activity, adapter);
        // An unbonded device is not listed, even before any discovery cycle ends.
        found(device("00:11:22:33:44:66", BluetoothDevice.BOND_NONE));
        assertTrue(entries(bt).isEmpty());

        found(device("00:11:22:33:44:55", BluetoothDevice.BOND_BONDED));
        discoveryFinished();
        assertEquals(Collections.singletonList("added " + PEER_ID), entries(bt));
        // A second cycle ends without the peer being found again, so it is reported as removed.
        discoveryFinished();
        assertEquals(Collections.singletonList("removed " + PEER_ID), entries(bt));
    }

    @Test
    public void discoveryRunsInTheForegroundAndPausesWhileConnecting() throws Exception {
        bt = new WService(activity, adapter);
        // Discovery starts by itself once the service runs inside a foreground activity.
        await(adapter::isDiscovering);

        BluetoothDevice peer = device("00:11:22:33:44:55", BluetoothDevice.BOND_BONDED);
        found(peer);
        BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(Server.SERVICE_RECORD_UUID);
        // Holding connect open shows that discovery is cancelled while the RFCOMM connect is in
        // progress.
        shadowOf(socket).blockConnect();
        ConnectionSync connection = bt.createConnection("session-1", PEER_ID);
        connection.connect();
        await(() -> !adapter.isDiscovering());
        shadowOf(socket).unblockConnect();
        assertEquals("session-1", readText(new SharedPacketReader(), shadowOf(socket).getOutputStreamSink()));

        // Once paused, isInForeground is false; the test cancels discovery and waits over five
        // seconds to check that nothing restarts it.
        controller.pause();
        adapter.cancelDiscovery();
        Thread.sleep(5500);
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void enablerAsksForDiscoverabilityAtMostEveryFiveSecondsAndHearsTheResult() throws Exception {
        BluetoothEnabler enabler = BluetoothEnabler.get();
        // Resetting lastTime removes the wait left by any earlier request.
        setField(enabler, "lastTime", 0L);
        // Connectable but not discoverable, so a request is due.
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        ShadowActivity shadowActivity = shadowOf((Activity) activity);
        enabler.tryAskingForBluetooth();
        ShadowActivity.IntentForResult asked = shadowActivity.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, asked.intent.getAction());
        // Called again at once, it asks nothing new.
        enabler.tryAskingForBluetooth();
        assertNull(shadowActivity.getNextStartedActivityForResult());

        setField(enabler, "lastTime", 0L);
        // With mayGo false the enabler stays silent, even though lastTime was reset.
        setField(enabler, "mayGo", false);
        enabler.tryAskingForBluetooth();
        assertNull(shadowActivity.getNextStartedActivityForResult());
        // The result goes through the activity's onActivityResult to the listener registered in
        // onCreate, which reports the request finished; the next call then asks again with the
        // same request code.
        shadowActivity.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        enabler.tryAskingForBluetooth();
        assertEquals(asked.requestCode, shadowActivity.getNextStartedActivityForResult().requestCode);

        setField(enabler, "lastTime", 0L);
        // Already discoverable, so no request is started.
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        enabler.tryAskingForBluetooth();
        assertNull(shadowActivity.getNextStartedActivityForResult());
    }
}
