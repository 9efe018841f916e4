/*
 * Shared logic for lists of CalorieItem rows. It keeps the loaded items in calorieItemList,
 * mirrors them into a CalorieItemAdapter, and edits, copies and deletes by position in that list.
 * Editing uses the activity-managed dialog EDIT_DIALOG_ID: editItem stores the position and calls
 * showDialog, and the activity's dialog callbacks reach onCreateDialog and onPrepareDialog here.
 * Subclasses supply the query, the dialog with its preparation, and how a delete is carried out;
 * creating new items is unsupported.
 */
package com.talronor.calories.activity.lists;

import android.app.Dialog;

import com.talronor.calories.activity.ListsActivity;
import com.talronor.calories.dialog.CalorieItemDialogListener;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.Item;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.view.CalorieItemAdapter;
import com.talronor.calories.view.CheckBoxArrayAdapter;
import com.talronor.calories.view.CheckBoxListView;

import java.util.List;
import java.util.Set;

public abstract class CalorieItemList extends BaseList {
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int EDIT_DIALOG_ID = 1;
	/**
	 * String resource ids for the confirm messages: the single one is formatted with the item's
	 * description, the multiple one with the count.
	 */
	protected int confirmDeleteSingleId;
	protected int confirmDeleteMultipleId;
	protected List<CalorieItem> calorieItemList;
	/**
	 * Has no initializer, so the adapter stored by createAdapter during the super constructor
	 * survives.
	 */
	CheckBoxArrayAdapter<Item> calorieItemAdapter;

	public CalorieItemList(ListsActivity listsActivity, CheckBoxListView listView,
			int confirmDeleteSingleId, int confirmDeleteMultipleId) {
		super(listsActivity, listView);
		this.confirmDeleteSingleId = confirmDeleteSingleId;
		this.confirmDeleteMultipleId = confirmDeleteMultipleId;
	}

	@Override
	public CheckBoxArrayAdapter<Item> createAdapter() {
		// showPoints is read once here, from whichever user is current when the list is built.
		calorieItemAdapter = new CalorieItemAdapter(listsActivity, true, UserItem.getCurrentUserItem().showPoints);
		calorieItemAdapter.setCheckBoxListView(listView);
		return calorieItemAdapter;
	}

	@Override
	protected void refreshAdapter() {
		// calorieItemList and the adapter rows share one order, so an adapter position indexes
		// calorieItemList in editItem, copyItem and deleteItem.
		calorieItemList = getCalorieItemList();
		calorieItemAdapter.clear();
		for(CalorieItem calorieItem : calorieItemList) {
			calorieItemAdapter.add(calorieItem);
		}
	}
	
	protected abstract List<CalorieItem> getCalorieItemList();

	protected abstract Dialog createEditDialog(CalorieItemDialogListener listener);

	protected abstract void prepareEditDialog(Dialog dialog);

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case EDIT_DIALOG_ID:
			// onDone saves through the user database helper whatever the item's source, then
			// reloads. onDelete uses the subclass's deleteCalorieItem, then reloads.
			dialog = createEditDialog(new CalorieItemDialogListener() {
				@Override
				public void onDelete(CalorieItem calorieItem) {
					deleteCalorieItem(calorieItem);
					refreshList();
				}

				@Override
				public void onDone(CalorieItem calorieItem, boolean isNew) {
					listsActivity.getUserDBHelper().updateCalorieItem(calorieItem);
					refreshList();
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case EDIT_DIALOG_ID:
			prepareEditDialog(dialog);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	public void newItem() {
	}
	
	@Override
	public boolean isNewSupported() {
		return false;
	}
	

	@Override
	public void editItem(int position) {
		setSelectedPosition(position);
		listsActivity.showDialog(EDIT_DIALOG_ID);
	}

	@Override
	public long copyItem(int position) {
		// The copy is saved through the user database helper, and the id read after saving is the
		// one copyItems looks up after the reload.
		CalorieItem calorieItem = calorieItemList.get(position);
		CalorieItem newCalorieItem = calorieItem.copyCalorieItem();
		listsActivity.getUserDBHelper().updateCalorieItem(newCalorieItem);
		return newCalorieItem.getId();
	}

	@Override
	protected String getDeleteMessage(Set<Integer> selectedPositions) {
		String message;
		// With one row checked, the single message is formatted with that row's description; with
		// three rows checked, the multiple message is formatted with 3.
		if(selectedPositions.size() == 1) {
			message = String.format(listsActivity.getString(confirmDeleteSingleId), calorieItemList.get(selectedPositions.iterator().next()).description);
		}
		else {
			message = String.format(listsActivity.getString(confirmDeleteMultipleId), selectedPositions.size());
		}
		return message;
	}

	@Override
	public void deleteItem(int position) {
		CalorieItem calorieItem = calorieItemList.get(position);
		deleteCalorieItem(calorieItem);
	}

	protected abstract void deleteCalorieItem(CalorieItem calorieItem);
	
	@Override
	public void chooseItem(int position) {
	}
}
