/*
 * Hosts the app's single WebView screen. onCreate shows a splash, and about 600 ms later
 * initActivity builds a hidden log console and loads the page chosen by HGSourceDialog.
 * reloadWebView is the one path that loads a page: it clears the view, registers a fresh
 * HGJSInterface under the name Android and loads the URL, and the source dialog calls it again
 * with a deep clean. A menu, offered only when the dev panel flag is on, toggles the console,
 * starts a QR scan whose result returns through onActivityResult, or opens the source dialog. The
 * views stay null until initActivity has run, so menu callbacks wait on isInit and log checks the
 * console for null.
 */
package com.norvevex.happygames.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvevex.happygames.R;
import com.norvevex.happygames.modules.HGScanIntent;
import com.norvevex.happygames.tests.HGSourceDialog;
import com.norvevex.happygames.tests.HGSourceDialog.SourceType;
import com.norvevex.happygames.wv.HGJSInterface;
import com.norvevex.happygames.wv.HGWebView;

import fr.evtetra.android.tools.data.DVLog;
import fr.evtetra.android.tools.droidsphere.DVToast;
import fr.evtetra.android.view.DVAnimations;
import fr.evtetra.android.view.customviews.DVSplashRelativeLayout;

public class HGMainActivity extends Activity {

	public static final long SPLASH_MIN_DISPLAY_TIME = 1000;
	public static final long SPLASH_AUTO_REMOVE_TIME = 5000;

	/**
	 * Set at the end of initActivity; until then onCreateOptionsMenu and onPrepareOptionsMenu
	 * neither build nor change the menu.
	 */
	public boolean isInit = false;

	public HGWebView webView;
	private ScrollView consoleSV;
	private TextView consoleTV;

	private View consoleView;

	/**
	 * Holds the interface last registered with the WebView; each reload replaces it with a new
	 * instance.
	 */
	private HGJSInterface lastInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_main);
		DVSplashRelativeLayout main = findViewById(R.id.relay_main);
		main.showSplashScreenDrawable(R.drawable.splash, SPLASH_MIN_DISPLAY_TIME, false);
		main.setCustomAutoremoveTime(SPLASH_AUTO_REMOVE_TIME);
		// The background thread only waits about 600 ms; initActivity touches views, so it is
		// handed back through runOnUiThread. If the sleep is interrupted, the trace is printed and
		// setup goes on at once.
		new Thread() {

			@Override
			public void run() {
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initActivity();
					}
				});
			}
		}.start();
	}

	private void initActivity() {
		
		// With the dev panel flag on, the layout is tinted blue and the WebView yellow, which
		// makes their bounds visible around the page.
		if(HGConfig.IS_DEV_PANEL_ENABLED){
			findViewById(R.id.relay_main).setBackgroundColor(Color.BLUE);
			findViewById(R.id.wv_main).setBackgroundColor(Color.YELLOW);
		}
		
		// Inflated with no parent and not attached here; whether consoleView has a parent is later
		// the only test of whether the console is showing.
		consoleView = getLayoutInflater().inflate(R.layout.incl_console, null);
		consoleSV = consoleView.findViewById(R.id.sv_console);
		consoleTV = consoleView.findViewById(R.id.tv_console);
		consoleTV.setMovementMethod(new ScrollingMovementMethod());

		webView = findViewById(R.id.wv_main);
		reloadWebView(false);
		
		isInit = true;
	}

	public void reloadWebView(boolean deepClean) {
		log("Reloading WV", false);	
		SourceType type = HGSourceDialog.getCurrentSourceType();
		String url = HGSourceDialog.getCurrentUrl();
		
		if(type == SourceType.LOCAL){
			url = "file:///android_asset/"+url;
		}
		
		cleanWebView(deepClean);
		// A new HGJSInterface is created on every reload and registered under the same name,
		// Android, which the page reaches as window.Android.
		lastInterface = new HGJSInterface(this);
		webView.addJavascriptInterface(lastInterface, "Android");
		// Logged with the web flag, so this line shows green in the console.
		log("Loading url => "+ url,true);
		webView.loadUrl(url);
	}
	
	/**
	 * Always clears animation, focus, find matches and the view; deepClean also drops form data,
	 * the cache including disk files, and SSL choices. initActivity passes false, the source
	 * dialog's OK button passes true.
	 */
	public void cleanWebView(boolean deepClean) {
		log("Cleaning WV", false);	
		webView.clearAnimation();
		webView.clearFocus();
		webView.clearMatches();
		webView.clearView();
		if(deepClean){
			webView.clearFormData();
			webView.clearCache(true);
			webView.clearSslPreferences();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// Cancelled results are ignored; a known request code is mapped back to its HGScanIntent,
		// while an unknown one gives null and is dropped.
		if (resultCode == RESULT_OK) {
			HGScanIntent intent = HGScanIntent.intentForCode(requestCode);
			if(intent != null){
				handleScanResult(intent,data);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// Returning false shows no menu, so without the dev panel flag, or before initActivity,
		// there is none.
		if(isInit && HGConfig.IS_DEV_PANEL_ENABLED){
			getMenuInflater().inflate(R.menu.a_main, menu);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		if(isInit){
			MenuItem mi = menu.findItem(R.id.menu_showlog);
			if(consoleView.getParent() == null){
				mi.setTitle("Show log");
			}else{
				mi.setTitle("Hide log");
			}
			result = super.onPrepareOptionsMenu(menu);
		}
		return result;
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.menu_qrcode) {
			HGScanIntent.EScanQRCode.fire(this);
		}else if(id == R.id.menu_showlog){
			// Slides the console into relay_main over 300 ms and scrolls it to its last line once
			// the animation ends; if it is already attached, slides it out instead.
			if(consoleView.getParent() == null){
				DVAnimations.slideLayoutIn(this, R.id.relay_main, consoleView, 300, new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation a) {
					}

					@Override
					public void onAnimationRepeat(Animation a) {
					}

					@Override
					public void onAnimationEnd(Animation a) {
						scrollConsoleToBottom();
					}
				});
			}else{
				DVAnimations.slideLayoutOut(this, R.id.relay_main, consoleView,300,null);
			}
		}
		else if (id == R.id.menu_changesource) {
			log("Changing source...");	
			HGSourceDialog.showSourceDialog(this);
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * The scanned URL is only logged and shown in a toast; it is not loaded into the WebView.
	 */
	protected void handleScanResult(HGScanIntent type, Intent data) {
		switch (type) {
		case EScanQRCode:
			String url = type.getUrlFromIntentData(data);
			log("QRCode returned with URL : " + url);	
			DVToast.longT(this, "QRUrl = " + url);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		log("Back pressed");	
		// Back asks for confirmation instead of calling super: Oui finishes the activity, Retour
		// only closes the dialog.
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("Attention").setMessage("Voulez-vous vraiment quitter l'application ?").setNegativeButton("Retour", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("Oui", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).create();
		alertDialog.show();
	}


	public synchronized void log(String newLine){
		log(newLine, false);
	}
	/**
	 * Each entry starts on a new line with a ## prefix, green for web logs and white otherwise.
	 * The append is posted to the UI thread, so this can be called from any thread; the line also
	 * goes to DVLog.
	 */
	public synchronized void log(String newLine, boolean isWebLog){
		newLine = "\n## "+newLine;
		final Spannable span = new SpannableString(newLine);
		span.setSpan(new ForegroundColorSpan(isWebLog ? Color.GREEN : Color.WHITE), 0, newLine.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The console exists once initActivity has run.
				if (consoleTV != null) {
					consoleTV.append(span);
				}
				DVLog.v(this, span.toString());			
			}
		});
	}

	void scrollConsoleToBottom() {
		// The scroll is posted with a 30 ms delay rather than run directly, so it comes after the
		// UI thread has handled pending work such as laying out newly appended text.
		consoleSV.postDelayed(new Runnable() {
			public void run() {
				consoleSV.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 30);
	}
}
