/*
 * authorize calls onComplete at once with a random token, ignoring activity and permissions; the
 * real SDK first asks the user to log in.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Facebook sign-in SDK's session: authorize grants a token that expires in 60
 * days, without a login screen and without any server.
 */
public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
		void onCancel();
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
	}

	private static final long EXPIRES_IN_SECONDS = 60L * 24L * 60L * 60L;

	private String accessToken;
	private long accessExpires;

	public void authorize(Activity activity, String applicationId, String[] permissions, DialogListener listener) {
		accessToken = applicationId + "|" + Long.toHexString(Double.doubleToLongBits(Math.random()));
		accessExpires = System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", Long.toString(EXPIRES_IN_SECONDS));
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}
}
