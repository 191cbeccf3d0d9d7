/*
 * Thin wrappers around android.util.Log, one per level, each tagged either by an explicit string
 * or by the simple class name of a given object, plus a helper that renders a map as one line of
 * text for logging.
 */
package fr.evtetra.android.tools.data;

import android.util.Log;

import java.util.Map;

/**
 * Each level is gated by its own public static flag, and all of them by ALL_DISABLED, read on every
 * call, so changing a flag takes effect immediately.
 */
public class DVLog {

	public static boolean ALL_DISABLED = false;
	public static boolean DEBUG_ENABLED = true;
	public static boolean VERBOSE_ENABLED = true;
	public static boolean WARNING_ENABLED = true;
	public static boolean INFO_ENABLED = true;
	public static boolean ERROR_ENABLED = true;
	
	/**
	 * logging with an explicit tag
	 */
	
	public static final void d(final String tag, final String msg)
	{
		if (!ALL_DISABLED && DEBUG_ENABLED) Log.d(tag, msg);
	}
	
	public static final void v(final String tag, final String msg)
	{
		if (!ALL_DISABLED && VERBOSE_ENABLED) Log.v(tag, msg);
	}

	public static final void w(final String tag, final String msg)
	{
		if (!ALL_DISABLED && WARNING_ENABLED) Log.w(tag, msg);
	}

	public static void i(final String tag, final String msg)
	{
		if (!ALL_DISABLED && INFO_ENABLED) Log.i(tag, msg);
	}
	
	public static void e(final String tag, final String msg)
	{
		if (!ALL_DISABLED && ERROR_ENABLED) Log.e(tag, msg);
	}
	
	/**
	 * logging tagged with the caller's class simple name
	 */
	
	public static final void d(final Object o, final String msg)
	{
		// The object is used only for its runtime class, so passing this from a subclass tags the
		// entry with the subclass's name. The object must not be null, since getClass is called on
		// it.
		if (!ALL_DISABLED && DEBUG_ENABLED) Log.d(o.getClass().getSimpleName(), msg);
	}
	
	public static final void v(final Object o, final String msg)
	{
		if (!ALL_DISABLED && VERBOSE_ENABLED) Log.v(o.getClass().getSimpleName(), msg);
	}

	public static final void w(final Object o, final String msg)
	{
		if (!ALL_DISABLED && WARNING_ENABLED) Log.w(o.getClass().getSimpleName(), msg);
	}

	public static final void i(final Object o, final String msg)
	{
		if (!ALL_DISABLED && INFO_ENABLED) Log.i(o.getClass().getSimpleName(), msg);
	}
	
	public static final void e(final Object o, final String msg)
	{
		if (!ALL_DISABLED && ERROR_ENABLED) Log.e(o.getClass().getSimpleName(), msg);
	}
	
	/**
	 * utilitaires
	 */
	
	public static String mapToString(Map<String,?> map)
	{
		// Produces, for example, [a = 1,b = 2,] for two entries, with a comma after every entry,
		// and [] for an empty map. Entries appear in the map's key iteration order.
		StringBuilder strB = new StringBuilder("[");
		for (String key : map.keySet())
		{
			strB.append(key);
			strB.append(" = ");
			// Every value must be non-null, since toString is called on it.
			strB.append(map.get(key).toString());
			strB.append(',');
		}
		strB.append(']');
		return strB.toString();
	}
	
}
