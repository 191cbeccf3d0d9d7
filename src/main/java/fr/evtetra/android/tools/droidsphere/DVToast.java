/*
 * Shows short or long toasts posted to the Activity's UI thread, so callers may use it from any
 * thread.
 */
package fr.evtetra.android.tools.droidsphere;

import android.app.Activity;
import android.widget.Toast;

import fr.evtetra.android.DVApplication;

public class DVToast {
	
	public static final boolean isToastEnabled = true;
	
	public final static void shortT(final Activity a, final String msg) {
		shortT(a, msg, false);
	}
	
	public final static void shortT(final Activity a, final String msg, boolean displayInProd) {
		if (isToastEnabled) {
			// Toasts appear only when DVApplication.IN_DEV is true or displayInProd is set. The
			// two-argument overloads pass false, so their toasts show only under IN_DEV.
			if (DVApplication.IN_DEV || displayInProd) {
				a.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(a, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	public final static void longT(final Activity a, final String msg) {
		longT(a, msg, false);
	}

	public final static void longT(final Activity a, final String msg, 
			boolean displayInProd) {

		if (isToastEnabled) {
			if (DVApplication.IN_DEV || displayInProd) {
				a.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(a, msg, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

}
