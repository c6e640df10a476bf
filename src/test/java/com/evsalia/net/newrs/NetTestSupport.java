package com.evsalia.net.newrs;

import static com.evsalia.wild.TestSupport.await;

import com.evsalia.net.rs1.PacketWriter;
import com.evsalia.net.rs1.SharedPacket;
import com.evsalia.net.rs1.SharedPacketReader;
import com.evsalia.net.rs1.sync.ConnectionSync;
import com.evsalia.net.rs1.sync.SyncPeerMatcher;
import com.evsalia.wild.utils.Utf8Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** What the LAN and Bluetooth tests do as the engine and as the peer. */
final class NetTestSupport {
    private NetTestSupport() {
    }

    /** Polls the availability diff as the engine does, as "added <id>" / "removed <id>". */
    static List<String> entries(WService service) {
        List<String> result = new ArrayList<>();
        for (SyncPeerMatcher.AvailabilityEntry entry : service.getAvailabilityEntries()) {
            result.add(entry.availability + " " + entry.peerId);
        }
        return result;
    }

    static String readText(SharedPacketReader reader, InputStream in) throws IOException {
        SharedPacket packet = reader.readPacket(in);
        return Utf8Utils.toString(java.util.Arrays.copyOf(packet.bytes, packet.length));
    }

    static void writeText(OutputStream out, String text) throws IOException {
        byte[] bytes = Utf8Utils.toBytes(text);
        new PacketWriter().writePacket(out, bytes, bytes.length);
    }

    static void send(ConnectionSync connection, String text) {
        byte[] bytes = Utf8Utils.toBytes(text);
        connection.sendPacket(bytes, bytes.length);
    }

    /** Waits for the next packet that the connection received, as text. */
    static String received(ConnectionSync connection) throws InterruptedException {
        List<byte[]> packets = new ArrayList<>();
        await(() -> packets.addAll(connection.takeReceivedPackets()) || !packets.isEmpty());
        return Utf8Utils.toString(packets.get(0));
    }
}
