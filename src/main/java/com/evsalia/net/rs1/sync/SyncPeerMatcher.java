package com.evsalia.net.rs1.sync;

/**
 * The values that a service hands to the engine: peer availability changes and incoming
 * connection requests.
 */
public final class SyncPeerMatcher {
	private SyncPeerMatcher() {
	}

	public static final class AvailabilityEntry {
		/** "added" or "removed" */
		public final String availability;
		public final String peerId;

		public AvailabilityEntry(String availability, String peerId) {
			this.availability = availability;
			this.peerId = peerId;
		}
	}

	public static final class ConnectionRequestEntry {
		public final ConnectionSync connection;
		public final String connectorName;

		public ConnectionRequestEntry(ConnectionSync connection, String connectorName) {
			this.connection = connection;
			this.connectorName = connectorName;
		}
	}
}
