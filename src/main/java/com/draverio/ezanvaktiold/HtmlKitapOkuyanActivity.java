package com.draverio.ezanvaktiold;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the HTML page at the "path" extra: an /android_asset/... path or a downloaded book's file.
 */
public class HtmlKitapOkuyanActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView wv = new WebView(this);
		wv.getSettings().setSupportZoom(true);
		wv.setWebViewClient(new WebViewClient());
		setContentView(wv);
		wv.loadUrl("file://" + getIntent().getStringExtra("path"));
	}
}
