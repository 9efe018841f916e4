/*
 * Callback contract for calorie item dialogs: subclasses must handle a finished item and its
 * add-to-favorites choice, while delete and cancel default to doing nothing.
 */
package com.talronor.calories.dialog;

import com.talronor.calories.model.CalorieItem;

public abstract class CalorieItemDialogListener extends DialogListener {
	public abstract void onDone(CalorieItem calorieItem, boolean addFavorite);
	
	public void onDelete(CalorieItem calorieItem) {}

	@Override
	public void onCancel() {}
}
