/*
 * A help dialog that shows a bundled HTML page under a title read from a string resource.
 */
package com.talronor.calories.dialog;

import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;

public class HelpDialog extends HtmlDialog
{
	public HelpDialog(CommonActivity activity, String filename)
	{
		// A filename such as "start" opens "help/start.html".
		super(activity, getTitleText(activity), "help/" + filename + ".html");
	}
	
	/**
	 * Static, because it runs in the super call before the instance exists.
	 */
	private static String getTitleText(CommonActivity activity)
	{
		String title = activity.getString(R.string.help_dialog_title);
		return title;
	}
}
