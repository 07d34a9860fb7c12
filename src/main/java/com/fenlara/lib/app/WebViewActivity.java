/*
 * Loads a link entry's URL in a web view. The item is looked up by the key passed in the intent,
 * and its title goes in the nav bar.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.NavBar;

/**
 * Shows the web address of a link entry.
 */
public class WebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		Item item = DataAdapter.getInstance(this).getItem(getIntent().getStringExtra("com.fenlara.extra.webview.itemkey"));
		((NavBar) findViewById(R.id.topbar)).setTitle(item.title);
		WebView webView = (WebView) findViewById(R.id.webview);
		// links open inside the view
		webView.setWebViewClient(new WebViewClient());
		// Trimmed so whitespace around the stored URL does not reach loadUrl.
		webView.loadUrl(item.url.trim());
	}
}
