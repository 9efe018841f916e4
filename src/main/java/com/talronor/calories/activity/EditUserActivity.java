/*
 * Lets the user create or edit a UserItem profile. onResume picks a new or stored user and copies
 * its fields into the form, and each edit calls updateViews to recompute BMI, maintenance
 * calories, panel visibility and button states. The IntentHandler passed to the base onCreate
 * copies the form back into the user, saves it and puts its id on the outgoing intent. Height is
 * held in inches, and one value fills both the feet/inches fields and the metric field, so
 * toggling the metric checkbox converts what was typed between the two layouts. Text watchers are
 * attached only between onResume and onPause.
 */
package com.talronor.calories.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.UserItem;

import java.util.Date;

public class EditUserActivity extends CommonActivity {

    /**
     * Id passed to showDialog and matched in onCreateDialog to build the birthday picker.
     */
    private static final int BIRTHDAY_DIALOG_ID = 1;
    /**
     * Fallback birthday at epoch time zero, used when the stored birthday is not valid, so the age
     * and maintenance checks always have a date to work with.
     */
    private static final Date defaultBirthday = new Date(0);
    private Button editSharingButton;
    private EditText userNameEditText;
    private RadioButton femaleRadioButton;
    private RadioButton maleRadioButton;
    private CheckBox metricCheckBox;
    private LinearLayout heightWeightLayout;
    private EditText heightFeetEditText;
    private EditText heightInchesEditText;
    private EditText weightEditText;
    private LinearLayout heightWeightMetricLayout;
    private EditText heightMetricEditText;
    private EditText weightMetricEditText;
    private TextView bmiTextView;
    private TextView birthdayTextView;
    private Button birthdayButton;
    private TextView ageTextView;
    private RadioButton caloriesRadioButton;
    private RadioButton pointsRadioButton;
    private LinearLayout caloriesLayout;
    private TextView maintenanceCaloriesTextView;
    private EditText goalWeightEditText;
    private EditText goalLossEditText;
    private EditText goalCaloriesEditText;
    private Button computeGoalCaloriesButton;
    private LinearLayout pointsLayout;
    private Spinner activitySpinner;
    private EditText goalPointsEditText;
    private Button computeGoalPointsButton;
    private EditText bonusPointsEditText;
    private Spinner startWeekSpinner;
    /**
     * One shared watcher, added to the height and weight fields and both goal weight fields in
     * onResume and removed in onPause.
     */
    private TextWatcher textWatcher;

    private UserItem userItem;
    /**
     * No view edits this date; it is copied from the user in loadViews and written back unchanged
     * in unloadViews.
     */
    private Date goalDate = Misc.NO_DATE;
    /**
     * Working birthday shown in the form, set by loadBirthdayViews and the date picker, and saved
     * to the user only in unloadViews.
     */
    private Date birthday = Misc.NO_DATE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.edit_user_activity, R.string.common_edit_user, "edit_user", new IntentHandler() {
            @Override
            public void addExtras(Intent intent) {
                // The form is copied into userItem before updateUser, so the save stores the
                // current edits. The id is read after the save, so the extra carries whatever id
                // the item holds once updated.
                unloadViews();
                updateUser(userItem);
                // If the edited user is the current one, the current user is cleared with null.
                if (UserItem.getCurrentUserId() == userItem.getId())
                    UserItem.setCurrentUser(null);
                intent.putExtra(UserItem.USER_ID_DATA_NAME, userItem.getId());
            }
        });

        // The sharing screen needs a saved user id, so updateViews keeps this button disabled
        // while the id is still NO_ID.
        editSharingButton = addStartActivityButton(R.id.editSharingButton, EditSharingActivity.class, new IntentHandler() {
            @Override
            public void addExtras(Intent intent) {
                intent.putExtra(UserItem.USER_ID_DATA_NAME, userItem.getId());
            }
        });

        userNameEditText = (EditText) findViewById(R.id.userName);

        // Shared by the gender and calories/points radio buttons, because each of them changes
        // what updateViews shows or enables.
        View.OnClickListener updateViewsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateViews();
            }
        };


        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateViews();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };


        femaleRadioButton = (RadioButton) findViewById(R.id.femaleRadioButton);
        femaleRadioButton.setOnClickListener(updateViewsClickListener);

        maleRadioButton = (RadioButton) findViewById(R.id.maleRadioButton);
        maleRadioButton.setOnClickListener(updateViewsClickListener);

        metricCheckBox = (CheckBox) findViewById(R.id.metricCheckBox);
        // The metric checkbox has its own listener, because the typed values must be converted to
        // the new unit before the views are refreshed.
        metricCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMetric();
            }
        });

        heightWeightLayout = (LinearLayout) findViewById(R.id.heightWeightLayout);

        heightFeetEditText = (EditText) findViewById(R.id.feet);

        heightInchesEditText = (EditText) findViewById(R.id.inches);

        weightEditText = (EditText) findViewById(R.id.weight);

        heightWeightMetricLayout = (LinearLayout) findViewById(R.id.heightWeightMetricLayout);

        heightMetricEditText = (EditText) findViewById(R.id.heightMetricEdit);

        weightMetricEditText = (EditText) findViewById(R.id.weightMetricEdit);

        bmiTextView = (TextView) findViewById(R.id.bmiTextView);

        birthdayTextView = (TextView) findViewById(R.id.birthday);

        birthdayButton = (Button) findViewById(R.id.birthdayButton);
        birthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(BIRTHDAY_DIALOG_ID);
            }
        });

        ageTextView = (TextView) findViewById(R.id.ageTextView);

        caloriesRadioButton = (RadioButton) findViewById(R.id.caloriesRadioButton);
        caloriesRadioButton.setOnClickListener(updateViewsClickListener);

        pointsRadioButton = (RadioButton) findViewById(R.id.pointsRadioButton);
        pointsRadioButton.setOnClickListener(updateViewsClickListener);

        caloriesLayout = (LinearLayout) findViewById(R.id.caloriesLayout);

        maintenanceCaloriesTextView = (TextView) findViewById(R.id.maintenanceTextView);

        goalWeightEditText = (EditText) findViewById(R.id.goalWeight);

        goalLossEditText = (EditText) findViewById(R.id.goalLoss);

        goalCaloriesEditText = (EditText) findViewById(R.id.goalCaloriesEditText);

        computeGoalCaloriesButton = (Button) findViewById(R.id.computeCaloriesButton);
        computeGoalCaloriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                computeGoalCalories();
            }
        });


        pointsLayout = (LinearLayout) findViewById(R.id.pointsLayout);

        activitySpinner = (Spinner) findViewById(R.id.activitySpinner);
        ArrayAdapter<CharSequence> activitiesAdapter = ArrayAdapter.createFromResource(this, R.array.edit_user_daily_activity, android.R.layout.simple_spinner_item);
        activitiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activitySpinner.setAdapter(activitiesAdapter);
        // Any change of selection re-runs updateViews, including when the selection is cleared.
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateViews();
            }
        });


        goalPointsEditText = (EditText) findViewById(R.id.goalPointsTextEdit);

        computeGoalPointsButton = (Button) findViewById(R.id.computePointsButton);
        computeGoalPointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                computeGoalPoints();
            }
        });

        bonusPointsEditText = (EditText) findViewById(R.id.bonusPointsTextEdit);

        startWeekSpinner = (Spinner) findViewById(R.id.startWeekSpinner);
        ArrayAdapter<CharSequence> startWeekAdapter = ArrayAdapter.createFromResource(this, R.array.edit_user_start_week, android.R.layout.simple_spinner_item);
        startWeekAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startWeekSpinner.setAdapter(startWeekAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing id extra yields NO_ID, which means a new user is being created.
        long userId = getLongIntentExtra(UserItem.USER_ID_DATA_NAME, Misc.NO_ID);

        if (userId == Misc.NO_ID) {
            // A new user gets the default email message and is made the current user before the
            // form is filled.
            userItem = new UserItem();
            userItem.emailMessage = getString(R.string.edit_user_default_email_message);
            UserItem.setCurrentUser(userItem);
        } else {
            userItem = getUser(userId);
        }

        loadFormattedTextView(R.id.headerTextView, R.string.edit_user_header, userItem.name);

        // The watchers are attached only after loadViews, so filling the fields does not run
        // updateViews once per setText call. loadViews ends with a single updateViews instead.
        loadViews();

        heightFeetEditText.addTextChangedListener(textWatcher);
        heightInchesEditText.addTextChangedListener(textWatcher);

        weightEditText.addTextChangedListener(textWatcher);
        heightMetricEditText.addTextChangedListener(textWatcher);
        weightMetricEditText.addTextChangedListener(textWatcher);

        goalWeightEditText.addTextChangedListener(textWatcher);
        goalLossEditText.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onPause() {
        // Removing every watcher here keeps each field at one watcher, because onResume adds them
        // again every time.
        heightFeetEditText.removeTextChangedListener(textWatcher);
        heightInchesEditText.removeTextChangedListener(textWatcher);

        weightEditText.removeTextChangedListener(textWatcher);
        heightMetricEditText.removeTextChangedListener(textWatcher);
        weightMetricEditText.removeTextChangedListener(textWatcher);

        goalWeightEditText.removeTextChangedListener(textWatcher);
        goalLossEditText.removeTextChangedListener(textWatcher);

        super.onPause();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case BIRTHDAY_DIALOG_ID:
                // With the managed dialog API, Android calls onCreateDialog only the first time an
                // id is shown, so the picker's initial date is the birthday held at that moment.
                dialog = new DatePickerDialog(
                        this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // The chosen date becomes the working birthday, and updateViews
                                // then recomputes maintenance calories, which depend on age.
                                Date date = Misc.createDate(year, monthOfYear, dayOfMonth);
                                loadBirthdayViews(date);
                                updateViews();
                            }
                        },
                        Misc.getYear(birthday), Misc.getMonth(birthday), Misc.getDay(birthday));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Copies every user field into the form. The goal and points fields are formatted through
     * loadCaloriesOrPointsView with the user's showPoints flag.
     */
    private void loadViews() {
        userNameEditText.setText(userItem.name);

        femaleRadioButton.setChecked(userItem.gender == UserItem.GENDER.FEMALE);
        maleRadioButton.setChecked(userItem.gender == UserItem.GENDER.MALE);

        metricCheckBox.setChecked(userItem.useMetric);
        loadViewHeight(userItem.height);
        loadViewWeight(userItem.weight);

        goalDate = userItem.goalDate;
        birthday = userItem.birthday;
        // An invalid stored birthday is replaced by the epoch default, so the age shown is never
        // empty after loading.
        if (!Misc.isValid(birthday))
            birthday = defaultBirthday;
        loadBirthdayViews(birthday);

        caloriesRadioButton.setChecked(!userItem.showPoints);
        pointsRadioButton.setChecked(userItem.showPoints);

        Misc.loadWeightView(goalWeightEditText, userItem.goalWeight, userItem.useMetric);
        Misc.loadWeightView(goalLossEditText, userItem.goalLoss, userItem.useMetric);

        loadCaloriesOrPointsView(goalCaloriesEditText, userItem.goalCalories, userItem.showPoints);


        // The activity and start-week values are stored as spinner positions, so they are restored
        // by index into the same string arrays.
        activitySpinner.setSelection(userItem.pointsActivity);
        loadCaloriesOrPointsView(goalPointsEditText, userItem.goalPoints, userItem.showPoints);
        loadCaloriesOrPointsView(bonusPointsEditText, userItem.bonusPoints, userItem.showPoints);

        startWeekSpinner.setSelection(userItem.startWeek);

        updateViews();
    }

    /**
     * Stores the date as the working birthday and shows it with its age in years to one decimal
     * place. computeGoalPoints and computeBMR later parse that age back out of ageTextView.
     */
    private void loadBirthdayViews(Date birthday) {
        this.birthday = birthday;
        birthdayTextView.setText(Misc.formatMediumDate(birthday));

        double age = Misc.computeAge(birthday);
        String ageString = String.format("%.1f", age);
        ageTextView.setText(ageString);
    }

    /**
     * Reads the whole form into userItem, converting each weight with the metric flag read once at
     * the start.
     */
    private void unloadViews() {
        userItem.name = userNameEditText.getText().toString();

        // When neither radio button is checked, the gender is saved as NOT_SPECIFIED.
        if (femaleRadioButton.isChecked())
            userItem.gender = UserItem.GENDER.FEMALE;
        else if (maleRadioButton.isChecked())
            userItem.gender = UserItem.GENDER.MALE;
        else
            userItem.gender = UserItem.GENDER.NOT_SPECIFIED;

        userItem.showPoints = pointsRadioButton.isChecked();

        boolean metric = metricCheckBox.isChecked();
        userItem.useMetric = metric;
        userItem.height = getViewHeight(metric);
        userItem.weight = getViewWeight(metric);

        userItem.birthday = this.birthday;

        userItem.goalWeight = Misc.getViewWeight(goalWeightEditText, metric);
        userItem.goalDate = this.goalDate;

        userItem.goalLoss = Misc.getViewWeight(goalLossEditText, metric);
        // Maintenance calories are parsed back from the formatted text that updateViews wrote.
        // That text is empty when the inputs were incomplete.
        userItem.breakevenCalories = Misc.getViewDouble(maintenanceCaloriesTextView);
        userItem.goalCalories = Misc.getViewDouble(goalCaloriesEditText);

        userItem.pointsActivity = activitySpinner.getSelectedItemPosition();
        userItem.goalPoints = Misc.getViewDouble(goalPointsEditText);
        userItem.bonusPoints = Misc.getViewDouble(bonusPointsEditText);

        userItem.startWeek = startWeekSpinner.getSelectedItemPosition();
    }

    /**
     * Recomputes every derived value from the current field contents and runs after each input
     * change. Double.MIN_VALUE marks "not computed" for bmi and maintenanceCalories, and
     * Misc.isDoubleValid on those values then decides which compute buttons are enabled.
     */
    private void updateViews() {
        boolean metric = metricCheckBox.isChecked();
        heightWeightLayout.setVisibility(metric ? View.GONE : View.VISIBLE);
        heightWeightMetricLayout.setVisibility(metric ? View.VISIBLE : View.GONE);

        String bmiString = "";
        Double bmi = Double.MIN_VALUE;
        if (isHeightValid(metric) && isWeightValid(metric)) {
            // The 703 factor is the BMI formula for weight in pounds and height in inches. For
            // example, 150 and 65 give 703*150/4225, which is about 25.0.
            bmi = 703 * getViewWeight(metric) / Math.pow(getViewHeight(metric), 2);
            bmiString = String.format("%.1f", bmi);
        }
        bmiTextView.setText(bmiString);

        String maintenanceText = "";
        double maintenanceCalories = Double.MIN_VALUE;
        // Maintenance calories need a gender, height, weight and birthday. For example, a BMR of
        // 1500 gives 1500*1.4 = 2100.
        if (isGenderValid() && isHeightValid(metric) && isWeightValid(metric) && Misc.isValid(birthday)) {
            double bmr = computeBMR();
            // The same fixed activity factor is used for every user. The activity spinner only
            // affects points.
            final double activity = 1.4;
            maintenanceCalories = bmr * activity;
            maintenanceText = String.format(getString(R.string.common_calories_format), maintenanceCalories);
        }
        maintenanceCaloriesTextView.setText(maintenanceText);

        if (caloriesRadioButton.isChecked()) {
            caloriesLayout.setVisibility(View.VISIBLE);
            pointsLayout.setVisibility(View.GONE);
        } else {
            caloriesLayout.setVisibility(View.GONE);
            pointsLayout.setVisibility(View.VISIBLE);
        }

        boolean enabled = Misc.isDoubleValid(bmi) && Misc.isValid(birthday);
        // Goal calories also need a goal weight above zero and a valid weekly loss, because
        // computeGoalCalories reads both.
        boolean caloriesEnabled = enabled && Misc.isDoubleValid(maintenanceCalories) && Misc.isDoubleGreaterThanZero(goalWeightEditText) && Misc.isDoubleValid(goalLossEditText);

        computeGoalCaloriesButton.setEnabled(caloriesEnabled);
        computeGoalPointsButton.setEnabled(enabled);

        editSharingButton.setEnabled(userItem != null && userItem.getId() != Misc.NO_ID);
    }

    /**
     * Runs after the checkbox has already flipped, so !metric is the unit the user typed in. Each
     * valid value is read in that old unit and redrawn in the new one, and invalid fields are left
     * as they are.
     */
    protected void updateMetric() {
        boolean metric = metricCheckBox.isChecked();
        if (isHeightValid(!metric)) {
            // The height comes back in inches from either layout, and loadViewHeight then fills
            // both the imperial and the metric fields.
            double height = getViewHeight(!metric);
            loadViewHeight(height);
        }
        if (isWeightValid(!metric)) {
            double weight = getViewWeight(!metric);
            loadViewWeight(weight);
        }
        if (Misc.isWeightValid(goalWeightEditText)) {
            double goal = Misc.getViewWeight(goalWeightEditText, !metric);
            Misc.loadWeightView(goalWeightEditText, goal, metric);
        }
        if (Misc.isWeightValid(goalLossEditText)) {
            double loss = Misc.getViewWeight(goalLossEditText, !metric);
            Misc.loadWeightView(goalLossEditText, loss, metric);
        }
        updateViews();
    }


    // computations

    protected void computeGoalCalories() {
        // The weekly loss is turned into a calorie deficit and spread over the week. A loss of L
        // per week takes L*CALORIES_PER_POUND/DAYS_PER_WEEK off the daily maintenance value.
        double caloriesPerWeek = Misc.getViewWeight(goalLossEditText, metricCheckBox.isChecked()) * Misc.CALORIES_PER_POUND;
        double maintenanceCalories = Misc.getViewDouble(maintenanceCaloriesTextView);
        double goalCalories = maintenanceCalories - (caloriesPerWeek / Misc.DAYS_PER_WEEK);
        loadCaloriesOrPointsView(goalCaloriesEditText, goalCalories, userItem.showPoints);
    }

    /**
     * Adds up a points goal from the gender, age, height, weight and activity selections. A man
     * aged 30 who is 72 inches tall, weighs 185 and has activity position 2 gets 8+3+2+18+4 = 35.
     */
    private void computeGoalPoints() {
        double points = 0;

        // Any state other than female, including no gender chosen, gets the male value of 8.
        if (femaleRadioButton.isChecked())
            points += 2;
        else
            points += 8;

        // Age is parsed from the one-decimal text set by loadBirthdayViews. Ages above 57 add
        // nothing.
        double age = Misc.getViewDouble(ageTextView);
        if (age <= 26) {
            points += 4;
        } else if (age <= 37) {
            points += 3;
        } else if (age <= 47) {
            points += 2;
        } else if (age <= 57) {
            points += 1;
        }

        boolean metric = metricCheckBox.isChecked();
        double height = getViewHeight(metric);
        // The height thresholds are in inches: 61 to just under 70 adds 1, and 70 or more adds 2.
        if (height >= 61.0 & height < 70.0) {
            points += 1;
        } else if (height >= 70.0) {
            points += 2;
        }

        // The cast applies before the division, so the weight is truncated and then
        // integer-divided: 185.9 becomes 185, which gives 18.
        int weightPoints = (int) getViewWeight(metric) / 10;
        points += weightPoints;

        int activityPosition = activitySpinner.getSelectedItemPosition();
        double activityPoints = 0;
        // Positions past 3 keep activityPoints at 0.
        switch (activityPosition) {
            case 0:
                activityPoints = 0;
                break;
            case 1:
                activityPoints = 2;
                break;
            case 2:
                activityPoints = 4;
                break;
            case 3:
                activityPoints = 6;
                break;
        }

        points += activityPoints;

        loadCaloriesOrPointsView(goalPointsEditText, points, userItem.showPoints);
    }

    /**
     * Gathers weight, height, parsed age and gender from the form and passes them to
     * Misc.computeBMR. The caller checks that these are valid first.
     */
    private double computeBMR() {
        boolean metric = metricCheckBox.isChecked();
        double weight = getViewWeight(metric);
        double height = getViewHeight(metric);
        double age = Misc.getViewDouble(ageTextView);
        boolean female = femaleRadioButton.isChecked();
        double bmr = Misc.computeBMR(weight, height, age, female);
        return bmr;
    }

    // height weight

    private boolean isGenderValid() {
        return femaleRadioButton.isChecked() || maleRadioButton.isChecked();
    }

    /**
     * In imperial mode the feet must be above zero, but the inches only need to parse, so 6 ft 0
     * in is accepted.
     */
    private boolean isHeightValid(boolean metric) {
        if (metric)
            return Misc.isDoubleGreaterThanZero(heightMetricEditText);
        else
            return Misc.isDoubleGreaterThanZero(heightFeetEditText) && Misc.isDoubleValid(heightInchesEditText);
    }

    /**
     * Returns the height in inches, or Double.MIN_VALUE when the fields for the chosen unit are
     * not valid. For example, 5 ft 9 in gives 5*12+9 = 69.
     */
    private double getViewHeight(boolean metric) {
        double height = Double.MIN_VALUE;
        if (isHeightValid(metric)) {
            if (metric)
                height = Misc.getViewHeight(heightMetricEditText, true);
            else
                height = Misc.getViewDouble(heightFeetEditText) * 12.0 + Misc.getViewDouble(heightInchesEditText);
        }
        return height;
    }

    /**
     * Takes a height in inches and writes it to the feet, inches and cm fields. A negative value
     * clears only the imperial fields.
     */
    private void loadViewHeight(double height) {
        if (height >= 0) {
            // Feet come from the height rounded to the inch, so 71.8 gives 6 ft 0 in.
            int feet = (int) Math.floor((height + .5) / 12);
            heightFeetEditText.setText(Integer.toString(feet));

            // The remainder is rounded to the nearest inch. For example, 69.4 gives 5 ft and
            // (69.4-60+.5) = 9.9, which is truncated to 9 in.
            int inches = (int) (height - (feet * 12) + .5);
            heightInchesEditText.setText(Integer.toString(inches));

            double cm = Misc.CM_PER_INCH * height;
            loadFormattedTextView(R.id.heightMetricEdit, R.string.common_cm_format, cm);
        } else {
            heightFeetEditText.setText("");
            heightInchesEditText.setText("");
        }
    }

    private boolean isWeightValid(boolean metric) {
        return metric ? Misc.isDoubleGreaterThanZero(weightMetricEditText) : Misc.isDoubleGreaterThanZero(weightEditText);
    }

    /**
     * Returns the weight read through Misc for the chosen field, or Double.MIN_VALUE when that
     * field is not above zero.
     */
    private double getViewWeight(boolean metric) {
        double weight = Double.MIN_VALUE;
        if (isWeightValid(metric)) {
            if (metric)
                weight = Misc.getViewWeight(weightMetricEditText, true);
            else
                weight = Misc.getViewWeight(weightEditText, false);
        }
        return weight;
    }

    /**
     * The same value is loaded into both fields with opposite metric flags, so the imperial and
     * metric layouts stay in step. A negative value clears both fields.
     */
    private void loadViewWeight(double weight) {
        if (weight >= 0) {
            Misc.loadWeightView(weightEditText, weight, false);
            Misc.loadWeightView(weightMetricEditText, weight, true);
        } else {
            weightEditText.setText("");
            weightMetricEditText.setText("");
        }
    }
}
