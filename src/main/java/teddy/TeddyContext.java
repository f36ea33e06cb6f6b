/*
 * Keeps a single static Android context until onDestroy clears it, and passes that context with
 * its assets to native code.
 */
package teddy;

import android.content.Context;

public class TeddyContext {
	
	private static Context s_androidContext;
	
	public static void setAndroidContext(Context _context) {
		s_androidContext = _context;
	}
	
	public static Context getAndroidContext() {
		return s_androidContext;
	}
	
	public static void onDestroy() {
		s_androidContext = null;
	}
	
	/**
	 * Does nothing when no context is set.
	 */
	public static void initNativeAndroidContext() {
		Context context = s_androidContext;
		if (context != null) {
			JniNativeHelper.nativeSetContext(context, context.getAssets());
		}
	}

	/**
	 * Throws NullPointerException if no context is set; otherwise returns the parent directory of
	 * the files directory.
	 */
	public static String getWritablePath() {
		return s_androidContext.getFilesDir().getParentFile().getAbsolutePath();
	}
}
