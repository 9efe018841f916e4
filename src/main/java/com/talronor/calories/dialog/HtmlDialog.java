/*
 * Shows an HTML page from the app's assets in a WebView inside a dialog, under a title that may
 * contain HTML markup. The title and asset path come from the constructor or, when the dialog is
 * recreated, from the bundle written by onSaveInstanceState. A fresh dialog loads nothing until
 * prepare() is called, and that call must follow onCreate, because refresh() uses the web view
 * that onCreate creates. The back key steps through the page history before it closes the dialog.
 */
package com.talronor.calories.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;

public class HtmlDialog extends CommonDialog {
	private final String TITLE_TEXT_BUNDLE_KEY = "TITLE";
	private final String HTML_FILE_BUNDLE_KEY = "HELP_FILE";

	private String titleText;
	private String htmlFile;

	private WebView webView;

	public HtmlDialog(CommonActivity commonActivity, String titleText, String htmlFile) {
		super(commonActivity);
		this.titleText = titleText;
		this.htmlFile = htmlFile;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help_dialog);

		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new OverrideWebViewClient());

		// Only a recreated dialog reloads its page here; a fresh one waits for prepare().
		if (savedInstanceState != null) {
			titleText = savedInstanceState.getString(TITLE_TEXT_BUNDLE_KEY);
			htmlFile = savedInstanceState.getString(HTML_FILE_BUNDLE_KEY);
			refresh();
		}
	}

	public void prepare() {
		refresh();
	}

	private void refresh() {
		setTitle(Html.fromHtml(titleText));
		// htmlFile is appended to the asset URL prefix, so it must be a path relative to the
		// assets folder.
		webView.loadUrl("file:///android_asset/" + htmlFile);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		bundle.putString(TITLE_TEXT_BUNDLE_KEY, titleText);
		bundle.putString(HTML_FILE_BUNDLE_KEY, htmlFile);
		return bundle;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back key navigates the web view history before closing the dialog
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	private class OverrideWebViewClient extends WebViewClient {
		/**
		 * Links are loaded in this same WebView, so navigation stays inside the dialog and the
		 * back key can step back through it.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
