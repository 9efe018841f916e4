/*
 * Posts status updates to Twitter over HTTP with OAuth signing, keeping the user's access token
 * and secret in twitterUserToken and twitterUserSecret. authorize obtains that pair through
 * TwitterAuthorizeDialog and saves the user. send first checks the pair against the verify
 * endpoint, then posts; if the check fails, it clears the pair and asks for reauthorization. The
 * HTTP calls in send run on the calling thread, while results are shown through BaseShare's
 * UI-thread helpers.
 */
package com.talronor.calories.share;

import android.util.Log;

import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;
import com.talronor.calories.dialog.DialogListener;
import com.talronor.calories.dialog.TwitterAuthorizeDialog;

import java.io.IOException;
import java.util.LinkedList;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class TwitterShare extends BaseShare {

	private static final String UPDATE_URL = "http://twitter.com/statuses/update.json";
	private static final String VERIFY_URL = "http://twitter.com/account/verify_credentials.json";
	private TwitterAuthorizeDialog twitterAuthorizeDialog;
	
	public TwitterShare(CommonActivity activity, Runnable refreshRunnable) {
		super(activity, refreshRunnable);
	}

	/**
	 * Builds a fresh consumer on each call from the TwitterKeys values. The user's token pair is
	 * attached only when both parts are non-empty; otherwise the consumer signs with the consumer
	 * key and secret alone.
	 */
	private OAuthConsumer getAuthConsumer() {
		OAuthConsumer result = new CommonsHttpOAuthConsumer(TwitterKeys.CONSUMER_KEY, TwitterKeys.CONSUMER_SECRET);
		if (userItem.twitterUserToken.length() > 0 && userItem.twitterUserSecret.length() > 0) {
			result.setTokenWithSecret(userItem.twitterUserToken, userItem.twitterUserSecret);
		}
		return result;
	}

	@Override
	public boolean isAuthorized() {
		// Only checks that both stored strings are non-null and non-empty; whether Twitter still
		// accepts them is tested by verifyAuthorized at send time.
		final boolean result = (userItem.twitterUserSecret != null && userItem.twitterUserSecret.length() > 0) &&
			(userItem.twitterUserToken != null && userItem.twitterUserToken.length() > 0);
		return result;
	}

	/**
	 * A failing network says nothing of the tokens, so it counts as authorized; sending then
	 * reports the failure.
	 */
	private boolean verifyAuthorized() {
		Log.d("TwitterShare", "Verifying");
		final DefaultHttpClient httpClient = new DefaultHttpClient();
		JSONObject result = null;
		boolean networkFailed = false;
		try {
			final HttpGet httpget = new HttpGet(VERIFY_URL);
			final OAuthConsumer consumer = getAuthConsumer();
			consumer.sign(httpget);
			// BasicResponseHandler throws HttpResponseException for a status of 300 or above and
			// otherwise returns the body, which must parse as a JSON object for result to be set.
			final String responseBody = httpClient.execute(httpget, new BasicResponseHandler());
		    result = new JSONObject(responseBody);
		    Log.d("TwitterShare", "Verify result: " + result);
		} catch (Exception x) {
			// An error status is Twitter's answer; any other I/O error is the network's.
			networkFailed = x instanceof IOException && !(x instanceof HttpResponseException);
			Log.d("TwitterShare", x.getMessage());
		}
		// Reached on every path, because the catch above takes all exceptions.
		httpClient.getConnectionManager().shutdown();
		// True when the reply parsed, or when an IOException other than HttpResponseException
		// occurred. An error status, a JSON failure or a signing failure gives false. For example,
		// a 401 reply raises HttpResponseException, so networkFailed stays false, result stays
		// null, and the method returns false.
		final boolean authorized = result != null || networkFailed;
		return authorized;
	}

	@Override
	public void authorize() {
		Log.d("TwitterShare", "Authorizing");
		// onDone copies the token pair from the dialog into the user and saves it; onDone reads
		// the twitterAuthorizeDialog field, so that field must still hold this dialog when the
		// callback runs. onError shows the generic send error and refreshes, leaving the stored
		// tokens unchanged.
		twitterAuthorizeDialog = new TwitterAuthorizeDialog(activity, new DialogListener() {
			@Override
			public void onDone() {
				userItem.twitterUserToken = twitterAuthorizeDialog.getUserToken();
				userItem.twitterUserSecret = twitterAuthorizeDialog.getUserSecret();
				activity.updateUser(userItem);
				refresh();
			}
			@Override
			public void onError(String error) {
				Log.d("TwitterShare", error);
                showError();
				refresh();
			}
		});
        twitterAuthorizeDialog.show();
	}
	
	@Override
	public void unauthorize() {
		// Clears the pair locally and saves the user; no request is sent to Twitter.
		userItem.twitterUserToken = "";
		userItem.twitterUserSecret = "";
		activity.updateUser(userItem);
		refresh();
	}
	
	@Override
	public void send(final String text) {
		// Verification comes before any status message. If it fails, unauthorize wipes the pair,
		// saves the user and refreshes, the reauthorize error is shown, and refresh then runs a
		// second time.
		final boolean authorized = verifyAuthorized();
		if (authorized) {
			final DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
                showStatus(R.string.twitter_sending);
                final HttpPost httpPost = new HttpPost(UPDATE_URL);
                final LinkedList<BasicNameValuePair> parameters = new LinkedList<BasicNameValuePair>();
                parameters.add(new BasicNameValuePair("status", text));
                // The status is form-encoded as UTF-8, so non-ASCII text keeps its characters.
                httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
                final HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setUseExpectContinue(params, false);
                httpPost.setParams(params);
                final OAuthConsumer consumer = getAuthConsumer();
                // Signing comes after the entity and params are set, so the form parameters are in
                // place when the signature is computed.
                consumer.sign(httpPost);
                final HttpResponse response = httpClient.execute(httpPost);
                final int statusCode = response.getStatusLine().getStatusCode();
                // 200 counts as success, and 403 gets its own forbidden message. Any other status,
                // and any exception below, show the generic send error.
                if (statusCode == HttpStatus.SC_OK) {
                    showStatus(R.string.twitter_send_success);
                } else if (statusCode == HttpStatus.SC_FORBIDDEN) {
                    showError(R.string.twitter_send_forbidden);
                } else {
                    showError();
                }
			} catch (Exception x) {
                showError();
			} finally {
				// Connections are released whether the post returns or throws.
				httpClient.getConnectionManager().shutdown();
			}
		} else {
	    	unauthorize();
			showError(R.string.twitter_reauthorize);
			refresh();
		}
	}

    /**
     * The generic Twitter send error, also shown by the authorize dialog's error callback.
     */
    private void showError() {
        showError(R.string.twitter_send_error);
    }
}
