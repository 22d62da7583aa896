/*
 * Shows the terms and policy page bundled in the app assets in a WebView; going back removes the
 * last entry from ActivityMgr.
 */
package com.zallavik.pinche;

import android.os.Bundle;
import android.webkit.WebView;

public class ClausePolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.clause_policy);

		super.onCreate(savedInstanceState);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/clause_policy.htm");
	}

	@Override
	protected void handleBack() {
		ActivityMgr.getInstance().removeLast();
	}

}
