/*
 * Binds a CheckBoxListView to an adapter for one kind of item and turns the activity's actions
 * (new, edit, copy, delete, choose) into calls on subclass hooks. The constructor builds the
 * adapter, attaches it and the checkbox listener, then loads data through refreshList. As a
 * result, a subclass's createAdapter and refreshAdapter run before that subclass's own constructor
 * body. Actions receive sets of checked positions. The is...Supported and is...Enabled methods
 * tell the activity which controls to show and enable, and each checkbox change calls enableViews
 * so that state is recomputed.
 */
package com.talronor.calories.activity.lists;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.talronor.calories.R;
import com.talronor.calories.activity.ListsActivity;
import com.talronor.calories.dialog.DialogListener;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.Item;
import com.talronor.calories.view.CheckBoxArrayAdapter;
import com.talronor.calories.view.CheckBoxListView;

import java.util.Iterator;
import java.util.Set;

public abstract class BaseList {
	
	/**
	 * Request codes passed to startActivityForResult and handed back to onActivityResult by the
	 * activity.
	 */
	public static final int NEW_REQUEST_CODE = 1;
	public static final int EDIT_REQUEST_CODE = 2;
	public static final int COPY_REQUEST_CODE = 3;
	public static final int DELETE_REQUEST_CODE = 4;
	
	protected ListsActivity listsActivity;
	protected LayoutInflater layoutInflater;
	protected CheckBoxListView listView;
	protected CheckBoxArrayAdapter<Item> adapter;
	/**
	 * Row being edited; editItem stores it before showing a dialog so prepare hooks know which
	 * item to load.
	 */
	protected int selectedPosition;
	
	public BaseList(ListsActivity listsActivity, CheckBoxListView listView) {
		this.listsActivity = listsActivity;
		layoutInflater = listsActivity.getLayoutInflater();
		this.listView = listView;
		// createAdapter is virtual and runs here, before subclass field initializers. A subclass
		// that keeps its result in a field with an initializer would have it overwritten once
		// super returns.
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnCheckedChangeListener(getCheckBoxListener());
		refreshList();
	}
	
	public Dialog onCreateDialog(int id) {
		return null;
	}
	public void onPrepareDialog(int id, Dialog dialog) {
	}
	
	public void refreshList() {
		// Checkboxes are detached before the adapter reloads and refreshed after, keeping the
		// view's checkbox positions in step with the new rows.
		listView.removeCheckboxes();
		refreshAdapter();
		listView.refreshCheckboxes();
	}
	
	public abstract void newItem();
	
	public abstract void editItem(int position);
	
	public void editItems(Set<Integer> selectedPositions) {
		for(int position : selectedPositions) {
			editItem(position);
		}
	}
	
	/**
	 * Copies each selected row, then reloads, keeping only the last copy's id; isCopyEnabled
	 * allows exactly one checked row. After the reload the copy is located by id, made the only
	 * checked row and opened for editing. For example, if copying row 2 yields id 57, whichever
	 * row holds id 57 after sorting ends up checked and in the edit dialog.
	 */
	public void copyItems(Set<Integer> selectedPositions) {
		long copyId = Misc.NO_ID;
		for(int position : selectedPositions) {
			copyId = copyItem(position);
		}
		refreshList();
		if (copyId != Misc.NO_ID) {
			int copyPosition = findPosition(copyId);
			listView.setSingleCheckbox(copyPosition);
			editItem(copyPosition);
		}
	}
	
	/**
	 * Linear scan of the adapter comparing item ids; returns Misc.NO_INDEX when no row matches.
	 */
	protected int findPosition(long id) {
		for(int i=0; i<adapter.getCount(); i++) {
			Item item = adapter.getItem(i);
			if(item.getId() == id) {
				return i;
			}
		}
		return Misc.NO_INDEX;
	}
	
	public abstract long copyItem(int position);
	
	public void deleteItems(final Set<Integer> selectedPositions) {
		String message = getDeleteMessage(selectedPositions);
		
		// Nothing is deleted unless the user confirms. All positions are deleted before
		// refreshList, since they refer to the rows as they were before the reload; enableViews
		// then recomputes control states.
		Misc.showConfirmationDialog(listsActivity, message, new DialogListener() { 
			@Override
			public void onYes() {
		        for(int position : selectedPositions) {
		        	deleteItem(position);
		        }
		        refreshList();
		        listsActivity.enableViews();
			}
		});
	}
	
	protected abstract String getDeleteMessage(Set<Integer> selectedPositions);

	/**
	 * Default does nothing; lists that support delete override it.
	 */
	public void deleteItem(int position) {
	}
	
	/**
	 * Each selected row is chosen in turn, then the list is reloaded once so the rows reflect the
	 * new choice.
	 */
	public void chooseItems(Set<Integer> selectedPositions) {
		Iterator<Integer> iter = selectedPositions.iterator();
		while (iter.hasNext()) {
			int position = iter.next();
			chooseItem(position);
		}
		refreshList();
	}
	
	public abstract void chooseItem(int position);
	
	public void onActivityResult(int requestCode, Intent data) {
	}
	
	public abstract String getListName();

	protected abstract CheckBoxArrayAdapter<Item> createAdapter();
	
	protected abstract void refreshAdapter();
	
	public int getItemCount() {
		return adapter.getCount();
	}
	
	public CheckBoxArrayAdapter<?> getListAdapter() {
		return adapter;
	}

	public boolean isNewSupported() {
		return true;
	}
	
	public boolean isEditSupported() {
		return true;
	}
	
	public boolean isCopySupported() {
		return true;
	}
	
	public boolean isDeleteSupported() {
		return true;
	}
	
	public boolean isChooseSupported() {
		return false;
	}
	
	/**
	 * Edit, copy and choose need exactly one checked row, while delete needs at least one.
	 */
	public boolean isEditEnabled(Set<Integer> selectedPositions) {
		return selectedPositions.size() == 1;
	}
	public boolean isCopyEnabled(Set<Integer> selectedPositions) {
		return selectedPositions.size() == 1;
	}
	public boolean isDeleteEnabled(Set<Integer> selectedPositions) {
		return selectedPositions.size() > 0;
	}
	public boolean isChooseEnabled(Set<Integer> selectedPositions) {
		return selectedPositions.size() == 1;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * As a field initializer this runs before the constructor body, so getCheckBoxListener already
	 * returns it when the constructor attaches it.
	 */
	protected CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			listsActivity.enableViews();
		}
	};
	
	protected CompoundButton.OnCheckedChangeListener getCheckBoxListener() {
		return checkboxListener;
	}
	
	/**
	 * Called while a row is bound, so the row's R.id.checkBox is registered with the list view at
	 * that row's position.
	 */
	protected void addCheckBox(int position, LinearLayout itemLinearLayout) {
		CheckBox checkBox = (CheckBox)itemLinearLayout.findViewById(R.id.checkBox);
		listView.addCheckbox(position, checkBox);
	}

}
