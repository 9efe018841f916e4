/*
 * Manages the list of user profiles loaded from the user database helper. Each row shows a name,
 * with the current user in bold and labelled. New and edit open EditUserActivity for a result and
 * reload the list when it returns. Choose makes a user current in both the activity and UserItem's
 * static state. Delete is disabled whenever the current user's row is among the checked rows.
 */
package com.talronor.calories.activity.lists;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.activity.EditUserActivity;
import com.talronor.calories.activity.ListsActivity;
import com.talronor.calories.model.Item;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.view.CheckBoxArrayAdapter;
import com.talronor.calories.view.CheckBoxListView;

import java.util.List;
import java.util.Set;

public class UsersList extends BaseList {

    /**
     * No initializer: refreshAdapter fills this during the super constructor, and an initializer
     * would overwrite it after super returns.
     */
    private List<UserItem> userItemList;
	/**
	 * Assigned only after super returns; it is read only when rows are bound.
	 */
	private String currentUserText;

	public UsersList(ListsActivity listsActivity, CheckBoxListView listView) {
		super(listsActivity, listView);
		currentUserText = listsActivity.getString(R.string.common_current_user);
	}
	
	@Override
	public String getListName() {
		return listsActivity.getString(R.string.common_users);
	}
	
	@Override
	public CheckBoxArrayAdapter<Item> createAdapter() {
		CheckBoxArrayAdapter<Item> userItemAdapter = new CheckBoxArrayAdapter<Item>(listsActivity, R.layout.user_item) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
		    	
				LinearLayout itemLinearLayout;
				// Reuses a recycled row view when one is offered, otherwise inflates user_item.
				if (convertView == null) {
					itemLinearLayout = (LinearLayout)layoutInflater.inflate(R.layout.user_item, null);
				}
				else {
					itemLinearLayout = (LinearLayout)convertView;
				}
				
				// Registered on every bind so a recycled view's checkbox is mapped to its current
				// position.
				addCheckBox(position, itemLinearLayout);
				
				UserItem userItem = (UserItem)getItem(position);
				// A row whose id equals getCurrentUserId gets its name plus the bracketed
				// current-user label in bold; all other rows show the plain name in normal weight.
				boolean isCurrentUser = (userItem.getId() == listsActivity.getCurrentUserId());
				TextView nameTextView = (TextView)itemLinearLayout.findViewById(R.id.name);
				String text = userItem.name;
				if(isCurrentUser) {
					text+=" ("+currentUserText+")";
				}
				nameTextView.setText(text);
				nameTextView.setTypeface(Typeface.DEFAULT, (isCurrentUser ? Typeface.BOLD : Typeface.NORMAL));
				return itemLinearLayout;
			}
		};
		return userItemAdapter;
	}
	
	@Override
	protected void refreshAdapter() {
		userItemList = listsActivity.getUserDBHelper().getUserItemList();
		adapter.clear();
		for(UserItem userItem : userItemList) {
			adapter.add(userItem);
		}
	}
	
	@Override
	public boolean isDeleteEnabled(Set<Integer> selectedPositions) {
		// With the current user at row 0, a selection of {0, 2} disables delete while {2} enables
		// it.
		int currentUserItemPosition = findPosition(listsActivity.getCurrentUserId());
		return super.isDeleteEnabled(selectedPositions) && !selectedPositions.contains(currentUserItemPosition);
	}
	
	@Override
	public void newItem() {
		Intent intent = new Intent(listsActivity, EditUserActivity.class);
		// The new and edit request codes are both handled in onActivityResult by refreshing the
		// list.
		listsActivity.startActivityForResult(intent, NEW_REQUEST_CODE);
	}

	@Override
	public void editItem(int position) {
		UserItem userItem = userItemList.get(position);
		Intent intent = new Intent(listsActivity, EditUserActivity.class);
		// The user id tells EditUserActivity which user to load; newItem sends no id.
		intent.putExtra(UserItem.USER_ID_DATA_NAME, userItem.getId());
		listsActivity.startActivityForResult(intent, EDIT_REQUEST_CODE);
	}

	@Override
	public long copyItem(int position) {
		UserItem userItem = userItemList.get(position);
		UserItem newUserItem = userItem.copyUserItem();
		// Saved through the activity; copyItems uses the returned id to find and open the copy
		// after reloading.
		listsActivity.updateUser(newUserItem);
		return newUserItem.getId();
	}
	
	@Override
	public void deleteItem(int position) {
		UserItem userItem = userItemList.get(position);
		listsActivity.getUserDBHelper().deleteUser(userItem);
	}
	
	@Override
	protected String getDeleteMessage(Set<Integer> selectedPositions) {
		String message;
		if(selectedPositions.size() == 1) {
			message = String.format(listsActivity.getString(R.string.confirm_delete_user), userItemList.get(selectedPositions.iterator().next()).name);
		}
		else {
			message = String.format(listsActivity.getString(R.string.confirm_delete_users), selectedPositions.size());
		}
		return message;
	}
	
	@Override
	public void onActivityResult(int requestCode, Intent data) {
        // Any other request code is ignored.
        switch(requestCode) {
        	case NEW_REQUEST_CODE:
        		refreshList();
        		break;
        	case EDIT_REQUEST_CODE:
        		refreshList();
        		break;
        	default:
        		break;
        }
	}
	
	@Override
	public void chooseItem(int position) {
		UserItem userItem = userItemList.get(position);
		// Both the activity and the static UserItem state are updated; chooseItems then reloads so
		// the bold label moves to the chosen row.
		listsActivity.setCurrentUser(userItem);
		UserItem.setCurrentUser(userItem);
	}
	
	@Override
	public boolean isChooseSupported() {
		return true;
	}

}
