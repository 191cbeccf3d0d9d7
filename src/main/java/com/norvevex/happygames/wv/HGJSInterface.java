/*
 * Exposes native operations to the page's JavaScript: a QR scan launch, log forwarding, device and
 * screen metrics returned as strings, and a JSON message channel passed on to HGJSJSONHandler,
 * which does all further dispatch.
 */
package com.norvevex.happygames.wv;

import android.webkit.JavascriptInterface;

import com.norvevex.happygames.components.HGMainActivity;
import com.norvevex.happygames.modules.HGScanIntent;

import fr.evtetra.android.tools.droidsphere.DVAppNDeviceInfos;
import fr.evtetra.android.tools.droidsphere.DVDisplay;

public class HGJSInterface {

    private final HGMainActivity activity;
    private final HGWebView webView;
    private final HGJSJSONHandler jsjsonHandler;

    public HGJSInterface (HGMainActivity activity) {
        this.activity = activity;
        // Reads activity.webView once, so the activity must assign its web view before building
        // this bridge.
        this.webView = activity.webView;
        this.jsjsonHandler = new HGJSJSONHandler(activity);
    }

    @JavascriptInterface
    public void callQRModule() {
        // Bridge calls arrive on a WebView background thread, so the scan intent is fired from the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HGScanIntent.EScanQRCode.fire(activity);
            }
        });
    }

    @JavascriptInterface
    public void consoleLog(final String logMessage) {
        activity.log(logMessage, true);
    }

    @JavascriptInterface
    public String getDeviceModel(){
        return DVAppNDeviceInfos.getDeviceModel();
    }
    @JavascriptInterface
    public String getDeviceDpi(){
        // Numbers become strings by concatenation, so page code must parse them; for example, 480
        // arrives as "480".
        return DVDisplay.getDpi(activity)+"";
    }
    @JavascriptInterface
    public String getDeviceHeight(){
        return DVDisplay.getScreenHeightBarIncluded(activity)+"";
    }
    @JavascriptInterface
    public String getDeviceWidth(){
        return DVDisplay.getScreenWidthBarIncluded(activity)+"";
    }
    @JavascriptInterface
    public String getDeviceSizeCategory(){
        return DVDisplay.getScreenSizeCategory(activity)+"";
    }
    @JavascriptInterface
    public String getDeviceDpiCategory(){
        return DVDisplay.getScreenDensityCategory(activity)+"";
    }

    @JavascriptInterface
    public void js(String json) {
        jsjsonHandler.js(json);
    }

}
