package org.keplerproject.luajava;

import org.luaj.vm2.Globals;

/**
 * The handle of a Lua state that the engine hands to LuaHelper.setLuaState: here a LuaJ state.
 */
public class CPtr {
	final Globals globals;

	public CPtr(Globals globals) {
		this.globals = globals;
	}
}
