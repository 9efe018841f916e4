/*
 * Records one dated weight reading for a user. A static helper picks the readings that fall within
 * one day of a given date, and a getter converts the stored weight by Misc.KG_PER_POUND when
 * metric is asked for.
 */
package com.talronor.calories.model;

import com.talronor.calories.misc.Misc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeightItem extends Item {

	public static final String WEIGHT_ID_DATA_NAME = "WEIGHT_ID";

	private static final long serialVersionUID = 1L;

	public long userId = Misc.NO_ID;
	public Date date = Misc.NO_DATE;
	/**
	 * Double.MIN_VALUE is the smallest positive double, so an unset weight is a tiny positive
	 * value, not zero or negative.
	 */
	public double weight = Double.MIN_VALUE;
	public String future0 = "";
	public String future1 = "";
	public String future2 = "";
	public String future3 = "";

	public WeightItem() {
		super();
	}
	
	public WeightItem(long userId, Date date, double weight) {
		super();
		this.userId = userId;
		this.date = date;
		this.weight = weight;
	}

	@Override
	public String toString() {
		return super.toString() + " " + date + " " + weight;
	}

    /**
     * Keeps readings whose date is at or after Misc.getMidnight(weightDate) and before
     * Misc.getDatePlus of that bound by 1; for example, for a date at 14:30, readings from that
     * day's lower bound up to, but not including, the next bound match. With a null weightDate,
     * every reading is returned, including those with a null date; otherwise readings with a null
     * date are dropped.
     */
    public static List<WeightItem> findWeightItems(final List<WeightItem> weightItems, final Date weightDate) {
        List<WeightItem> result = new ArrayList<WeightItem>();
        Date minDate = null;
        Date maxDate = null;
        if (weightDate != null) {
            minDate = Misc.getMidnight(weightDate);
            maxDate = Misc.getDatePlus(minDate, 1);
        }
        for (WeightItem weightItem : weightItems) {
            if ((weightDate == null) || (weightItem.date != null && !weightItem.date.before(minDate)
                    && weightItem.date.before(maxDate))) {
                result.add(weightItem);
            }
        }
        return result;
    }

    public double getWeight(boolean useMetric) {
        // For metric the stored value is multiplied by Misc.KG_PER_POUND; otherwise it is returned
        // as stored.
        final double result = useMetric ? (weight * Misc.KG_PER_POUND) : weight;
        return result;
    }
}
