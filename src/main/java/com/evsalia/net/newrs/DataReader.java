/*
 * Wraps an input stream with one shared packet reader, so each readPacket call takes the next
 * packet from that stream, and close closes the stream.
 */
package com.evsalia.net.newrs;

import com.evsalia.net.rs1.SharedPacket;
import com.evsalia.net.rs1.SharedPacketReader;

import java.io.IOException;
import java.io.InputStream;

public class DataReader {
    private final InputStream _stream;
    private final SharedPacketReader _reader = new SharedPacketReader();

    public DataReader(InputStream stream) {
        _stream = stream;
    }

    public void close() throws IOException {
        _stream.close();
    }

    public SharedPacket readPacket() throws IOException {
        return _reader.readPacket(_stream);
    }
}
