/*
 * Shares text by handing a plain-text ACTION_SEND intent to another app, addressed to the
 * comma-separated list in the user's emailTargets. There is no login step, so authorize and
 * unauthorize do nothing, and "authorized" just means a non-empty target list.
 */
package com.talronor.calories.share;

import android.content.Intent;
import android.util.Log;

import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;

public class EmailShare extends BaseShare {

	private static final int SEND_EMAIL_REQUEST_CODE = 1;
    private static final int MAX_EMAIL_SUBJECT_LENGTH = 50;

	public EmailShare(CommonActivity activity, Runnable refreshRunnable) {
		super(activity, refreshRunnable);
	}
	@Override
	public boolean isAuthorized() {
        return userItem.emailTargets.length() > 0;
	}

	@Override
	public void authorize() {
	}

	@Override
	public void unauthorize() {
	}

	/**
	 * The subject is the first line of text. If that line is over 50 characters, the subject
	 * becomes the first 50 characters of the whole text plus "..."; for example, a 70-character
	 * first line gives 50 characters and an ellipsis. Any exception while building or starting the
	 * intent is printed and shown as email_send_error.
	 */
	@Override
	public void send(String text) {
		String subject = text;
		try {
			int newLinePosition = subject.indexOf("\n");
			if (newLinePosition != -1) {
                subject = subject.substring(0, newLinePosition);
			}
			if (subject.length() > MAX_EMAIL_SUBJECT_LENGTH) {
				subject = text.substring(0, MAX_EMAIL_SUBJECT_LENGTH) + "...";
			}
			String targetsString = userItem.emailTargets;
			// Trimming only touches the ends, so "p, q" splits into "p" and " q", with the space
			// kept.
			String[] targets = targetsString.trim().split(",");
			Intent mail = new Intent(Intent.ACTION_SEND);
			mail.putExtra(Intent.EXTRA_EMAIL, targets);
			if ((subject != null) && (subject.length() > 0)) {
				mail.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			mail.putExtra(Intent.EXTRA_TEXT, text);
			mail.setType("text/plain");
			Log.d("EmailShare", "sending email");
            showStatus(R.string.email_sending);
			// Started for a result with request code 1; onActivityResult below only logs.
			activity.startActivityForResult(mail, SEND_EMAIL_REQUEST_CODE);
		} catch (Exception x) {
			x.printStackTrace();
			showError(R.string.email_send_error);
		}
	}

	public void onActivityResult(int requestCode, int returnCode, Intent data) {
		Log.d("EmailShare", "email sent");
	}
}
