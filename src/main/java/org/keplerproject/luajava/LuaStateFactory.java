package org.keplerproject.luajava;

import java.util.ArrayList;

/**
 * The Lua states the engine handed over, by index. Thread-safe: the GL thread adds, a crashing
 * thread reads.
 */
public class LuaStateFactory {
	private static final ArrayList<LuaState> states = new ArrayList<LuaState>();

	public static synchronized void addLuaState(LuaState state) {
		states.add(state);
	}

	/** The state at index, or null when there is none. */
	public static synchronized LuaState getExistingState(int index) {
		return index >= 0 && index < states.size() ? states.get(index) : null;
	}

	/** Closes each state and empties the list. */
	public static synchronized void clearAllLuaState() {
		for (LuaState state : states) {
			state.close();
		}
		states.clear();
	}
}
