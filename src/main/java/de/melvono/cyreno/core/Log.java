/*
 * Wraps android.util.Log so that every method does nothing while the compile-time constant LOG is
 * false, which switches all logging in the app with one value.
 */
package de.melvono.cyreno.core;

public class Log {
	
	static final boolean LOG = false;
	
	public static void i(String tag, String string) {
		if (LOG) android.util.Log.i(tag, string);
	}
	
	public static void e(String tag, String string) {
		if (LOG) android.util.Log.e(tag, string);
	}
	
	public static void d(String tag, String string) {
		if (LOG) android.util.Log.d(tag, string);
	}
	
	public static void v(String tag, String string) {
		if (LOG) android.util.Log.v(tag, string);
	}
	
	public static void w(String tag, String string) {
		if (LOG) android.util.Log.w(tag, string);
	}
	
	public static void error(String tag, String message, Throwable e) {
		if (LOG) android.util.Log.e(tag, message, e);
	}
	
}
