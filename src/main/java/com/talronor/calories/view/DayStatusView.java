/*
 * Draws a horizontal bar that shows how far a day's food and exercise totals, in calories or
 * points, have gone against the user's goal, plan and upper limits. setInfo sums the logged items
 * per meal type and works out the plan. It then calls refresh, which turns those totals into bar
 * lengths, limit positions, a rounded scale and a bar color, and asks for a redraw. onDraw only
 * lays out and paints the values refresh left behind. The bonus points and the Paint are static,
 * so every instance shares them, and setBonusPoints must come before setInfo for new bonus values
 * to count.
 */
package com.talronor.calories.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.talronor.calories.misc.Misc;
import com.talronor.calories.model.CalorieItem;
import com.talronor.calories.model.UserItem;

import java.util.List;

public class DayStatusView extends View {
	private Canvas canvas;
	int width, height;
	int barLeft, barTop, barRight, barBottom, barWidth, barMiddle, barHeight;
	
	static final int TEXT_LINE_HEIGHT = 14;
	
	static final int VERTICAL_LINE_WIDTH = 3;
	static final int VERTICAL_LINE_TOP_HEIGHT = 3;
	static final int VERTICAL_LINE_BOTTOM_HEIGHT = 2;
	
	static final int TICK_WIDTH = 2;
	static final int TICK_HEIGHT = 3;
	
	static final int TEXT_SIZE = 11;
	
	double maxUnits = 0.0;
	double pixelsPerUnit;
	
	UserItem userItem;
	double breakfastUnits, lunchUnits, dinnerUnits, snackUnits, foodUnits, exerciseUnits;
	double planUnits;
	
	/**
	 * Shared by all instances and read only by refresh in points mode, so a change shows up at the
	 * next setInfo.
	 */
	static double goalBonusPoints = 0.0, maxBonusPoints = 0.0;
	
	double redLimitUnits, orangeLimitUnits, greenLimitUnits;
	static final double CALORIES_INTERVAL_SIZE = 500.0, POINTS_INTERVAL_SIZE = 5.0;
	
	double mainBarUnits, secondaryBarUnits;
	int mainBarColor;
	
	final static int LIGHT_GRAY_COLOR = Color.rgb(180, 180, 180);
	final static int GRAY_COLOR = Color.rgb(100, 100, 100);
	final static int GREEN_COLOR = Color.rgb(0, 200, 0);
	final static int ORANGE_COLOR = Color.rgb(220, 150, 50);
	final static int RED_COLOR = Color.rgb(255, 0, 0);
	final static int TEXT_COLOR = Color.rgb(100, 100, 100);
	
	static final int TALL_BOTTOM_HEIGHT = 14;
	static final int SHORT_BOTTOM_HEIGHT = 0; 
    String UNITS_FORMAT = "%.0f";
    
    /**
     * Reset at the start of each onDraw, because settings left by an earlier draw, possibly from
     * another instance, would otherwise carry over.
     */
    static final Paint paint = new Paint();
    
    /**
     * When true, TALL_BOTTOM_HEIGHT pixels below the bar are kept free for the ticks and scale
     * labels.
     */
    boolean isTall = true;
    
    public DayStatusView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	// Reads a boolean isTall attribute with no namespace from the layout, and falls back to a
    	// tall bar when the attribute is absent.
    	isTall = attrs.getAttributeBooleanValue(null, "isTall", true);
    }
    
    public DayStatusView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	isTall = attrs.getAttributeBooleanValue(null, "isTall", true);
    }
    
    public DayStatusView(Context context) {
    	super(context);
    	isTall = true;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Takes the given sizes whatever the spec mode, so the view fills what its parent offers;
      // onDraw lays the bar out from these fields.
      width = MeasureSpec.getSize(widthMeasureSpec);
      height = MeasureSpec.getSize(heightMeasureSpec);
      setMeasuredDimension(width, height);
    }

	public void setInfo( UserItem userItem, List<CalorieItem> calorieItemList ) {
		// Double.MIN_VALUE is the "no plan given" marker that the three-argument setInfo tests
		// for.
		setInfo(userItem, calorieItemList, Double.MIN_VALUE);
	}
	
	public static void setBonusPoints( double goalBonusPoints, double maxBonusPoints) {
		DayStatusView.goalBonusPoints = goalBonusPoints;
		DayStatusView.maxBonusPoints = maxBonusPoints;
	}
	
	public void setInfo( UserItem userItem, List<CalorieItem> calorieItemList, double planUnits ) {
		this.userItem = userItem;

		// Each total is in points when showPoints is set, otherwise in calories.
		breakfastUnits = CalorieItem.getTotalCalories(calorieItemList,
				CalorieItem.Type.BREAKFAST, userItem.showPoints);
		lunchUnits = CalorieItem.getTotalCalories(calorieItemList,
				CalorieItem.Type.LUNCH, userItem.showPoints);
		dinnerUnits = CalorieItem.getTotalCalories(calorieItemList,
				CalorieItem.Type.DINNER, userItem.showPoints);
		snackUnits = CalorieItem.getTotalCalories(calorieItemList,
				CalorieItem.Type.SNACK, userItem.showPoints);
		foodUnits = breakfastUnits + lunchUnits + dinnerUnits + snackUnits;
		exerciseUnits = CalorieItem.getTotalCalories(calorieItemList,
				CalorieItem.Type.EXERCISE, userItem.showPoints);

		// With no plan passed in, the plan adds only the per-meal plans for meals that already
		// have entries, plus the exercise plan when the exercise total is below zero. Example:
		// breakfast 300 and lunch 0, with a breakfast plan of 400 and a lunch plan of 500, give a
		// plan of 400. If the user has no total plan, planUnits stays at the marker and no orange
		// limit is drawn.
		if (planUnits == Double.MIN_VALUE) {
			if (userItem.totalPlan != Double.MIN_VALUE) {
				planUnits = 0.0;

				if (breakfastUnits > 0.0) planUnits += userItem.breakfastPlan;
				if (lunchUnits > 0.0) planUnits += userItem.lunchPlan;
				if (dinnerUnits > 0.0) planUnits += userItem.dinnerPlan;
				if (snackUnits > 0.0) planUnits += userItem.snackPlan;
				if (exerciseUnits < 0.0) planUnits += userItem.exercisePlan;
			}
		}

		this.planUnits = planUnits;
		refresh();
	}
	
	private void refresh() {
		double intervalUnits;
		
		// In points mode the bar shows food alone and a marker sits at the goal. Both limits move
		// by minus the exercise total, so a negative total raises them, plus the shared bonus
		// points. In calorie mode the bar shows food plus exercise, the marker shows food alone,
		// and the limits are the goal and break-even calories.
		if ( userItem.showPoints ) {
			mainBarUnits = foodUnits;
			secondaryBarUnits = userItem.goalPoints;
			greenLimitUnits = userItem.goalPoints -exerciseUnits + goalBonusPoints;
			redLimitUnits = userItem.goalPoints -exerciseUnits + maxBonusPoints;
			maxUnits = redLimitUnits;
			intervalUnits = POINTS_INTERVAL_SIZE;
		} else {
			mainBarUnits = foodUnits + exerciseUnits;
			secondaryBarUnits = foodUnits;
			greenLimitUnits = userItem.goalCalories;
			redLimitUnits = userItem.breakevenCalories;
			maxUnits = redLimitUnits;
			intervalUnits = CALORIES_INTERVAL_SIZE;
		}
		
		// The orange limit is the plan, which may still be the Double.MIN_VALUE marker.
		orangeLimitUnits = planUnits;
		
		// The scale must reach every value drawn, so that none lands beyond the bar's right end.
		maxUnits = Math.max(maxUnits, mainBarUnits);
		maxUnits = Math.max(maxUnits, secondaryBarUnits);
		maxUnits = Math.max(maxUnits, orangeLimitUnits);
		
		
		// Rounds the scale up to whole intervals, with at least two of them and always one
		// interval above the value. For 2300 calories, (int)(2300/500)+1 = 5 intervals gives 2500;
		// exactly 2500 gives 6 intervals and 3000; anything up to 1000 becomes 1000 (10 in
		// points).
		if ( maxUnits <= (2.0* intervalUnits))
			maxUnits = (2.0* intervalUnits);
		else {
			int intervals = (int) (maxUnits / intervalUnits) + 1;
			maxUnits = intervals * intervalUnits;
		}
		
		// Green up to the goal, orange up to the red limit when one is set, red beyond it.
		if ( mainBarUnits <= greenLimitUnits )
			mainBarColor = GREEN_COLOR;
		else if ((redLimitUnits != Double.MIN_VALUE) && (mainBarUnits <= redLimitUnits))
			mainBarColor = ORANGE_COLOR;
		else
			mainBarColor = RED_COLOR;
		
		invalidate();

	}
	
	@Override protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		
		barLeft = getPaddingLeft();
		barTop = getPaddingTop();
		barRight = width - getPaddingRight();
		// In tall mode the bar's bottom rises by the label strip; the ticks and labels are drawn
		// below barBottom.
		barBottom = height -getPaddingBottom() - (isTall ? TALL_BOTTOM_HEIGHT : SHORT_BOTTOM_HEIGHT);
		barWidth = barRight - barLeft;
		barMiddle = barLeft + barWidth/2;
		
		barHeight = barBottom - barTop;
		
		// Maps the rounded scale onto the bar's full width; every x position below is barLeft plus
		// units times this factor.
		pixelsPerUnit = barWidth / maxUnits;

		paint.reset();
		paint.setColor(LIGHT_GRAY_COLOR);
		paint.setStyle(Style.FILL);
		canvas.drawRect(barLeft, barTop, barRight, barBottom, paint);
		
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		canvas.drawRect(barLeft + 2, barTop + 2, barRight - 2, barBottom - 2, paint);
		
		// Without data only the empty framed bar is drawn.
		if (userItem == null)
			return;
		
		if ( mainBarUnits > 0.0) {
			// The fill stays inside the 2-pixel border, and a 2-pixel grey line marks where it
			// ends.
			int mainBarRight = barLeft + (int) (mainBarUnits * pixelsPerUnit);
			paint.setColor(mainBarColor);
			paint.setStyle(Style.FILL);
			canvas.drawRect(barLeft + 2, barTop + 2, mainBarRight - 1, barBottom - 2, paint);
			
			paint.setColor(LIGHT_GRAY_COLOR);
			paint.setStyle(Style.FILL);
			canvas.drawRect(mainBarRight -1, barTop, mainBarRight + 1, barBottom, paint);
		}
		
		// The secondary value is shown only as a 1-pixel dark grey line across the bar.
		if ( secondaryBarUnits > 0.0) {
			paint.setColor(GRAY_COLOR);
			int secondaryBarRight = barLeft + (int) (secondaryBarUnits * pixelsPerUnit);
			canvas.drawRect(secondaryBarRight, barTop, secondaryBarRight + 1, barBottom, paint);
		}
		
		// Limits are drawn after the bars so their lines stay visible over the fill.
		drawLimit(greenLimitUnits, GREEN_COLOR);
		drawLimit(orangeLimitUnits, ORANGE_COLOR);
		drawLimit(redLimitUnits, RED_COLOR);
		
		paint.setColor(LIGHT_GRAY_COLOR);
		paint.setStyle(Style.FILL);
		canvas.drawRect(barLeft, barBottom, barLeft + TICK_WIDTH, barBottom + TICK_HEIGHT, paint);
		canvas.drawRect(barMiddle, barBottom, barMiddle + TICK_WIDTH, barBottom + TICK_HEIGHT, paint);
		canvas.drawRect(barRight-TICK_WIDTH, barBottom, barRight, barBottom + TICK_HEIGHT, paint); 
		
		paint.setColor(TEXT_COLOR);
		// Text size follows the display density when the view lives in an Activity; otherwise a
		// density of 1 is used.
		final float scale = getDisplayDensity();
		paint.setTextSize(TEXT_SIZE * scale);
		
		// Labels show 0, half the scale and the full scale, under the left, middle and right
		// ticks.
		drawLabel(barLeft + 1, 0.0);
		
		drawLabel(barMiddle, maxUnits / 2.0);
		
		drawLabel(barRight, maxUnits);
	}
	
	private void drawLimit(double limit, int color) {
		// Skips the Double.MIN_VALUE marker and any limit that is not positive. The line is 3
		// pixels wide, starts one pixel left of the position, and reaches 3 pixels above and 2
		// pixels below the bar.
		if ( (limit != Double.MIN_VALUE) && (limit > 0.0)) {
			paint.setColor(color);
			paint.setStyle(Style.FILL);
		
			int left = barLeft + (int) (pixelsPerUnit * limit);
			
			canvas.drawRect(left - 1, barTop - VERTICAL_LINE_TOP_HEIGHT, left - 1 + VERTICAL_LINE_WIDTH, barBottom + VERTICAL_LINE_BOTTOM_HEIGHT, paint);
		}
	}
	
	private void drawLabel(int middle, double units) {
		// The value is rounded to a whole number and centered on middle by shifting it left by
		// half its measured width; its baseline sits TEXT_LINE_HEIGHT below the bar.
		String entry = String.format(UNITS_FORMAT, units);
		int textWidth = (int) (paint.measureText(entry) / 2.0F);
		canvas.drawText(entry, middle -textWidth, barBottom + TEXT_LINE_HEIGHT, paint);

	}
	
	/**
	 * Returns the color chosen at the last refresh, which is 0 before any setInfo.
	 */
	public int getMainBarColor() {
		return mainBarColor;
	}
	
	private float getDisplayDensity() {
		float scale = 1.0f;
		final Context c = getContext();
		if (c instanceof Activity) {
			scale = Misc.getDisplayDensity((Activity) c);
		}
		return scale;
	}
}
