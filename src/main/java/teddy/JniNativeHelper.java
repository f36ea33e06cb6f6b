/*
 * Declares one native method that passes a context and its asset manager to native code.
 */
package teddy;

public class JniNativeHelper {

	public static native void nativeSetContext(Object context, Object assetmanager);

}
