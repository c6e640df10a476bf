package com.evsalia.wild.utils;

import java.nio.charset.StandardCharsets;

/**
 * Converts between strings and the UTF-8 bytes that cross to native code and the network.
 */
public final class Utf8Utils {
	private Utf8Utils() {
	}

	public static String toString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static byte[] toBytes(String string) {
		return string.getBytes(StandardCharsets.UTF_8);
	}
}
