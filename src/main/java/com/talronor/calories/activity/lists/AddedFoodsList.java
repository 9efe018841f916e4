/*
 * Lists added foods from the food database helper, sorted by "Long_Desc", with delete as the only
 * available action. New, edit and copy are all reported unsupported, and each deletion is handed
 * straight to the food helper.
 */
package com.talronor.calories.activity.lists;

import android.app.Dialog;

import com.talronor.calories.R;
import com.talronor.calories.activity.ListsActivity;
import com.talronor.calories.dialog.CalorieItemDialogListener;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.view.CheckBoxListView;

import java.util.List;

public class AddedFoodsList extends CalorieItemList {
	
	public AddedFoodsList(ListsActivity listsActivity, CheckBoxListView listView) {
		super(listsActivity, listView, 
				R.string.confirm_delete_food, R.string.confirm_delete_foods);
	}

	@Override
	protected Dialog createEditDialog(CalorieItemDialogListener listener) {
		return null;
	}
	
	@Override
	protected void prepareEditDialog(Dialog dialog) {
	}
	
	@Override
	public String getListName() {
		return listsActivity.getString(R.string.common_added_foods);
	}

	@Override
	protected List<CalorieItem> getCalorieItemList() {
		// Unlike the exercise variant, no user is passed to this query, so nothing in this call
		// narrows the rows by user.
		List<CalorieItem> calorieItemList = listsActivity.getFoodDBHelper().getCalorieItemAddedList("Long_Desc");
		return calorieItemList;
	}

	@Override
	public boolean isEditSupported() {
		return false;
	}

	@Override
	protected void deleteCalorieItem(CalorieItem calorieItem) {
		// Removal is left wholly to the food helper; reloading the list afterwards is done by the
		// caller, such as BaseList.deleteItems.
		listsActivity.getFoodDBHelper().deleteCalorieItem(calorieItem);
	}
	
	@Override
	public boolean isCopySupported() {
		return false;
	}

}
