/*
 * Runs action and returns its result. If it throws anything, the stack trace is printed and null
 * is returned, so a null result may also mean failure.
 */
package com.evsalia.wild.misc;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class MiscKt {
	public static final <T> T catchAll(Function0<? extends T> action) {
		Intrinsics.checkNotNullParameter(action, "action");
		try {
			return action.invoke();
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
