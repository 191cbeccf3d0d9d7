/*
 * Helpers shared by the app tests: a launch that waits until the main activity reports isInit, a
 * looper pump that mixes real sleeps with main-looper idling, and reflection access to private
 * fields such as the console text view. The start test only prints what a launch leaves behind.
 */
package com.norvevex.happygames;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.norvevex.happygames.components.HGMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Starts the app as Android does (HGApplication, then HGMainActivity), lets the main looper run past
 * the activity's init delay and prints what the web view loaded and the console. Surefire's default
 * run leaves it out: mvn -B test -Dtest=HGLaunch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HGLaunch {

	/** The launched activity, once its init delay has passed. */
	public static HGMainActivity launch() {
		HGMainActivity activity = Robolectric.buildActivity(HGMainActivity.class).setup().get();
		// Loops until isInit turns true, so a launch that never finishes init hangs the test.
		while (!activity.isInit) {
			runMainLooperFor(50);
		}
		idle();
		return activity;
	}

	/** Runs what the main looper holds now, and what other threads post to it for the given time. */
	public static void runMainLooperFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The do-while and the final idle drain the looper at least twice, even for 0 ms; the last
		// idle catches work posted during the final sleep.
		do {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A private field of the object's own class. */
	public static Object field(Object object, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	public static String console(HGMainActivity activity) throws Exception {
		return ((TextView) field(activity, "consoleTV")).getText().toString();
	}

	@Test
	public void start() throws Exception {
		HGMainActivity activity = launch();
		System.out.println("Web view loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
		System.out.println("Console:" + console(activity));
	}
}
