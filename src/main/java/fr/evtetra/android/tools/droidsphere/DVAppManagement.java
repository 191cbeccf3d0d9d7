/*
 * Answers questions about the running app and its own manifest: whether its main process is in the
 * foreground, whether a class is an Activity or Service, and which declared component subclasses a
 * given class. Manifest lookups read the package's activity or service list through
 * PackageManager, load each declared name with Class.forName and keep the first that subclasses
 * the wanted type. The name found can be cached in default SharedPreferences so later calls skip
 * the scan. isLaunchableComponent reuses the same Activity/Service test but matches exact class
 * names instead of subclasses.
 */
package fr.evtetra.android.tools.droidsphere;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class DVAppManagement {
	
	/**
	 * True only when some running process has foreground importance and a process name equal to
	 * the package name, so components running in a separately named process are not counted.
	 */
	public static final boolean isApplicationInTheForeground(Context appcont) {
		boolean isInTheForeGround = false;

		ActivityManager am = (ActivityManager) appcont
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> riList = am.getRunningAppProcesses();
		
		// getRunningAppProcesses can return null; the method then reports false.
		if(riList != null) {
			String applicationPackageName = appcont.getPackageName();
			
			for (ActivityManager.RunningAppProcessInfo ri : riList) {
				if (ri.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					if (ri.processName.equals(applicationPackageName)) {
						isInTheForeGround = true;
						break;
					}
				}
			}
		}
		
		return isInTheForeGround;
	}

	
	/**
	 * asSubclass throws ClassCastException when klass does not extend Activity, and the catch
	 * turns that into false; Activity itself counts as true.
	 */
	protected static final boolean isActivity(Class<?> klass) {
		try {
			Class<? extends Activity> activityClass = klass.asSubclass(Activity.class);
			if(activityClass != null) {
				return true;
			}
		} catch(Exception e) {
		}
		return false;
	}
	
	protected static final boolean isService(Class<?> klass) {
		try {
			Class<? extends Service> serviceClass = klass.asSubclass(Service.class);
			if(serviceClass != null) {
				return true;
			}
		} catch(Exception e) {
		}
		return false;
	}

	public static final boolean intentContains(Intent intent, String key) {
		return (intent != null
				&& intent.getExtras() != null && intent
				.getExtras().containsKey(key));
	}
	
	public static <T> Class<? extends T> getChildComponentInTheManifestForClass(Context appcont, Class<T> klass) {
		return getChildComponentInTheManifestForClass(appcont, klass, null);
	}
	
	/**
	 * Resolution order is a class name cached under sharedPrefKey, then the manifest. With a null
	 * key no cache is read or written. Returns null when nothing matches or the lookup throws.
	 */
	public static <T> Class<? extends T> getChildComponentInTheManifestForClass(Context appcont, Class<T> klass, String sharedPrefKey) {
		
		if(sharedPrefKey != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appcont);
			if(prefs.contains(sharedPrefKey)) {
				String strClassFromSp = prefs.getString(sharedPrefKey, null);
				Log.d("ManifestSearcher", "Shared pref contains component "+strClassFromSp+" for key "+sharedPrefKey);
				// A cached name that no longer loads or no longer subclasses klass falls through
				// to the manifest scan, whose match then overwrites it.
				Class<? extends T> testFromSP = testChildOfClassByName(strClassFromSp, klass);
				if(testFromSP != null) {
					return testFromSP;
				}
			}
		}
		
		Log.d("ManifestSearcher", "Fetching component subclassing "+klass.getCanonicalName()+" in manifest");
		
		try {
			// Only Activity and Service subtypes are searched; any other klass goes straight to
			// the null result.
			if(isActivity(klass)) {
				PackageInfo info = appcont.getPackageManager()
						.getPackageInfo(appcont.getPackageName(),
								PackageManager.GET_ACTIVITIES);
				// Declaration order decides: with klass = Activity, the first declared activity is
				// itself a match and is returned.
				for(ActivityInfo ai : info.activities) {
					Log.d("ManifestSearcher", "Testing activity "+ai.name);
					Class<? extends T> childClass = testChildOfClassByName(ai.name, klass);
					if(childClass != null) {
						if(sharedPrefKey != null) {
							// commit writes synchronously, so the name is stored before the class
							// is returned.
							PreferenceManager.getDefaultSharedPreferences(appcont).edit().putString(sharedPrefKey, ai.name).commit();
						}
						return childClass;
					}
				}
			} else if(isService(klass)) {
				PackageInfo info = appcont.getPackageManager().getPackageInfo(appcont.getPackageName(),
						PackageManager.GET_SERVICES);
				for(ServiceInfo si : info.services) {
					Log.d("ManifestSearcher", "Testing service "+si.name);
					Class<? extends T> childClass = testChildOfClassByName(si.name, klass);
					if(childClass != null) {
						if(sharedPrefKey != null) {
							PreferenceManager.getDefaultSharedPreferences(appcont).edit().putString(sharedPrefKey, si.name).commit();
						}
						return childClass;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		Log.d("ManifestSearcher", "Couldn't find a valid component in the manifest ! Really declared ?");
		return null;
	}
	

	/**
	 * Class.forName loads and initializes the named class. A missing class, or one that does not
	 * extend klass, throws and yields null, while klass itself is accepted.
	 */
	public static <T> Class<? extends T> testChildOfClassByName(String elementName, Class<T> klass) {
		try {
			Class<?> element = Class.forName(elementName);
			Class<? extends T> childClass = element.asSubclass(klass);
			if(childClass != null) {
				Log.v("ManifestSearcher", "COMPONENT FOUND "+elementName);
				return childClass;
			} else {
				Log.v("ManifestSearcher", "Is not a child "+elementName);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null; 
	}
	
	public static final boolean isLaunchableComponent(Context context,
			String className) {
		if (TextUtils.isEmpty(className)) {
			return false;
		}

		// Resolving against Context rejects names that do not load or are not Context subclasses
		// before any manifest lookup.
		Class<? extends Context> componentClass = testChildOfClassByName(
				className, Context.class);

		if (componentClass != null) {
			return isLaunchableComponent(context, componentClass);
		} else {
			return false;
		}
	}

	// A component is launchable when it is declared in the manifest as an activity or a service
	public static final boolean isLaunchableComponent(Context context,
			Class<? extends Context> componentClass) {

		if (context == null || componentClass == null) {
			return false;
		}

		try {

			if (isActivity(componentClass)) {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_ACTIVITIES);
				for (ActivityInfo ai : info.activities) {
					Log.d("ManifestSearcher", "Testing activity " + ai.name);
					// Exact name match, so a subclass of a declared activity is not launchable
					// unless it is declared itself.
					if (ai.name.equals(componentClass.getName())) {
						return true;
					}
				}

			}
			else if (isService(componentClass)) {

				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), PackageManager.GET_SERVICES);
				for (ServiceInfo si : info.services) {
					Log.d("ManifestSearcher", "Testing service " + si.name);
					if (si.name.equals(componentClass.getName())) {
						return true;
					}
				}
			}

		} catch (Exception e) {
			// As in getChildComponentInTheManifestForClass, a null activity or service list
			// (none declared) ends in false.
		}

		return false;
	}

	public static boolean isDebuggable(Context ctx) {
		// Tests the FLAG_DEBUGGABLE bit of the application flags; any other set bits are ignored.
		return 0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
	}

}
