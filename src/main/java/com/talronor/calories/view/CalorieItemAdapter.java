/*
 * Binds Item rows to CalorieItemView rows for a list, optionally with a check box per row whose
 * checked state is held by the CheckBoxListView given through setCheckBoxListView. getView reuses
 * or builds the row view, copies the current points flag into it before binding, and registers the
 * row's box for its position.
 */
package com.talronor.calories.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talronor.calories.R;
import com.talronor.calories.model.Item;

public class CalorieItemAdapter extends CheckBoxArrayAdapter<Item> {

	Activity activity;
	boolean showCheckBox, showPoints;

	public CalorieItemAdapter(Activity activity) {
		this(activity, false, false);
	}
	
	public CalorieItemAdapter(Activity activity, boolean showCheckBox, boolean showPoints) {
		super(activity, R.layout.calorie_item_view);
		this.activity = activity;
		this.showCheckBox = showCheckBox;
		this.showPoints = showPoints;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CalorieItemView itemView;
		// A recycled view keeps the check box flag it was built with; the points flag follows
		// setShowPoints.
		if (convertView == null) {
			itemView = new CalorieItemView(activity, showCheckBox, showPoints);
		} else {
			itemView = (CalorieItemView) convertView;
		}
		// This is set before binding because setCalorieItem reads it to choose between calories
		// and points text.
		itemView.showPoints = showPoints;
		itemView.setCalorieItem(this.getItem(position));
		if (showCheckBox) {
			CheckBox checkBox = itemView.getCheckBox();
			checkBoxListView.addCheckbox(position, checkBox);
		}
		return itemView;
	}
	
	public void setShowPoints(boolean showPoints) {
		this.showPoints = showPoints;
	}
}
