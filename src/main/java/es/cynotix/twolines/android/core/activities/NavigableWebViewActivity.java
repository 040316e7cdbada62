/*
 * Subclasses only give the start address; this class sets up the view, up navigation and back
 * navigation through the pages visited.
 */
package es.cynotix.twolines.android.core.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one WebView that opens getInitUrl() and keeps the links that it follows inside itself;
 * Back goes back through them.
 */
public abstract class NavigableWebViewActivity extends ActionBarActivity {

	private WebView webView;

	protected abstract String getInitUrl();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the address in the same view and returning true keeps followed links
				// inside this activity instead of passing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
		setContentView(webView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		webView.loadUrl(getInitUrl());
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first, and only once it is empty does the default
		// handling finish the activity; the root query test presses Back twice for this reason.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes at once, skipping any history.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
