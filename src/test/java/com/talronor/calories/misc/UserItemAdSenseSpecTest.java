/*
 * Builds a UserItemAdSenseSpec for users of a chosen gender and age, generates its parameters
 * against a started activity, and reads single values by name. Gender must map to "2" for female
 * and "1" for male. cust_age must step from "1000" to "1006" as age crosses 18, 25, 35, 45, 55 and
 * 65, which is checked ten days either side of each boundary.
 */
package com.talronor.calories.misc;

import static org.junit.Assert.assertEquals;

import com.google.ads.AdSenseSpec.Parameter;
import com.talronor.calories.activity.CommonActivity;
import com.talronor.calories.model.UserItem;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 18: ad targeting parameters from a user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserItemAdSenseSpecTest {

	private final CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();

	@Test
	public void genderAndAgeBandAreSent() {
		assertEquals("2", parameter(user(UserItem.GENDER.FEMALE, 30, 0), "cust_gender"));
		assertEquals("1", parameter(user(UserItem.GENDER.MALE, 30, 0), "cust_gender"));

		// Ten days either side of each band's first birthday: 18, 25, 35, 45, 55 and 65.
		int[] firstAges = {18, 25, 35, 45, 55, 65};
		for (int band = 0; band < firstAges.length; band++) {
			// Band 0 gives "1000" for a user ten days short of 18 and "1001" for one ten days past
			// it; band 5 gives "1005" and "1006" around 65.
			assertEquals("100" + band, parameter(user(UserItem.GENDER.MALE, firstAges[band], -10), "cust_age"));
			assertEquals("100" + (band + 1), parameter(user(UserItem.GENDER.MALE, firstAges[band], 10), "cust_age"));
		}
	}

	/** A user born the given years and then days before today. */
	private static UserItem user(UserItem.GENDER gender, int years, int days) {
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(Misc.getToday());
		birthday.add(Calendar.YEAR, -years);
		// A negative days argument moves the birthday later, making the user younger; -10 with 18
		// years gives someone ten days short of 18.
		birthday.add(Calendar.DATE, -days);
		UserItem user = new UserItem();
		user.gender = gender;
		user.birthday = birthday.getTime();
		return user;
	}

	private String parameter(UserItem user, String name) {
		List<Parameter> parameters = new UserItemAdSenseSpec(activity, user).generateParameters(activity);
		for (Parameter parameter : parameters) {
			if (parameter.getName().equals(name))
				return parameter.getValue();
		}
		// An absent parameter returns null, which fails the string comparison.
		return null;
	}
}
