/*
 * Wraps android.util.Log so every message goes out under the single tag "LogUtils", with the
 * caller's tag prefixed to the text; one constant turns all output off.
 */
package tcm.jy.tcmandroidapp.Util;

import android.util.Log;

public class LogUtils {
	
	private static final boolean LOGGER = true;//日志开关

	private static final String TAG = "LogUtils";
	
	public static void v(String tag, String msg) {
		// Only the verbose form puts two spaces after the arrow.
		if (LOGGER)
			Log.v(TAG, tag + "-->  " + msg);
	}

	public static void d(String tag, String msg) {
		if (LOGGER)
			Log.d(TAG, tag + "-->" + msg);
	}

	public static void i(String tag, String msg) {
		if (LOGGER)
			Log.i(TAG, tag + "-->" + msg);
	}

	public static void w(String tag, String msg) {
		if (LOGGER)
			Log.w(TAG, tag + "-->" + msg);
	}

	public static void e(String tag, String msg) {
		if (LOGGER)
			Log.e(TAG, tag + "-->" + msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (LOGGER)
			Log.e(TAG, tag + "-->" + msg, tr);
	}
}
