/*
 * Reads exactly dataLen bytes from a stream into one reusable buffer that grows as needed. The
 * buffer is returned directly, so its contents are valid only until the next call, and it may be
 * longer than dataLen.
 */
package com.evsalia.net.rs1;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class DataPortionReader {
	private byte[] _buffer = new byte[256];
	
	public synchronized byte[] readDataPortion(InputStream is, int dataLen) 
			throws IOException {
		if (dataLen < 0) {
			throw new IOException("Invalid data length: " + dataLen);
		}
		byte[] ret = _buffer;

        // A zero length returns the buffer unchanged.
        if (dataLen == 0) return ret;
        int pos = 0;
        while (pos < dataLen) {
			if (pos >= ret.length) {
				// Doubles the buffer, capped at dataLen, and keeps the bytes already read; reading
				// 600 bytes grows 256 to 512, then to 600.
				ret = Arrays.copyOf(ret, (int) Math.min((long) dataLen, 2L * ret.length));
				_buffer = ret;
			}
			int read = is.read(ret, pos, Math.min(dataLen, ret.length) - pos);
			// The read throws if the stream ends before dataLen bytes have arrived.
			if (read == -1) {
				throw new IOException("EOF");
			}
			pos += read;
        }
        return ret;
	}

}
