/*
 * Dialog for selecting, editing or adding one calorie item, with a units field and a live calorie
 * or points total. After construction a subclass must call init, which sets the layout and finds
 * the views, and only then prepare, which supplies the user, item list, type and date.
 * selectCalorieItem either builds a fresh item (Misc.NO_INDEX) or takes one from the list, then
 * copies its units and per-unit values into the current* working fields that refresh displays.
 * User typing reaches those fields through TextWatchers that stay quiet while the dialog sets text
 * itself. Done copies units back into the item before calling the listener; state survives
 * recreation through the Bundle, with the item list parked in the activity's retained objects.
 */
package com.talronor.calories.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.UserItem;

import java.util.Date;
import java.util.List;

public class EditCalorieItemDialog extends CommonDialog {
	/**
	 * EDIT labels the Done button "save" and shows Delete; SELECT and ADD label it "add" and hide
	 * Delete.
	 */
	public enum EditType {SELECT, EDIT, ADD}

	private static final String USER_ITEM_ID_BUNDLE_KEY = "USER_ITEM_ID";

	private static final String SELECTED_INDEX_BUNDLE_KEY = "SELECTED_INDEX";
	/**
	 * Not a Bundle key: joined to retainedObjectKeyPrefix, it names the list stored in the
	 * activity's retained objects.
	 */
	private static final String CALORIE_ITEM_LIST_KEY = "CALORIE_ITEM_LIST";

	private static final String ITEM_TYPE_BUNDLE_KEY = "ITEM_TYPE";
	private static final String CURRENT_UNITS_KEY = "CURRENT_UNITS";
	private static final String CURRENT_UNIT_NAME_KEY = "CURRENT_UNIT_NAME";
	private static final String CURRENT_CALORIES_PER_UNIT_KEY = "CURRENT_CALORIES_PER_UNIT";
	private static final String CURRENT_POINTS_PER_UNIT_KEY = "CURRENT_POINTS_PER_UNIT";
	private static final String ADD_FAVORITE_KEY = "ADD_FAVORITE";

	protected UserItem userItem;

	/**
	 * Index into calorieItemList, or Misc.NO_INDEX while a new item is being created.
	 */
	protected int selectedIndex;
	protected List<CalorieItem> calorieItemList;
	
	/**
	 * While above zero the units watcher ignores changes; refreshUnits raises it around its own
	 * setText so loading a value is not mistaken for a user edit.
	 */
	protected int settingUnitsCount = 0;
	/**
	 * Same guard for the watchers that subclasses attach through addItemEditTextWatcher.
	 */
	protected int settingItemCount = 0;
	protected CalorieItem.Type itemType;
	protected Date selectedDate;
	/**
	 * Working copies of the selected item's values; the display is computed from these, and this
	 * class writes only the units back to the item.
	 */
	protected double currentUnits;
	protected double currentCaloriesPerUnit;
	protected double currentPointsPerUnit;
	protected String currentUnitName;

	/**
	 * Title id plus "."; for example, title id 42 gives the key "42.CALORIE_ITEM_LIST", so dialogs
	 * with different titles keep separate retained lists.
	 */
	private String retainedObjectKeyPrefix;

	protected int titleId;
	protected int layoutId;
	protected EditType editType;
	protected CalorieItem selectedCalorieItem;
	
	private CalorieItemDialogListener calorieItemDialogListener;
	
	protected TextWatcher itemEditTextWatcher;
	protected TextWatcher unitsEditTextWatcher;
	
	// Views.
	protected EditText unitsEditText;
	private TextView unitsNameTextView;
	private TextView caloriesTextView;
	protected CheckBox addFavoriteCheckBox;
	private View prevButton;
	private View nextButton;
	private Button doneButton;
	private Button cancelButton;
	protected Button deleteButton;

	public EditCalorieItemDialog(
			CommonActivity commonActivity,
			int titleId,
			int layoutId,
			EditType editType,
			CalorieItemDialogListener calorieItemDialogListener) {
		super(commonActivity);
		this.titleId = titleId;
		this.layoutId = layoutId;
		this.editType = editType;
		this.calorieItemDialogListener = calorieItemDialogListener;

		this.retainedObjectKeyPrefix = Integer.toString(titleId) + ".";
	}

	/**
	 * Must run once before prepare or any restore, because every later method uses the view fields
	 * found here; the units watcher is attached now, while item fields are hooked up by
	 * subclasses.
	 */
	protected void init() {
    	setTitle(titleId);
		setContentView(layoutId);
		
		itemEditTextWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Skip changes made by the dialog itself so they don't trigger a recompute.
				if (settingItemCount == 0) {
					onItemEdit();
				}
			}
		};
		
		unitsEditTextWatcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (settingUnitsCount == 0) {
					onUnitsEdit();
				}
			}
		};
		
		unitsEditText = (EditText)findViewById(R.id.units);
		unitsNameTextView = (TextView)findViewById(R.id.unitsName);
		caloriesTextView = (TextView)findViewById(R.id.calories);
		addFavoriteCheckBox = (CheckBox)findViewById(R.id.favoriteCheckbox);
		prevButton = findViewById(R.id.prevButton);
		nextButton = findViewById(R.id.nextButton);
		doneButton = (Button)findViewById(R.id.doneButton);
		doneButton.setText(editType == EditType.EDIT ? R.string.common_save : R.string.common_add);
		cancelButton = (Button)findViewById(R.id.cancelButton);
		deleteButton = (Button)findViewById(R.id.deleteButton);

		unitsEditText.addTextChangedListener(unitsEditTextWatcher);
		
		// No bounds check is needed here because selectCalorieItem disables Prev at index 0 and
		// Next at the last index; notify is true so subclasses reload their fields.
		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectCalorieItem(selectedIndex - 1, true);
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectCalorieItem(selectedIndex + 1, true);
			}
		});
		
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Units must be written into the item first, or the listener would receive the
				// units the item had when it was selected.
				unloadCalorieItemViews();
				calorieItemDialogListener.onDone(selectedCalorieItem, addFavoriteCheckBox.isChecked());
				EditCalorieItemDialog.this.dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is unloaded, so edits held in the working fields are not copied into the
				// item.
				calorieItemDialogListener.onCancel();
				EditCalorieItemDialog.this.dismiss();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calorieItemDialogListener.onDelete(selectedCalorieItem);
				EditCalorieItemDialog.this.dismiss();
			}
		});
		
		if (editType != EditType.EDIT) {
			deleteButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Requires prepare to have run, since userItem and itemType are dereferenced; the list is
	 * retained only when an index refers into it.
	 */
	@Override
	public Bundle onSaveInstanceState()
	{
	    Bundle bundle = super.onSaveInstanceState();
	    
	    bundle.putLong(USER_ITEM_ID_BUNDLE_KEY, userItem.getId());
	    
	    bundle.putInt(SELECTED_INDEX_BUNDLE_KEY, this.selectedIndex);
	    if (this.selectedIndex != Misc.NO_INDEX) {
	    	commonActivity.addRetainedObject(
	    		retainedObjectKeyPrefix + CALORIE_ITEM_LIST_KEY,
	    		this.calorieItemList);
	    }
	    
	    // Stored by ordinal and read back through CalorieItem.ALL_TYPES, so that array's order has
	    // to match the enum's.
	    bundle.putInt(ITEM_TYPE_BUNDLE_KEY, this.itemType.ordinal());
	    
	    bundle.putDouble(CURRENT_UNITS_KEY, this.currentUnits);
	    bundle.putString(CURRENT_UNIT_NAME_KEY, this.currentUnitName);
	    bundle.putDouble(CURRENT_CALORIES_PER_UNIT_KEY, this.currentCaloriesPerUnit);
	    bundle.putDouble(CURRENT_POINTS_PER_UNIT_KEY, this.currentPointsPerUnit);
	    bundle.putBoolean(ADD_FAVORITE_KEY, addFavoriteCheckBox.isChecked());
	    
	    return bundle;
	}

	/**
	 * Order matters: user, list and type must be back before selectCalorieItem reads them, and
	 * notify is false so onCalorieItemSelected doesn't overwrite field text the base Dialog
	 * restore has just put back.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
	    super.onRestoreInstanceState(savedInstanceState);

	    long userId = savedInstanceState.getLong(USER_ITEM_ID_BUNDLE_KEY);
	    userItem = commonActivity.userDBHelper.getUser(userId);
	    
	    int selectedIndex = savedInstanceState.getInt(SELECTED_INDEX_BUNDLE_KEY);
	    if (selectedIndex != Misc.NO_INDEX) {
		    calorieItemList =
		    	(List<CalorieItem>)commonActivity.getRetainedObject(
		    		retainedObjectKeyPrefix + CALORIE_ITEM_LIST_KEY);
	    }

	    itemType = CalorieItem.ALL_TYPES[savedInstanceState.getInt(ITEM_TYPE_BUNDLE_KEY)];

	    selectCalorieItem(selectedIndex, false);
	    
	    // The saved units replace the ones selectCalorieItem just copied from the item;
	    // refreshUnits writes them to the field with the watcher muted.
	    currentUnits = savedInstanceState.getDouble(CURRENT_UNITS_KEY);
	    refreshUnits();
	    currentUnitName = savedInstanceState.getString(CURRENT_UNIT_NAME_KEY);
	    currentCaloriesPerUnit = savedInstanceState.getDouble(CURRENT_CALORIES_PER_UNIT_KEY);
	    currentPointsPerUnit = savedInstanceState.getDouble(CURRENT_POINTS_PER_UNIT_KEY);
	    addFavoriteCheckBox.setChecked(savedInstanceState.getBoolean(ADD_FAVORITE_KEY));
	    
	    this.refresh();
	}
	
	/**
	 * userItem, itemType and selectedDate are set before selecting, because a new item built for
	 * NO_INDEX reads all three; the favorite box is cleared so a reused dialog doesn't carry over
	 * an earlier choice.
	 */
	public void prepare(int selectedIndex, List<CalorieItem> calorieItemList, CalorieItem.Type itemType, UserItem userItem, Date selectedDate) {
		this.userItem = userItem;
		
		this.calorieItemList = calorieItemList;
		this.itemType = itemType;
		this.selectedDate = selectedDate;
		
		selectCalorieItem(selectedIndex, true);
		addFavoriteCheckBox.setChecked(false);
		this.refresh();
	}
	
	/**
	 * With a list of 3 items, index 2 enables Prev (2 > 0) and disables Next (2 < 2 is false);
	 * with NO_INDEX both buttons are hidden instead.
	 */
	private void selectCalorieItem(int selectedIndex, boolean notify) {
		this.selectedIndex = selectedIndex;
		
		if (selectedIndex == Misc.NO_INDEX) { 
			// A new item starts at 1 unit with an empty description, belongs to the current user,
			// and is dated on selectedDate.
			selectedCalorieItem = new CalorieItem(itemType);
			selectedCalorieItem.units = 1;
			selectedCalorieItem.userId = userItem.getId();
			selectedCalorieItem.createDate = this.selectedDate;
			selectedCalorieItem.referenceDate = this.selectedDate;
			selectedCalorieItem.description = "";
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}
		else {
			selectedCalorieItem = calorieItemList.get(this.selectedIndex);
			prevButton.setEnabled(this.selectedIndex > 0);
			nextButton.setEnabled(this.selectedIndex < calorieItemList.size() - 1);

			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		}
		
		currentUnits = selectedCalorieItem.units;
		currentUnitName = selectedCalorieItem.unitName;
		currentCaloriesPerUnit = selectedCalorieItem.getCaloriesPerUnit();
		currentPointsPerUnit = selectedCalorieItem.getPointsPerUnit();
			
		refreshUnits();
		// Focusing the units field and selecting its text lets the next keystrokes replace it.
		unitsEditText.requestFocus();
		unitsEditText.selectAll();
		
		if (notify) {
			onCalorieItemSelected();			
		}
	}
	
	/**
	 * A counter rather than a flag, so the watcher stays muted until the outermost of any nested
	 * calls has finished.
	 */
	protected void refreshUnits() {
		settingUnitsCount++;
		loadTextView(unitsEditText, currentUnits);
		settingUnitsCount--;
	}
	
	protected void addItemEditTextWatcher(EditText editText) {
		editText.addTextChangedListener(itemEditTextWatcher);
	}
	
	protected void onItemEdit() {
		// Refresh display.
		refresh();
	}
	
	/**
	 * currentUnits is updated before refresh so the total uses the new amount.
	 */
	protected void onUnitsEdit() {
		// Retrieve the new units value.
		currentUnits = Misc.getViewDouble(unitsEditText, 0, false);

		// Refresh display.
		refresh();
	}
	
	protected void onCalorieItemSelected() {
		refresh();
	}
	
	/**
	 * The total is units times the per-unit value, e.g. 2.5 units at 80 calories per unit shows
	 * formatCalories(200) followed by the calorie label; userItem.showPoints picks points over
	 * calories.
	 */
	protected void refresh() {
		unitsNameTextView.setText(currentUnitName);
		
		String caloriesText;
		if (userItem.showPoints) {
			caloriesText =
				Misc.formatPoints(currentUnits * currentPointsPerUnit) + " " + commonActivity.getString(R.string.common_pt);
		}
		else {
			caloriesText =
				Misc.formatCalories(currentUnits * currentCaloriesPerUnit) + " " + commonActivity.getString(R.string.common_cal);
		}
		
		caloriesTextView.setText(caloriesText);
	}
	
	/**
	 * Subclasses extend this to copy their own fields and call super to keep the units.
	 */
	protected void unloadCalorieItemViews() {
		selectedCalorieItem.units = currentUnits;
	}

	protected void loadTextView(TextView textView, double value) {
		textView.setText(Double.toString(value));
	}
	
	protected void loadFormattedTextView(TextView textView, int formatId, double value) {
		String format = commonActivity.getString(formatId);
		String text = String.format(format, value);
		textView.setText(text);	
	}
	
	/**
	 * Double.MIN_VALUE marks "no value": if either value or units is the marker, value passes
	 * through unscaled; otherwise, for example, 5 and 2 give 10.
	 */
	protected void loadPercentDVTextView(TextView textView, double value, double totalDailyValue, double units) {
		loadPercentDVTextView(
				textView,
				value != Double.MIN_VALUE && units != Double.MIN_VALUE ? value * units : value,
				totalDailyValue);
	}

	protected void loadPercentDVTextView(TextView textView, double value, double totalDailyValue) {
		// For example, 13 out of 65 gives 100 * 13 / 65 = 20; the marker passes through so
		// getFormattedText shows the no-value text.
		double percentDV = value == Double.MIN_VALUE ? Double.MIN_VALUE : 100 * value / totalDailyValue;
		loadFormattedTextView(textView, R.string.common_percent_dv_format, R.string.common_percent, percentDV);
	}

	protected void loadFormattedTextView(TextView textView, int stringFormatId, int valueFormatId, double value, double units) {
		loadFormattedTextView(
				textView,
				stringFormatId,
				valueFormatId,
				value != Double.MIN_VALUE && units != Double.MIN_VALUE ? value * units : value);
	}

	protected void loadFormattedTextView(TextView textView, int stringFormatId, int valueFormatId, double value) {
		String text = getFormattedText(stringFormatId, valueFormatId, value);
		textView.setText(text);	
	}
	
	protected void loadFormattedTextView(TextView textView, int formatId, String value) {
		String format = commonActivity.getString(formatId);
		String text = String.format(format, value);
		textView.setText(text);	
	}
	
	/**
	 * Formats in two stages: the number goes through the valueFormatId format, and that string
	 * goes into the stringFormatId format; the marker value is replaced by the common_no_value
	 * string instead.
	 */
	protected String getFormattedText(int stringFormatId, int valueFormatId, double value) {
		String valueString;
		if (value == Double.MIN_VALUE) {
			valueString = commonActivity.getString(R.string.common_no_value);
		}
		else {
			String valueFormat = commonActivity.getString(valueFormatId);
			valueString = String.format(valueFormat, value);
		}
		String formatString = commonActivity.getString(stringFormatId);
		String text = String.format(formatString, valueString);
		return text;
	}
	
	/**
	 * Back reports a cancel to the listener, then leaves the key to the default Dialog handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			calorieItemDialogListener.onCancel();
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
