/*
 * Base class for peer discovery. Subclasses supply close and isRunning and fill the shared
 * ServicesCollector, while peer lookups and change reports are read directly from that collector.
 */
package com.evsalia.net.newrs;

import android.util.Pair;

import java.util.Set;

public abstract class Discoverer {
    protected final ServicesCollector _collector;

    public final String serviceId;

    public Discoverer(String serviceId, ServicesCollector collector) {
        this.serviceId = serviceId;
        _collector = collector;
    }

    public abstract void close();

    public Pair<Set<String>, Set<String>> getDiff() {
        return _collector.getDiff();
    }

    public ServicesCollector.Entry getEntry(String peerId) {
        return _collector.getEntry(peerId);
    }

    public abstract boolean isRunning();
}
