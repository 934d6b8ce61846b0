/*
 * Shows a WebView from feedback_web and loads the address passed in the starting intent's "url"
 * extra. SettingsActivityTest shows the settings screen's feedback row building that intent.
 */
package com.search.commission;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the feedback page whose address comes in the intent's "url" extra.
 */
public class FeedbackWebActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_web);
		WebView webView = findViewById(R.id.webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
