package com.evsalia.wild.lua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.List;

/**
 * The engine's Lua VM (LuaJ). Extension functions are globals that call into Java.
 */
public final class LuaEnvironment {
	public final Globals globals = JsePlatform.standardGlobals();

	/**
	 * Makes the function callable from Lua as the global name, which may contain dots.
	 */
	public void setExtensionFunction(String name, LuaFunction function) {
		globals.set(name, wrap(function));
	}

	static LuaValue wrap(final LuaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				LuaState state = new LuaState();
				int count = function.call(state);
				List<LuaValue> results = state.stack.subList(state.stack.size() - count, state.stack.size());
				return LuaValue.varargsOf(results.toArray(new LuaValue[0]));
			}
		};
	}
}
