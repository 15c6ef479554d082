package com.melsatec.shervon;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows the page given in the "url" extra, such as the terms or the feedback form.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.tv_title)).setText(resources.getString(R.string.app_name));
        ((TextView) findViewById(R.id.btn_back)).setText(resources.getString(R.string.text_back));

        WebView webview = findViewById(R.id.webview);
        // Links open inside this screen rather than in a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        // Callers must put the "url" extra; SettingsActivity sends the terms address and the
        // feedback address with its query.
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
