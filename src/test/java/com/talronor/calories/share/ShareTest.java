/*
 * Drives TwitterShare, FacebookSdkShare and EmailShare from an EditSharingActivity opened through
 * EditSharingActivityTest.openSharing. Each share object gets the activity and a refresh callback
 * that does nothing, and onResume receives the user loaded from the database before send is
 * called. Results are read from what the screen shows: the latest toast, the latest alert dialog's
 * message, or the intent started for a result. The tests also read the posts and statuses recorded
 * by AsyncFacebookRunner and TwitterServer. The user is reloaded through UserDBHelper at each
 * check, so tokens written by a share are read as stored.
 */
package com.talronor.calories.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.android.AsyncFacebookRunner;
import com.talronor.calories.R;
import com.talronor.calories.activity.EditSharingActivity;
import com.talronor.calories.activity.EditSharingActivityTest;
import com.talronor.calories.db.UserDBHelper;
import com.talronor.calories.model.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;
import standin.TwitterServer;

/**
 * Jobs 15, 16 and 17: sending through email, Twitter and Facebook from an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * An empty callback for the share constructors, so the tests observe only what send produces.
	 */
	private static final Runnable NO_REFRESH = new Runnable() {
		public void run() {
		}
	};

	@Test
	public void twitterSendPostsOnceVerifiedAndAsksToAuthorizeAgainWithout() throws Exception {
		StandIns.start();
		// The second argument fills the user's email targets, as the email test's EXTRA_EMAIL
		// shows; here it is empty.
		EditSharingActivity activity = EditSharingActivityTest.openSharing("Ann", "").get();
		TwitterShare twitter = new TwitterShare(activity, NO_REFRESH);
		twitter.onResume(user(activity));
		twitter.authorize();
		// Authorization started by authorize() finishes only here, and isAuthorized is asserted
		// after it.
		EditSharingActivityTest.completeTwitterAuthorize();
		assertTrue(twitter.isAuthorized());

		// The nano time makes each status unique, so contains() cannot match a status left by an
		// earlier run.
		String status = "Lunch " + System.nanoTime();
		twitter.send(status);
		assertEquals(activity.getString(R.string.twitter_send_success), ShadowToast.getTextOfLatestToast());
		assertTrue(TwitterServer.getStatuses().contains(status));
		// Sending the identical status a second time must end in the twitter_send_forbidden alert
		// rather than another post.
		twitter.send(status);
		assertEquals(activity.getString(R.string.twitter_send_forbidden), latestAlertMessage());

		// A failing network keeps the tokens.
		String token = user(activity).twitterUserToken;
		// Going back online sits in finally, so the flag is reset even if send throws.
		TwitterServer.setOffline(true);
		try {
			twitter.send("Lunch " + System.nanoTime());
		} finally {
			TwitterServer.setOffline(false);
		}
		assertEquals(activity.getString(R.string.twitter_send_error), latestAlertMessage());
		assertTrue(twitter.isAuthorized());
		// The stored token must equal the one read before the failed send.
		assertEquals(token, user(activity).twitterUserToken);

		// After unauthorize, send shows twitter_reauthorize and the stored token reads back as an
		// empty string.
		twitter.unauthorize();
		twitter.send("Dinner " + System.nanoTime());
		assertEquals(activity.getString(R.string.twitter_reauthorize), latestAlertMessage());
		assertFalse(twitter.isAuthorized());
		assertEquals("", user(activity).twitterUserToken);
	}

	@Test
	public void facebookSendPostsWithASessionAndShowsTheErrorWithout() {
		EditSharingActivity activity = EditSharingActivityTest.openSharing("Ann", "").get();
		FacebookSdkShare facebook = new FacebookSdkShare(activity, NO_REFRESH);
		facebook.onResume(user(activity));
		// Without authorize the session is not valid, so AsyncFacebookRunner.request answers with
		// its OAuthException message, which is formatted into facebook_error.
		facebook.send("Breakfast");
		assertEquals(activity.getString(R.string.facebook_error, "An active access token must be used."),
				latestAlertMessage());

		facebook.authorize();
		String message = "Lunch " + System.nanoTime();
		facebook.send(message);
		// AsyncFacebookRunner records each post as path, colon, message, and this send goes to
		// me/feed.
		assertTrue(AsyncFacebookRunner.getPosts().contains("me/feed: " + message));
		assertEquals(activity.getString(R.string.facebook_send_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailSendStartsAMailToTheTargetsWithTheFirstLineAsSubject() {
		EditSharingActivity activity = EditSharingActivityTest.openSharing("Ann", "ann@example.com,bob@example.com").get();
		EmailShare email = new EmailShare(activity, NO_REFRESH);
		email.onResume(user(activity));
		// This first line is 62 characters long, over 50, so the expected subject is its first 50
		// characters followed by "...".
		String firstLine = "Breakfast: oatmeal with banana, coffee, orange juice and toast";
		email.send(firstLine + "\nLunch: salad");
		// Each call takes the next intent started for a result, so the second send below is read
		// separately.
		Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"ann@example.com", "bob@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(firstLine.substring(0, 50) + "...", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(firstLine + "\nLunch: salad", mail.getStringExtra(Intent.EXTRA_TEXT));

		// A first line of 5 characters is used as the subject unchanged, with no dots.
		email.send("Snack\nApple");
		mail = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("Snack", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * Reads the user fresh from the database by the intent's USER_ID extra, with -1 when the extra
	 * is absent.
	 */
	private static UserItem user(EditSharingActivity activity) {
		return new UserDBHelper(activity).getUser(activity.getIntent().getLongExtra("USER_ID", -1));
	}

	private static String latestAlertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
