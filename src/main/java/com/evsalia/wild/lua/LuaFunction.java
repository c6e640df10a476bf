package com.evsalia.wild.lua;

/**
 * A Java function callable from Lua. call pushes its results onto the state and returns how many
 * of the pushed values it returns.
 */
public interface LuaFunction {
	int call(LuaState state);
}
