/*
 * Plain holder pairing a meal or exercise type with calories and plan values.
 */
package com.talronor.calories.model;

public class CalorieItemHeader {
	public CalorieItem.Type type;
	public double calories;
	public double plan;
	
	public CalorieItemHeader(CalorieItem.Type type) {
		this.type = type;
	}
}
