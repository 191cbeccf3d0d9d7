/*
 * At startup, compares the installed version name and code with those stored in shared
 * preferences. On any difference it sets a flag, runs an overridable hook and stores the new
 * values.
 */
package fr.evtetra.android;

import android.app.Application;

import fr.evtetra.android.tools.data.DVSharedPrefs;
import fr.evtetra.android.tools.droidsphere.DVAppManagement;
import fr.evtetra.android.tools.droidsphere.DVAppNDeviceInfos;

public class DVApplication extends Application {

    public static DVApplication sharedApplication;

    public static final String KEY_OLD_VERSION = "keyLastVersion";
    public static final String KEY_OLD_REVISION = "keyLastRevision";
    public static final String KEY_FIRST_LAUNCH = "GSOFirstLaunch";

    public static boolean IN_DEV;
    public static boolean JUST_UPDATED = false;

    @Override
    public void onCreate() {

        super.onCreate();

        IN_DEV = DVAppManagement.isDebuggable(this);

        // The dev hook runs before sharedApplication is set, so an override should not rely on it.
        if (IN_DEV) {
            onDevLaunchDetected();
        }

        sharedApplication = this;

        DVSharedPrefs sp = DVSharedPrefs.sharedInstance();

        String oldVersion = sp.getString(KEY_OLD_VERSION);
        int oldRevision = sp.getInt(KEY_OLD_REVISION, -1);

        String newVersion = DVAppNDeviceInfos.getApplicationVersionName(sharedApplication);
        int newRevision = DVAppNDeviceInfos.getApplicationVersionCode(sharedApplication);

        // On first launch nothing is stored: oldRevision is -1 and equalsIgnoreCase with a null
        // oldVersion is false, so the first run counts as an update.
        if (oldRevision != newRevision || !newVersion.equalsIgnoreCase(oldVersion)) {

            JUST_UPDATED = true;

            onAppUpdated(newVersion, newRevision, oldVersion, oldRevision);

            // Values are stored only after onAppUpdated returns, so if the hook throws, the update
            // is detected again on the next launch.
            sp.putString(KEY_OLD_VERSION, newVersion);
            sp.putInt(KEY_OLD_REVISION, newRevision);

        }

    }

    public void onDevLaunchDetected() {

    }

    public void onAppUpdated(String version, int revision, String oldVersion, int oldRevision) {

    }

}
