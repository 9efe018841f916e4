/*
 * Indexes a list of calorie items once by type and by the midnight of their create date, so
 * per-day lists and totals can be read back without rescanning. The constructor builds one date
 * map per type in ALL_TYPES, slotted by enum ordinal, then files each item under its type and day.
 * Lookups return fresh lists, and totals sum getCaloriesOrPoints over them. A lookup date has to
 * be a midnight value from Misc.getMidnight to match a stored key.
 */
package com.talronor.calories.model;

import com.talronor.calories.misc.Misc;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CalorieItemIndexedList {
	CalorieItemDateMap[] typeArray;

	public CalorieItemIndexedList(List<CalorieItem> calorieItemList) {
		// Every indexed item must have one of the five ALL_TYPES, because UNDEFINED's ordinal
		// falls past the end of this array.
		typeArray = new CalorieItemDateMap[CalorieItem.ALL_TYPES.length];
		createTypeArray();
		indexList(calorieItemList);
	}

	private void createTypeArray() {
		for (CalorieItem.Type type : CalorieItem.ALL_TYPES) {
			typeArray[type.ordinal()] = new CalorieItemDateMap();
		}
	}

	private void indexList(List<CalorieItem> calorieItemList) {
		for (CalorieItem calorieItem : calorieItemList) {
			// Keying by midnight puts all entries from the same day under one date.
			Date midnightCreateDate = Misc.getMidnight(calorieItem.createDate);
			CalorieItem.Type type = calorieItem.type;
			CalorieItemDateMap calorieItemDateMap = typeArray[type.ordinal()];
			List<CalorieItem> dateCalorieItemList = calorieItemDateMap
					.get(midnightCreateDate);
			if (dateCalorieItemList == null) {
				dateCalorieItemList = new ArrayList<CalorieItem>();
				calorieItemDateMap.put(midnightCreateDate, dateCalorieItemList);
			}
			dateCalorieItemList.add(calorieItem);
		}
	}

	public List<CalorieItem> getCalorieItemList(Date createDate,
			CalorieItem.Type type) {
		// Returns a copy, so callers can change it without touching the index; a day with no
		// entries gives an empty list.
		List<CalorieItem> calorieItemList = new ArrayList<CalorieItem>();
		CalorieItemDateMap calorieItemDateMap = typeArray[type.ordinal()];
		if (calorieItemDateMap.containsKey(createDate)) {
			calorieItemList.addAll(calorieItemDateMap.get(createDate));
		}
		return calorieItemList;
	}

	public List<CalorieItem> getCalorieItemList(Date createDate,
			Set<CalorieItem.Type> typeSet) {
		List<CalorieItem> typeCalorieItemList = new ArrayList<CalorieItem>();
		for (CalorieItem.Type type : typeSet) {
			List<CalorieItem> calorieItemList = getCalorieItemList(createDate,
					type);
			if (calorieItemList != null) {
				typeCalorieItemList.addAll(calorieItemList);
			}
		}
		return typeCalorieItemList;
	}

	public double getTotal(Date createDate, CalorieItem.Type type,
			boolean showPoints) {
		double total = 0;
		List<CalorieItem> calorieItemList = getCalorieItemList(createDate, type);
		if (calorieItemList != null) {
			for (CalorieItem calorieItem : calorieItemList) {
				total += calorieItem.getCaloriesOrPoints(showPoints);
			}
		}
		return total;
	}

	/**
	 * Sums the per-type totals for that day, so a type missing from typeSet adds nothing.
	 */
	public double getTotal(Date createDate, Set<CalorieItem.Type> typeSet,
			boolean showPoints) {
		double total = 0;

		for (CalorieItem.Type type : typeSet) {
			total += getTotal(createDate, type, showPoints);
		}

		return total;
	}
	
	/*
	 * sub classes
	 */

	class CalorieItemDateMap extends HashMap<Date, List<CalorieItem>> {
		private static final long serialVersionUID = 1L;
	}
}
