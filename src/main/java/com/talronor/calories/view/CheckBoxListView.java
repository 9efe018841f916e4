/*
 * A list view that keeps each row's checked state in checkedList, indexed by position, so the
 * state survives when the adapter recycles row views and their check boxes. The adapter must be a
 * CheckBoxArrayAdapter. refreshCheckboxes must run before any box is bound or any state is read,
 * because it creates that list. Bulk changes update the list and invalidate the adapter, so rows
 * rebind their boxes through addCheckbox.
 */
package com.talronor.calories.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CheckBoxListView extends ListView {

	/**
	 * This lets a box's listener find its current row, since one box object serves many rows over
	 * time.
	 */
	private Map<CheckBox, Integer> positionMap;
	private List<Boolean> checkedList;
	private CheckBoxArrayAdapter<?> checkBoxArrayAdapter;
	private OnCheckedChangeListener onCheckedChangeListener;

	public CheckBoxListView(Context context) {
		super(context);
		this.positionMap = new HashMap<CheckBox, Integer>();
	}

	public CheckBoxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.positionMap = new HashMap<CheckBox, Integer>();
	}

	public CheckBoxListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.positionMap = new HashMap<CheckBox, Integer>();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		this.checkBoxArrayAdapter = (CheckBoxArrayAdapter<?>) adapter;
	}

	public void removeCheckboxes() {
		for (CheckBox checkBox : positionMap.keySet()) {
			checkBox.setOnCheckedChangeListener(null);
		}
		positionMap.clear();
	}

	public void refreshCheckboxes() {
		// The list is sized from getCount, so call this after the data is in the adapter and again
		// whenever the row count changes. Every row starts unchecked.
		checkedList = new ArrayList<Boolean>(this.getCount());
		for (int i = 0; i < this.getCount(); i++) {
			checkedList.add(i, false);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	public void addCheckbox(final int position, CheckBox checkBox) {
		// A recycled box gets its map entry and listener replaced so it reports for its new
		// position. The old listener goes first, so setChecked reports no change.
		positionMap.put(checkBox, position);
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(checkedList.get(position));
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
				int position = positionMap.get(checkBox);
				checkedList.set(position, checked);
				// Every user toggle is forwarded to the listener given to
				// setOnCheckedChangeListener.
				onCheckedChangeListener.onCheckedChanged(checkBox, checked);
			}
		});
	}

	public void setAllCheckboxes(boolean checked) {
		for (int position = 0; position < this.getCount(); position++) {
			checkedList.set(position, checked);
		}
		// Invalidating makes the list rebind its rows, which resets each visible box from
		// checkedList.
		checkBoxArrayAdapter.notifyDataSetInvalidated();
	}

	public void setSingleCheckbox(int position) {
		for (int i = 0; i < this.getCount(); i++) {
			// A position outside 0 to count-1 leaves every row unchecked.
			checkedList.set(i, i == position);
		}
		checkBoxArrayAdapter.notifyDataSetInvalidated();
	}

	public int countCheckedItems() {
		int count = 0;
		for (boolean checked : checkedList) {
			if (checked) {
				count++;
			}
		}
		return count;
	}

	public boolean isChecked(int position) {
		return checkedList.get(position);
	}

	public Set<Integer> getCheckedSet() {
		Set<Integer> set = new HashSet<Integer>();
		for (int position = 0; position < this.getCount(); position++) {
			if (checkedList.get(position)) {
				set.add(position);
			}
		}
		return set;
	}

}
