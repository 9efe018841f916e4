/*
 * Shows the current user's added exercises as a checkbox list where delete is the only available
 * action. Rows come from the exercise database helper sorted by "Description", and deletions go
 * back to that same helper.
 */
package com.talronor.calories.activity.lists;

import android.app.Dialog;

import com.talronor.calories.R;
import com.talronor.calories.activity.ListsActivity;
import com.talronor.calories.dialog.CalorieItemDialogListener;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.view.CheckBoxListView;

import java.util.List;

public class AddedExercisesList extends CalorieItemList {
	
	public AddedExercisesList(ListsActivity listsActivity, CheckBoxListView listView) {
		super(listsActivity, listView, 
				R.string.confirm_delete_exercise, R.string.confirm_delete_exercises);
	}

	/**
	 * Returns null and leaves prepareEditDialog empty because isEditSupported below reports false
	 * for this list.
	 */
	@Override
	protected Dialog createEditDialog(CalorieItemDialogListener listener) {
		return null;
	}
	
	@Override
	protected void prepareEditDialog(Dialog dialog) {
	}
	
	@Override
	public String getListName() {
		return listsActivity.getString(R.string.common_added_exercises);
	}

	@Override
	protected List<CalorieItem> getCalorieItemList() {
		// The exercise query is given the current user and sorted by the "Description" column.
		UserItem currentUserItem = listsActivity.getCurrentUser();
		List<CalorieItem> calorieItemList = listsActivity.getExerciseDBHelper().getCalorieItemAddedList("Description", currentUserItem);
		return calorieItemList;
	}

	@Override
	public boolean isEditSupported() {
		return false;
	}

	@Override
	protected void deleteCalorieItem(CalorieItem calorieItem) {
		listsActivity.getExerciseDBHelper().deleteCalorieItem(calorieItem);
	}
	
	@Override
	public boolean isCopySupported() {
		return false;
	}

}
