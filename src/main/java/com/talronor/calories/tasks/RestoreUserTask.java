package com.talronor.calories.tasks;

import android.os.AsyncTask;

import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;
import com.talronor.calories.db.UserDBHelper;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.Item;
import com.talronor.calories.model.ItemExporterImporter;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.model.WeightItem;

import java.io.EOFException;

/**
 * Restores a backup file as a user of the given name. The file's first item is the user, the rest
 * are its calorie items and weights. A user of the same name is replaced, with its items.
 */
public class RestoreUserTask extends AsyncTask<Void, Void, String> {

	public interface RestoreUserListener {
		void onDone();
		void onCancel();
	}

	private CommonActivity commonActivity;
	private String fileName;
	private String userName;
	private RestoreUserListener restoreUserListener;

	public RestoreUserTask(CommonActivity commonActivity, String fileName, String userName,
			RestoreUserListener restoreUserListener) {
		this.commonActivity = commonActivity;
		this.fileName = fileName;
		this.userName = userName;
		this.restoreUserListener = restoreUserListener;
	}

	/**
	 * Returns null when the user is restored, otherwise the error.
	 */
	@Override
	protected String doInBackground(Void... params) {
		UserDBHelper userDBHelper = commonActivity.userDBHelper;
		ItemExporterImporter itemExporterImporter = new ItemExporterImporter(fileName);
		try {
			itemExporterImporter.openForImport();
			restoreUser(userDBHelper, itemExporterImporter);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return commonActivity.getString(R.string.restore_error, String.valueOf(e.getMessage()));
		} finally {
			itemExporterImporter.closeForImport();
		}
	}

	private void restoreUser(UserDBHelper userDBHelper, ItemExporterImporter itemExporterImporter) throws Exception {
		UserItem userItem = (UserItem) itemExporterImporter.importItem();
		userItem.name = userName;
		userItem.setId(Misc.NO_ID);

		UserItem sameUser = userDBHelper.getUser(userName);
		if (sameUser != null) {
			for (CalorieItem calorieItem : userDBHelper.getCalorieItemList(sameUser.getId(), null, null, null,
					null, null, false, false)) {
				userDBHelper.deleteCalorieItem(calorieItem);
			}
			for (WeightItem weightItem : userDBHelper.getWeightItemList(sameUser.getId())) {
				userDBHelper.deleteWeightItem(weightItem);
			}
			userItem.setId(sameUser.getId());
		}
		userDBHelper.updateUser(userItem);

		while (true) {
			Item item;
			try {
				item = itemExporterImporter.importItem();
			} catch (EOFException e) {
				break;
			}
			item.setId(Misc.NO_ID);
			if (item instanceof CalorieItem) {
				((CalorieItem) item).userId = userItem.getId();
				userDBHelper.updateCalorieItem((CalorieItem) item);
			} else if (item instanceof WeightItem) {
				((WeightItem) item).userId = userItem.getId();
				userDBHelper.insertWeight((WeightItem) item);
			}
		}
	}

	@Override
	protected void onPostExecute(String error) {
		if (error == null) {
			Misc.showToast(commonActivity, commonActivity.getString(R.string.restore_success, userName));
		} else {
			Misc.showErrorDialog(commonActivity, error);
		}
		if (restoreUserListener != null) {
			restoreUserListener.onDone();
		}
	}
}
