/*
 * Runs the OAuth 1.0a sign-in flow for a Twitter account inside a dialog. onCreate fetches a
 * request token with the app's consumer key and secret, stores it in private shared preferences
 * and loads the authorization page in a WebView. When the page redirects to the app's callback
 * scheme, the WebView client exchanges the stored request token and the oauth_verifier parameter
 * for an access token. It keeps that token in userToken and userSecret, clears the stored request
 * info and reports onDone. Any failure dismisses the dialog and reports onError, and links to
 * other pages open outside the dialog.
 */
package com.talronor.calories.dialog;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;
import com.talronor.calories.share.TwitterKeys;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class TwitterAuthorizeDialog extends CommonDialog {

	public static final String TWITTER_ACCESS_TOKEN_URL = "https://twitter.com/oauth/access_token";
	public static final String TWITTER_AUTHORIZE_URL = "https://twitter.com/oauth/authorize";
	public static final String TWITTER_REQUEST_TOKEN_URL = "https://twitter.com/oauth/request_token";

	private String userToken;
	private String userSecret;

	private static final String PREFS_FILE = "CalorieQuick.Twitter";
	private static final String REQUEST_TOKEN = "request_token";
	private static final String REQUEST_SECRET = "request_secret";


	private OAuthConsumer authConsumer = null;
	private OAuthProvider authProvider = null;

	private SharedPreferences sharedPreferences;

	private static final Uri CALLBACK_URI = Uri.parse("calorieQuick://twitterCallback");

	/**
	 * Width and height in density-independent pixels for each orientation, converted to pixels in
	 * onCreate.
	 */
	static final float[] DIMENSIONS_PORTRAIT = {280, 420};
	static final float[] DIMENSIONS_LANDSCAPE = {460, 260};

	private DialogListener dialogListener;

	private LinearLayout contentLayout;
	private ProgressDialog progressDialog;

	static final int MARGIN = 4;
	static final int PADDING = 2;
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);


	private WebView webView;

	public TwitterAuthorizeDialog(CommonActivity commonActivity, DialogListener dialogListener) {
		super(commonActivity);
		this.dialogListener = dialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(getContext());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage(getContext().getText(R.string.common_loading));

		contentLayout = new LinearLayout(commonActivity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new OverrideWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayoutParams(FILL);
		contentLayout.addView(webView);

		// Size the dialog in density-independent pixels according to orientation
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		float[] dimensions = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
		// For example, in portrait on a density 1.5 screen the width is 280*1.5+0.5 = 420.5,
		// truncated to 420, and the height is 420*1.5+0.5 = 630.5, truncated to 630 pixels; the
		// added 0.5 rounds to the nearest pixel.
		addContentView(contentLayout, new FrameLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f)));

		sharedPreferences = commonActivity.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

		authConsumer = new CommonsHttpOAuthConsumer(TwitterKeys.CONSUMER_KEY, TwitterKeys.CONSUMER_SECRET);
		authProvider = new DefaultOAuthProvider(TWITTER_REQUEST_TOKEN_URL, TWITTER_ACCESS_TOKEN_URL, TWITTER_AUTHORIZE_URL);
		// In 1.0a mode the verifier from the callback has to be passed when the access token is
		// retrieved.
		authProvider.setOAuth10a(true);

		String authorizationURL = null;
		String requestToken;
		String requestSecret;
		try {
			// On success the consumer holds the request token and its secret, which are saved so
			// that the callback handler can put them back into the consumer.
			authorizationURL = authProvider.retrieveRequestToken(authConsumer, CALLBACK_URI.toString());
			requestToken = authConsumer.getToken();
			requestSecret = authConsumer.getTokenSecret();
			saveRequestInfo(requestToken, requestSecret);
		}
		catch (Exception e) {
			e.printStackTrace();
			// After a failure the page is never loaded, and onError receives the exception
			// message, which may be null.
			dismiss();
			dialogListener.onError(e.getMessage());
			return;
		}

		webView.loadUrl(authorizationURL);
	}

	/**
	 * commit() writes synchronously, and a null value removes its key, so saveRequestInfo(null,
	 * null) clears both entries after a successful exchange.
	 */
	public void saveRequestInfo(String requestToken, String requestSecret) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (requestToken == null) {
			editor.remove(REQUEST_TOKEN);
		} else {
			editor.putString(REQUEST_TOKEN, requestToken);
		}

		if (requestSecret == null) {
			editor.remove(REQUEST_SECRET);
		} else {
			editor.putString(REQUEST_SECRET, requestSecret);
		}
		editor.commit();
	}

	private class OverrideWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Redirect to the callback URI: exchange the request token for the access token. A
			// WebView may report the scheme in lower case.
			if (url.regionMatches(true, 0, CALLBACK_URI.getScheme(), 0, CALLBACK_URI.getScheme().length())) {
				// These are the values saved in onCreate; if either one is missing, the consumer
				// keeps whatever token it already holds.
				String requestToken = sharedPreferences.getString(REQUEST_TOKEN, null);
				String requestSecret = sharedPreferences.getString(REQUEST_SECRET, null);
				// If the exchange throws, onError gets its message and the stored request info is
				// kept.
				try {
					if (requestToken != null && requestSecret != null) {
						authConsumer.setTokenWithSecret(requestToken, requestSecret);
					}

					Uri uri = Uri.parse(url);
					// If the callback has no oauth_verifier parameter, getQueryParameter returns
					// null and null is passed on.
					String oAuthVerifier = uri.getQueryParameter("oauth_verifier");
					authProvider.retrieveAccessToken(authConsumer, oAuthVerifier);

					userToken = authConsumer.getToken();
					userSecret = authConsumer.getTokenSecret();
					saveRequestInfo(null, null);
				}
				catch (Exception e) {
					e.printStackTrace();
					dismiss();
					dialogListener.onError(e.getMessage());
					return true;
				}
				// Both the success and the error paths dismiss before calling the listener, so the
				// listener runs with the dialog closed; on success it can then read getUserToken
				// and getUserSecret.
				dismiss();
				dialogListener.onDone();
			}
			else {
				// Every other navigation opens in an external viewer; returning true stops the
				// WebView from loading it itself. A link that no app opens is ignored.
				try {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A loading indicator covers each page load, and onPageFinished removes it.
			TwitterAuthorizeDialog.this.progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			TwitterAuthorizeDialog.this.progressDialog.dismiss();
		}
	}


	/**
	 * Null until a callback exchange succeeds; it is set together with userSecret.
	 */
	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String authToken) {
		this.userToken = authToken;
	}

	public String getUserSecret() {
		return userSecret;
	}

	public void setUserSecret(String tokenSecret) {
		this.userSecret = tokenSecret;
	}
}
