package org.keplerproject.luajava;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

import java.util.ArrayList;
import java.util.List;

/**
 * A Lua state with Lua's stack rules, on LuaJ: index 1 is the bottom, -1 the top; an invalid
 * index reads as none. Errors raised by Lua surface as LuaError.
 */
public class LuaState {
	private volatile Globals globals;
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	private LuaState(Globals globals) {
		this.globals = globals;
	}

	public static LuaState create(CPtr ptr) {
		return new LuaState(ptr.globals);
	}

	public boolean isClosed() {
		return globals == null;
	}

	public void close() {
		globals = null;
		stack.clear();
	}

	public void getGlobal(String name) {
		stack.add(globals.get(name));
	}

	public boolean isFunction(int idx) {
		return value(idx).isfunction();
	}

	public void pushString(String s) {
		stack.add(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	public void pushBoolean(boolean b) {
		stack.add(LuaValue.valueOf(b));
	}

	/** Pops the function and its nArgs arguments, then pushes exactly nResults results. */
	public void call(int nArgs, int nResults) {
		int base = stack.size() - nArgs - 1;
		List<LuaValue> frame = stack.subList(base, stack.size());
		LuaValue fn = frame.get(0);
		Varargs args = LuaValue.varargsOf(frame.subList(1, frame.size()).toArray(new LuaValue[nArgs]));
		frame.clear();
		Varargs results = fn.invoke(args);
		for (int i = 1; i <= nResults; i++) {
			stack.add(results.arg(i));
		}
	}

	public boolean isBoolean(int idx) {
		return value(idx).isboolean();
	}

	public boolean toBoolean(int idx) {
		return value(idx).toboolean();
	}

	public void pop(int n) {
		stack.subList(Math.max(0, stack.size() - n), stack.size()).clear();
	}

	private LuaValue value(int idx) {
		int i = idx > 0 ? idx - 1 : stack.size() + idx;
		return idx != 0 && i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NONE;
	}
}
