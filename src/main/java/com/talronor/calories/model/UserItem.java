/*
 * Holds one user's profile, goals, meal plan and sharing settings as a serializable model, plus
 * one process-wide static slot for the currently selected user. Callers fill that slot with
 * setCurrentUser and read it back through getCurrentUserItem, or through getCurrentUserId, which
 * returns Misc.NO_ID while no user is set.
 */
package com.talronor.calories.model;

import com.talronor.calories.misc.Misc;

import java.util.Date;

public class UserItem extends Item {

    public static final String USER_ID_DATA_NAME = "USER_ID";

    /**
     * Shared by every caller in the process; it is null until setCurrentUser runs, and passing
     * null clears it again.
     */
    private static UserItem currentUserItem;

	private static final long serialVersionUID = 1L;

	public enum GENDER {FEMALE, MALE, NOT_SPECIFIED};

	public String name = "";
    public GENDER gender = GENDER.NOT_SPECIFIED;
	public double weight = 0;
    public double height = 0;
	public Date birthday = new Date(0);
	public double goalCalories;
    public double breakevenCalories;
    public double goalPoints;
	public double goalWeight = 0;
	public Date goalDate = new Date(0);
	public double goalLoss = 0;
    public boolean showPoints = false;
    public double bonusPoints = Misc.DEFAULT_BONUS_POINTS;

    public boolean useMetric;
	public int startWeek;
	public double breakfastPlan;
	public double lunchPlan;
	public double dinnerPlan;
	public double snackPlan;
	public double exercisePlan;
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative number, so this starts just
     * above zero.
     */
    public double totalPlan = Double.MIN_VALUE;
    public int pointsActivity;

	public String googleAccount;
	public String googlePassword;

    public String twitterUserToken;
    public String twitterUserSecret;
    public String twitterMessage;
    public String emailMessage;
    public String emailTargets;

    public String facebookToken;
    public long facebookExpires;
    public String facebookMessage;

	@Override
	public String toString() {
		return name + "(" + id + ")";
	}

    /**
     * Clones this user and resets the clone's id to Misc.NO_ID, so the copy does not carry this
     * user's id.
     */
    public UserItem copyUserItem() {
        UserItem result = (UserItem) this.clone();
        result.setId(Misc.NO_ID);
        return result;
    }

    public static long getCurrentUserId() {
        return currentUserItem != null ? currentUserItem.id : Misc.NO_ID;
    }

    public double getGoal() {
        // The goal follows the displayed unit: goalPoints when showPoints is set, goalCalories
        // otherwise.
        return showPoints ? goalPoints : goalCalories;
    }

    public boolean isFemale() {
        return gender == GENDER.FEMALE;
    }

    public static UserItem getCurrentUserItem() {
        return currentUserItem;
    }

    public static void setCurrentUser(UserItem currentUserItem) {
        UserItem.currentUserItem = currentUserItem;
    }
}
