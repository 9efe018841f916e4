/*
 * Holds one logged food or exercise entry and the math that turns it into calories or diet points.
 * Numeric fields use Double.MIN_VALUE to mean "not set", and each getter tests for that sentinel
 * before computing, passing it on when an input is missing. Per-unit values are either stored or,
 * for exercise, derived on demand from mets and the user returned by UserItem.getCurrentUserItem,
 * then multiplied by units. Static helpers filter, total and de-duplicate lists, while the type
 * sets back isFood and isExercise.
 */
package com.talronor.calories.model;

import com.talronor.calories.R;
import com.talronor.calories.misc.Misc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalorieItem extends Item {
	private static final long serialVersionUID = 1L;

	public static final String CALORIE_ITEM_TYPE_DATA_NAME = "CALORIE_ITEM_TYPE";

	// calories per fat gram
	public static final double CALORIES_PER_FAT_GRAM = 8.85;

	// nutritional references
	public static final double TOTAL_FAT_DV = 65;
	/**
	 * Same units as the matching gram or milligram fields; only total fat and fiber are turned
	 * into percents by the setters below.
	 */
	public static final double SAT_FAT_DV = 20;
	public static final double CHOL_DV = 300;
	public static final double SODIUM_DV = 2400;
	public static final double TOTAL_CARB_DV = 300;
	public static final double FIBER_DV = 25;
	public static final double PROTEIN_DV = 50;
	public static final double VIT_A_IU_DV = 5000;
	public static final double VIT_C_DV = 75;
	public static final double CALCIUM_DV = 1000;
	public static final double IRON_DV = 15;

	// exercise points multipliers
	private static final double LIGHT_EXERCISE_POINTS_FACTOR = 0.000232;
	/**
	 * Picked by mets band in computePointsPerUnit: up to 4 is light, above 4 up to 9 is moderate,
	 * above 9 is heavy.
	 */
	private static final double MODERATE_EXERCISE_POINTS_FACTOR = 0.000327;
	private static final double HEAVY_EXERCISE_POINTS_FACTOR = 0.0008077;
	private static final double MAX_LIGHT_METS = 4;
	private static final double MAX_MODERATE_METS = 9;

	public static enum Type {
		BREAKFAST, LUNCH, DINNER, SNACK, EXERCISE, UNDEFINED
	};

	/**
	 * Leaves out UNDEFINED; CalorieItemIndexedList sizes its array by this length and indexes it
	 * by ordinal, which lines up because these five are the first five constants, in order.
	 */
	public static final Type[] ALL_TYPES = { Type.BREAKFAST, Type.LUNCH,
			Type.DINNER, Type.SNACK, Type.EXERCISE };

	private static EnumMap<Type, Integer> typeIdMap = new EnumMap<Type, Integer>(
			Type.class);
	static {
		typeIdMap.put(Type.BREAKFAST, R.string.common_breakfast);
		typeIdMap.put(Type.LUNCH, R.string.common_lunch);
		typeIdMap.put(Type.DINNER, R.string.common_dinner);
		typeIdMap.put(Type.SNACK, R.string.common_snack);
		typeIdMap.put(Type.EXERCISE, R.string.common_exercise);
	}

	/**
	 * Base names per type; unlike typeIdMap it also covers UNDEFINED, mapped to "empty".
	 */
	private static EnumMap<Type, String> filenameMap = new EnumMap<Type, String>(
			Type.class);
	static {
		filenameMap.put(Type.BREAKFAST, "breakfast");
		filenameMap.put(Type.LUNCH, "lunch");
		filenameMap.put(Type.DINNER, "dinner");
		filenameMap.put(Type.SNACK, "snack");
		filenameMap.put(Type.EXERCISE, "exercise");
		filenameMap.put(Type.UNDEFINED, "empty");
	}

	public static enum Source {
		USER, FOOD, EXERCISE, FAT_SECRET, UNDEFINED, SHARED
	};

	/**
	 * The sets mirror the arrays for constant-time membership tests in isFood and isExercise.
	 */
	public static Type[] FOODS = { Type.BREAKFAST, Type.LUNCH, Type.DINNER,
			Type.SNACK };
	public static Set<Type> FOOD_SET = new HashSet<Type>(Arrays.asList(FOODS));

	public static Type[] EXERCISES = { Type.EXERCISE };
	public static Set<Type> EXERCISE_SET = new HashSet<Type>(
			Arrays.asList(EXERCISES));

	public static Type[] CALORIE_ITEMS = { Type.BREAKFAST, Type.LUNCH,
			Type.DINNER, Type.SNACK, Type.EXERCISE };
	public static Set<Type> CALORIE_ITEM_SET = new HashSet<Type>(
			Arrays.asList(CALORIE_ITEMS));

	// calorie item fields
	public long userId = Misc.NO_ID;
	/**
	 * Both dates start at construction time; CalorieItemIndexedList groups by the midnight of
	 * createDate, while removeDuplicates compares referenceDate.
	 */
	public Date createDate = new Date();
	public Date referenceDate = new Date();
	public String upc = "";
	public String description = "";
	public Type type = Type.UNDEFINED;
	public Source source = Source.UNDEFINED;
	/**
	 * MIN_VALUE, here and below, marks a value as unknown; it is the smallest positive double, not
	 * a negative one, so range tests such as mets <= MAX_LIGHT_METS see it as a tiny positive
	 * number.
	 */
	public double caloriesPerUnit = Double.MIN_VALUE;
	public double pointsPerUnit = Double.MIN_VALUE;
	public double units = Double.MIN_VALUE;
	public String unitName = "";
	public String servingDescription = "";
	public boolean isMeal = false;
	public boolean isFavorite = false;
	public boolean isRecipe = false;
	public boolean isHidden = false;
	public boolean isPlanned = false;

	// nutrition fields
	public double gramWeight = Double.MIN_VALUE;
	public double fatCaloriesPerUnit = Double.MIN_VALUE;
	public double totalFatGrams = Double.MIN_VALUE;
	public double totalFatPercent = Double.MIN_VALUE;
	public double saturatedFatGrams = Double.MIN_VALUE;
	public double saturatedFatPercent = Double.MIN_VALUE;
	public double transFatGrams = Double.MIN_VALUE;
	public double cholesterolMilliGrams = Double.MIN_VALUE;
	public double cholesterolPercent = Double.MIN_VALUE;
	public double sodiumMilliGrams = Double.MIN_VALUE;
	public double sodiumPercent = Double.MIN_VALUE;
	public double totalCarbohydrateGrams = Double.MIN_VALUE;
	public double totalCarbohydratePercent = Double.MIN_VALUE;
	public double dietaryFiberGrams = Double.MIN_VALUE;
	public double dietaryFiberPercent = Double.MIN_VALUE;
	public double sugarsGrams = Double.MIN_VALUE;
	public double proteinGrams = Double.MIN_VALUE;
	public double proteinPercent = Double.MIN_VALUE;
	public double vitaminAPercent = Double.MIN_VALUE;
	public double vitaminCPercent = Double.MIN_VALUE;
	public double calciumPercent = Double.MIN_VALUE;
	public double ironPercent = Double.MIN_VALUE;

	/**
	 * Only the five ALL_TYPES have an entry, so callers must pass one of them; for UNDEFINED the
	 * map gives null, and unboxing it to int throws NullPointerException.
	 */
	public static int getTypeStringId(Type type) {
		return typeIdMap.get(type);
	}

	public CalorieItem(Type type) {
		this.type = type;
	}

	public CalorieItem() {
		this(Type.UNDEFINED);
	}

	/**
	 * Either branch may return the MIN_VALUE sentinel when the inputs are unknown.
	 */
	public double getCaloriesOrPoints(boolean usePoints) {
		return (usePoints ? getPoints() : getCalories());
	}

	public String getCaloriesOrPointsText(boolean usePoints) {
		return Misc.formatCaloriesOrPoints(getCaloriesOrPoints(usePoints),
				usePoints);
	}

	/**
	 * Multiplies the stored or derived per-unit value by units, so 2 units at 150 gives 300;
	 * returns MIN_VALUE when no per-unit value can be found.
	 */
	public double getCalories() {
		double calories = Double.MIN_VALUE;
		double caloriesPerUnit = getCaloriesPerUnit();
		if (caloriesPerUnit != Double.MIN_VALUE) {
			calories = units * caloriesPerUnit;
		}
		return calories;
	}

	public double getCaloriesPerUnit() {
		double caloriesPerUnit = this.caloriesPerUnit;
		// An exercise item with METs and no stored value derives one from the current user's BMR:
		// calories per minute above resting, made negative so exercise offsets food. A BMR of 1440
		// gives 1 per minute, so 6 METs gives -5 per unit.
		if (type == Type.EXERCISE && this.caloriesPerUnit == Double.MIN_VALUE) {
			UserItem userItem = UserItem.getCurrentUserItem();
			if (userItem != null) {
				double bmr = Misc
						.computeBMR(userItem.weight, userItem.height,
								Misc.computeAge(userItem.birthday),
								userItem.isFemale());
				if (bmr != Double.MIN_VALUE && mets != Double.MIN_VALUE) {
					double caloriesPerMinute = bmr / Misc.MIN_PER_DAY;
					caloriesPerUnit = -(mets - 1) * caloriesPerMinute;
				}
			}
		}
		return caloriesPerUnit;
	}

	public double getPoints() {
		double points = Double.MIN_VALUE;
		double pointsPerUnit = getPointsPerUnit();
		if (pointsPerUnit != Double.MIN_VALUE) {
			points = units * pointsPerUnit;
		}
		return points;
	}

	public double getPointsPerUnit() {
		double pointsPerUnit = this.pointsPerUnit;
		// A stored value wins; otherwise points are recomputed on every call, so later changes to
		// calories, fat, fiber, mets or the user's weight show up without any reset.
		if (this.pointsPerUnit == Double.MIN_VALUE) {
			pointsPerUnit = this.computePointsPerUnit();
		}
		return pointsPerUnit;
	}

	private double computePointsPerUnit() {
		double pointsPerUnit = Double.MIN_VALUE;
		// Foods use the stored caloriesPerUnit field directly, not the exercise-derived value from
		// getCaloriesPerUnit.
		if (type != Type.EXERCISE) {
			pointsPerUnit = computePointsPerUnit(caloriesPerUnit,
					totalFatGrams, dietaryFiberGrams);
		} else {
			double constant;
			// With mets unset, its tiny positive sentinel lands in the light band, but the check
			// further down then leaves the result unset.
			if (mets <= MAX_LIGHT_METS) {
				constant = LIGHT_EXERCISE_POINTS_FACTOR;
			} else if (mets <= MAX_MODERATE_METS) {
				constant = MODERATE_EXERCISE_POINTS_FACTOR;
			} else {
				constant = HEAVY_EXERCISE_POINTS_FACTOR;
			}

			// Needs METs and a current user with a known weight, or the result stays unset. A
			// weight of 150 at 6 METs gives -150 × 0.000327 ≈ -0.049 per unit.
			UserItem userItem = UserItem.getCurrentUserItem();
			if (userItem != null) {
				if (userItem.weight != Double.MIN_VALUE && mets != Double.MIN_VALUE) {
					pointsPerUnit = -userItem.weight * constant;
				}
			}
		}
		return pointsPerUnit;
	}

	/**
	 * Needs all three inputs, and fiber counts only up to 4 grams. For 250 calories, 12 g fat and
	 * 5 g fiber: 250/50 + 12/12 - 4/5 = 5.2.
	 */
	public static double computePointsPerUnit(double caloriesPerUnit,
			double totalFatGrams, double dietaryFiberGrams) {
		double pointsPerUnit = Double.MIN_VALUE;
		if (caloriesPerUnit != Double.MIN_VALUE
				&& totalFatGrams != Double.MIN_VALUE
				&& dietaryFiberGrams != Double.MIN_VALUE) {
			pointsPerUnit = (caloriesPerUnit / 50.0) + (totalFatGrams / 12.0)
					- (Math.min(dietaryFiberGrams, 4) / 5.0);
		}
		return pointsPerUnit;
	}

	public String getServings() {
		String servings = Misc.formatUnits(units, unitName);
		return servings;
	}

	/**
	 * Keeps the percent in step with the grams, so 13 g gives 100 × 13 / 65 = 20; an unset value
	 * unsets both fields.
	 */
	public void setTotalFatGrams(double totalFatGrams) {
		this.totalFatGrams = totalFatGrams;
		this.totalFatPercent = (totalFatGrams != Double.MIN_VALUE ? ((100 * totalFatGrams) / TOTAL_FAT_DV)
				: Double.MIN_VALUE);
	}

	/**
	 * Likewise, 5 g of fiber gives 100 × 5 / 25 = 20 percent.
	 */
	public void setDietaryFiberGrams(double dietaryFiberGrams) {
		this.dietaryFiberGrams = dietaryFiberGrams;
		this.dietaryFiberPercent = (dietaryFiberGrams != Double.MIN_VALUE ? ((100 * dietaryFiberGrams) / FIBER_DV)
				: Double.MIN_VALUE);
	}

	// the code values
	public int code = 0;

	// exericse-specific fields
	public double mets = Double.MIN_VALUE;
	public String category = "";
	public String future3 = "";

	public List<Long> mealIdList = new ArrayList<Long>();

	// ----------------------
	// HELPER FUNCTION
	// ----------------------

	public boolean isFood() {
		return FOOD_SET.contains(type);
	}

	public boolean isExercise() {
		return EXERCISE_SET.contains(type);
	}

	/**
	 * Adds each nutrition field of item into this one through Misc.addDouble, which decides what
	 * an unset side yields; calories, points, units and mets are not combined here.
	 */
	public void addNutrition(CalorieItem item) {
		fatCaloriesPerUnit = Misc.addDouble(fatCaloriesPerUnit,
				item.fatCaloriesPerUnit);

		totalFatGrams = Misc.addDouble(totalFatGrams, item.totalFatGrams);
		totalFatPercent = Misc.addDouble(totalFatPercent, item.totalFatPercent);
		saturatedFatGrams = Misc.addDouble(saturatedFatGrams,
				item.saturatedFatGrams);
		saturatedFatPercent = Misc.addDouble(saturatedFatPercent,
				item.saturatedFatPercent);
		transFatGrams = Misc.addDouble(transFatGrams, item.transFatGrams);
		cholesterolMilliGrams = Misc.addDouble(cholesterolMilliGrams,
				item.cholesterolMilliGrams);
		cholesterolPercent = Misc.addDouble(cholesterolPercent,
				item.cholesterolPercent);
		sodiumMilliGrams = Misc.addDouble(sodiumMilliGrams,
				item.sodiumMilliGrams);
		sodiumPercent = Misc.addDouble(sodiumPercent, item.sodiumPercent);
		totalCarbohydrateGrams = Misc.addDouble(totalCarbohydrateGrams,
				item.totalCarbohydrateGrams);
		totalCarbohydratePercent = Misc.addDouble(totalCarbohydratePercent,
				item.totalCarbohydratePercent);
		dietaryFiberGrams = Misc.addDouble(dietaryFiberGrams,
				item.dietaryFiberGrams);
		dietaryFiberPercent = Misc.addDouble(dietaryFiberPercent,
				item.dietaryFiberPercent);
		sugarsGrams = Misc.addDouble(sugarsGrams, item.sugarsGrams);
		proteinGrams = Misc.addDouble(proteinGrams, item.proteinGrams);
		proteinPercent = Misc.addDouble(proteinPercent, item.proteinPercent);
		vitaminAPercent = Misc.addDouble(vitaminAPercent, item.vitaminAPercent);
		vitaminCPercent = Misc.addDouble(vitaminCPercent, item.vitaminCPercent);
		calciumPercent = Misc.addDouble(calciumPercent, item.calciumPercent);
		ironPercent = Misc.addDouble(ironPercent, item.ironPercent);
	}

	/**
	 * Clones through Item.clone, clears the id with NO_ID, and gives both dates the same new Date
	 * instance, so the copy is stored as a new entry dated now.
	 */
	public CalorieItem copyCalorieItem() {
		CalorieItem calorieItem = (CalorieItem) this.clone();
		calorieItem.setId(Misc.NO_ID);
		calorieItem.createDate = new Date();
		calorieItem.referenceDate = calorieItem.createDate;

		return calorieItem;
	}

	/**
	 * Both dates refer to the caller's own Date object, not a copy.
	 */
	public CalorieItem copyCalorieItem(long userId, Type type, Date date) {
		CalorieItem calorieItem = copyCalorieItem();
		calorieItem.userId = userId;
		calorieItem.type = type;
		calorieItem.createDate = date;
		calorieItem.referenceDate = date;

		return calorieItem;
	}

	/**
	 * Entries with equal calories, points and description share a key, and removeDuplicates groups
	 * on it; for exercise, those numbers can depend on the current user.
	 */
	public String getKey() {
		return "" + getCalories() + "||" + getPoints() + "||" + description;
	}

	/**
	 * A null filterType returns every item in a new list; input order is kept.
	 */
	public static List<CalorieItem> findCalorieItems(
			List<CalorieItem> calorieItemList, CalorieItem.Type filterType) {
		List<CalorieItem> returnCalorieItemList = new ArrayList<CalorieItem>();
		for (CalorieItem calorieItem : calorieItemList) {
			if (filterType != null && filterType != calorieItem.type) {
				continue;
			}
			returnCalorieItemList.add(calorieItem);
		}
		return returnCalorieItemList;
	}

	/**
	 * Uses the same null-filter rule and sums calories or points per item.
	 */
	public static double getTotalCalories(List<CalorieItem> calorieItemList,
			CalorieItem.Type filterType, boolean showPoints) {
		double total = 0;
		for (CalorieItem calorieItem : calorieItemList) {
			if (filterType != null && filterType != calorieItem.type) {
				continue;
			}
			total += calorieItem.getCaloriesOrPoints(showPoints);
		}
		return total;
	}

	public static List<CalorieItem> removeDuplicates(
			List<CalorieItem> calorieItemList) {
		Map<String, CalorieItem> calorieItemMap = new HashMap<String, CalorieItem>();
		// The first pass keeps, per key, the entry with the latest referenceDate; on a tie the
		// earlier entry stays, because after() is strict.
		for (CalorieItem calorieItem : calorieItemList) {
			String key = calorieItem.getKey();
			CalorieItem oldCalorieItem = calorieItemMap.get(key);
			if (oldCalorieItem == null
					|| calorieItem.referenceDate
							.after(oldCalorieItem.referenceDate)) {
				calorieItemMap.put(key, calorieItem);
			}
		}

		List<CalorieItem> returnCalorieItemList = new ArrayList<CalorieItem>();
		// The second pass rebuilds the result in input order; containsValue scans the whole map
		// using equals, so each check is linear in the number of keys.
		for (CalorieItem calorieItem : calorieItemList) {
			if (calorieItemMap.containsValue(calorieItem)) {
				returnCalorieItemList.add(calorieItem);
			}
		}

		return returnCalorieItemList;
	}

	@Override
	public boolean equals(Object object) {
		// Adds description, unit name and unit count on top of the base comparison from Item.
		boolean equalBase = super.equals(object);
		CalorieItem otherCalorieItem = (CalorieItem) object;
		return equalBase
				&& this.description.equals(otherCalorieItem.description)
				&& this.unitName.equals(otherCalorieItem.unitName)
				&& this.units == otherCalorieItem.units;
	}

	@Override
	public String toString() {
		return description + " id: " + this.id + " ref: "
				+ Misc.formatShortDate(this.referenceDate);
	}
}
