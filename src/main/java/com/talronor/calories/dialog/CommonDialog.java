/*
 * Android dialog base that keeps its owning CommonActivity, so subclasses can reach its strings,
 * database helpers and retained objects.
 */
package com.talronor.calories.dialog;

import android.app.Dialog;

import com.talronor.calories.activity.CommonActivity;

public class CommonDialog extends Dialog {
	protected CommonActivity commonActivity; 
	
	public CommonDialog(CommonActivity commonActivity) {
		super(commonActivity);
		this.commonActivity = commonActivity;
	}
}
