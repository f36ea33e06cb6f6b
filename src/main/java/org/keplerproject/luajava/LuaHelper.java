/*
 * Links Java code to Lua states that are created outside it. setLuaState wraps a native pointer in
 * a LuaState, registers it with LuaStateFactory and records the calling thread's id.
 * clearLuaStateList drops every registered state. The crash hook then reads state 0 from that
 * registry. The array factories create Java arrays of a given length.
 */
package org.keplerproject.luajava;

import android.app.Activity;
import android.util.Log;

import com.galvodex.android.HeContext;

public class LuaHelper {

	static final String TAG = LuaHelper.class.getName();

	static Activity appActivity;

	/**
	 * Stays -1 until setLuaState first runs; after that it holds the id of the thread that last
	 * registered a state.
	 */
	private static long glThreadID = -1;

	public static int[] createIntArray(int i) {
		return new int[i];
	}

	public static double[] createDoubleArray(int i) {
		return new double[i];
	}

	public static float[] createFloatArray(int i) {
		return new float[i];
	}

	public static String[] createStringArray(int i) {
		return new String[i];
	}

	public static long getGlThreadID() {
		return glThreadID;
	}

	public static Activity getApp() {
		return HeContext.getActivity();
	}

	public static void setLuaState(Object _ptr) {
		glThreadID = Thread.currentThread().getId();
		LuaState _L = LuaState.create((CPtr)_ptr);
		LuaStateFactory.addLuaState(_L);
	}

	public static void clearLuaStateList() {
		LuaStateFactory.clearAllLuaState();
	}

	/**
	 * Returns true unless state 0 has a global function onAnimalCrashOccurred that returns a
	 * boolean; that boolean then becomes the result. Exceptions are logged and leave the result
	 * true.
	 */
	public static boolean callOnCrashOccurredHandler(String errorReport) {
		boolean result = true;

		try {
			LuaState _L = LuaStateFactory.getExistingState(0);
			if (_L != null && !_L.isClosed()) {

				_L.getGlobal("onAnimalCrashOccurred");

				if (_L.isFunction(-1)) {
					_L.pushString(errorReport);
					_L.pushBoolean(false);
					_L.call(2, 1);

					if (_L.isBoolean(-1)) {
						result = _L.toBoolean(-1);
					}
				}

				// Pops either the call's single result or the non-function global, so the stack
				// stays balanced on both paths.
				_L.pop(1);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return result;
	}

}
