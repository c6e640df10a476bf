/*
 * Hands out reusable int ids under intsLock. Released ids queue in freeInts and are reused oldest
 * first, before nextId grows. For example, starting at 10, two obtain calls give 10 and 11;
 * freeing 10 makes the next obtain return 10 and the one after return 12. A registry ignores
 * entries created by another registry.
 */
package com.evsalia.wild.utils;

import java.util.LinkedList;

public class IntegersRegistry {
	private int nextId;
	private final Object intsLock = new Object();
	private final LinkedList<Integer> freeInts = new LinkedList<>();

	public class IntegerEntry {
		private final int id;
		private boolean freed = false;

		private IntegerEntry(int id) {
			this.id = id;
		}

		private boolean isInnerThis(IntegersRegistry registry) {
			return registry == IntegersRegistry.this;
		}

		protected void freeIfIn(IntegersRegistry registry) {
			if (!isInnerThis(registry)) {
				return;
			}
			synchronized (intsLock) {
				// Checking freed under the lock stops a double free, or a free followed by
				// finalize, from queueing the same id twice.
				if (freed) {
					return;
				} else {
					registry.freeInts.add(id);
					freed = true;
				}
			}
		}

		public int getId() {
			return id;
		}
	}

	public class FreeingOnFinalizeIntegerEntry extends IntegerEntry {
		public FreeingOnFinalizeIntegerEntry(int id) {
			super(id);
		}

		@Override
		protected void finalize() throws Throwable {
			freeIfIn(IntegersRegistry.this);
			super.finalize();
		}
	}

	public IntegersRegistry(int startId) {
		nextId = startId;
	}

	public void free(IntegerEntry entry) {
		entry.freeIfIn(this);
	}

	public IntegerEntry obtain() {
		return new IntegerEntry(getFreeInt());
	}

	public IntegerEntry obtainFreeingOnFinalize() {
		return new FreeingOnFinalizeIntegerEntry(getFreeInt());
	}

	private int getFreeInt() {
		synchronized (intsLock) {
			if (freeInts.isEmpty()) {
				return nextId++;
			} else {
				return freeInts.removeFirst();
			}
		}
	}

	public boolean wasObtainedHere(IntegerEntry entry) {
		return entry.isInnerThis(this);
	}
}
