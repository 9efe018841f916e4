package com.talronor.calories.model;

import com.talronor.calories.misc.Misc;

import java.io.Serializable;

/**
 * Base of every stored item. An id of -1 marks an item that is not stored yet. Items are equal when
 * their ids are.
 */
public class Item implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected long id = Misc.NO_ID;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public Item clone() {
		try {
			return (Item) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof Item && ((Item) object).id == id;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(id).hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + id + ")";
	}
}
