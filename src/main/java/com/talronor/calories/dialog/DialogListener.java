/*
 * Base callback type whose event handlers are all empty, so a subclass overrides only the events
 * it cares about.
 */
package com.talronor.calories.dialog;

public class DialogListener {
	public void onDone() {}
	public void onCancel() {}
	public void onYes() {}
	public void onNo() {}
	public void onError(String errorMessage) {}
}
