/*
 * Renders one calorie item as a row: an inflated layout holding description, servings, calories or
 * points, marker icons, an optional check box and a coloured pad image. setCalorieItem fills every
 * field from the item and resets the pad to its unselected drawable. setSelected and setPressed
 * then swap the pad for the variant matching the item's type and state. The item must be bound
 * before either of those runs, since both switch on its type.
 */
package com.talronor.calories.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.Item;

public class CalorieItemView extends LinearLayout {

	LinearLayout layout;
	CalorieItem calorieItem;
	CheckBox checkBox;
	/**
	 * This is read only inside setCalorieItem, so a changed value shows after the next bind.
	 */
	boolean showPoints;

	public CalorieItemView(Activity activity) {
		this(activity, null, false, false);
	}

	public CalorieItemView(Activity activity, boolean showCheckBox, boolean showPoints) {
		this(activity, null, showCheckBox, showPoints);
	}

	/**
	 * When showCheckBox is false the box is never looked up, so checkBox stays null and
	 * getCheckBox returns null.
	 */
	public CalorieItemView(Activity activity, CalorieItem calorieItem, boolean showCheckBox, boolean showPoints) {
		super(activity);
		this.showPoints = showPoints;
		layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.calorie_item_view, null);
		if (showCheckBox) {
			checkBox = (CheckBox) layout.findViewById(R.id.checkBox);
			if (checkBox != null) {
				checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
			}
		}
		this.addView(layout);
		if (calorieItem != null) {
			setCalorieItem(calorieItem);
		}
	}

	public CalorieItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCalorieItem(Item item) {
		// The item passed in must be a CalorieItem, since it is cast here.
		calorieItem = (CalorieItem) item;

		TextView descriptionTextView = (TextView) layout.findViewById(R.id.description);
		descriptionTextView.setText(calorieItem.description);
		// Descriptions shorter than 22 characters get size 14 and longer ones get 13. For example,
		// a 21-character text gets 14 and a 22-character text gets 13.
		float textSize = calorieItem.description.length() < 22 ? 14 : 13;
		descriptionTextView.setTextSize(textSize);

		TextView unitsTextView = (TextView) layout.findViewById(R.id.units);
		unitsTextView.setText(calorieItem.getServings());

		TextView caloriesTextView = (TextView) layout.findViewById(R.id.calories);
		caloriesTextView.setText(calorieItem.getCaloriesOrPointsText(showPoints));

		ImageView favoriteImageView = (ImageView) layout.findViewById(R.id.favoriteImageView);
		favoriteImageView.setVisibility(calorieItem.isFavorite ? View.VISIBLE : View.GONE);
		ImageView mealImageView = (ImageView) layout.findViewById(R.id.mealImageView);
		mealImageView.setVisibility(calorieItem.isMeal ? View.VISIBLE : View.GONE);
		ImageView sharedImageView = (ImageView) layout.findViewById(R.id.sharedImageView);
		// The shared and usda icons each test a different source value, so at most one of them
		// shows.
		sharedImageView.setVisibility(calorieItem.source == CalorieItem.Source.SHARED ? View.VISIBLE : View.GONE);
		ImageView usdaImageView = (ImageView) layout.findViewById(R.id.usdaImageView);
		usdaImageView.setVisibility(calorieItem.source == CalorieItem.Source.FOOD ? View.VISIBLE : View.GONE);

		// This resets the pad so a recycled row never keeps the selected drawable of the item it
		// showed before.
		setSelected(false);
	}

	@Override
	public void setSelected(boolean selected) {
		// The state is passed to the framework first, then the pad drawable is chosen by the
		// item's type. For example, LUNCH gives pad_red_selected when selected and pad_red
		// otherwise.
		super.setSelected(selected);
		int drawableId = 0;
		switch (calorieItem.type) {
			case BREAKFAST:
				drawableId = selected ? R.drawable.pad_yellow_selected : R.drawable.pad_yellow;
				break;
			case LUNCH:
				drawableId = selected ? R.drawable.pad_red_selected : R.drawable.pad_red;
				break;
			case DINNER:
				drawableId = selected ? R.drawable.pad_blue_selected : R.drawable.pad_blue;
				break;
			case SNACK:
				drawableId = selected ? R.drawable.pad_orange_selected : R.drawable.pad_orange;
				break;
			case EXERCISE:
				drawableId = selected ? R.drawable.pad_green_selected : R.drawable.pad_green;
				break;
			case UNDEFINED:
				drawableId = selected ? R.drawable.pad_gray_selected : R.drawable.pad_gray;
				break;
			default:
				break;
		}
		ImageView imageView = (ImageView) layout.findViewById(R.id.padImageView);
		imageView.setImageResource(drawableId);
	}

	@Override
	public void setPressed(boolean pressed) {
		// This uses the same mapping as setSelected, but with the pressed drawables. Releasing
		// returns to the plain pad even if the row was selected.
		super.setPressed(pressed);
		int drawableId = 0;
		switch (calorieItem.type) {
			case BREAKFAST:
				drawableId = pressed ? R.drawable.pad_yellow_pressed : R.drawable.pad_yellow;
				break;
			case LUNCH:
				drawableId = pressed ? R.drawable.pad_red_pressed : R.drawable.pad_red;
				break;
			case DINNER:
				drawableId = pressed ? R.drawable.pad_blue_pressed : R.drawable.pad_blue;
				break;
			case SNACK:
				drawableId = pressed ? R.drawable.pad_orange_pressed : R.drawable.pad_orange;
				break;
			case EXERCISE:
				drawableId = pressed ? R.drawable.pad_green_pressed : R.drawable.pad_green;
				break;
			case UNDEFINED:
				drawableId = pressed ? R.drawable.pad_gray_pressed : R.drawable.pad_gray;
				break;
			default:
				break;
		}
		ImageView imageView = (ImageView) layout.findViewById(R.id.padImageView);
		imageView.setImageResource(drawableId);
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

}
