/*
 * The base of all list entries: a display name, which is also the key that saved orders match on,
 * and a clickable flag.
 */
package com.quanetix.android.category;

public class Category {

	private final String name;
	private final boolean isClickable;

	public Category( String name, boolean isClickable ) {

		this.name = name;
		this.isClickable = isClickable;
	}

	public String getName() {	return name; }

	public boolean getIsClickable() {	return isClickable; }
}
