/*
 * Test helpers that prepare a WebView for video by enabling JavaScript, plugins and a default
 * WebChromeClient, then load a local or remote video test page.
 */
package com.norvevex.happygames.tests;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class HGTests {

	public static class Video{
		private static final void fullInit(WebView wv){
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setPluginState(WebSettings.PluginState.ON);
			wv.setWebChromeClient(new WebChromeClient());
		}
		
		public final static void loadWVW3C(final WebView wv,boolean onlyOne){
			fullInit(wv);
			wv.loadUrl(onlyOne ? "file:///android_asset/videotests/testvideo.html" :"http://www.w3.org/2010/05/video/mediaevents.html");
			// With onlyOne, the local page's window.playVid is called through a javascript: URL
			// 5000 ms after loading starts.
			if(onlyOne){
				wv.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						wv.loadUrl("javascript:window.playVid()");
					}
				}, 5000);
			}
		}
		
		public final static void loadWVCustom(WebView wv){
			fullInit(wv);
			wv.loadUrl("file:///android_asset/videotests/testvideo2.html");
		}
		
		public final static void loadWVAllVids(WebView wv){
			fullInit(wv);
			wv.loadUrl("http://video-tests.example/tests/video/");
		}
	}
	
	
}
