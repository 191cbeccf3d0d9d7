/*
 * Robolectric tests for the device-facing helpers: application start and update handling, app and
 * device info, process and manifest lookups, display conversions, click listeners, location fixes
 * and toasts. Device state is set through shadows such as ShadowBuild, ShadowLocationManager and
 * the activity manager shadow before each helper is called. One test turns the static
 * DVApplication.IN_DEV flag off and sets it back in finally, since other tests expect dev mode on.
 */
package fr.evtetra.android.tools.droidsphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.norvevex.happygames.components.HGMainActivity;
import com.norvevex.happygames.tests.HGSourceDialog;

import fr.evtetra.android.DVApplication;
import fr.evtetra.android.tools.data.DVSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DVDroidsphereTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void applicationStartRunsOnAppUpdatedOnlyOnAVersionChange() {
		DVApplication app = (DVApplication) context;
		DVSharedPrefs sp = DVSharedPrefs.sharedInstance();
		// The test build runs in dev mode.
		assertTrue(DVApplication.IN_DEV);
		sp.putString(HGSourceDialog.KEY_SOURCE_TYPE, "DISTANT");
		// With the stored revision and version unchanged, a start leaves the chosen source as it
		// is.
		app.onCreate();
		assertEquals("DISTANT", sp.getString(HGSourceDialog.KEY_SOURCE_TYPE));
		sp.putInt(DVApplication.KEY_OLD_REVISION, 0);
		// A stored revision of 0 differs from the version code 1, so the update path resets the
		// source to LOCAL and stores 1.
		app.onCreate();
		assertEquals("LOCAL", sp.getString(HGSourceDialog.KEY_SOURCE_TYPE));
		assertEquals(1, sp.getInt(DVApplication.KEY_OLD_REVISION, -1));
		sp.putString(HGSourceDialog.KEY_SOURCE_TYPE, "DISTANT");
		sp.putString(DVApplication.KEY_OLD_VERSION, "0.9");
		// A changed version name alone triggers the same reset and stores 1.0.
		app.onCreate();
		assertEquals("LOCAL", sp.getString(HGSourceDialog.KEY_SOURCE_TYPE));
		assertEquals("1.0", sp.getString(DVApplication.KEY_OLD_VERSION));
	}

	@Test
	public void appAndDeviceInfosReadTheDeviceAndPackage() {
		ShadowBuild.setModel("HG Phone");
		assertEquals("HG Phone", DVAppNDeviceInfos.getDeviceModel());
		assertEquals("1.0", DVAppNDeviceInfos.getApplicationVersionName(context));
		assertEquals(1, DVAppNDeviceInfos.getApplicationVersionCode(context));
	}

	/**
	 * A process entry with pid 1, no package list and the given importance.
	 */
	private static RunningAppProcessInfo process(String name, int importance) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, 1, new String[0]);
		info.importance = importance;
		return info;
	}

	@Test
	public void appManagementForegroundManifestLookupAndDebuggable() {
		String pkg = context.getPackageName();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(List.of(process(pkg + ":remote", RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				process(pkg, RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
		// Only the process named exactly as the package counts, so a foreground :remote process
		// does not make the app foreground.
		assertFalse(DVAppManagement.isApplicationInTheForeground(context));
		shadowOf(am).setProcesses(List.of(process(pkg, RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
		assertTrue(DVAppManagement.isApplicationInTheForeground(context));

		assertFalse(DVAppManagement.intentContains(null, "k"));
		assertFalse(DVAppManagement.intentContains(new Intent(), "k"));
		// The presence of the key counts, even with a null value.
		assertTrue(DVAppManagement.intentContains(new Intent().putExtra("k", (String) null), "k"));

		// The lookup finds HGMainActivity and stores its name under the given preference key.
		assertSame(HGMainActivity.class, DVAppManagement.getChildComponentInTheManifestForClass(context, Activity.class, "cache"));
		assertEquals(HGMainActivity.class.getName(), PreferenceManager.getDefaultSharedPreferences(context).getString("cache", null));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cache", CaptureActivity.class.getName()).commit();
		// A stored name of another manifest activity is returned as it is.
		assertSame(CaptureActivity.class, DVAppManagement.getChildComponentInTheManifestForClass(context, Activity.class, "cache"));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("cache", String.class.getName()).commit();
		// A stored class that is not an Activity is dropped and the lookup runs again.
		assertSame(HGMainActivity.class, DVAppManagement.getChildComponentInTheManifestForClass(context, Activity.class, "cache"));
		// The test expects null both for Service and for View.
		assertNull(DVAppManagement.getChildComponentInTheManifestForClass(context, Service.class));
		assertNull(DVAppManagement.getChildComponentInTheManifestForClass(context, View.class));

		assertTrue(DVAppManagement.isLaunchableComponent(context, HGMainActivity.class.getName()));
		// A plain Activity is not launchable here, and neither are an empty name or the Service
		// class.
		assertFalse(DVAppManagement.isLaunchableComponent(context, Activity.class.getName()));
		assertFalse(DVAppManagement.isLaunchableComponent(context, ""));
		assertFalse(DVAppManagement.isLaunchableComponent(context, Service.class));
		assertTrue(DVAppManagement.isDebuggable(context));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-normal-hdpi")
	public void displaySizesDensityAndFullscreen() {
		Activity a = activity();
		// hdpi scales by 1.5: 3 dp gives 4.5, expected as 5, and 5 px gives 3.33, expected as 3,
		// so results round to nearest rather than truncate.
		assertEquals(5, DVDisplay.dpToPixels(a, 3));
		assertEquals(3, DVDisplay.pixelToDp(a, 5));
		// 360 dp by 640 dp at 1.5 gives 540 by 960 pixels, the same with or without bars in this
		// configuration.
		assertEquals(Integer.valueOf(540), DVDisplay.getScreenWidthBarIncluded(a));
		assertEquals(Integer.valueOf(960), DVDisplay.getScreenHeightBarIncluded(a));
		assertEquals(Integer.valueOf(540), DVDisplay.getScreenWidth(a));
		assertEquals(Integer.valueOf(960), DVDisplay.getScreenHeight(a));
		assertEquals(a.getResources().getDisplayMetrics().xdpi, DVDisplay.getDpi(a), 0);
		// 240 is the hdpi density category.
		assertEquals(240, DVDisplay.getScreenDensityCategory(a));
		assertEquals(Configuration.SCREENLAYOUT_SIZE_NORMAL, DVDisplay.getScreenSizeCategory(a));
		DVDisplay.setFullscreenWindow(a.getWindow());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void listenersDismissFinishAndLaunch() {
		Activity a = activity();
		View view = new View(a);
		Dialog dialog = new Dialog(a);
		dialog.show();
		// Each listener dismisses the dialog before its other action; the launch variant starts
		// the very intent it was given.
		DVListeners.onClickDismissDialogListener(dialog).onClick(view);
		assertFalse(dialog.isShowing());
		dialog.show();
		Intent intent = new Intent(a, CaptureActivity.class);
		DVListeners.onClickDismissDialogLaunchActivityListener(dialog, a, intent).onClick(view);
		assertFalse(dialog.isShowing());
		assertSame(intent, shadowOf(a).getNextStartedActivity());
		dialog.show();
		DVListeners.onClickDismissDialogFinishActivityListener(dialog, a).onClick(view);
		assertFalse(dialog.isShowing());
		assertTrue(a.isFinishing());
		Activity other = activity();
		// onClickFinishActivity is a listener class built with new rather than a factory method.
		new DVListeners.onClickFinishActivity(other).onClick(view);
		assertTrue(other.isFinishing());
	}

	/**
	 * A fix at the given latitude whose time is ageMs before now.
	 */
	private static Location fix(String provider, double latitude, long ageMs) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setTime(System.currentTimeMillis() - ageMs);
		return location;
	}

	@Test
	public void locationProvidersAndFreshFixes() {
		LocationManager lm = DVLocation.getLocationManager(context);
		ShadowLocationManager shadow = shadowOf(lm);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertTrue(DVLocation.deviceHasAGPS(context));
		assertTrue(DVLocation.deviceGPSLocIsON(context));
		assertFalse(DVLocation.deviceNetworkLocIsON(context));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, DVLocation.locationSettingsIntent().getAction());

		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1, 90_000));
		shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 2, 10_000));
		// The max age here is in seconds: with 60, the 90 s network fix is too old and the 10 s
		// GPS fix wins.
		assertEquals(2, DVLocation.getLastBestKnownLocation(lm, 60).getLatitude(), 0);
		shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1, 5_000));
		// With both fixes fresh, the network fix, which is also the newer one, is returned.
		assertEquals(1, DVLocation.getLastBestKnownLocation(lm, 60).getLatitude(), 0);
		// A 1 s limit rejects both fixes, giving null.
		assertNull(DVLocation.getLastBestKnownLocation(lm, 1));

		assertFalse(DVLocation.isGoodLocation(null, 60_000));
		// A fix at latitude 0 and longitude 0 is rejected even when it is new.
		assertFalse(DVLocation.isGoodLocation(fix(LocationManager.GPS_PROVIDER, 0, 0), 60_000));
		// Here the limit is in milliseconds: a fix 10 s old passes 60_000 and fails 1_000.
		assertTrue(DVLocation.isGoodLocation(fix(LocationManager.GPS_PROVIDER, 2, 10_000), 60_000));
		assertFalse(DVLocation.isGoodLocation(fix(LocationManager.GPS_PROVIDER, 2, 10_000), 1_000));
	}

	@Test
	public void toastsShowInDevOrWhenAsked() {
		Activity a = activity();
		DVToast.shortT(a, "dev short");
		assertEquals("dev short", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		// Out of dev mode, short and long toasts are dropped unless the extra true argument forces
		// them.
		DVApplication.IN_DEV = false;
		try {
			DVToast.longT(a, "hidden");
			DVToast.shortT(a, "hidden");
			assertEquals("dev short", ShadowToast.getTextOfLatestToast());
			DVToast.longT(a, "in prod", true);
			assertEquals("in prod", ShadowToast.getTextOfLatestToast());
			assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		} finally {
			DVApplication.IN_DEV = true;
		}
	}
}
