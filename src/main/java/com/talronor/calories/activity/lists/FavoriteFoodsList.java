/*
 * Lists the current user's favorite foods from the user database helper, sorted by "description",
 * and edits them with EditFoodDialog. USER foods are removed from the user database, while FOOD
 * items have their favorite flag cleared and are written back to the "food" table.
 */
package com.talronor.calories.activity.lists;

import android.app.Dialog;

import com.talronor.calories.R;
import com.talronor.calories.activity.ListsActivity;
import com.talronor.calories.dialog.CalorieItemDialogListener;
import com.talronor.calories.dialog.EditCalorieItemDialog;
import com.talronor.calories.dialog.EditFoodDialog;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.view.CheckBoxListView;

import java.util.List;

public class FavoriteFoodsList extends CalorieItemList {

	public FavoriteFoodsList(ListsActivity listsActivity, CheckBoxListView listView) {
		super(listsActivity, listView, 
				R.string.confirm_delete_food, R.string.confirm_delete_foods);
	}

	@Override
	protected Dialog createEditDialog(CalorieItemDialogListener listener) {
		Dialog dialog = new EditFoodDialog(listsActivity, EditCalorieItemDialog.EditType.EDIT, listener);
		return dialog;
	}
	
	@Override
	protected void prepareEditDialog(Dialog dialog) {
		EditFoodDialog editDialog = (EditFoodDialog)dialog;
		// Same preparation as the exercise list: full list, selected position and current user,
		// with two null arguments.
		editDialog.prepare(selectedPosition, calorieItemList, null, listsActivity.getCurrentUser(), null);
	}
	
	@Override
	public String getListName() {
		return listsActivity.getString(R.string.common_favorite_foods);
	}

	@Override
	protected List<CalorieItem>  getCalorieItemList() {
		// The sort column is lowercase "description" here, unlike "Description" in the exercise
		// list.
		List<CalorieItem> calorieItemList = listsActivity.getUserDBHelper().getFavoriteCalorieItemsList(UserItem.getCurrentUserId(), CalorieItem.FOODS, null, "description");
		return calorieItemList;
	}

	@Override
	protected void deleteCalorieItem(CalorieItem calorieItem) {
		// Cleared before branching so a FOOD-source update stores the non-favorite state; for
		// other sources only the in-memory flag changes.
		calorieItem.isFavorite = false;
		if(calorieItem.source == CalorieItem.Source.USER) {
			listsActivity.getUserDBHelper().deleteCalorieItem(calorieItem);
		}
		else if(calorieItem.source == CalorieItem.Source.FOOD) {
			listsActivity.getFoodDBHelper().updateItem("food", calorieItem);
		}
	}
}
