package com.evsalia.wild.misc;

import n3.a_2;

import o3.d_2;

public final class MiscKt {
	/**
	 * Returns null on any Throwable, so a null result may also mean the action returned null.
	 */
	public static final <T> T catchAll(a_2<? extends T> action) {
		d_2.d(action, "action");
		T returnValue;
		try {
			 returnValue = action.invoke();
		} catch (Throwable ex) {
			ex.printStackTrace();
			returnValue = null;
		}
		return returnValue;
	}
}
