/*
 * Runs ListsActivity through its users list: creating users through EditUserActivity, choosing the
 * current user, copying, deleting, and finally the help page. saveNewUser delivers each activity
 * result by hand, with ListsActivity stopped around it. The static rowText and check helpers find
 * a row's view by child index after idling the main looper, and the favorites tests share them.
 */
package com.talronor.calories.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.db.UserDBHelper;
import com.talronor.calories.model.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 1: the users list, driven from ListsActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersListTest {

	@Test
	public void usersAreCreatedChosenCopiedAndDeleted() throws Exception {
		ActivityController<ListsActivity> controller = Robolectric.buildActivity(ListsActivity.class).setup();
		ListsActivity lists = controller.get();
		// No user yet: the new-user form opens by itself.
		saveNewUser(controller, shadowOf(lists).getNextStartedActivityForResult().intent, "Ann");
		lists.findViewById(R.id.newButton).performClick();
		saveNewUser(controller, shadowOf(lists).getNextStartedActivityForResult().intent, "Bob");

		// Ann, the first user saved, is still current after Bob is added and is the only row in
		// bold.
		assertEquals("Ann (current user)", rowText(lists, 0).getText().toString());
		assertEquals(Typeface.BOLD, rowText(lists, 0).getTypeface().getStyle());
		assertEquals("Bob", rowText(lists, 1).getText().toString());

		check(lists, 1);
		lists.findViewById(R.id.chooseButton).performClick();
		// The activity is destroyed and rebuilt so the current-user choice has to be read back
		// from storage.
		controller.pause().stop().destroy();

		controller = Robolectric.buildActivity(ListsActivity.class).setup();
		lists = controller.get();
		assertEquals("Bob (current user)", rowText(lists, 1).getText().toString());
		check(lists, 1);
		// Delete is disabled while the current user is checked.
		assertFalse(lists.findViewById(R.id.deleteButton).isEnabled());

		// A second click unchecks Bob, so only Ann is checked when Copy is pressed.
		check(lists, 1);
		check(lists, 0);
		lists.findViewById(R.id.copyButton).performClick();
		// The copy opens for editing.
		Intent edit = shadowOf(lists).getNextStartedActivityForResult().intent;
		long copyId = edit.getLongExtra("USER_ID", -1);
		assertEquals("Ann", new UserDBHelper(lists).getUser(copyId).name);
		saveNewUser(controller, edit, "Ann 2");
		assertEquals(3, new UserDBHelper(lists).getUserItemList().size());
		// Sorted by name, Ann 2 falls between Ann and Bob.
		assertEquals("Ann 2", rowText(lists, 1).getText().toString());

		check(lists, 1);
		lists.findViewById(R.id.deleteButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, new UserDBHelper(lists).getUserItemList().size());
		assertEquals(null, new UserDBHelper(lists).getUser(copyId));
		EditUserActivityTest.assertHelpPage(lists, "lists");
	}

	/**
	 * The lists screen is left for the new-user form and comes back with its result, as on a
	 * device.
	 */
	static void saveNewUser(ActivityController<ListsActivity> controller, Intent intent, String name) {
		ListsActivity lists = controller.pause().stop().get();
		EditUserActivity editUser = Robolectric.buildActivity(EditUserActivity.class, intent).setup().get();
		((EditText) editUser.findViewById(R.id.userName)).setText(name);
		editUser.findViewById(R.id.doneButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editUser).getResultCode());
		// The result goes to the stopped lists screen with the intent it started, and restart and
		// resume then let it refresh its rows.
		shadowOf(lists).receiveResult(intent, Activity.RESULT_OK, shadowOf(editUser).getResultIntent());
		controller.restart().resume();
		ShadowLooper.idleMainLooper();
	}

	static TextView rowText(ListsActivity lists, int position) {
		ListView listView = (ListView) lists.findViewById(R.id.listView);
		ShadowLooper.idleMainLooper();
		// getChildAt counts visible children, so position is a row index only while the list is
		// unscrolled.
		return (TextView) listView.getChildAt(position).findViewById(R.id.name);
	}

	static void check(ListsActivity lists, int position) {
		ListView listView = (ListView) lists.findViewById(R.id.listView);
		ShadowLooper.idleMainLooper();
		((CheckBox) listView.getChildAt(position).findViewById(R.id.checkBox)).performClick();
	}
}
