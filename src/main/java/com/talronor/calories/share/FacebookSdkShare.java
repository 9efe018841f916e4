/*
 * Posts text to the user's Facebook feed through the Facebook Android SDK, keeping the session
 * token and expiry in the user's facebookToken and facebookExpires fields. onResume loads those
 * fields into the shared Facebook object. authorize and unauthorize change them and save the user
 * through activity.updateUser. send posts through the async runner that wraps that same object.
 * Replies arrive on SDK callbacks, which report through BaseShare's UI-thread helpers and, on most
 * paths, call refresh afterwards.
 */
package com.talronor.calories.share;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;
import com.talronor.calories.model.UserItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class FacebookSdkShare extends BaseShare {

    private static final String PUBLISH_STREAM_PERMISSION = "publish_stream";
    /**
     * The only permission requested when authorize opens the SDK dialog.
     */
    private static final String[] PERMISSIONS = new String[]{PUBLISH_STREAM_PERMISSION};
    private final String APPLICATION_ID = "YOUR_FACEBOOK_APP_ID";
    private Facebook facebook = new Facebook();
    /**
     * Wraps the same facebook instance, so requests and logout use whatever token onResume or
     * authorize put there.
     */
    private AsyncFacebookRunner facebookRunner = new AsyncFacebookRunner(facebook);

	public FacebookSdkShare(CommonActivity activity, Runnable refreshRunnable) {
		super(activity, refreshRunnable);
	}

    /**
     * isAuthorized reads isSessionValid on the facebook object, so it reflects the token and
     * expiry loaded here.
     */
    @Override
    public void onResume(UserItem userItem) {
        super.onResume(userItem);

        // An empty stored token is passed as null, so the SDK sees no session. The stored expiry
        // is applied either way, and it is 0 after unauthorize. userItem and its facebookToken
        // must be non-null here.
        String accessToken = userItem.facebookToken.length() > 0 ? userItem.facebookToken : null;
        facebook.setAccessToken(accessToken);
        facebook.setAccessExpires(userItem.facebookExpires);
    }

    @Override
	public boolean isAuthorized() {
        final boolean result = facebook.isSessionValid();
        return result;
	}
	
	@Override
	public void authorize() {
		Log.d("FacebookShare", "authorizing");
        // On completion the SDK's token, or "" when it has none, and its expiry are copied into
        // the user and saved, so the next onResume restores the session. Cancelling changes
        // nothing and skips refresh. SDK and dialog errors are shown and the view refreshed.
        facebook.authorize(activity, APPLICATION_ID, PERMISSIONS, new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                Log.d("FacebookShare", "Authorized");
                String accessToken = facebook.getAccessToken();
                accessToken = (accessToken != null) ? accessToken : "";
                userItem.facebookToken = accessToken;
                userItem.facebookExpires = facebook.getAccessExpires();
                activity.updateUser(userItem);
                refresh();
            }
            @Override
            public void onCancel() {
            }
            @Override
            public void onFacebookError(FacebookError e) {
                Log.d("FacebookShare", "Facebook error " + e.getMessage());
                showFacebookError(e.getMessage());
                refresh();
            }
            @Override
            public void onError(DialogError e) {
                Log.d("FacebookShare", "Dialog error " + e.getMessage());
                showError(e.getMessage());
                refresh();
            }
        });
	}

	@Override
	public void send(final String text) {
        showStatus(R.string.facebook_sending);
        Log.d("FacebookShare", "Sending");
        final Bundle parameters = new Bundle();
        parameters.putString("message", text);
        parameters.putString("name", activity.getString(R.string.facebook_sent_by));
        facebookRunner.request("me/feed", parameters, "POST", new AsyncFacebookRunner.RequestListener() {
            public void onComplete(String response) {
                try {
                    Util.parseJson(response);
                    Log.d("FacebookShare", "Sent");
                    showSuccess();
                } catch (JSONException x) {
                    Log.d("FacebookShare", x.getMessage());
                    showError(x.getMessage());
                } catch (FacebookError x) {
                    Log.d("FacebookShare", x.getMessage());
                    showFacebookError(x.getMessage());
                }
            }

            @Override
            public void onIOException(IOException x) {
                Log.d("FacebookShare", x.getMessage());
                showError(x.getMessage());
                refresh();
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException x) {
                Log.d("FacebookShare", x.getMessage());
                showError(x.getMessage());
                refresh();
            }

            @Override
            public void onMalformedURLException(MalformedURLException x) {
                Log.d("FacebookShare", x.getMessage());
                showError(x.getMessage());
                refresh();
            }

            @Override
            public void onFacebookError(FacebookError x) {
                Log.d("FacebookShare", "Facebook error " + x.getMessage());
                showFacebookError(x.getMessage());
                refresh();
            }
        });
	}

	@Override
	public void unauthorize() {
        facebookRunner.logout(activity, new AsyncFacebookRunner.RequestListener() {
            public void onComplete(String response) {
                Log.d("FacebookShare", "Unauthorized");
                userItem.facebookToken = "";
                userItem.facebookExpires = 0;
                activity.updateUser(userItem);
                refresh();
            }

            @Override
            public void onIOException(IOException x) {
                Log.d("FacebookShare", x.getMessage());
                showError(x.getMessage());
                refresh();
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException x) {
                Log.d("FacebookShare", x.getMessage());
                showError(x.getMessage());
                refresh();
            }

            @Override
            public void onMalformedURLException(MalformedURLException x) {
                Log.d("FacebookShare", x.getMessage());
                showError(x.getMessage());
                refresh();
            }

            @Override
            public void onFacebookError(FacebookError x) {
                Log.d("FacebookShare", "Facebook error " + x.getMessage());
                showFacebookError(x.getMessage());
                refresh();
            }
        });
	}

    private void showSuccess() {
		showStatus(R.string.facebook_send_success);
	}

	/**
	 * Wraps the SDK message in the facebook_error string resource before showing it.
	 */
	private void showFacebookError(String message) {
		String errMsg = activity.getString(R.string.facebook_error, message);
		showError(errMsg);
	}
}
