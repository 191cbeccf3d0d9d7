package fr.evtetra.android.tools.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.evtetra.android.DVApplication;

import java.util.Map;

/**
 * 
 * this class defines and fixes defaults value for every kind of data (simplified API):
 * 
 * because in addition to key the default value MUST be define when getting an type_xyz value as this: prefs.getType_xyz([key], [defaultFallbackValue])
 *
 */

public class DVSharedPrefs 
{
	
	/**
	 * Lazily created on first use and kept for the process lifetime. The first call needs
	 * DVApplication.sharedApplication already set, because it supplies the context for the default
	 * preferences.
	 */
	private static DVSharedPrefs sharedInstance;

	/**
	 * synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized DVSharedPrefs sharedInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new DVSharedPrefs();
		}
		return sharedInstance;
	}
	
	/**
	 * Every accessor below is synchronized on this single instance, so reads and commits are
	 * serialized.
	 */
	private final SharedPreferences droidSharedPrefs;
	
	private DVSharedPrefs()
	{
		droidSharedPrefs = PreferenceManager.getDefaultSharedPreferences(DVApplication.sharedApplication);
	}
	
	public synchronized boolean contains(String key)
	{
		return droidSharedPrefs.contains(key);
	}
	
	/**
	 * no default value; the key is ignored
	 */
	public synchronized Map<String, ?> getAll(String key)
	{
		return droidSharedPrefs.getAll();
	}
	
	public synchronized long getLong(String key, long defValue)
	{
		return droidSharedPrefs.getLong(key, defValue);
	}
	
	public synchronized float getFloat(String key, float defValue)
	{
		return droidSharedPrefs.getFloat(key, defValue);
	}
	
	public synchronized int getInt(String key, int defValue)
	{
		return droidSharedPrefs.getInt(key, defValue);
	}
	
	public synchronized boolean getBoolean(String key, boolean defValue)
	{
		return droidSharedPrefs.getBoolean(key, defValue);
	}
	
	/**
	 * return the default String value (defValue == null) 
	 */
	public synchronized String getString(String key)
	{
		return droidSharedPrefs.getString(key, null);
	}

	public synchronized String getString(String key, String defValue)
	{
		return droidSharedPrefs.getString(key, defValue);
	}

	/**
	 * the default value is the name of the given enum element
	 */
	public synchronized String getString(String key, Enum<?> defValue)
	{
		// defValue must not be null, because name() is called on it before the lookup.
		return droidSharedPrefs.getString(key, defValue.name());
	}
	/**
	 * putters write synchronously with commit() and return its result
	 */
	
	public synchronized boolean putLong(String key, long value)
	{
		return droidSharedPrefs.edit().putLong(key, value).commit();
	}
	
	public synchronized boolean putFloat(String key, float value)
	{
		return droidSharedPrefs.edit().putFloat(key, value).commit();
	}
	
	public synchronized boolean putInt(String key, int value)
	{
		return droidSharedPrefs.edit().putInt(key, value).commit();
	}
	
	public synchronized boolean putBoolean(String key, boolean value)
	{
		return droidSharedPrefs.edit().putBoolean(key, value).commit();
	}
	
	public synchronized boolean putString(String key, String value)
	{
		return droidSharedPrefs.edit().putString(key, value).commit();
	}
	
	public synchronized boolean remove(String key)
	{
		return droidSharedPrefs.edit().remove(key).commit();
	}

	/**
	 *   not base: useful abstraction
	 */
	public synchronized boolean putEnumElt(Enum<?> value, String key)
	{
		return putString(key, value.name());
	}

	public synchronized void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		droidSharedPrefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public synchronized void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		droidSharedPrefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	
}
