/*
 * Lists the current user's favorite exercises from the user database helper, sorted by
 * "Description", and edits them with EditExerciseDialog. Removing a favorite depends on the item's
 * source. USER items are deleted from the user database, while EXERCISE items get their favorite
 * flag cleared and are written back to the "exercises" table. For any other source only the
 * in-memory flag changes.
 */
package com.talronor.calories.activity.lists;

import android.app.Dialog;
import android.content.Intent;

import com.talronor.calories.R;
import com.talronor.calories.activity.ListsActivity;
import com.talronor.calories.dialog.CalorieItemDialogListener;
import com.talronor.calories.dialog.EditCalorieItemDialog;
import com.talronor.calories.dialog.EditExerciseDialog;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.view.CheckBoxListView;

import java.util.List;

public class FavoriteExercisesList extends CalorieItemList {

	public FavoriteExercisesList(ListsActivity listsActivity, CheckBoxListView listView) {
		super(listsActivity, listView, 
				R.string.confirm_delete_exercise, R.string.confirm_delete_exercises);
	}

	@Override
	protected Dialog createEditDialog(CalorieItemDialogListener listener) {
		Dialog dialog = new EditExerciseDialog(listsActivity, EditCalorieItemDialog.EditType.EDIT, listener);
		return dialog;
	}
	
	@Override
	protected void prepareEditDialog(Dialog dialog) {
		EditExerciseDialog editDialog = (EditExerciseDialog)dialog;
		// The dialog gets the whole list plus selectedPosition, as set by editItem, along with the
		// current user; the other two arguments are null.
		editDialog.prepare(selectedPosition, calorieItemList, null, listsActivity.getCurrentUser(), null);
	}
	
	@Override
	public String getListName() {
		return listsActivity.getString(R.string.common_favorite_exercises);
	}

	@Override
	protected List<CalorieItem>  getCalorieItemList() {
		List<CalorieItem> calorieItemList = listsActivity.getUserDBHelper().getFavoriteCalorieItemsList(UserItem.getCurrentUserId(), CalorieItem.EXERCISES, null, "Description");
		return calorieItemList;
	}

	@Override
	protected void deleteCalorieItem(CalorieItem calorieItem) {
		// The flag is cleared before branching so the EXERCISE branch writes the item back as no
		// longer a favorite.
		calorieItem.isFavorite = false;
		if(calorieItem.source == CalorieItem.Source.USER) {
			listsActivity.getUserDBHelper().deleteCalorieItem(calorieItem);
		}
		else if(calorieItem.source == CalorieItem.Source.EXERCISE) {
			listsActivity.getExerciseDBHelper().updateItem("exercises", calorieItem);
		}
	}

	@Override
	public void onActivityResult(int requestCode, Intent data) {
	}
}
