/*
 * Wraps an output stream with one packet writer; each writePacket call passes data and len to it
 * for that stream, and close closes the stream.
 */
package com.evsalia.net.newrs;

import com.evsalia.net.rs1.PacketWriter;

import java.io.IOException;
import java.io.OutputStream;

public class DataWriter {
    private final OutputStream _stream;
    private final PacketWriter _writer = new PacketWriter();

    public DataWriter(OutputStream stream) {
        _stream = stream;
    }

    public void close() throws IOException {
        _stream.close();
    }

    public void writePacket(byte[] data, int len) throws IOException {
        _writer.writePacket(_stream, data, len);
    }
}
