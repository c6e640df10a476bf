package com.evsalia.wild.lua;

import org.luaj.vm2.LuaValue;

import java.util.ArrayList;

/**
 * The stack of one call from Lua into Java: what the Java function pushes becomes its results.
 */
public final class LuaState {
	final ArrayList<LuaValue> stack = new ArrayList<>();

	LuaState() {
	}

	public void pushString(String value) {
		stack.add(LuaValue.valueOf(value));
	}

	public void pushJavaLuaFunction(LuaFunction function) {
		stack.add(LuaEnvironment.wrap(function));
	}
}
