/*
 * Shows a three.js page in an X5 web view, fed by an embedded AndServer web server on port 8080.
 * initWindow inflates the layout and binds tbsWebView, and setupWebView depends on that binding
 * being done. initData starts the server, and its started callback configures the web view and
 * loads the local index.html. Once that page finishes loading, the intent's ModelUrl extra goes to
 * the page's axiosModel function. The page can close the activity through the onBack bridge.
 */
package com.robot.td.minirobot.threejs;

import android.webkit.JavascriptInterface;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.widget.tbs.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.util.concurrent.TimeUnit;

public class CHThreejsActivity extends BaseActivity {
    @Bind(R.id.tbsWebView)
    public X5WebView tbsWebView;

    public Server server;

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        if (server.isRunning()) {
            server.shutdown();
            server = null;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Local web server that serves the three.js page; the page is loaded once it has started
        server = AndServer.webServer(this)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        setupWebView();
                    }

                    @Override
                    public void onStopped() {

                    }

                    @Override
                    public void onException(Exception e) {

                    }
                })
                .port(8080)
                .timeout(10, TimeUnit.SECONDS)
                .build();
        server.startup();
    }

    @Override
    public void initWindow() {
        // The layout must be set before binding, so that the bound view id can be found.
        setContentView(R.layout.ch_activity_webview);
        ButterKnife.bind(this);
    }

    public final void setupWebView() {
        tbsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // onPageFinished can fire before loading completes, so the model URL is only sent
                // at full progress; if the extra is absent, getStringExtra yields null.
                if (webView.getProgress() == 100 && null != getIntent()) {
                    tbsWebView.callJsFunction("axiosModel", getIntent().getStringExtra("ModelUrl"));
                }
            }
        });
        // The bridge is registered before loadUrl so that the page's scripts see it as
        // jsCallJavaInterface from the first load.
        tbsWebView.addJavascriptInterface(new ThreejsInterface(), "jsCallJavaInterface");
        tbsWebView.loadUrl("http://localhost:8080/index.html");
    }

    public class ThreejsInterface {

        /**
         * Without this annotation, the method is not visible to JavaScript on Android 4.2 and
         * later.
         */
        @JavascriptInterface
        public void onBack() {
            finish();
        }

    }
}
