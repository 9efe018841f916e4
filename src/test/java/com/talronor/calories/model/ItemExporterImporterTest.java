/*
 * Checks that ItemExporterImporter writes items to a named backup file and reads them back in the
 * order they were written. One test exports a user, a food entry and a weight entry through
 * openForExport, exportItem and closeForExport. It then opens a second instance on the same file
 * name with openForImport and compares each importItem result field by field, expecting
 * EOFException after the last item. The other test puts objects of classes from java.io, java.text
 * and a java.io array into a food entry's meal id list, and expects the import to fail with
 * InvalidClassException.
 */
package com.talronor.calories.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talronor.calories.misc.Misc;

import java.io.EOFException;
import java.io.File;
import java.io.InvalidClassException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 19: backup files written and read by ItemExporterImporter.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemExporterImporterTest {

	@Test
	public void exportedUserItemsAndWeightReadBackEqual() throws Exception {
		// Each field gets a value that differs from a freshly built user, so a field lost in the
		// round trip shows up as a mismatch.
		UserItem user = new UserItem();
		user.setId(4);
		user.name = "Ann";
		user.gender = UserItem.GENDER.FEMALE;
		user.weight = 140;
		user.birthday = Misc.createDate(1980, 5, 17);
		user.showPoints = true;
		user.emailTargets = "ann@example.com";
		CalorieItem food = new CalorieItem(CalorieItem.Type.LUNCH);
		food.setId(9);
		food.description = "Soup";
		food.units = 1.5;
		food.unitName = "bowl";
		food.caloriesPerUnit = 120;
		food.isFavorite = true;
		// The ids are Long values because the read-back list is compared with Arrays.asList(2L,
		// 3L), and an Integer never equals a Long.
		food.mealIdList = Arrays.asList(2L, 3L);
		Date today = Misc.getToday();
		WeightItem weight = new WeightItem(4, today, 141.5);

		// Export and import use the same file name, and closeForExport runs before the second
		// instance opens that name.
		ItemExporterImporter exporter = new ItemExporterImporter("ann.bak");
		exporter.openForExport();
		for (Item item : new Item[] { user, food, weight }) {
			exporter.exportItem(item);
		}
		exporter.closeForExport();

		ItemExporterImporter importer = new ItemExporterImporter("ann.bak");
		importer.openForImport();
		// Items come back in export order, so each cast matches the type written at that position.
		UserItem userRead = (UserItem) importer.importItem();
		// The weight is expected as 140.0 because the boxed field is compared as a Double, and
		// Integer 140 would not equal it.
		assertEquals(Arrays.asList(4L, "Ann", UserItem.GENDER.FEMALE, 140.0, user.birthday, true, "ann@example.com"),
				Arrays.asList(userRead.getId(), userRead.name, userRead.gender, userRead.weight, userRead.birthday,
						userRead.showPoints, userRead.emailTargets));
		CalorieItem foodRead = (CalorieItem) importer.importItem();
		// The next assertion checks type, calories, favourite flag and meal ids directly, whatever
		// CalorieItem.equals compares.
		assertEquals(food, foodRead);
		assertEquals(Arrays.asList(CalorieItem.Type.LUNCH, 120.0, true, Arrays.asList(2L, 3L)),
				Arrays.asList(foodRead.type, foodRead.caloriesPerUnit, foodRead.isFavorite, foodRead.mealIdList));
		WeightItem weightRead = (WeightItem) importer.importItem();
		assertEquals(Arrays.asList(4L, today, 141.5), Arrays.asList(weightRead.userId, weightRead.date, weightRead.weight));
		// A fourth read must throw EOFException, and the finally block closes the importer even
		// when fail throws.
		try {
			importer.importItem();
			fail("read past the last item");
		} catch (EOFException e) {
			// the end of the backup
		} finally {
			importer.closeForImport();
		}
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void classesOutsideTheModelJavaLangAndJavaUtilAreRefused() throws Exception {
		// The array case checks that an array whose element class is not accepted is refused as
		// well.
		for (Object stranger : new Object[] { new File("x"), new SimpleDateFormat("yyyy"), new File[0] }) {
			// The raw List cast lets a non-Long into mealIdList, and export still succeeds; only
			// the import is expected to refuse it.
			CalorieItem food = new CalorieItem();
			((List) food.mealIdList).add(stranger);
			ItemExporterImporter exporter = new ItemExporterImporter("strange.bak");
			exporter.openForExport();
			exporter.exportItem(food);
			exporter.closeForExport();

			ItemExporterImporter importer = new ItemExporterImporter("strange.bak");
			importer.openForImport();
			// Only InvalidClassException counts as a refusal; any other exception propagates and
			// fails the test.
			try {
				importer.importItem();
				fail(stranger.getClass().getName() + " was read");
			} catch (InvalidClassException e) {
				// refused
			} finally {
				importer.closeForImport();
			}
		}
	}
}
