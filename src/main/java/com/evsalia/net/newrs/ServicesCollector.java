/*
 * Keeps the current set of discovered peers, keyed by id, for either Bluetooth or network
 * discovery, and reports changes through a Differ. Bluetooth entries are stamped with the
 * discovery cycle they were seen in, and incrementCycle drops them once a cycle ends without them.
 * Network entries are stamped with wall-clock milliseconds, and getDiff drops them after five
 * seconds. All map access happens under locker, so updates and reads may come from different
 * threads.
 */
package com.evsalia.net.newrs;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.util.Pair;

import com.evsalia.net.newrs.bt.BtDiscoverer;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ServicesCollector {
    private static final String TAG = ServicesCollector.class.getName();

    private static final int VALIDITY_MS = 5 * 1000;

    /**
     * stamp is a cycle id for Bluetooth entries and a currentTimeMillis value for network entries,
     * as set by the two updateService methods.
     */
    public abstract static class Entry {
        public final String name;
        public final long stamp;

        public Entry(String name, long stamp) {
            this.name = name;
            this.stamp = stamp;
        }
    }

    public static final class BtEntry extends Entry {
        public final BluetoothDevice device;

        public BtEntry(String name, BluetoothDevice device, long stamp) {
            super(name, stamp);
            this.device = device;
        }
    }

    public static final class NetEntry extends Entry {
        public final InetAddress address;
        public final int port;

        public NetEntry(String name, InetAddress address, int port, long stamp) {
            super(name, stamp);
            this.address = address;
            this.port = port;
        }
    }

    private final String sessionId;
    private long _cycleId = 0;
    private final Object locker = new Object();
    private final HashMap<String, Entry> _entries = new HashMap<>();
    private final Differ differ = new Differ();

    public ServicesCollector(String sessionId) {
        this.sessionId = sessionId;
    }

    // Removes entries whose stamp is not the given discovery cycle id
    private void clearNotFromCycle(long cycleId) {
        for( Iterator<Map.Entry<String, Entry>> it = _entries.entrySet().iterator();
                it.hasNext(); ) {
            Map.Entry<String, Entry> item = it.next();
            if( item.getValue().stamp != cycleId) {
                Log.d(TAG, "removing: " + item.getValue().name);
                it.remove();
            }
        }
    }

    /**
     * Removes entries stamped more than VALIDITY_MS ago. At time 7000 the cutoff is 2000, so an
     * entry stamped 1000 is removed and one stamped 3000 stays.
     */
    private void clearOld() {
        final long ts = System.currentTimeMillis() - VALIDITY_MS;
        for( Iterator<Map.Entry<String, Entry>> it = _entries.entrySet().iterator();
                it.hasNext(); ) {
            Map.Entry<String, Entry> item = it.next();
            if( item.getValue().stamp < ts ) {
                Log.d(TAG, "removing: " + item.getValue().name);
                it.remove();
            }
        }
    }

    /**
     * Time-based pruning runs only when there is a session id; without one, the network
     * updateService rejects every message, since equals(null) is false. A copy of the key set is
     * passed because Differ keeps it as its next baseline.
     */
    public Pair<Set<String>, Set<String>> getDiff() {
        synchronized (locker) {
            if (sessionId != null) {
                clearOld();
            }
            return differ.diff
                    (new HashSet<>(_entries.keySet()));
        }
    }

    public Entry getEntry(String name) {
        synchronized (locker) {
            return _entries.get(name);
        }
    }

    /**
     * Entries from the cycle now ending survive and older ones are removed; later updates then get
     * the next id. Example: at cycle 3, entries stamped 2 are dropped, those stamped 3 are kept,
     * and new ones get 4.
     */
    public void incrementCycle() {
        synchronized(locker) {
            clearNotFromCycle(_cycleId);
            ++_cycleId;
        }
    }

    /**
     * Records only bonded devices with a non-null formatted id. A device seen again replaces its
     * earlier entry with the current cycle stamp.
     */
    public void updateService(BluetoothDevice device) {
        if(device == null)
            return;

        if(device.getBondState() != BluetoothDevice.BOND_BONDED) {
            return;
        }

        String id = BtDiscoverer.formatServiceId(device.getName(), device.getAddress());
        if(id == null)
            return;

        Log.d(TAG, "got device: " + id);
        synchronized (locker) {
            _entries.put(id, new ServicesCollector.BtEntry(id, device, _cycleId));
        }
    }

    /**
     * Expects at least five ';'-separated parts: the fifth must equal this collector's session id
     * and the fourth must be a port in 0..65535. For example, "a;b;c;8080;S" with session id S
     * records port 8080. The whole message is the key, so any change in a peer's message shows up
     * as a new entry.
     */
    public void updateService(String data, InetAddress address) {
        String[] ss = data.split(";");
        Log.d(TAG, "got msg: " + data);
        if( ss.length < 5 ) {
            Log.d(TAG, "wrong message parts count: " + ss.length);
            return;
        }

        if( !ss[4].equals(sessionId) )
            return;

        int port;
        try {
            port = Integer.parseInt(ss[3]);
        }
        catch (NumberFormatException e) {
            Log.d(TAG, "wrong port: " + ss[3]);
            return;
        }

        if( port < 0 || port > 0xFFFF ) {
            Log.d(TAG, "wrong port: " + port);
            return;
        }

        synchronized (locker) {
            _entries.put(data, new ServicesCollector.NetEntry(data, address, port, System.currentTimeMillis()));
        }
    }
}
