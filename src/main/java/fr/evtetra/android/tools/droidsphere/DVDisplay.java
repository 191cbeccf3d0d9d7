/*
 * Static helpers for screen size, density and window flags, reading either the given Activity's
 * default display or the Context's resource display metrics. The Activity-based width and height
 * getters return null instead of throwing when the window or display cannot be read.
 */
package fr.evtetra.android.tools.droidsphere;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class DVDisplay {
	
	public static Integer getScreenHeight(@SuppressWarnings("deprecation") Activity activity){
		Integer height = null;
		try { height = activity.getWindowManager().getDefaultDisplay().getHeight(); } catch (Exception e) {}
		return height;
	}
	
	public static Integer getScreenHeightBarIncluded(Context context){
		return context.getResources().getDisplayMetrics().heightPixels; 
	}
	public static Integer getScreenWidth(@SuppressWarnings("deprecation") Activity activity){
		Integer width = null;
		try { width = activity.getWindowManager().getDefaultDisplay().getWidth(); } catch (Exception e) {}
		return width;
	}

	public static Integer getScreenWidthBarIncluded(Context context){
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Adds 0.5 before truncating so the result rounds to the nearest pixel: 3 dp at density 1.5
	 * gives 4.5 + 0.5 = 5 px.
	 */
	public static int dpToPixels(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}

	public static int pixelToDp(Context context, int px) {
		final float scale = context.getResources().getDisplayMetrics().density;
	    // Truncates rather than rounds: 5 px at density 1.5 gives 3.33, returned as 3 dp.
	    return (int) (px / scale);
	}

	public static void setFullscreenWindow(Window window) {
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static float getDpi(Context context) {
		return context.getResources().getDisplayMetrics().xdpi;
	}
	
	public static int getScreenSizeCategory(Context context) {
		// Masks screenLayout so only the size bits remain, comparable to the
		// Configuration.SCREENLAYOUT_SIZE_* constants.
		return context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static int getScreenDensityCategory(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

}
