package com.talronor.calories.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.db.UserDBHelper;
import com.talronor.calories.model.UserItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ContactsProvider;
import standin.StandIns;

/**
 * Job 3: the sharing settings, opened from the edit-user form; job 8: its help page.
 */
@RunWith(RobolectricTestRunner.class)
public class EditSharingActivityTest {

	@Test
	public void typedTargetsAreSavedOnLeavingAndAPickedContactIsAppended() {
		ActivityController<EditSharingActivity> controller = openSharing("Ann", "");
		EditSharingActivity sharing = controller.get();
		Robolectric.setupContentProvider(ContactsProvider.class, "contacts");
		ContentValues bob = new ContentValues();
		bob.put(Contacts.People.NAME, "Bob");
		bob.put(ContactsProvider.EMAIL, "bob@example.com");
		Uri person = sharing.getContentResolver().insert(Contacts.People.CONTENT_URI, bob);

		((EditText) sharing.findViewById(R.id.emailToEditText)).setText("ann@example.com");
		sharing.findViewById(R.id.contactsButton).performClick();
		IntentForResult pick = shadowOf(sharing).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Contacts.People.CONTENT_URI, pick.intent.getData());
		controller.pause().stop();
		assertEquals("ann@example.com", savedUser(sharing).emailTargets);

		shadowOf(sharing).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(person));
		controller.restart().resume();
		assertEquals("ann@example.com,bob@example.com", text(sharing, R.id.emailToEditText));
		controller.pause();
		assertEquals("ann@example.com,bob@example.com", savedUser(sharing).emailTargets);
	}

	@Test
	public void twitterAndFacebookAreAuthorizedAndUnauthorized() throws Exception {
		StandIns.start();
		EditSharingActivity sharing = openSharing("Ann", "").get();
		sharing.findViewById(R.id.twitterAuthorizeButton).performClick();
		completeTwitterAuthorize();
		assertEquals(sharing.getString(R.string.twitter_authorized), text(sharing, R.id.twitterStatusTextView));
		assertEquals(sharing.getString(R.string.common_unauthorize), text(sharing, R.id.twitterAuthorizeButton));
		assertNotEquals("", savedUser(sharing).twitterUserToken);
		sharing.findViewById(R.id.twitterAuthorizeButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(sharing.getString(R.string.twitter_not_authorized), text(sharing, R.id.twitterStatusTextView));
		assertEquals("", savedUser(sharing).twitterUserToken);

		sharing.findViewById(R.id.facebookAuthorizeButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(sharing.getString(R.string.facebook_authorized), text(sharing, R.id.facebookStatusTextView));
		assertNotEquals("", savedUser(sharing).facebookToken);
		sharing.findViewById(R.id.facebookAuthorizeButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(sharing.getString(R.string.facebook_not_authorized), text(sharing, R.id.facebookStatusTextView));
		assertEquals(sharing.getString(R.string.common_authorize), text(sharing, R.id.facebookAuthorizeButton));
		assertEquals("", savedUser(sharing).facebookToken);
	}

	@Test
	public void helpMenuShowsThisScreensHelpPage() throws Exception {
		EditUserActivityTest.assertHelpPage(openSharing("Ann", "").get(), "edit_sharing");
	}

	/** Saves a user and opens its sharing settings from its edit-user form. */
	public static ActivityController<EditSharingActivity> openSharing(String name, String emailTargets) {
		UserItem user = new UserItem();
		user.name = name;
		user.emailTargets = emailTargets;
		new UserDBHelper(RuntimeEnvironment.getApplication()).updateUser(user);
		Intent edit = new Intent().putExtra("USER_ID", user.getId());
		EditUserActivity editUser = Robolectric.buildActivity(EditUserActivity.class, edit).setup().get();
		editUser.findViewById(R.id.editSharingButton).performClick();
		Intent intent = shadowOf(editUser).getNextStartedActivity();
		assertEquals(EditSharingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EditSharingActivity.class, intent).setup();
	}

	/**
	 * Does what the authorize page in the shown TwitterAuthorizeDialog does: follows its link back
	 * to the callback uri.
	 */
	public static void completeTwitterAuthorize() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView webView = findWebView(dialog.getWindow().getDecorView());
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		String page;
		try (InputStream in = connection.getInputStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\"").matcher(page);
		assertTrue(page, link.find());
		// A WebView reports the callback with its scheme in lower case.
		String callback = link.group(1).replace("&amp;", "&").replace("calorieQuick:", "caloriequick:");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
		ShadowLooper.idleMainLooper();
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static UserItem savedUser(EditSharingActivity sharing) {
		return new UserDBHelper(sharing).getUser(sharing.getIntent().getLongExtra("USER_ID", -1));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
