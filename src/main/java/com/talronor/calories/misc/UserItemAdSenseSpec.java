/*
 * Builds the ad request spec for the current user: the constructor fixes the client, channel, ad
 * type and test flag from app resources, and generateParameters appends the user's gender and an
 * age bucket to the base parameters each time an ad is requested.
 */
package com.talronor.calories.misc;

import android.content.Context;

import com.google.ads.AdSenseSpec;
import com.talronor.calories.R;
import com.talronor.calories.activity.CommonActivity;
import com.talronor.calories.model.UserItem;

import java.util.ArrayList;
import java.util.List;

public class UserItemAdSenseSpec extends AdSenseSpec {
	private UserItem userItem;

	public UserItemAdSenseSpec(CommonActivity commonActivity,
			UserItem userItem) {
		super("ca-mb-app-pub-0000000000000000");
		this.userItem = userItem;
		
		setCompanyName(commonActivity.getString(R.string.company_name));
		setAppName(commonActivity.getString(R.string.app_name));
		setChannel("0000000000");
		setAdType(AdSenseSpec.AdType.TEXT_IMAGE);
		setAdTestEnabled(false);
	}

	@Override
	public List<Parameter> generateParameters(Context context) {
		List<Parameter> parameters = new ArrayList<Parameter>(super.generateParameters(context));

		// 2 = female, 1 = male
		String gender = userItem.isFemale() ? "2" : "1";
		parameters.add(new Parameter("cust_gender", gender));

		// Age is cut to int and matched against ascending upper bounds; for example 30 fails the
		// 17 and 24 tests and stops at 34, giving 1002.
		int age = (int) (Misc.computeAge(userItem.birthday));
		String ageRange;
		if (age > 0 && age <= 17) {
			ageRange = "1000";
		} else if (age <= 24) {
			ageRange = "1001";
		} else if (age <= 34) {
			ageRange = "1002";
		} else if (age <= 44) {
			ageRange = "1003";
		} else if (age <= 54) {
			ageRange = "1004";
		} else if (age <= 64) {
			ageRange = "1005";
		} else {
			ageRange = "1006";
		}
		parameters.add(new Parameter("cust_age", ageRange));

		return parameters;
	}
}
