/*
 * Maps activity-result request codes to lists of listeners and passes each delivered result to
 * every listener registered for that code. Registration, removal and dispatch all lock on the
 * listeners map, so they may be called from different threads.
 */
package com.evsalia.wild;

import android.content.Intent;
import android.util.SparseArray;

import com.evsalia.wild.utils.IntegersRegistry;

import java.util.ArrayList;

public class OnActivityResultListenersRegistry {

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final SparseArray<ArrayList<OnActivityResultListener>> listeners = new SparseArray<>();

    private final IntegersRegistry requestCodesRegistry = new IntegersRegistry(65536);

    public IntegersRegistry getRequestCodesRegistry() {
        return requestCodesRegistry;
    }

    /**
     * Listeners run under the lock, so register or unregister calls from other threads wait until
     * they return; a code with no entry does nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (listeners) {
            ArrayList<OnActivityResultListener> list = listeners.get(requestCode);
            if (list != null) {
                for (OnActivityResultListener item : list) {
                    item.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Duplicates are kept: adding the same listener twice makes it run twice per result.
     */
    public void registerOnActivityResultListener(int requestCode, OnActivityResultListener listener) {
        synchronized (listeners) {
            ArrayList<OnActivityResultListener> list = listeners.get(requestCode);
            if (list == null) {
                list = new ArrayList<>();
                list.add(listener);
                listeners.put(requestCode, list);
            } else {
                list.add(listener);
            }
        }
    }

    public void unregisterOnActivityResultListener(int requestCode, OnActivityResultListener listener) {
        synchronized (listeners) {
            ArrayList<OnActivityResultListener> list = listeners.get(requestCode);
            if (list == null) {
                return;
            }
            // ArrayList.remove drops only the first matching entry, so a listener added twice
            // needs two unregister calls.
            list.remove(listener);
            if (list.size() <= 0) {
                listeners.remove(requestCode);
            }
        }
    }
}
