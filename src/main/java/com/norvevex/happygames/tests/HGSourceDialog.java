/*
 * Keeps in shared preferences the choice of page the main WebView loads, a LOCAL asset path or a
 * DISTANT URL, and offers a dialog to change it. The stored type picks which of two stored URLs is
 * used, and #LANG# in a URL becomes the device language. Without the dev panel flag, getCurrentUrl
 * ignores the stored values and uses the build's default site. Saving from the dialog stores type
 * and URL, then makes HGMainActivity reload with a deep clean.
 */
package com.norvevex.happygames.tests;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.norvevex.happygames.R;
import com.norvevex.happygames.components.HGConfig;
import com.norvevex.happygames.components.HGMainActivity;

import fr.evtetra.android.tools.data.DVSharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class HGSourceDialog {

	public static enum SourceType {
		LOCAL,DISTANT
	}

	public static final String DEFAULT_LOCAL_SITE = "www/#LANG#_android.html";
	public static final String DEFAULT_DISTANT_SITE = "https://demo.agency.example/tests/happy?lang=fr&mobile";
	public static final String DEFAULT_LANG = "es";
	
	public static final String TOKEN_LANGUAGE = "#LANG#";
	
	/**
	 * Static initializers run in textual order, so sp must stay above the static block that reads
	 * it.
	 */
	public static DVSharedPrefs sp = DVSharedPrefs.sharedInstance();

	public static final String KEY_SOURCE_TYPE = "keySourceType";
	public static final String KEY_LOCAL_SOURCE = "keyLocalSource";
	public static final String KEY_DISTANT_SOURCE = "keyDistantSource";
	
	/**
	 * Device languages used as they are for #LANG#; any other language becomes DEFAULT_LANG.
	 */
	public static final ArrayList<String> ALLOWED_LANGS = new ArrayList<String>(Arrays.asList(new String[]{"pt","es"}));

	static {
		// Runs on first use of the class: with no stored type, both URLs and the type are written
		// from the defaults.
		if (!sp.contains(KEY_SOURCE_TYPE)) {
			resetToDefault();
		}
	}

	public static SourceType getCurrentSourceType() {
		String storedType = sp.getString(KEY_SOURCE_TYPE);
		if (storedType != null) {
			for (SourceType e : SourceType.values()) {
				// The stored name is matched without regard to case.
				if (e.name().equalsIgnoreCase(storedType)) {
					return e;
				}
			}
		}
		// Unknown or missing stored value: restore the defaults
		resetToDefault();
		return SourceType.DISTANT;
	}

	/**
	 * Each update also overwrites the stored type, so the call made last decides it: the build's
	 * default type is always written second and stays current.
	 */
	public static void resetToDefault() {
		if(HGConfig.IS_LOCAL_DEFAULT_SOURCE){
			updateCurrentSourceType(SourceType.DISTANT, DEFAULT_DISTANT_SITE);
			updateCurrentSourceType(SourceType.LOCAL, DEFAULT_LOCAL_SITE);
		}else{
			updateCurrentSourceType(SourceType.LOCAL, DEFAULT_LOCAL_SITE);
			updateCurrentSourceType(SourceType.DISTANT, DEFAULT_DISTANT_SITE);
		}
	}

	private static void updateCurrentSourceType(SourceType st ,String url) {
		sp.putEnumElt(st,KEY_SOURCE_TYPE);
		sp.putString(st == SourceType.DISTANT ? KEY_DISTANT_SOURCE : KEY_LOCAL_SOURCE, url);
	}
	
	/**
	 * With device language fr, which is not allowed, www/#LANG#_android.html becomes
	 * www/es_android.html; with pt it becomes www/pt_android.html. The token has no regex
	 * metacharacters, so replaceAll matches it literally.
	 */
	public static String replaceTokensInUrl(String url){
		String language = Locale.getDefault().getLanguage();
		if(!ALLOWED_LANGS.contains(language)){
			language = DEFAULT_LANG;
		}
		return url.replaceAll(TOKEN_LANGUAGE, language);
	}

	public static String getCurrentUrl(){
		return HGConfig.IS_DEV_PANEL_ENABLED ? getCurrentUrl(true) : replaceTokensInUrl(HGConfig.IS_LOCAL_DEFAULT_SOURCE ? DEFAULT_LOCAL_SITE : DEFAULT_DISTANT_SITE);
	}
	
	private static String getCurrentUrl(boolean tokenReplaced) {
		String fullUrl = getUrlForSourceType(getCurrentSourceType());
		if(tokenReplaced){
			fullUrl = replaceTokensInUrl(fullUrl);
		}
		return fullUrl;
	}
	
	private static String getUrlForSourceType(SourceType sourceType){
		return sourceType == SourceType.DISTANT ? sp.getString(KEY_DISTANT_SOURCE, DEFAULT_DISTANT_SITE) : sp.getString(KEY_LOCAL_SOURCE, DEFAULT_LOCAL_SITE);
	}

	public static void showSourceDialog(final HGMainActivity a) {
		View content = a.getLayoutInflater().inflate(R.layout.dg_source, null);
		final Dialog dialog = new AlertDialog.Builder(a).setTitle("Selection Source").setView(content).create();
		final RadioGroup rg = content.findViewById(R.id.rg_source);
		final EditText et = content.findViewById(R.id.et_path);
		SourceType type = getCurrentSourceType();
		rg.check(type == SourceType.LOCAL ? R.id.rb_local : R.id.rb_distant);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching the radio button puts the URL stored for that type into the field.
				SourceType type = checkedId == R.id.rb_distant ? SourceType.DISTANT : SourceType.LOCAL;
				et.setText(getUrlForSourceType(type));
			}
		});

		// The field shows the stored URL with #LANG# still in place, so an edited template keeps
		// its token when saved.
		et.setText(getCurrentUrl(false));
		content.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SourceType selectedType;
				int checkedId = rg.getCheckedRadioButtonId();
				if (checkedId == R.id.rb_distant) {
					selectedType = SourceType.DISTANT;
				}
				else {
					selectedType = SourceType.LOCAL;
				}
				// The typed URL is saved as entered, even when empty, and is used for every later
				// load of that type.
				String url = et.getText().toString();
				updateCurrentSourceType(selectedType, url);
				a.log(String.format("Updating with type %s, pointing on url : %s", selectedType.toString(), url));
				a.reloadWebView(true);
			}
		});

		content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

}
