/*
 * Robolectric tests that drive the main game activity end to end through the entry points the
 * platform and the page use: launch, menu clicks, the JavaScript bridge registered as Android, web
 * view client callbacks and dialog buttons. Each test gets a ready activity from HGLaunch.launch,
 * acts on it, then checks what the web view loaded, what the console text view holds, toasts and
 * started intents. Some checks read private fields by reflection through HGLaunch.field, so
 * renaming those fields breaks the tests. The source choice is reset before every test so each one
 * starts on the bundled local page.
 */
package com.norvevex.happygames;

import static com.norvevex.happygames.HGLaunch.console;
import static com.norvevex.happygames.HGLaunch.field;
import static com.norvevex.happygames.HGLaunch.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.norvevex.happygames.components.HGMainActivity;
import com.norvevex.happygames.tests.HGSourceDialog;
import com.norvevex.happygames.tests.HGSourceDialog.SourceType;
import com.norvevex.happygames.tests.HGTests;
import com.norvevex.happygames.wv.HGJSInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HGAppTest {

	private static final String BUNDLED_ES = "file:///android_asset/www/es_android.html";

	/**
	 * Without this reset, a test that picks the distant source, like
	 * sourceDialogOkStoresTypeAndUrlAndReloads, could make later tests load another page than
	 * BUNDLED_ES.
	 */
	@Before
	public void defaultSource() {
		HGSourceDialog.resetToDefault();
	}

	/**
	 * Fetches the object the activity registered under the name Android, the same object the page
	 * calls as Android.js; null if the activity never added it.
	 */
	private static HGJSInterface bridge(HGMainActivity a) {
		return (HGJSInterface) shadowOf(a.webView).getJavascriptInterface("Android");
	}

	/**
	 * A new RoboMenu each time, run through create and then prepare, so item titles reflect the
	 * activity's current state, for example Show log against Hide log.
	 */
	private static Menu menu(HGMainActivity a) {
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		return menu;
	}

	/**
	 * Goes through onMenuItemSelected with the options panel feature, the path a real tap takes,
	 * rather than calling a handler directly.
	 */
	private static void click(HGMainActivity a, int itemId) {
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(a).findItem(itemId));
	}

	/**
	 * Reads a packaged asset as UTF-8 text so a test can check that the page really contains the
	 * call it relies on.
	 */
	private static String asset(String path) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The line must appear in the console text; the first character of its first match is the
	 * position checked.
	 */
	private static int colorOf(HGMainActivity a, String line) throws Exception {
		Spanned text = (Spanned) ((TextView) field(a, "consoleTV")).getText();
		int at = text.toString().indexOf(line);
		// The span set last at a position is the one drawn.
		ForegroundColorSpan[] spans = text.getSpans(at, at + 1, ForegroundColorSpan.class);
		return spans[spans.length - 1].getForegroundColor();
	}

	/** Records the stream ids that SoundPool.stop is given. */
	@Implements(SoundPool.class)
	public static class StopRecorder extends ShadowSoundPool {
		/**
		 * Static so the test can read the recorded ids without a handle on the shadow instance;
		 * entries stay for the whole run.
		 */
		static final List<Integer> stopped = new ArrayList<>();

		@Implementation
		protected void stop(int streamId) {
			stopped.add(streamId);
		}
	}

	/**
	 * The splash image is added as the last child of relay_main on top of one other child, so two
	 * children mean one splash and one child means none.
	 */
	private static int splashCount(HGMainActivity a) {
		return ((ViewGroup) a.findViewById(R.id.relay_main)).getChildCount() - 1;
	}

	@Test
	public void launchShowsSplashThenLoadsBundledPageWithBridge() throws Exception {
		HGMainActivity a = launch();
		ViewGroup main = a.findViewById(R.id.relay_main);
		ImageView splash = (ImageView) main.getChildAt(main.getChildCount() - 1);
		assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
		assertEquals(BUNDLED_ES, shadowOf(a.webView).getLastLoadedUrl());
		assertTrue(bridge(a) != null);
		// The bundled page is loaded from file URLs, and the activity must keep universal access
		// from them off.
		assertFalse(a.webView.getSettings().getAllowUniversalAccessFromFileURLs());
		assertTrue(console(a).contains("\n## Reloading WV"));
		assertTrue(console(a).contains("\n## Loading url => " + BUNDLED_ES));
		// Only the page's ready call removes the splash early, so the asset itself must still
		// contain that call.
		assertTrue(asset("www/es_android.html").contains("Android.js('{\"action\":\"ready\"}')"));
	}

	@Test
	@Config(qualifiers = "pt")
	public void launchLoadsThePageOfAnAllowedDeviceLanguage() throws Exception {
		// The pt qualifier sets the device locale, and pt is one of the languages with its own
		// bundled page.
		HGMainActivity a = launch();
		assertEquals("file:///android_asset/www/pt_android.html", shadowOf(a.webView).getLastLoadedUrl());
		assertTrue(asset("www/pt_android.html").contains("Android.js('{\"action\":\"ready\"}')"));
	}

	@Test
	public void readyRemovesTheSplashOnceItsMinimumTimeIsPast() {
		HGMainActivity a = launch();
		assertEquals(1, splashCount(a));
		bridge(a).js("{\"action\":\"ready\"}");
		// Real wall-clock time is run because the removal is delayed; once the minimum display
		// time has passed, the splash is gone.
		HGLaunch.runMainLooperFor(HGMainActivity.SPLASH_MIN_DISPLAY_TIME);
		assertEquals(0, splashCount(a));
	}

	@Test
	public void splashLeavesByItselfWithoutReady() {
		HGMainActivity a = launch();
		assertEquals(1, splashCount(a));
		// Without ready, the splash still goes once the auto-remove time has passed.
		HGLaunch.runMainLooperFor(HGMainActivity.SPLASH_AUTO_REMOVE_TIME);
		assertEquals(0, splashCount(a));
	}

	@Test
	@Config(shadows = StopRecorder.class)
	public void pageSoundsLoadFromAssetsAndPlay_errorsAreLogged() throws Exception {
		HGMainActivity a = launch();
		HGJSInterface js = bridge(a);
		// Playing before initSound finds no loaded sound, which logs Couldn't play sound instead
		// of failing.
		js.js("{\"action\":\"sound\",\"sounds\":[\"tap\"]}");
		// Broken JSON is logged once as a parsing failure, and the bridge keeps working for the
		// next calls.
		js.js("{not json");
		// Only names with an asset get loaded: tap is kept and missing is left out of nameToIdMap.
		js.js("{\"action\":\"initSound\",\"value\":[\"tap\",\"missing\"]}");
		SoundPool pool = (SoundPool) field(field(js, "jsjsonHandler"), "happySoundPool");
		assertEquals(Set.of("tap"), ((Map<?, ?>) field(pool, "nameToIdMap")).keySet());
		js.js("{\"action\":\"sound\",\"sounds\":[\"tap\"]}");
		js.js("{\"action\":\"stopSound\"}");
		// ShadowSoundPool's play gives stream 1; the sound's own id is 0.
		assertEquals(List.of(1), StopRecorder.stopped);
		String console = console(a);
		assertTrue(console.contains("\n## Couldn't play sound (init launched ?)"));
		// Splitting on the message gives one more part than it has occurrences: one failure gives
		// two parts, so the count is 1.
		assertEquals(1, console.split("Json parsing failed with error => ").length - 1);
	}

	@Test
	@Config(qualifiers = "large-xhdpi")
	public void bridgeReadsTheDevice() {
		HGMainActivity a = launch();
		HGJSInterface js = bridge(a);
		DisplayMetrics metrics = a.getResources().getDisplayMetrics();
		assertEquals(Build.MODEL, js.getDeviceModel());
		assertEquals(String.valueOf(metrics.xdpi), js.getDeviceDpi());
		assertEquals(String.valueOf(metrics.heightPixels), js.getDeviceHeight());
		assertEquals(String.valueOf(metrics.widthPixels), js.getDeviceWidth());
		// The large qualifier gives SCREENLAYOUT_SIZE_LARGE, passed to the page as its number in
		// text.
		assertEquals(String.valueOf(Configuration.SCREENLAYOUT_SIZE_LARGE), js.getDeviceSizeCategory());
		// xhdpi maps to the platform density category 320.
		assertEquals("320", js.getDeviceDpiCategory());
	}

	@Test
	public void pageAndWebViewMessagesGoToTheConsoleInGreen() throws Exception {
		HGMainActivity a = launch();
		// Page logs, web console messages, load errors and SSL errors all land in the console, and
		// the two error kinds also show a toast.
		bridge(a).consoleLog("from page");
		// Console messages are written as the message, then -- From line N of the source file.
		shadowOf(a.webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("oops", "game.js", 7, ConsoleMessage.MessageLevel.ERROR));
		WebViewClient client = shadowOf(a.webView).getWebViewClient();
		client.onReceivedError(a.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://nohost.invalid/");
		assertEquals("HTTP error for url http://nohost.invalid/ => no host", ShadowToast.getTextOfLatestToast());
		client.onReceivedSslError(a.webView, new SslErrorHandler(), null);
		assertEquals("SSL Error", ShadowToast.getTextOfLatestToast());

		// Port 0 lets the system pick a free loopback port; /ok answers 200 and any other path
		// 404, with -1 meaning no body.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// The status is fetched off the main thread. Right after the calls, the 404 line is
			// not yet in the console; it arrives only once the main looper runs.
			client.shouldOverrideUrlLoading(a.webView, base + "/ok");
			client.shouldOverrideUrlLoading(a.webView, base + "/gone");
			assertFalse(console(a).contains("/gone returned"));
			// One second of looper runs lets the background requests post their results.
			HGLaunch.runMainLooperFor(1000);
		} finally {
			// Stopped in finally so a failed assertion does not leave the server thread running.
			server.stop(0);
		}

		String console = console(a);
		for (String line : new String[] {"from page", "oops -- From line 7 of game.js", "HTTP error for url http://nohost.invalid/ => no host",
				"SSL Error", "Request " + base + "/gone returned code 404 with message Not Found"}) {
			assertTrue(line, console.contains("\n## " + line));
			assertEquals(Color.GREEN, colorOf(a, line));
		}
		// A 200 answer is not logged at all.
		assertFalse(console.contains(base + "/ok returned"));
		// Ordinary activity log lines stay white, unlike the green page and web view lines.
		assertEquals(Color.WHITE, colorOf(a, "Reloading WV"));
	}

	@Test
	public void qrScanFromMenuOrBridgeLogsItsUrl() throws Exception {
		HGMainActivity a = launch();
		ShadowActivity shadow = shadowOf(a);
		click(a, R.id.menu_qrcode);
		ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
		// Menu and bridge start the same scan request, code 77, with the zxing SCAN action in QR
		// mode, aimed at the bundled CaptureActivity.
		assertEquals(77, scan.requestCode);
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals("QR_CODE_MODE", scan.intent.getStringExtra("SCAN_MODE"));
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		bridge(a).callQRModule();
		assertEquals(77, shadow.getNextStartedActivityForResult().requestCode);

		// A cancelled result is ignored even with a URL in it; only RESULT_OK logs the scanned URL
		// and shows it in a toast.
		shadow.receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent().putExtra("SCAN_RESULT", "http://cancelled.example/"));
		shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://qr.example/game"));
		assertTrue(console(a).contains("\n## QRCode returned with URL : http://qr.example/game"));
		assertFalse(console(a).contains("cancelled.example"));
		assertEquals("QRUrl = http://qr.example/game", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void devMenuSlidesTheLogInScrolledToTheEndAndOut() throws Exception {
		HGMainActivity a = launch();
		// Sixty lines make the log taller than its scroll view, so scrolling to the end gives a
		// positive offset.
		for (int i = 0; i < 60; i++) {
			a.log("line " + i);
		}
		assertEquals("Show log", menu(a).findItem(R.id.menu_showlog).getTitle());
		click(a, R.id.menu_showlog);
		ScrollView console = a.findViewById(R.id.sv_console);
		// One second lets the slide-in finish; computeScroll then applies any pending smooth
		// scroll before the offset is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		console.computeScroll();
		// The end of the log: content height minus visible height.
		assertEquals(console.getChildAt(0).getHeight() - console.getHeight(), console.getScrollY());
		assertTrue(console.getScrollY() > 0);

		assertEquals("Hide log", menu(a).findItem(R.id.menu_showlog).getTitle());
		click(a, R.id.menu_showlog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Sliding out removes the scroll view from the layout rather than only hiding it.
		assertNull(a.findViewById(R.id.sv_console));
		assertEquals("Show log", menu(a).findItem(R.id.menu_showlog).getTitle());
	}

	@Test
	public void sourceDialogOkStoresTypeAndUrlAndReloads() {
		HGMainActivity a = launch();
		click(a, R.id.menu_changesource);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		RadioGroup radios = dialog.findViewById(R.id.rg_source);
		EditText path = dialog.findViewById(R.id.et_path);
		// Local is the default choice, with DEFAULT_LOCAL_SITE in the path field.
		assertEquals(R.id.rb_local, radios.getCheckedRadioButtonId());
		assertEquals(HGSourceDialog.DEFAULT_LOCAL_SITE, path.getText().toString());
		radios.check(R.id.rb_distant);
		// Checking the distant button refills the path with the stored distant address.
		assertEquals("https://demo.agency.example/tests/happy?lang=fr&mobile", path.getText().toString());
		path.setText("http://games.example/#LANG#/index.html");
		dialog.findViewById(R.id.btn_ok).performClick();

		assertFalse(dialog.isShowing());
		assertEquals(SourceType.DISTANT, HGSourceDialog.getCurrentSourceType());
		// #LANG# is replaced by the language the page loads in, es here as in BUNDLED_ES; the
		// reload also clears the cache and form data.
		assertEquals("http://games.example/es/index.html", shadowOf(a.webView).getLastLoadedUrl());
		assertTrue(shadowOf(a.webView).wasClearCacheCalled());
		assertTrue(shadowOf(a.webView).wasClearFormDataCalled());
	}

	@Test
	public void sourceDialogCancelLeavesAllAsItWas() {
		HGMainActivity a = launch();
		click(a, R.id.menu_changesource);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) dialog.findViewById(R.id.rg_source)).check(R.id.rb_distant);
		((EditText) dialog.findViewById(R.id.et_path)).setText("http://other.example/");
		dialog.findViewById(R.id.btn_cancel).performClick();

		assertFalse(dialog.isShowing());
		// Cancel stores neither the type nor the edited path, and does not reload.
		assertEquals(SourceType.LOCAL, HGSourceDialog.getCurrentSourceType());
		assertEquals(HGSourceDialog.DEFAULT_DISTANT_SITE, HGSourceDialog.sp.getString(HGSourceDialog.KEY_DISTANT_SOURCE));
		assertEquals(BUNDLED_ES, shadowOf(a.webView).getLastLoadedUrl());
		assertFalse(shadowOf(a.webView).wasClearCacheCalled());
	}

	@Test
	public void backAsksBeforeQuitting() {
		// Back on an activity that has not waited for its init delay must not throw; this call has
		// no other check.
		Robolectric.buildActivity(HGMainActivity.class).setup().get().onBackPressed();
		HGMainActivity a = launch();
		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Attention", shadowOf(dialog).getTitle());
		assertEquals("Retour", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Retour only closes the dialog; idle runs what the click posted before the checks.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		HGLaunch.idle();
		assertFalse(dialog.isShowing());
		assertFalse(a.isFinishing());

		a.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Oui", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// Oui finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HGLaunch.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void videoTestPagesLoadWithJavaScript() throws Exception {
		WebView wv = launch().webView;
		// With true, the local test page loads with JavaScript on, and after a delay the player is
		// started through a javascript: URL; five seconds of looper time covers that delay.
		HGTests.Video.loadWVW3C(wv, true);
		assertTrue(wv.getSettings().getJavaScriptEnabled());
		assertEquals("file:///android_asset/videotests/testvideo.html", shadowOf(wv).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("javascript:window.playVid()", shadowOf(wv).getLastLoadedUrl());
		assertTrue(asset("videotests/testvideo.html").contains("window.playVid = function"));

		HGTests.Video.loadWVCustom(wv);
		assertEquals("file:///android_asset/videotests/testvideo2.html", shadowOf(wv).getLastLoadedUrl());
		assertTrue(asset("videotests/testvideo2.html").contains("<video"));
		// With false, the remote W3C media events page is loaded instead.
		HGTests.Video.loadWVW3C(wv, false);
		assertEquals("http://www.w3.org/2010/05/video/mediaevents.html", shadowOf(wv).getLastLoadedUrl());
		HGTests.Video.loadWVAllVids(wv);
		assertEquals("http://video-tests.example/tests/video/", shadowOf(wv).getLastLoadedUrl());
	}
}
