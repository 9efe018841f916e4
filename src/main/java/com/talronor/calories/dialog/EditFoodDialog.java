/*
 * A dialog for selecting, adding or editing one food entry, with two switchable panes: a
 * nutrition-label summary and a form of editable fields. Selecting an item fills the form from
 * selectedCalorieItem and rebuilds the summary from the form's text, scaled by the current unit
 * count. Edits to key fields update the inherited current-unit values and enable or disable the
 * points and share buttons. The share and save paths copy the form back into selectedCalorieItem.
 * Shared items get a report-by-email button in place of share, and the visible pane is kept across
 * instance-state save and restore.
 */
package com.talronor.calories.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.UserItem;
import com.talronor.calories.upc.SharedFoodsHelper;

import java.util.Date;
import java.util.List;

/**
 * The nutrition summary is always recomputed from the form fields, not from the model, so the form
 * is the working copy until unloadCalorieItemViews writes it back.
 */
public class EditFoodDialog extends EditCalorieItemDialog
{
	/**
	 * Bundle key recording whether the edit pane was visible when state was saved.
	 */
	private static final String EDIT_VISIBLE_KEY = "EDIT_VISIBLE";
	
	private TextView					descriptionTextView;
	private EditText					descriptionEditText;
	private TextView					caloriesTextView;
	private TextView					upcTextView;
	private TextView					totalFatGramsTextView;
	private EditText					totalFatGramsEditText;
	private TextView					totalFatPercentTextView;
	private TextView					totalCarbohydrateGramsTextView;
	private EditText					totalCarbohydrateGramsEditText;
	private TextView					totalCarbohydratePercentTextView;
	private TextView					saturatedFatGramsTextView;
	private EditText					saturatedFatGramsEditText;
	private TextView					saturatedFatPercentTextView;
	private TextView					dietaryFiberGramsTextView;
	private EditText					dietaryFiberGramsEditText;
	private TextView					dietaryFiberPercentTextView;
	private TextView					transFatGramsTextView;
	private EditText					transFatGramsEditText;
	private TextView					sugarsGramsTextView;
	private EditText					sugarsGramsEditText;
	private TextView					cholesterolMgTextView;
	private EditText					cholesterolMgEditText;
	private TextView					cholesterolPercentTextView;
	private TextView					proteinGramsTextView;
	private EditText					proteinGramsEditText;
	private TextView					proteinPercentTextView;
	private TextView					sodiumMgTextView;
	private EditText					sodiumMgEditText;
	private TextView					sodiumPercentTextView;
	private TextView					vitaminAPercentTextView;
	private EditText					vitaminAPercentEditText;
	private TextView					vitaminCPercentTextView;
	private EditText					vitaminCPercentEditText;
	private TextView					calciumPercentTextView;
	private EditText					calciumPercentEditText;
	private TextView					ironPercentTextView;
	private EditText					ironPercentEditText;
	private Button						editButton;
	private Button						editDoneButton;
	private Button						shareButton;
	private Button						reportButton;
	private LinearLayout				nutritionLayout;
	private LinearLayout				editLayout;
	private EditText					servingNameEditText;
	private EditText					upcEditText;
	private EditText					caloriesPerUnitEditText;
	private EditText					pointsPerUnitEditText;
	private EditText					caloriesFromFatEditText;
	private Button						computePointsButton;
	
	public EditFoodDialog(CommonActivity activity, EditType editType, CalorieItemDialogListener listener)
	{
		// The title depends on the edit type: SELECT gives the select title, EDIT gives the edit
		// title, and any other type gives the add title.
		super(activity, editType == EditType.SELECT ? R.string.select_food_dialog_title : editType == EditType.EDIT ? R.string.edit_food_dialog_title : R.string.add_food_dialog_title, R.layout.edit_food_dialog, editType, listener);
		// Called after the parent constructor has set the layout, so the findViewById lookups in
		// init can resolve.
		init();
	}
	
	/**
	 * Every view must be looked up before the listeners are attached, because the click handlers
	 * read these fields.
	 */
	protected void init()
	{
		super.init();
		nutritionLayout				= (LinearLayout) findViewById(R.id.nutritionLayout);
		editLayout					= (LinearLayout) findViewById(R.id.editLayout);
		descriptionTextView			= (TextView) findViewById(R.id.description);
		caloriesTextView			= (TextView) findViewById(R.id.caloriesTextView);
		upcTextView					= (TextView) findViewById(R.id.upcTextView);
		totalFatGramsTextView		= (TextView) findViewById(R.id.totalFatGrams);
		totalFatPercentTextView		= (TextView) findViewById(R.id.totalFatPercent);
		totalCarbohydrateGramsTextView		= (TextView) findViewById(R.id.totalCarbohydrateGrams);
		totalCarbohydratePercentTextView	= (TextView) findViewById(R.id.totalCarbohydratePercent);
		saturatedFatGramsTextView	= (TextView) findViewById(R.id.saturatedFatGrams);
		saturatedFatPercentTextView	= (TextView) findViewById(R.id.saturatedFatPercent);
		dietaryFiberGramsTextView	= (TextView) findViewById(R.id.dietaryFiberGrams);
		dietaryFiberPercentTextView	= (TextView) findViewById(R.id.dietaryFiberPercent);
		transFatGramsTextView		= (TextView) findViewById(R.id.transFatGrams);
		sugarsGramsTextView			= (TextView) findViewById(R.id.sugarsGrams);
		cholesterolMgTextView	= (TextView) findViewById(R.id.cholesterolGrams);
		cholesterolPercentTextView	= (TextView) findViewById(R.id.cholesterolPercent);
		proteinGramsTextView		= (TextView) findViewById(R.id.proteinGrams);
		proteinPercentTextView		= (TextView) findViewById(R.id.proteinPercent);
		sodiumMgTextView			= (TextView) findViewById(R.id.sodiumGrams);
		sodiumPercentTextView		= (TextView) findViewById(R.id.sodiumPercent);
		vitaminAPercentTextView		= (TextView) findViewById(R.id.vitaminAPercent);
		vitaminCPercentTextView		= (TextView) findViewById(R.id.vitaminCPercent);
		calciumPercentTextView		= (TextView) findViewById(R.id.calciumPercent);
		ironPercentTextView			= (TextView) findViewById(R.id.ironPercent);
		descriptionEditText				= (EditText) findViewById(R.id.descriptionEditText);
		servingNameEditText				= (EditText) findViewById(R.id.servingNameEditText);
		upcEditText						= (EditText) findViewById(R.id.upcEditText);
		caloriesPerUnitEditText			= (EditText) findViewById(R.id.caloriesPerUnitEditText);
		pointsPerUnitEditText			= (EditText) findViewById(R.id.pointsPerUnitEditText);
		caloriesFromFatEditText			= (EditText) findViewById(R.id.caloriesFromFatEditText);
		totalFatGramsEditText			= (EditText) findViewById(R.id.totalFatEditText);
		totalCarbohydrateGramsEditText	= (EditText) findViewById(R.id.totalCarbsEditText);
		saturatedFatGramsEditText		= (EditText) findViewById(R.id.saturatedFatEditText);
		dietaryFiberGramsEditText		= (EditText) findViewById(R.id.dietaryFiberEditText);
		transFatGramsEditText			= (EditText) findViewById(R.id.transFatEditText);
		sugarsGramsEditText				= (EditText) findViewById(R.id.sugarsEditText);
		cholesterolMgEditText			= (EditText) findViewById(R.id.cholesterolEditText);
		proteinGramsEditText			= (EditText) findViewById(R.id.proteinEditText);
		sodiumMgEditText				= (EditText) findViewById(R.id.sodiumEditText);
		vitaminAPercentEditText			= (EditText) findViewById(R.id.vitaminAPercentEditText);
		vitaminCPercentEditText			= (EditText) findViewById(R.id.vitamineCPercentEditText);
		calciumPercentEditText			= (EditText) findViewById(R.id.calciumPercentEditText);
		ironPercentEditText				= (EditText) findViewById(R.id.ironPercentEditText);
		
		// Watchers go only on the seven fields that feed onItemEdit and enableButtons; the
		// remaining nutrient fields are read when the summary is refreshed or the item is
		// unloaded.
		addItemEditTextWatcher(descriptionEditText);
		addItemEditTextWatcher(servingNameEditText);
		addItemEditTextWatcher(upcEditText);
		addItemEditTextWatcher(caloriesPerUnitEditText);
		addItemEditTextWatcher(pointsPerUnitEditText);
		addItemEditTextWatcher(totalFatGramsEditText);
		addItemEditTextWatcher(dietaryFiberGramsEditText);
		editButton				= (Button) findViewById(R.id.editButton);
		editDoneButton			= (Button) findViewById(R.id.editDoneButton);
		shareButton				= (Button) findViewById(R.id.shareButton);
		reportButton			= (Button) findViewById(R.id.reportButton);
		computePointsButton		= (Button) findViewById(R.id.computePointsButton);
		
		editButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				showEdit();
			}
		});
		
		editDoneButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v)
			{
				// The summary is rebuilt before the summary pane is shown, so it reflects the
				// edits just made.
				refreshNutritionViews();
				showNutrition();
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// The form is copied into selectedCalorieItem first, so the shared item carries
				// the current field values rather than the values loaded earlier.
				unloadCalorieItemViews();
				SharedFoodsHelper.shareUpcFoodItem(commonActivity, selectedCalorieItem);
				// After one share the button stays disabled until enableButtons next runs.
				shareButton.setEnabled(false);
			}
		});
		
		reportButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				reportFood();
			}
		});
		
		computePointsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				computePoints();
			}
		});
	}
	
	/**
	 * Builds a plain-text ACTION_SEND intent to a fixed report address. The subject is the subject
	 * string, a space, then the item's UPC. The body is the report format string filled with the
	 * same UPC. A toast is shown before the sending app is launched.
	 */
	protected void reportFood()
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "report@foodlog.example" });
		String subject = commonActivity.getString(R.string.edit_food_report_subject) + " " + selectedCalorieItem.upc;
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		String format = commonActivity.getString(R.string.edit_food_report_format);
		String message = String.format(format, selectedCalorieItem.upc);
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);
		emailIntent.setType("text/plain");
		Misc.showToast(commonActivity, R.string.email_sending);
		commonActivity.startActivity(emailIntent);
	}
	
	/**
	 * Adds the edit-pane visibility to the parent's saved state.
	 */
	public Bundle onSaveInstanceState()
	{
		Bundle bundle = super.onSaveInstanceState();
		bundle.putBoolean(EDIT_VISIBLE_KEY, editLayout.getVisibility() == View.VISIBLE);
		return bundle;
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// When the flag is false, nothing is changed here, so whichever pane the parent restore
		// left visible is kept.
		boolean editVisible = savedInstanceState.getBoolean(EDIT_VISIBLE_KEY);
		if (editVisible)
		{
			showEdit();
		}
	}

	/**
	 * Points come from the calories, total-fat and dietary-fiber fields passed to
	 * CalorieItem.computePointsPerUnit. The formatted result is written into the points field,
	 * replacing whatever was typed there.
	 */
	protected void computePoints()
	{
		double caloriesPerUnit	= Misc.getViewDouble(caloriesPerUnitEditText);
		double fatGrams			= Misc.getViewDouble(totalFatGramsEditText);
		double fiberGrams		= Misc.getViewDouble(dietaryFiberGramsEditText);
		
		double points	= CalorieItem.computePointsPerUnit(caloriesPerUnit, fatGrams, fiberGrams);
		String pointText	= Misc.formatPoints(points);
		pointsPerUnitEditText.setText(pointText);
	}

	/**
	 * This pane pair is mutually exclusive: the nutrition pane and Edit button show together, and
	 * the edit pane and Done button show together.
	 */
	private void showNutrition()
	{
		nutritionLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		editDoneButton.setVisibility(View.GONE);
	}
	
	private void showEdit()
	{
		nutritionLayout.setVisibility(View.GONE);
		editLayout.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.GONE);
		editDoneButton.setVisibility(View.VISIBLE);
	}

	/**
	 * When show is true the report button replaces the share button; when false the share button
	 * shows and the report button is hidden.
	 */
	private void showReport(boolean show)
	{
		shareButton.setVisibility(show ? View.GONE : View.VISIBLE);
		reportButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	public void prepare(int selectedIndex, List<CalorieItem> calorieItemList, CalorieItem.Type itemType, UserItem userItem, Date selectedDate, String addUpc, String addDescription)
	{
		// The parent prepare runs first, so a non-null UPC or description passed here replaces the
		// value the parent call leaves in the field.
		super.prepare(selectedIndex, calorieItemList, itemType, userItem, selectedDate);
		if (addUpc != null)
			upcEditText.setText(addUpc);
		if (addDescription != null)
			descriptionEditText.setText(addDescription);
	}
	
	/**
	 * The serving name, calories and points are copied into the inherited current-unit fields
	 * before the parent's onItemEdit, so the parent works with the values just typed.
	 */
	protected void onItemEdit()
	{
		currentUnitName = servingNameEditText.getText().toString();
		currentCaloriesPerUnit = Misc.getViewDouble(caloriesPerUnitEditText);
		currentPointsPerUnit = Misc.getViewDouble(pointsPerUnitEditText);
		super.onItemEdit();
		enableButtons();
	}
	
	/**
	 * The points button needs valid calories, total fat and fiber. Sharing needs valid calories, a
	 * description of at least six characters, a serving name of at least two, and text that
	 * Misc.isUpc accepts. For example, the description "Apple" (5 characters) with serving "1 cup"
	 * and a valid UPC still leaves share disabled.
	 */
	private void enableButtons()
	{
		boolean computePoints = true;
		boolean share = true;
		if (!Misc.isDoubleValid(caloriesPerUnitEditText))
		{
			computePoints = false;
			share = false;
		}
		if (!Misc.isDoubleValid(totalFatGramsEditText))
		{
			computePoints = false;
		}
		if (!Misc.isDoubleValid(dietaryFiberGramsEditText))
		{
			computePoints = false;
		}
		
		if (descriptionEditText.getText().length() <= 5)
		{
			share = false;
		}
		if (servingNameEditText.getText().length() <= 1)
		{
			share = false;
		}
		if (!Misc.isUpc(upcEditText.getText().toString()))
		{
			share = false;
		}
		
		computePointsButton.setEnabled(computePoints);
		shareButton.setEnabled(share);
	}
	
	/**
	 * The summary is rebuilt after a unit-count change because every amount it shows is multiplied
	 * by currentUnits.
	 */
	protected void onUnitsEdit()
	{
		super.onUnitsEdit();
		refreshNutritionViews();
	}
	
	protected void onCalorieItemSelected()
	{
		super.onCalorieItemSelected();
		// The form is filled before the summary is refreshed, because refreshNutritionViews reads
		// only the form fields.
		loadNutritionViews();
		refreshNutritionViews();
		// An existing item (selectedIndex set) opens on the summary with focus on the unit count.
		// A new item (NO_INDEX) opens on the form with focus on the description.
		if (selectedIndex != Misc.NO_INDEX)
		{
			showNutrition();
			unitsEditText.requestFocus();
		}
		else
		{
			showEdit();
			descriptionEditText.requestFocus();
		}
		// Items whose source is SHARED get the report button instead of share.
		showReport(selectedCalorieItem.source == CalorieItem.Source.SHARED);
	}
	
	
	protected void loadNutritionViews()
	{
		// The inherited settingItemCount counter is raised around these programmatic setText calls
		// and lowered afterward, so its net change is zero; the parent class defines what a
		// nonzero count alters.
		++settingItemCount;
		
		descriptionEditText.			setText(selectedCalorieItem.description);
		servingNameEditText.			setText(selectedCalorieItem.unitName);
		upcEditText.					setText(selectedCalorieItem.upc);
		caloriesPerUnitEditText.		setText(Misc.formatGrams(selectedCalorieItem.getCaloriesPerUnit()));
		pointsPerUnitEditText.			setText(Misc.formatGrams(selectedCalorieItem.getPointsPerUnit()));
		caloriesFromFatEditText.		setText(Misc.formatCalories(selectedCalorieItem.fatCaloriesPerUnit));
		totalFatGramsEditText.			setText(Misc.formatGrams(selectedCalorieItem.totalFatGrams));
		totalCarbohydrateGramsEditText.	setText(Misc.formatGrams(selectedCalorieItem.totalCarbohydrateGrams));
		saturatedFatGramsEditText.		setText(Misc.formatGrams(selectedCalorieItem.saturatedFatGrams));
		dietaryFiberGramsEditText.		setText(Misc.formatGrams(selectedCalorieItem.dietaryFiberGrams));
		transFatGramsEditText.			setText(Misc.formatGrams(selectedCalorieItem.transFatGrams));
		sugarsGramsEditText.			setText(Misc.formatGrams(selectedCalorieItem.sugarsGrams));
		cholesterolMgEditText.			setText(Misc.formatGrams(selectedCalorieItem.cholesterolMilliGrams));
		proteinGramsEditText.			setText(Misc.formatGrams(selectedCalorieItem.proteinGrams));
		sodiumMgEditText.				setText(Misc.formatGrams(selectedCalorieItem.sodiumMilliGrams));
		
		vitaminAPercentEditText.	setText(Misc.formatGrams(selectedCalorieItem.vitaminAPercent));
		vitaminCPercentEditText.	setText(Misc.formatGrams(selectedCalorieItem.vitaminCPercent));
		calciumPercentEditText.		setText(Misc.formatGrams(selectedCalorieItem.calciumPercent));
		ironPercentEditText.		setText(Misc.formatGrams(selectedCalorieItem.ironPercent));
		--settingItemCount;
		// Buttons are re-evaluated once, after all fields hold the loaded values.
		enableButtons();
	}
	
	private void refreshNutritionViews()
	{
		// The summary is built from the form fields and the inherited current-unit values, not
		// from selectedCalorieItem.
		descriptionTextView.setText(descriptionEditText.getText().toString());
		
		double calorieFatCaloriesPerUnit = Misc.getViewDouble(caloriesFromFatEditText);
		String calorieFormat;
		// When Misc.getViewDouble returns Double.MIN_VALUE for the fat-calories field, the format
		// without fat calories is used. Otherwise, fat calories are included. Each amount is
		// multiplied by currentUnits: with 2 units at 150 calories per unit, 300 is shown.
		if (calorieFatCaloriesPerUnit == Double.MIN_VALUE)
		{
			calorieFormat = String.format(commonActivity.getString(R.string.edit_food_calories2), currentUnits * currentCaloriesPerUnit, currentUnits * currentPointsPerUnit, currentUnitName);
		}
		else
		{
			calorieFormat = String.format(commonActivity.getString(R.string.edit_food_calories1), currentUnits * currentCaloriesPerUnit, currentUnits * calorieFatCaloriesPerUnit, currentUnits * currentPointsPerUnit, currentUnitName);
		}
		caloriesTextView.setText(calorieFormat);
		String upcFormat = Misc.getViewText(upcEditText);
		
		loadFormattedTextView(upcTextView, R.string.edit_food_upc, upcFormat);
		
		double fatGrams					= Misc.getViewDouble(totalFatGramsEditText);
		// Each nutrient passes its per-unit amount and currentUnits to the formatting helper.
		// Nutrients that have a daily-value constant also fill a percent view.
		loadFormattedTextView(totalFatGramsTextView,				R.string.common_total_fat, R.string.common_grams_format, fatGrams, currentUnits);
		loadPercentDVTextView(totalFatPercentTextView,	fatGrams,	CalorieItem.TOTAL_FAT_DV, currentUnits);
		
		double carbsGrams						= Misc.getViewDouble(totalCarbohydrateGramsEditText);
		loadFormattedTextView(totalCarbohydrateGramsTextView,				R.string.common_total_carboyhydrates, R.string.common_grams_format, carbsGrams, currentUnits);
		loadPercentDVTextView(totalCarbohydratePercentTextView,	carbsGrams,	CalorieItem.TOTAL_CARB_DV, currentUnits);
		
		double saturatedFatGrams				= Misc.getViewDouble(saturatedFatGramsEditText);
		loadFormattedTextView(saturatedFatGramsTextView,				R.string.common_saturated_fat, R.string.common_grams_format, saturatedFatGrams, currentUnits);
		loadPercentDVTextView(saturatedFatPercentTextView,	saturatedFatGrams,	CalorieItem.SAT_FAT_DV, currentUnits);
		
		double dietaryFiberGrams				= Misc.getViewDouble(dietaryFiberGramsEditText);
		loadFormattedTextView(dietaryFiberGramsTextView,				R.string.common_dietary_fiber, R.string.common_grams_format, dietaryFiberGrams, currentUnits);
		loadPercentDVTextView(dietaryFiberPercentTextView,	dietaryFiberGrams,	CalorieItem.FIBER_DV, currentUnits);
		
		double transFatGrams				= Misc.getViewDouble(transFatGramsEditText);
		loadFormattedTextView(transFatGramsTextView,				R.string.common_trans_fat, R.string.common_grams_format, transFatGrams, currentUnits);
		
		double sugarsGrams				= Misc.getViewDouble(sugarsGramsEditText);
		loadFormattedTextView(sugarsGramsTextView,				R.string.common_sugars, R.string.common_grams_format, sugarsGrams, currentUnits);
		
		double cholesterolMg				= Misc.getViewDouble(cholesterolMgEditText);
		loadFormattedTextView(cholesterolMgTextView,				R.string.common_cholesterol, R.string.common_milligrams_format, cholesterolMg, currentUnits);
		loadPercentDVTextView(cholesterolPercentTextView,	cholesterolMg,	CalorieItem.CHOL_DV, currentUnits);
		
		double proteinGrams				= Misc.getViewDouble(proteinGramsEditText);
		loadFormattedTextView(proteinGramsTextView,				R.string.common_protein, R.string.common_grams_format, proteinGrams, currentUnits);
		loadPercentDVTextView(proteinPercentTextView,	proteinGrams,	CalorieItem.PROTEIN_DV, currentUnits);
		
		double sodiumMg				= Misc.getViewDouble(sodiumMgEditText);
		loadFormattedTextView(sodiumMgTextView,				R.string.common_sodium, R.string.common_milligrams_format, sodiumMg, currentUnits);
		loadPercentDVTextView(sodiumPercentTextView,	sodiumMg,	CalorieItem.SODIUM_DV, currentUnits);
		
		// The vitamin and mineral percentages are passed without a unit count, unlike the
		// nutrients above.
		double vitaminAPercent	= Misc.getViewDouble(vitaminAPercentEditText);
		loadFormattedTextView(vitaminAPercentTextView, R.string.common_vitamin_a, vitaminAPercent);
		double vitaminCPercent	= Misc.getViewDouble(vitaminCPercentEditText);
		loadFormattedTextView(vitaminCPercentTextView, R.string.common_vitamin_c, vitaminCPercent);
		double calciumPercent	= Misc.getViewDouble(calciumPercentEditText);
		loadFormattedTextView(calciumPercentTextView, R.string.common_calcium, calciumPercent);
		double ironPercent		= Misc.getViewDouble(ironPercentEditText);
		loadFormattedTextView(ironPercentTextView, R.string.common_iron, ironPercent);
	}


	/**
	 * Runs after the parent unload and overwrites every food field of selectedCalorieItem from the
	 * form. Description, serving name and UPC are stored as raw text, and the numeric fields are
	 * stored as parsed by Misc.getViewDouble.
	 */
	protected void unloadCalorieItemViews()
	{
		super.unloadCalorieItemViews();
		selectedCalorieItem.description				= descriptionEditText.getText().toString();
		selectedCalorieItem.unitName				= servingNameEditText.getText().toString();
		selectedCalorieItem.upc						= upcEditText.getText().toString();
		selectedCalorieItem.caloriesPerUnit			= Misc.getViewDouble(caloriesPerUnitEditText);
		selectedCalorieItem.pointsPerUnit			= Misc.getViewDouble(pointsPerUnitEditText);
		selectedCalorieItem.fatCaloriesPerUnit		= Misc.getViewDouble(caloriesFromFatEditText);
		selectedCalorieItem.totalFatGrams			= Misc.getViewDouble(totalFatGramsEditText);
		selectedCalorieItem.totalCarbohydrateGrams	= Misc.getViewDouble(totalCarbohydrateGramsEditText);
		selectedCalorieItem.saturatedFatGrams		= Misc.getViewDouble(saturatedFatGramsEditText);
		selectedCalorieItem.dietaryFiberGrams		= Misc.getViewDouble(dietaryFiberGramsEditText);
		selectedCalorieItem.transFatGrams			= Misc.getViewDouble(transFatGramsEditText);
		selectedCalorieItem.sugarsGrams				= Misc.getViewDouble(sugarsGramsEditText);
		selectedCalorieItem.cholesterolMilliGrams	= Misc.getViewDouble(cholesterolMgEditText);
		selectedCalorieItem.proteinGrams			= Misc.getViewDouble(proteinGramsEditText);
		selectedCalorieItem.sodiumMilliGrams		= Misc.getViewDouble(sodiumMgEditText);
		
		selectedCalorieItem.vitaminAPercent			= Misc.getViewDouble(vitaminAPercentEditText);
		selectedCalorieItem.vitaminCPercent			= Misc.getViewDouble(vitaminCPercentEditText);
		selectedCalorieItem.calciumPercent			= Misc.getViewDouble(calciumPercentEditText);
		selectedCalorieItem.ironPercent				= Misc.getViewDouble(ironPercentEditText);
	}
}
