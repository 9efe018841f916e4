package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's request runner: a request made with a valid session is kept and
 * answered with its new id; without one it is answered with an OAuth error. Logout ends the
 * session. Nothing leaves the machine.
 */
public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response);
		void onIOException(IOException e);
		void onFileNotFoundException(FileNotFoundException e);
		void onMalformedURLException(MalformedURLException e);
		void onFacebookError(FacebookError e);
	}

	private static final List<String> posts = new ArrayList<String>();

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener) {
		JSONObject response = new JSONObject();
		try {
			if (facebook.isSessionValid()) {
				synchronized (posts) {
					posts.add(graphPath + ": " + parameters.getString("message"));
					response.put("id", Integer.toString(posts.size()));
				}
			} else {
				JSONObject error = new JSONObject();
				error.put("type", "OAuthException");
				error.put("message", "An active access token must be used.");
				response.put("error", error);
			}
		} catch (JSONException e) {
			listener.onFacebookError(new FacebookError(e.getMessage()));
			return;
		}
		listener.onComplete(response.toString());
	}

	public void logout(Context context, RequestListener listener) {
		facebook.setAccessToken(null);
		facebook.setAccessExpires(0);
		listener.onComplete("true");
	}

	/**
	 * What was posted, as "path: message".
	 */
	public static List<String> getPosts() {
		synchronized (posts) {
			return new ArrayList<String>(posts);
		}
	}
}
