/*
 * Array adapter that holds the CheckBoxListView whose per-position checked state its subclasses'
 * getView uses when wiring row check boxes.
 */
package com.talronor.calories.view;

import android.content.Context;
import android.widget.ArrayAdapter;

public class CheckBoxArrayAdapter<T> extends ArrayAdapter<T> {

	protected CheckBoxListView checkBoxListView;

	public CheckBoxArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void setCheckBoxListView(CheckBoxListView checkBoxListView) {
		this.checkBoxListView = checkBoxListView;
	}
	
	public CheckBoxListView getCheckBoxListView() {
		return checkBoxListView;
	}
}
