/*
 * Calls UpcDatabaseHelper.getUpcDescription after StandIns.start() runs before each test: one
 * known code returns its description string and an unknown code returns null.
 */
package com.talronor.calories.upc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/**
 * Job 11: the UPC database, as a caller asks it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpcDatabaseHelperTest {

	@Before
	public void startStandIns() {
		StandIns.start();
	}

	@Test
	public void knownUpcHasItsDescriptionAndUnknownHasNone() {
		assertEquals("Hillside Farms Rolled Oats 18 oz", UpcDatabaseHelper.getUpcDescription("041735012210"));
		assertNull(UpcDatabaseHelper.getUpcDescription("000000000000"));
	}
}
