/*
 * Checks the LuaState wrapper over a LuaJ Globals. Stack indexes count from the bottom with
 * positive numbers and from the top with negative ones. call leaves exactly the requested number
 * of results, padding with nil or dropping extras. A Lua error raised during call reaches Java as
 * a LuaError.
 */
package org.keplerproject.luajava;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaStateTest {
    private final Globals lua = JsePlatform.standardGlobals();
    private final LuaState state = LuaState.create(new CPtr(lua));

    @Test
    public void indexesCountFromBothEndsAndCallLeavesExactlyNResults() {
        lua.load("function none(a) end function three() return false, 'x', 'y' end").call();
        state.pushBoolean(true);
        state.pushString("s");
        assertTrue(state.isBoolean(1) && state.isBoolean(-2));
        assertFalse(state.isBoolean(2) || state.isBoolean(-1));
        // Index 0 and indexes past either end are not valid: type checks give false, and toBoolean
        // gives false rather than throwing.
        assertFalse(state.isBoolean(0) || state.isBoolean(3) || state.isBoolean(-3) || state.toBoolean(3));

        state.getGlobal("none");
        assertTrue(state.isFunction(-1));
        state.pushString("a");
        // none returns nothing but two results are asked for, so two nils are pushed, leaving
        // true, s, nil, nil.
        state.call(1, 2);
        assertTrue(state.isBoolean(-4));
        assertFalse(state.isBoolean(-1) || state.toBoolean(-1) || state.isFunction(3) || state.isBoolean(5));

        state.pop(2);
        state.getGlobal("three");
        // three returns false, x, y, but only the first is kept, giving true, s, false.
        state.call(0, 1);
        assertTrue(state.isBoolean(-1) && state.isBoolean(-3));
        assertFalse(state.toBoolean(-1) || state.isBoolean(4));

        state.pop(1);
        assertTrue(state.isBoolean(-2));
        // Popping more than the stack holds leaves it empty.
        state.pop(5);
        assertFalse(state.isBoolean(1));
        // An undefined global pushes nil, not a function.
        state.getGlobal("missing");
        assertFalse(state.isFunction(-1));
    }

    @Test
    public void luaErrorSurfacesAsAnException() {
        lua.load("function bad() error('cell broke') end").call();
        state.getGlobal("bad");
        assertTrue(assertThrows(LuaError.class, () -> state.call(0, 1)).getMessage().contains("cell broke"));
    }
}
