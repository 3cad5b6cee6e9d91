/*
 * Wraps android.util.Log, adding the prefix "CLM-" to every tag, so tag "clm" logs as "CLM-clm".
 * Every method returns 0 and writes nothing while DEBUGGABLE is false. DEBUGGABLE starts false and
 * is set only by initialize, from isDebuggable, which returns false in every case, so no call here
 * ever reaches the platform log.
 */
package com.evdalin.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Log {

	private static final String PREFIX_FOR_TAG = "CLM-";
	/**
	 * Not final, so initialize can assign it. Until then every call is silent as well.
	 */
	private static boolean DEBUGGABLE = false;

	public static void initialize(Context context) {
		DEBUGGABLE = isDebuggable(context);
	}

	/**
	 * Returns the platform log's result when logging is on, or 0 when it is suppressed.
	 */
	public static int v(String tag, String msg) {
		if (!DEBUGGABLE) {
			return 0;
		}
		return android.util.Log.v(PREFIX_FOR_TAG + tag, msg);
	}

	public static int v(String tag, String msg, Throwable tr) {
		if (!DEBUGGABLE) {
			return 0;
		}
		return android.util.Log.v(PREFIX_FOR_TAG + tag, msg, tr);
	}

	public static int d(String tag, String msg) {
		if (!DEBUGGABLE) {
			return 0;
		}
		return android.util.Log.d(PREFIX_FOR_TAG + tag, msg);
	}

	public static int d(String tag, String msg, Throwable tr) {
		if (!DEBUGGABLE) {
			return 0;
		}
		return android.util.Log.d(PREFIX_FOR_TAG + tag, msg, tr);
	}

	public static int i(String tag, String msg) {
		if (!DEBUGGABLE) {
			return 0;
		}
		return android.util.Log.i(PREFIX_FOR_TAG + tag, msg);
	}

	public static int i(String tag, String msg, Throwable tr) {
		if (!DEBUGGABLE) {
			return 0;
		}
		return android.util.Log.i(PREFIX_FOR_TAG + tag, msg, tr);
	}

	public static int w(String tag, String msg) {
		if (!DEBUGGABLE) {
			return 0;
		}
		return android.util.Log.w(PREFIX_FOR_TAG + tag, msg);
	}

	public static int w(String tag, String msg, Throwable tr) {
		if (!DEBUGGABLE) {
			return 0;
		}
		return android.util.Log.w(PREFIX_FOR_TAG + tag, msg, tr);
	}

	public static int w(String tag, Throwable tr) {
		if (!DEBUGGABLE) {
			return 0;
		}
		return android.util.Log.w(PREFIX_FOR_TAG + tag, tr);
	}

	public static int e(String tag, String msg) {
		if (!DEBUGGABLE) {
			return 0;
		}
		return android.util.Log.e(PREFIX_FOR_TAG + tag, msg);
	}

	public static int e(String tag, String msg, Throwable tr) {
		if (!DEBUGGABLE) {
			return 0;
		}
		return android.util.Log.e(PREFIX_FOR_TAG + tag, msg, tr);
	}

	/**
	 * 日志输出始终关闭
	 */
	public static boolean isDebuggable(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// Whether the lookup succeeds or throws NameNotFoundException, which is swallowed,
			// control reaches the false return below.
			pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

}
