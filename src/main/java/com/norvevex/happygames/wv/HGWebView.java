/*
 * Sets up a web view for the game page: it enables JavaScript, DOM storage and a private database
 * directory, and hides the scroll bars. Console output and load errors go to the owning activity's
 * log, and errors are also shown as toasts. Each navigation goes through unchanged while a
 * background HEAD request checks the URL and logs any status of 300 or more.
 */
package com.norvevex.happygames.wv;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvevex.happygames.components.HGMainActivity;

import fr.evtetra.android.tools.droidsphere.DVToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class HGWebView extends WebView {

    HGMainActivity activity;

    public HGWebView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor casts the context, so the view can only be inflated inside an
        // HGMainActivity; any other context throws ClassCastException.
        this.activity = (HGMainActivity)context;
        configureWV();
    }

    public HGWebView (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (HGMainActivity)context;
        configureWV();
    }

    public HGWebView (Context context) {
        super(context);
        this.activity = (HGMainActivity)context;
        configureWV();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void configureWV() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);

        // getDir creates the private directory if needed, under the app's data area with the
        // prefix app_.
        String databasePath = getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
        getSettings().setDatabasePath(databasePath);

        settings.setPluginsEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm)  {
                activity.log(cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId(), true);
                // Returning true marks the message as handled by this client.
                return true;
            }
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                activity.log("invoked: onConsoleMessage() - "+sourceID+":"+lineNumber+" - "+message, true);
            }
        });


        setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                String msg = "HTTP error for url "+failingUrl+" => "+description;
                activity.log(msg, true);
                DVToast.longT(activity, msg);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                String msg = "SSL Error";
                activity.log(msg, true);
                DVToast.longT(activity, msg);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                // The check is a network request, so it runs off the UI thread; a bad code is logged.
                new Thread() {
                    @Override
                    public void run() {
                        checkIsGoodUrl(url);
                    }
                }.start();

                // The super result lets the web view load the URL itself, so the check never
                // blocks or cancels navigation.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private boolean checkIsGoodUrl(String url) {
        boolean result = false;
        try {
            // This setting is static, so it stops redirect following for every HttpURLConnection
            // in the process and lets 3xx codes be seen here.
            HttpURLConnection.setFollowRedirects(false);
            URL testURL = new URL(url);
            HttpURLConnection con = (HttpURLConnection) testURL.openConnection();
            con.setRequestMethod("HEAD");
            // Any code of 300 or more counts as bad: a 404 is logged with the URL, code and server
            // message, while 200 or 204 yields true.
            if (con.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
                String message = String.format("Request %s returned code %d with message %s", url, con.getResponseCode(), con.getResponseMessage());
                activity.log(message, true);
            } else {
                result = true;
            }
            con.disconnect();
        } catch (Exception e) {
            // just return false
        }
        return result;
    }

}
