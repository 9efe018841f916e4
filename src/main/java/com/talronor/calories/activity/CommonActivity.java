package com.talronor.calories.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talronor.calories.R;
import com.talronor.calories.db.UserDBHelper;
import com.talronor.calories.dialog.HelpDialog;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.UserItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen: sets the layout and title, opens the user database, starts other screens
 * from buttons, keeps retained objects across a configuration change, runs the registered pause
 * and resume runnables, and offers the screen's help page from the options menu.
 */
public class CommonActivity extends Activity {

	public interface IntentHandler {
		void addExtras(Intent intent);
	}

	/**
	 * Kept apart from the subclasses' own dialog ids, which start at 1.
	 */
	private static final int HELP_DIALOG_ID = 1000;

	public UserDBHelper userDBHelper;

	private String helpName;
	private Map<String, Object> retainedObjects = new HashMap<String, Object>();
	private List<Runnable> pauseRunnables = new ArrayList<Runnable>();
	private List<Runnable> resumeRunnables = new ArrayList<Runnable>();

	protected void onCreate(Bundle savedInstanceState, int layoutId, int titleId, String helpName) {
		super.onCreate(savedInstanceState);
		this.helpName = helpName;

		Map<String, Object> lastRetainedObjects = (Map<String, Object>) getLastNonConfigurationInstance();
		if (lastRetainedObjects != null) {
			retainedObjects = lastRetainedObjects;
		}

		userDBHelper = new UserDBHelper(this);

		setContentView(layoutId);
		setTitle(titleId);
	}

	/**
	 * The layout's doneButton ends the screen with RESULT_OK and an Intent that the handler fills.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutId, int titleId, String helpName,
			final IntentHandler intentHandler) {
		onCreate(savedInstanceState, layoutId, titleId, helpName);

		findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intentHandler.addExtras(intent);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		userDBHelper.close();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (Runnable runnable : new ArrayList<Runnable>(pauseRunnables)) {
			runnable.run();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (Runnable runnable : new ArrayList<Runnable>(resumeRunnables)) {
			runnable.run();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return retainedObjects;
	}

	public void addRetainedObject(String key, Object object) {
		retainedObjects.put(key, object);
	}

	public Object getRetainedObject(String key) {
		return retainedObjects.get(key);
	}

	public void addPauseRunnable(Runnable runnable) {
		pauseRunnables.add(runnable);
	}

	public void removePauseRunnable(Runnable runnable) {
		pauseRunnables.remove(runnable);
	}

	public void addResumeRunnable(Runnable runnable) {
		resumeRunnables.add(runnable);
	}

	public void removeResumeRunnable(Runnable runnable) {
		resumeRunnables.remove(runnable);
	}

	/**
	 * The button starts the activity with the extras the handler adds when it is pressed.
	 */
	protected Button addStartActivityButton(int buttonId, final Class<?> activity, final IntentHandler intentHandler) {
		Button button = (Button) findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CommonActivity.this, activity);
				intentHandler.addExtras(intent);
				startActivity(intent);
			}
		});
		return button;
	}

	/**
	 * The button starts the intent for a result, which comes back to onActivityResult under
	 * requestCode.
	 */
	protected Button addStartActivityButton(int buttonId, final int requestCode, final Intent intent) {
		Button button = (Button) findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(intent, requestCode);
			}
		});
		return button;
	}

	protected long getLongIntentExtra(String name, long defaultValue) {
		return getIntent().getLongExtra(name, defaultValue);
	}

	public UserItem getUser(long userId) {
		return userDBHelper.getUser(userId);
	}

	public UserItem getUser(String userName) {
		return userDBHelper.getUser(userName);
	}

	public void updateUser(UserItem userItem) {
		userDBHelper.updateUser(userItem);
	}

	protected void loadFormattedTextView(int viewId, int formatId, String value) {
		((TextView) findViewById(viewId)).setText(getString(formatId, value));
	}

	protected void loadFormattedTextView(int viewId, int formatId, double value) {
		Misc.loadFormattedTextView((TextView) findViewById(viewId), this, formatId, value);
	}

	protected void loadCaloriesOrPointsView(TextView view, double value, boolean showPoints) {
		Misc.loadCaloriesOrPointsTextView(view, value, showPoints);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, HELP_DIALOG_ID, Menu.NONE, R.string.common_help);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == HELP_DIALOG_ID) {
			showDialog(HELP_DIALOG_ID);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == HELP_DIALOG_ID) {
			return new HelpDialog(this, helpName);
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == HELP_DIALOG_ID) {
			// Android creates a managed dialog before preparing it; Robolectric prepares it first.
			dialog.create();
			((HelpDialog) dialog).prepare();
		}
		super.onPrepareDialog(id, dialog);
	}
}
