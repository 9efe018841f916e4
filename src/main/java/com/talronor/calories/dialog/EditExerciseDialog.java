/*
 * Exercise version of the calorie item dialog: units are minutes, calories and points per minute
 * are typed in, and the entered per-unit values are negated in the working fields so exercise
 * shows a negative total. A stopwatch fills the minutes field: starting records the clock and the
 * current minutes, and a Handler tick every second rewrites the field with those minutes plus the
 * elapsed time. Ticks are paused and resumed with the activity through runnables it registers,
 * stopped in onStop, and carried through the Bundle. Points per minute can be computed from the
 * chosen intensity and the user's weight.
 */
package com.talronor.calories.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.UserItem;

import java.util.Date;
import java.util.List;

public class EditExerciseDialog extends EditCalorieItemDialog {
	private static final String TIMER_START_MIN_BUNDLE_KEY = "TIMER_START_MIN";
	private static final String TIMER_START_MS_BUNDLE_KEY = "TIMER_START_MS";

	private static final String TIMER_RUNNING_BUNDLE_KEY = "TIMER_RUNNING";
	private static final long TIMER_PERIOD = 1000;
	private static final double TIMER_PERIOD_MINUTES = TIMER_PERIOD / Misc.MS_PER_MINUTE;
	
	// Points per minute per unit of body weight, by activity intensity.
	private static final double ACTIVITY_FACTORS[] = {
		0.000232,
		0.000327,
		0.0008077,
	};

	// Timer View.
	private Button startStopButton;
	private Button resetButton;
	
	// Timer State variables.
	private Handler timerHandler = new Handler();
	/**
	 * Each tick redraws the minutes and posts itself again, so it repeats about once per second
	 * until its callbacks are removed.
	 */
	private Runnable timerRunnable = new Runnable() { 
		public void run() {
			showTimeUnits();
			continueTimer();
		};
	};
	
	/**
	 * Wall-clock time and field minutes at the moment the timer started; the displayed value is
	 * the start minutes plus the time elapsed since.
	 */
	private long timerStartMs;
	private double timerStartMin;
	private boolean timerRunning = false;
	
	// Views.
	protected EditText descriptionEditText;
	protected EditText caloriesPerUnitEditText;
	protected Button computePointsButton;
	protected EditText pointsPerUnitEditText;
	private Spinner activitySpinner;

	public EditExerciseDialog(
			CommonActivity commonActivity,
			EditType editType,
			CalorieItemDialogListener calorieItemDialogListener) {
		super(
				commonActivity,
				editType == EditType.SELECT
					? R.string.select_exercise_dialog_title
					: editType == EditType.EDIT
						? R.string.edit_exercise_dialog_title
						: R.string.add_exercise_dialog_title,
				R.layout.edit_exercise_dialog,
				editType,
				calorieItemDialogListener);

		// The base constructor doesn't call init, so this class does it once its fields can be set
		// up.
		init();
	}
	
	@Override
	protected void init() {
		super.init();
		
		descriptionEditText = (EditText)findViewById(R.id.descriptionEdit);
		caloriesPerUnitEditText = (EditText)findViewById(R.id.caloriesPerUnitEditText);
		computePointsButton = (Button)findViewById(R.id.computePointsButton);
		pointsPerUnitEditText = (EditText)findViewById(R.id.pointsPerUnitEditText);

		// Editing either per-unit field runs onItemEdit; the units field is handled by the base
		// class.
		addItemEditTextWatcher(caloriesPerUnitEditText);
		addItemEditTextWatcher(pointsPerUnitEditText);
		
		activitySpinner = (Spinner)findViewById(R.id.intensitySpinner);
		activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				onItemEdit();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		computePointsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				computePoints();
			}
		});
		
		startStopButton = (Button)findViewById(R.id.startStopButton);
		startStopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (timerRunning) {
					stopTimer();
				}
				else {
					// Start timer.
					startTimer();
				}
				// Redraws straight away instead of waiting for the first tick; after a stop this
				// shows the final count.
				showTimeUnits();
			}
		});

		resetButton = (Button)findViewById(R.id.resetButton);
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetTimeUnits();
			}
		});
	}
	
	/**
	 * The spinner returns to position 0, so Compute stays disabled until an intensity is picked.
	 */
	public void prepare(int selectedIndex, List<CalorieItem> calorieItemList, CalorieItem.Type itemType, UserItem userItem, Date selectedDate) {
		super.prepare(selectedIndex, calorieItemList, itemType, userItem, selectedDate);
		activitySpinner.setSelection(0);
		enableComputeButton();
	}
	
	@Override
	protected void onItemEdit() {
		// The per-unit values are negated: 5 calories per minute entered, with 30 minutes, shows
		// formatCalories(-150).
		currentUnitName = commonActivity.getString(R.string.common_Min);
		currentCaloriesPerUnit = -Misc.getViewDouble(caloriesPerUnitEditText);
		currentPointsPerUnit = -Misc.getViewDouble(pointsPerUnitEditText);
		super.onItemEdit();
		enableComputeButton();
	}

	private void enableComputeButton() {
		// Position 0 has no factor, so computePoints can only run after a real choice.
		boolean hasSelection = activitySpinner.getSelectedItemPosition() > 0;
		computePointsButton.setEnabled(hasSelection);
	}
	
	/**
	 * For example, position 2 uses 0.000327, and a weight of 150 gives 0.04905 points per minute;
	 * writing the field fires its watcher, which refreshes the total.
	 */
	protected void computePoints() {
		int position = activitySpinner.getSelectedItemPosition();
		
		double factor = ACTIVITY_FACTORS[position - 1];
		double pointsPerMinute = factor * userItem.weight;
		pointsPerUnitEditText.setText(Misc.formatPointsPerMinute(pointsPerMinute));
	}
	
	@Override
	protected void onCalorieItemSelected() {
		super.onCalorieItemSelected();
		
		descriptionEditText.setText(selectedCalorieItem.description);
		
		// These setText calls fire the item watcher, so onItemEdit recomputes the working per-unit
		// values from the freshly loaded fields.
		caloriesPerUnitEditText.setText(Misc.formatCalories(selectedCalorieItem.caloriesPerUnit, true));
		pointsPerUnitEditText.setText(Misc.formatPointsPerMinute(selectedCalorieItem.pointsPerUnit, true));
	}

	@Override
	protected void unloadCalorieItemViews() {
		super.unloadCalorieItemViews();

		// Runs after super stores the units; the per-unit reads pass Double.MIN_VALUE, the value
		// the base class formats as no value.
		selectedCalorieItem.description = descriptionEditText.getText().toString();

		selectedCalorieItem.caloriesPerUnit = Misc.getViewDouble(caloriesPerUnitEditText, Double.MIN_VALUE, true);
		selectedCalorieItem.pointsPerUnit = Misc.getViewDouble(pointsPerUnitEditText, Double.MIN_VALUE, true);
	}
	
	/**
	 * Registered in onStart: it stops the ticks while the activity is paused but leaves
	 * timerRunning set, so resumeRunnable posts them again, and because elapsed time comes from
	 * the clock, paused minutes still count.
	 */
	Runnable pauseRunnable = new Runnable() {
		public void run() {
			if (timerRunning) {
				pauseTimer();
			}
		}
	};
	
	Runnable resumeRunnable = new Runnable() {
		public void run() {
			if (timerRunning) {
				continueTimer();
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		
		commonActivity.addPauseRunnable(pauseRunnable);
		commonActivity.addResumeRunnable(resumeRunnable);
	}
	
    @Override
    protected void onStop() {
    	// The timer stops first so no tick can touch the views after the dialog stops;
    	// unregistering leaves the activity no link to this dialog.
    	stopTimer();
    	
		commonActivity.removePauseRunnable(pauseRunnable);
		commonActivity.removeResumeRunnable(resumeRunnable);
    	    	
    	super.onStop();
    }

    @Override
    public Bundle onSaveInstanceState()
    {
        Bundle bundle = super.onSaveInstanceState();

        // Start values are saved only for a running timer, which is the only case restore reads
        // them.
        bundle.putBoolean(TIMER_RUNNING_BUNDLE_KEY, timerRunning);
        if (timerRunning) {
            bundle.putLong(TIMER_START_MS_BUNDLE_KEY, timerStartMs);
            bundle.putDouble(TIMER_START_MIN_BUNDLE_KEY, timerStartMin);
        }
        
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
	    super.onRestoreInstanceState(savedInstanceState);
	    
	    timerRunning = savedInstanceState.getBoolean(TIMER_RUNNING_BUNDLE_KEY, false);
	    // Ticking resumes only if the timer was running when saved, from the saved start.
	    if (timerRunning) {
	    	// startTimer takes its start values from now and from the field, so the saved ones
	    	// overwrite them afterwards; the tick it already posted reads them only when it runs,
	    	// so counting continues from the original start.
	    	startTimer();
	    	timerStartMs = savedInstanceState.getLong(TIMER_START_MS_BUNDLE_KEY);
	    	timerStartMin = savedInstanceState.getDouble(TIMER_START_MIN_BUNDLE_KEY);
	    }
    }
    
	/**
	 * Counting starts from the minutes already in the field: with 10 there, two minutes later it
	 * shows 12.
	 */
	private void startTimer() {
		unitsEditText.selectAll();
		timerStartMs = System.currentTimeMillis();
		timerStartMin = Misc.getViewDouble(unitsEditText, 0, false);
		startStopButton.setText(R.string.common_stop);
		timerRunning = true;
		continueTimer();
	}

	private void continueTimer() {
		// Schedules a single tick; the tick itself posts the next one.
		timerHandler.postDelayed(timerRunnable, TIMER_PERIOD);
	}

	private void pauseTimer() {
		timerHandler.removeCallbacks(timerRunnable);
	}

	/**
	 * Clearing timerRunning makes the pause and resume runnables do nothing.
	 */
	private void stopTimer() {
		startStopButton.setText(R.string.common_start);
		pauseTimer();
    	timerRunning = false;
	}
	
	/**
	 * Counting restarts from zero at the current time; if the timer is running it keeps ticking
	 * from there.
	 */
	private void resetTimeUnits() {
		timerStartMs = System.currentTimeMillis();
		timerStartMin = 0;
		showTimeUnits();
	}

	/**
	 * setText fires the units watcher, so onUnitsEdit picks up the new minutes and refreshes the
	 * total.
	 */
	private void showTimeUnits() {
		long deltaMs = System.currentTimeMillis() - timerStartMs;
		double deltaMin = deltaMs / Misc.MS_PER_MINUTE;
		double units = timerStartMin + deltaMin;
		unitsEditText.setText(Misc.formatMinutes(units));
		unitsEditText.selectAll();
	}
}
