/*
 * Reports how a set of peer ids changed since the previous call. diff returns the added ids and
 * the removed ids, then keeps the given set as the next baseline, so the first call reports every
 * id as added.
 */
package com.evsalia.net.newrs;

import android.util.Pair;

import java.util.HashSet;
import java.util.Set;

public class Differ {

    private Set<String> lastPeers = new HashSet<>();

    private HashSet<String> findAdded(Set<String> set1, Set<String> set2) {
        HashSet<String> result = new HashSet<>();
        for( String item : set2 ) {
            if( !set1.contains(item) ) {
                result.add(item);
            }
        }
        return result;
    }

    public Pair<Set<String>, Set<String>> diff(Set<String> peers) {
        // Example: a baseline of {a,b} and an input of {b,c} gives added {c} and removed {a}.
        Set<String> newPeers = findAdded(lastPeers, peers);
        Set<String> removedPeers = findAdded(peers, lastPeers);
        lastPeers = peers;
        return new Pair<>(newPeers, removedPeers);
    }
}
