/*
 * Lets the user pick a backup file, shows the user stored in it, and then restores that user under
 * a name that can be edited, or deletes the file. onStart rebuilds the file list and disables
 * every control. Selecting a file reads its first item to fill in the name and enable the buttons.
 * Restoring checks for an existing user with the entered name and asks for confirmation before it
 * starts RestoreUserTask and dismisses the dialog. Cancelling notifies the optional listener.
 */
package com.talronor.calories.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.ItemExporterImporter;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.tasks.RestoreUserTask;

import java.io.File;

public class RestoreDialog extends CommonDialog {

	private String selectedFileName;
	private String[] fileNames;
	private ArrayAdapter<String> fileNamesAdapter;
	private int selectedPosition;

	private ListView filesListView;
	private EditText userNameEditText;
	private Button restoreButton;
	private Button deleteButton;

	/**
	 * Null when the one-argument constructor is used; it is handed to the restore task and called
	 * on cancel.
	 */
	RestoreUserTask.RestoreUserListener restoreUserListener;


	public RestoreDialog(CommonActivity commonActivity) {
		this(commonActivity, null);
	}


	public RestoreDialog(CommonActivity commonActivity, RestoreUserTask.RestoreUserListener restoreUserListener) {
		super(commonActivity);
		this.restoreUserListener = restoreUserListener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.restore_dialog_prompt);
		setContentView(R.layout.restore_dialog);

		filesListView = (ListView) findViewById(R.id.filesListView);
		filesListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapter, View view,
											int position, long id) {
						selectFile(position);
					}
				});

		userNameEditText = (EditText) findViewById(R.id.userNameEditText);

		restoreButton = (Button) findViewById(R.id.restoreButton);
		restoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRestore();
			}
		});

		deleteButton = (Button) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteFile();
			}
		});

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (restoreUserListener != null)
					restoreUserListener.onCancel();
			}
		});
	}

	@Override
	protected void onStart() {
		// The list is reloaded on every show, so files added or deleted since the last showing
		// appear.
		refresh();
		super.onStart();
	}

	private void refresh() {
		fileNames = ItemExporterImporter.getFileNames();

		fileNamesAdapter = new ArrayAdapter<String>(commonActivity,
				R.layout.simple_list_item_checked, fileNames);

		filesListView.setAdapter(fileNamesAdapter);

		// The buttons stay off until selectFile runs on the new list, so no restore or delete can
		// start on a selectedFileName left over from an earlier list.
		restoreButton.setEnabled(false);
		deleteButton.setEnabled(false);
		userNameEditText.setEnabled(false);
	}

	/**
	 * Restore and name editing are enabled only when the file's first item is a user; delete is
	 * enabled once that item is read. If opening or reading throws, restore and name editing are
	 * disabled, delete keeps its previous state, and the file is still closed.
	 */
	private void selectFile(int position) {
		selectedPosition = position;
		selectedFileName = fileNames[selectedPosition];

		ItemExporterImporter itemExporterImporter = new ItemExporterImporter(
				selectedFileName);

		try {
			itemExporterImporter.openForImport();
			// The first item of a backup file is the user it belongs to
			UserItem suggestedUser = (UserItem) itemExporterImporter
					.importItem();

			if (suggestedUser != null) {
				String suggestedUserName = suggestedUser.name;
				userNameEditText.setText(suggestedUserName);
				// This puts the cursor at the end of the name: a name of length 5 gives the empty
				// selection 5..5.
				userNameEditText.setSelection(suggestedUserName.length(),
						suggestedUserName.length());
				restoreButton.setEnabled(true);
				userNameEditText.setEnabled(true);
			} else {
				userNameEditText.setText("");
				restoreButton.setEnabled(false);
				userNameEditText.setEnabled(false);
			}

			deleteButton.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
			userNameEditText.setText("");
			restoreButton.setEnabled(false);
			userNameEditText.setEnabled(false);
		} finally {
			itemExporterImporter.closeForImport();
		}
	}

	protected void startRestore() {
		final String userName = userNameEditText.getText().toString();

		// A non-null result means a user with this name already exists, so the restore is
		// confirmed first.
		UserItem sameUser = commonActivity.getUser(userName);

		if (sameUser != null) {

			// The dialog is hidden rather than dismissed, so that answering No can show it again
			// with the chosen file and the typed name still in place.
			hide();
			String confirmMessage = commonActivity.getString(
					R.string.restore_same_user_confirm, userName);
			Misc.showConfirmationDialog(commonActivity,
					confirmMessage, new DialogListener() {

						public void onYes() {
							startRestoreTask(userName);
						}

						public void onNo() {
							show();
						}
					});
		} else {
			startRestoreTask(userName);
		}
	}


	private void startRestoreTask(String userName) {
		RestoreUserTask restoreTask = new RestoreUserTask(commonActivity,
				selectedFileName, userName, restoreUserListener);
		// execute starts the task asynchronously, so the dismiss below runs without waiting for
		// the restore to finish.
		restoreTask.execute((Void) null);

		dismiss();
	}

	/**
	 * Asks for confirmation naming the selected file; only Yes deletes it, and no handler is given
	 * for No.
	 */
	protected void deleteFile() {
		String confirmMessage = commonActivity.getString(
				R.string.restore_delete_confirm, selectedFileName);
		Misc.showConfirmationDialog(commonActivity,
				confirmMessage, new DialogListener() {

					public void onYes() {
						File directoryFile = ItemExporterImporter
								.getDirectoryFile();
						File deletedFile = new File(directoryFile,
								selectedFileName);
						// Whether or not the file was removed, refresh rebuilds the list from the
						// directory and turns the buttons off again.
						deletedFile.delete();

						refresh();
					}
				});
	}
}
