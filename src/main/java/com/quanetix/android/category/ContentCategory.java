/*
 * A Category built from a content row, carrying that row's cat_code, which defaults to -1 in the
 * table.
 */
package com.quanetix.android.category;

public class ContentCategory extends Category {

	private final int catCode;

	public ContentCategory( String name, boolean isClickable, int catCode ) {

		super( name, isClickable );
		this.catCode = catCode;
	}

	public int getCatCode() {	return catCode; }
}
