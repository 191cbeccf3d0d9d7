/*
 * Robolectric tests for the data helpers: the typed shared-preferences wrapper, the JSON parsers,
 * resource URIs, the mail chooser builder, path string helpers with free-space queries, the
 * duration measurer and the log wrapper. Each test checks return values for fixed inputs, reading
 * intents, log items and stat values back through Robolectric shadows rather than a device.
 */
package fr.evtetra.android.tools.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.norvevex.happygames.R;

import fr.evtetra.android.parsers.DVAllParsers;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DVDataTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void sharedPrefsStoreTypedValuesEnumsAndTellListeners() {
		DVSharedPrefs sp = DVSharedPrefs.sharedInstance();
		// 1L << 40 is beyond int range, so the long really round-trips as a long; each put returns
		// true once written.
		assertTrue(sp.putLong("long", 1L << 40) && sp.putFloat("float", 1.5f) && sp.putBoolean("bool", true) && sp.putString("string", "s"));
		assertEquals(1L << 40, sp.getLong("long", 0));
		assertEquals(1.5f, sp.getFloat("float", 0), 0);
		assertTrue(sp.getBoolean("bool", false));
		assertEquals("s", sp.getString("string"));
		assertTrue(sp.getAll(null).containsKey("long"));
		assertNull(sp.getString("absent"));
		// For a missing key with an enum default, the enum's name comes back, and putEnumElt
		// stores the name the same way.
		assertEquals("SECONDS", sp.getString("absent", TimeUnit.SECONDS));
		sp.putEnumElt(TimeUnit.MINUTES, "enum");
		assertEquals("MINUTES", sp.getString("enum", TimeUnit.SECONDS));

		List<String> changed = new ArrayList<String>();
		SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> changed.add(key);
		sp.registerOnSharedPreferenceChangeListener(listener);
		sp.putInt("int", 2);
		// The listener sees only the put made while it was registered, so changed holds int once.
		sp.unregisterOnSharedPreferenceChangeListener(listener);
		sp.putInt("int", 3);
		assertEquals(List.of("int"), changed);
		assertEquals(3, sp.getInt("int", 0));
		assertTrue(sp.remove("int"));
		assertFalse(sp.contains("int"));
		// After remove, the default comes back: 7.
		assertEquals(7, sp.getInt("int", 7));
	}

	@Test
	public void parsersReadObjectsAndStringArrays() throws Exception {
		assertEquals(3, DVAllParsers.parseStringToJSON("{\"a\":3}").getInt("a"));
		// A JSON array is not an object, so parseStringToJSON throws.
		assertThrows(JSONException.class, () -> DVAllParsers.parseStringToJSON("[1]"));
		assertEquals(List.of("x", "1"), DVAllParsers.convertPureStringStringJSONArrayToArray(new JSONArray("[\"x\",1]")));
	}

	@Test
	public void resourceUriOpensTheResource() throws Exception {
		Uri uri = DVFileInout.getURIForResource(context, R.drawable.splash);
		assertEquals("android.resource://com.norvevex.happygames/" + R.drawable.splash, uri.toString());
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			assertNotNull(BitmapFactory.decodeStream(in));
		}
	}

	@Test
	public void mailBuildsTheChooserWithAllParts() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		File file = new File(a.getCacheDir(), "scores.txt");
		Uri content = Uri.parse("content://scores/1");
		new DVMail(a).setEmailTo(new String[] {"player@example.com"}).setEmailCC(new String[] {"cc@example.com"})
				.setSubject("Scores").setHTMLContent("<b>Top</b> score")
				.addAttachment(content).addAttachment(file).addAttachment(R.drawable.splash).send(null);

		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] {"player@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] {"cc@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Scores", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The HTML content arrives as styled text, so its plain string is Top score without the
		// tags.
		assertEquals("Top score", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		// Attachments keep their order: a content URI as given, a file as a file URI, and a
		// resource id as its android.resource URI.
		assertEquals(List.of(content, Uri.fromFile(file), DVFileInout.getURIForResource(a, R.drawable.splash)),
				mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		assertTrue(DVMail.checkEmailAddress("first.last@mail-host.example.org"));
		assertFalse(DVMail.checkEmailAddress("no.at.example.org"));
		// The test expects an address made of one-letter parts to be rejected.
		assertFalse(DVMail.checkEmailAddress("a@b.c"));
	}

	@Test
	public void pathsFoldersExtensionsAndFreeSpace() {
		// A separator is put between the parts and the trailing one is kept; a null base gives
		// null.
		assertEquals("a/b/", DVPath.appendFolderToPath("a", "b/"));
		assertNull(DVPath.appendFolderToPath(null, "b"));
		// No dot, an empty name, and a name ending in a dot all give no extension.
		for (String none : new String[] {"ini", "", ".louloute.piot.ext.", "ini."}) {
			assertNull(none, DVPath.getExtensionWithoutDot(none));
		}
		assertEquals("ext", DVPath.getExtensionWithoutDot(".louloute.piot.ext"));
		assertEquals("prez", DVPath.getExtensionWithoutDot("/mnt/ouhf..tntntnt.prez"));
		// The dot in a.b sits in a folder name, so c has no extension.
		assertFalse(DVPath.hasExtension("a.b/c"));
		assertEquals("a.b/c", DVPath.fileWithoutExtension("a.b/c"));
		// Without the extension, only the last one goes: y.tar.gz becomes y.tar.
		assertEquals("y.tar", DVPath.extractFilename("/x/y.tar.gz", false));
		assertEquals("y.tar.gz", DVPath.extractFilename("/x/y.tar.gz", true));
		assertEquals("a/", DVPath.extractDirectory("a/b.txt"));
		assertEquals("", DVPath.extractDirectory("b.txt"));
		assertEquals("file:///android_asset/www/x.html", DVPath.getAssetUri("www/x.html"));

		String internal = DVPath.getInternalAppDir(context);
		assertEquals("/data/data/com.norvevex.happygames/", internal);
		ShadowStatFs.registerStats(internal, 2_000_000, 1_500_000, 1_000_000);
		// registerStats takes the total, free and available blocks; the expected free space is the
		// available count times 4096, the block size ShadowStatFs reports.
		assertEquals(1_000_000L * 4096, DVPath.getInternalSdcardFreeSpace(context));
		ShadowStatFs.registerStats(DVPath.getExternalStorageDirectory(), 100, 50, 10);
		assertEquals(10L * 4096, DVPath.getExternalSdcardFreeSpace());
	}

	@Test
	public void timeMeasurerReportsLapsInOrderThenStartsAgain() {
		DVTimeMeasurer measurer = new DVTimeMeasurer();
		// 1234 ms is shown in seconds with one decimal: 1.2 s.
		assertEquals("1.2 s", measurer.bestFormatForDuration(1234));
		measurer.startMeasurement("load");
		measurer.startMeasurement("draw");
		// Starting load again adds no third line. The report lists names in first-start order,
		// then the total, and a second report has only the total, so the first report starts the
		// measurer again.
		measurer.startMeasurement("load");
		assertTrue(measurer.concludeMeasurements().matches("load : \\d+\\.\\d s\ndraw : \\d+\\.\\d s\nTemps total : \\d+\\.\\d s"));
		assertTrue(measurer.concludeMeasurements().matches("Temps total : \\d+\\.\\d s"));
	}

	@Test
	public void logLevelsFollowTheirFlags() {
		DVLog.d("tag", "debug");
		DVLog.e(this, "error");
		// VERBOSE_ENABLED is static, so it is set back in finally for the other tests.
		DVLog.VERBOSE_ENABLED = false;
		try {
			DVLog.v("tag", "hidden");
		} finally {
			DVLog.VERBOSE_ENABLED = true;
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("tag");
		assertEquals(1, logs.size());
		assertEquals(Log.DEBUG, logs.get(0).type);
		// e with an object tags the log with that object's simple class name.
		assertEquals("error", ShadowLog.getLogsForTag("DVDataTest").get(0).msg);

		assertEquals("[a = 1,]", DVLog.mapToString(Map.of("a", 1)));
		// mapToString writes key = value, for each entry; a null value throws
		// NullPointerException.
		assertThrows(NullPointerException.class, () -> DVLog.mapToString(Collections.singletonMap("a", null)));
	}
}
