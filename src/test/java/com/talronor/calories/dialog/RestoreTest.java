/*
 * Drives restoring backups through ListsActivity's options menu from start to finish under
 * Robolectric. Backups are written with ItemExporterImporter and backdated, so the dialog's
 * newest-first file order is known in advance. The tests then click through choosing a file,
 * naming the user, confirming, failing and deleting. Setup stores Ann as the current user and
 * makes async tasks run inline. Idling the main looper then delivers their results: toasts, dialog
 * dismissal and list refreshes. Outcomes are checked in the activity's list rows, the latest
 * dialog or toast, and the database.
 */
package com.talronor.calories.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.talronor.calories.R;
import com.talronor.calories.activity.ListsActivity;
import com.talronor.calories.db.UserDBHelper;
import com.talronor.calories.db.UserDBSettingsTableHelper;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.ItemExporterImporter;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.model.WeightItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9: restoring backups from ListsActivity's options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

	private UserDBHelper db;
	private ListsActivity lists;

	@Before
	public void storeUserAndStart() {
		// Async work then runs inline on the calling thread, so a restore has finished when the
		// click returns and only the posted UI steps are left for the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		db = new UserDBHelper(RuntimeEnvironment.getApplication());
		UserItem ann = new UserItem();
		ann.name = "Ann";
		db.updateUser(ann);
		// The activity reads this setting and labels Ann as "(current user)".
		db.setSetting(UserDBSettingsTableHelper.CURRENT_USER_ID_SETTING, ann.getId());
	}

	@Test
	public void backupRestoresUnderANewNameThenReplacesThatUserAfterAsking() throws Exception {
		// Bob's backup is 60 s older than Cy's, so cy.bak is listed first.
		backup("bob.bak", "Bob", 60000, "Bagel", "Cereal");
		backup("cy.bak", "Cy", 0, "Donut");
		lists = Robolectric.buildActivity(ListsActivity.class).setup().get();

		RestoreDialog dialog = openRestore();
		ListView files = (ListView) dialog.findViewById(R.id.filesListView);
		assertEquals("cy.bak", files.getItemAtPosition(0));
		assertEquals("bob.bak", files.getItemAtPosition(1));
		// Restore stays disabled until a file is chosen.
		assertFalse(dialog.findViewById(R.id.restoreButton).isEnabled());
		files.performItemClick(null, 1, 1);
		EditText userName = (EditText) dialog.findViewById(R.id.userNameEditText);
		// Choosing a backup fills in the user name stored in it.
		assertEquals("Bob", userName.getText().toString());
		userName.setText("Bobby");
		dialog.findViewById(R.id.restoreButton).performClick();
		// Running the posted work shows the toast and dismisses the dialog.
		ShadowLooper.idleMainLooper();
		assertEquals("Restored user Bobby", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());

		assertEquals(List.of("Ann (current user)", "Bobby"), rows(R.id.name));
		check(1);
		lists.findViewById(R.id.chooseButton).performClick();
		((Spinner) lists.findViewById(R.id.listSpinner)).setSelection(1);
		ShadowLooper.idleMainLooper();
		// The backup stored both foods with id 3, yet both are restored.
		assertEquals(List.of("Bagel", "Cereal"), rows(R.id.description));
		long bobbyId = db.getUser("Bobby").getId();
		// The weight lands under Bobby's new id, not the id 7 written in the backup.
		assertEquals(180, db.getWeightItemList(bobbyId).get(0).weight, 0);

		dialog = openRestore();
		files = (ListView) dialog.findViewById(R.id.filesListView);
		files.performItemClick(null, 0, 0);
		((EditText) dialog.findViewById(R.id.userNameEditText)).setText("Bobby");
		dialog.findViewById(R.id.restoreButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Reusing an existing user's name asks first instead of restoring at once.
		assertEquals("A user named Bobby already exists. Restore anyway?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Declining keeps the dialog open and changes no data.
		assertTrue(dialog.isShowing());
		assertEquals(List.of("Bagel", "Cereal"), rows(R.id.description));
		dialog.findViewById(R.id.restoreButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming replaces Bobby's data: only Cy's Donut remains, the user keeps the same id,
		// there are still two users, and the one weight replaces the old one rather than being
		// added to it.
		assertEquals(List.of("Donut"), rows(R.id.description));
		assertEquals(bobbyId, db.getUser("Bobby").getId());
		assertEquals(2, db.getUserItemList().size());
		assertEquals(1, db.getWeightItemList(bobbyId).size());
	}

	@Test
	public void unreadableBackupEndsInTheErrorMessageAndBackupsAreDeletedAfterAsking() throws Exception {
		backup("cy.bak", "Cy", 0);
		File bad = backup("bad.bak", "Bob", 60000, "Bagel");
		// Appending to a complete export makes reading fail partway through the file.
		try (FileOutputStream out = new FileOutputStream(bad, true)) {
			out.write("not an object".getBytes("UTF-8"));
		}
		bad.setLastModified(System.currentTimeMillis() - 60000);
		File notBackup = new File(ItemExporterImporter.getDirectoryFile(), "notes.txt");
		try (FileOutputStream out = new FileOutputStream(notBackup)) {
			out.write("not a backup".getBytes("UTF-8"));
		}
		// Ages of 0, 60 and 120 s order the list as cy.bak, bad.bak, notes.txt.
		notBackup.setLastModified(System.currentTimeMillis() - 120000);
		lists = Robolectric.buildActivity(ListsActivity.class).setup().get();

		RestoreDialog dialog = openRestore();
		ListView files = (ListView) dialog.findViewById(R.id.filesListView);
		files.performItemClick(null, 2, 2);
		// A file that is not a backup can be selected but cannot be restored.
		assertFalse(dialog.findViewById(R.id.restoreButton).isEnabled());
		files.performItemClick(null, 1, 1);
		dialog.findViewById(R.id.restoreButton).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		// The failure is shown in an error dialog whose message starts with a fixed prefix.
		assertTrue(shadowOf(error).getMessage().toString().startsWith("Restore failed: "));

		dialog = openRestore();
		files = (ListView) dialog.findViewById(R.id.filesListView);
		files.performItemClick(null, 0, 0);
		dialog.findViewById(R.id.deleteButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete backup file cy.bak?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The deleted file leaves both the list and the disk.
		assertEquals(2, files.getCount());
		assertEquals("bad.bak", files.getItemAtPosition(0));
		assertFalse(new File(ItemExporterImporter.getDirectoryFile(), "cy.bak").exists());
	}

	/** A backup as the program writes one: the user, its favorite foods, a weight. */
	private static File backup(String fileName, String userName, long ageMs, String... foods) throws Exception {
		ItemExporterImporter exporter = new ItemExporterImporter(fileName);
		exporter.openForExport();
		UserItem user = new UserItem();
		user.name = userName;
		// The user, items and weight share id 7 only inside the file; restore gives them ids of
		// their own.
		user.setId(7);
		exporter.exportItem(user);
		for (String food : foods) {
			CalorieItem item = new CalorieItem(CalorieItem.Type.SNACK);
			item.setId(3);
			item.userId = 7;
			item.description = food;
			item.units = 1;
			item.caloriesPerUnit = 100;
			item.isFavorite = true;
			exporter.exportItem(item);
		}
		exporter.exportItem(new WeightItem(7, Misc.getToday(), 180));
		exporter.closeForExport();
		// Backdating the file's modified time sets its place in the dialog's list.
		exporter.getExportFile().setLastModified(System.currentTimeMillis() - ageMs);
		return exporter.getExportFile();
	}

	/**
	 * Builds the options menu, selects the item titled with the restore string, and returns the
	 * dialog that opened.
	 */
	private RestoreDialog openRestore() {
		RoboMenu menu = new RoboMenu(lists);
		lists.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(lists.getString(R.string.common_restore))) {
				lists.onOptionsItemSelected(item);
			}
		}
		return (RestoreDialog) ShadowDialog.getLatestDialog();
	}

	private List<String> rows(int textId) {
		ListView listView = (ListView) lists.findViewById(R.id.listView);
		// Idling first lets the adapter lay out rows; only child views that are currently attached
		// are read.
		ShadowLooper.idleMainLooper();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < listView.getChildCount(); i++) {
			rows.add(((android.widget.TextView) listView.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return rows;
	}

	private void check(int position) {
		ListView listView = (ListView) lists.findViewById(R.id.listView);
		ShadowLooper.idleMainLooper();
		listView.getChildAt(position).findViewById(R.id.checkBox).performClick();
	}
}
