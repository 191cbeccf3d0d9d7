/*
 * Builds an android.resource URI from the context's package name and a resource id, which the
 * ContentResolver can then open.
 */
package fr.evtetra.android.tools.data;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class DVFileInout {

	/**
	 * The resource's android.resource URI, for example android.resource://com.example/2130837504
	 */
	public static Uri getURIForResource(Context context, int resId) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + '/' + resId);
	}

}
