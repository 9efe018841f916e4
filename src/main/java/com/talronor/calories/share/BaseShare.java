/*
 * Abstract base for sharing channels: it holds the host activity, the user whose settings and
 * tokens a channel reads and writes, and a refresh callback. Subclasses implement authorize,
 * unauthorize, isAuthorized and send, and onResume or setUserItem must supply the user first,
 * since those methods read userItem fields. The status, error and refresh helpers each post their
 * work through runOnUiThread, so subclasses can call them from network or SDK callbacks on other
 * threads.
 */
package com.talronor.calories.share;

import android.app.Dialog;

import com.talronor.calories.activity.CommonActivity;
import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.UserItem;

public abstract class BaseShare {

	protected CommonActivity activity;
	protected UserItem userItem;
	protected Runnable refreshRunnable;

	public BaseShare(CommonActivity activity, Runnable refreshRunnable) {
		this.activity = activity;
		this.refreshRunnable = refreshRunnable;
	}

    /**
     * The default builds no dialog and returns null; subclasses with dialogs override this and
     * onPrepareDialog.
     */
    public Dialog onCreateDialog(final int dialogId) {
        return null;
    }

    public void onPrepareDialog(final int dialogId, final Dialog dialog) {
        // nothing to do
    }

	public void onResume(UserItem userItem) {
		this.userItem = userItem;
	}
	
    protected void showStatus(final int messageId) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Misc.showToast(activity, messageId);
            }});
    }

    protected void showError(final String error) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Misc.showErrorDialog(activity, error);
            }});
    }

    protected void showError(final int messageId) {
        showError(activity.getString(messageId));
    }
    
    /**
     * Shows only the throwable's message, and Throwable.getMessage may return null.
     */
    protected void showError(final Throwable x) {
        showError(x.getMessage());
    }

    /**
     * Runs whatever runnable is currently set, on the UI thread.
     */
    protected void refresh() {
        activity.runOnUiThread(refreshRunnable);
    }

    public abstract void authorize();
    public abstract void unauthorize();
    public abstract boolean isAuthorized();
    public abstract void send(String text);

    public UserItem getUserItem() {
        return userItem;
    }

    public void setUserItem(UserItem userItem) {
        this.userItem = userItem;
    }

    public Runnable getRefreshRunnable() {
        return refreshRunnable;
    }

    public void setRefreshRunnable(Runnable refreshRunnable) {
        this.refreshRunnable = refreshRunnable;
    }
}
