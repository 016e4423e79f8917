package com.robot.td.minirobot.widget.tbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.robot.td.minirobot.utils.Utils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * The X5 web view with script and local files enabled; where the X5 core cannot load, the SDK
 * falls back to the system WebView.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // The editor page is a file in the app's internal storage.
        settings.setAllowFileAccess(true);
    }

    /**
     * Calls a page function by name, e.g. callJsFunction("window.FileHelper.Open", b64), each
     * argument passed as a JS string. Safe from any thread: the call runs on the main thread.
     */
    public void callJsFunction(String function, String... args) {
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            String arg = args[i] == null ? "null" : JSONObject.quote(args[i]);
            script.append(i > 0 ? "," : "").append(arg.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029"));
        }
        final String js = script.append(')').toString();
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }
}
