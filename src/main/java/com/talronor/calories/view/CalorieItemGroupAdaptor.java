/*
 * Feeds a list whose rows mix CalorieItem entries and CalorieItemHeader group headers, building a
 * CalorieItemView for items and a GroupHeaderView for headers. A recycled view is reused only when
 * its class matches the row's kind; otherwise a new one is inflated. Both kinds read the adapter's
 * showPoints flag when bound. The context given to the constructor must be an Activity, because
 * views are built from it by cast.
 */
package com.talronor.calories.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.CalorieItemHeader;

public class CalorieItemGroupAdaptor extends ArrayAdapter<Object> {

	private boolean showPoints;

	public CalorieItemGroupAdaptor(Context context) {
		super(context, R.layout.calorie_item_view);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Object object = this.getItem(position);
		if (object instanceof CalorieItem) {
			CalorieItem calorieItem = (CalorieItem) object;
			CalorieItemView calorieItemView;
			// A header view can come back as convertView for an item row, so the class is checked
			// before casting.
			if (convertView == null || !(convertView instanceof CalorieItemView)) {
				calorieItemView = new CalorieItemView((Activity) getContext(), false, showPoints);
			} else {
				calorieItemView = (CalorieItemView) convertView;
			}
			calorieItemView.showPoints = showPoints;
			calorieItemView.setCalorieItem(calorieItem);
			view = calorieItemView;
		} else if (object instanceof CalorieItemHeader) {
			CalorieItemHeader header = (CalorieItemHeader) object;
			GroupHeaderView headerView;
			if (convertView == null || !(convertView instanceof GroupHeaderView)) {
				headerView = new GroupHeaderView((Activity) getContext());
			} else {
				headerView = (GroupHeaderView) convertView;
			}
			headerView.setHeader(header);
			view = headerView;
		}
		return view;
	}

	/**
	 * This class is inner, not static, so setHeader reads the enclosing adapter's current
	 * showPoints.
	 */
	private class GroupHeaderView extends LinearLayout {

		public GroupHeaderView(Activity activity) {
			super(activity);
			LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.calorie_item_group_header_view, null);
			layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			this.addView(layout);
		}

		public void setHeader(CalorieItemHeader groupHeader) {
			TextView titleTextView = (TextView) this.findViewById(R.id.titleTextView);
			titleTextView.setText(CalorieItem.getTypeStringId(groupHeader.type));
			TextView caloriesTextView = (TextView) this.findViewById(R.id.caloriesTextView);
			String text = Misc.formatCaloriesOrPoints(groupHeader.calories, showPoints);
			// Double.MIN_VALUE marks a header with no plan. Otherwise the text becomes the total,
			// a slash and the plan, both formatted in calories or points.
			if (groupHeader.plan != Double.MIN_VALUE) {
				text += "/" + Misc.formatCaloriesOrPoints(groupHeader.plan, showPoints);
			}
			caloriesTextView.setText(text);
		}

	}

	public boolean isShowPoints() {
		return showPoints;
	}

	/**
	 * Headers and item rows read this value each time they are bound.
	 */
	public void setShowPoints(boolean showPoints) {
		this.showPoints = showPoints;
	}
}
