/*
 * Round-trips PacketWriter frames through SharedPacketReader using in-memory streams. Also checks
 * that a negative length, or a stream that ends mid-payload, makes readPacket throw IOException.
 */
package com.evsalia.net.rs1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class FramingTest {
    @Test
    public void writtenPacketsReadBackAlsoPastTheFirstBuffer() throws IOException {
        byte[] large = new byte[1000];
        // The fixed seed makes the payload the same on every run.
        new Random(1).nextBytes(large);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PacketWriter writer = new PacketWriter();
        writer.writePacket(out, large, large.length);
        // len 3 frames only the first three bytes: 03 00 00 00 07 08 09.
        writer.writePacket(out, new byte[]{7, 8, 9, 10}, 3);

        SharedPacketReader reader = new SharedPacketReader();
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        SharedPacket packet = reader.readPacket(in);
        assertArrayEquals(large, Arrays.copyOf(packet.bytes, packet.length));
        packet = reader.readPacket(in);
        assertArrayEquals(new byte[]{7, 8, 9}, Arrays.copyOf(packet.bytes, packet.length));
        // Nothing is left in the stream, so the reader consumed exactly the two frames.
        assertEquals(0, in.available());
    }

    @Test
    public void negativeLengthAndEarlyEndAreErrors() {
        SharedPacketReader reader = new SharedPacketReader();
        // Read little-endian, four 0xff bytes give a length of -1.
        byte[] negative = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        assertThrows(IOException.class, () -> reader.readPacket(new ByteArrayInputStream(negative)));
        // The header announces 10 bytes, but only 3 follow.
        byte[] shortPayload = {10, 0, 0, 0, 1, 2, 3};
        assertThrows(IOException.class, () -> reader.readPacket(new ByteArrayInputStream(shortPayload)));
    }
}
