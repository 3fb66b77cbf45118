/*
 * A For You category whose ForuCatType is parsed from the row's kind text, so the constant names
 * must equal those kind values exactly.
 */
package com.quanetix.android.category;

public class ForuCategory extends Category {

	public enum ForuCatType { foru_journals, foru_feed }

	private final ForuCatType foruType;

	public ForuCategory( String name, boolean isClickable, ForuCatType foruType ) {

		super( name, isClickable );
		this.foruType = foruType;
	}

	public ForuCatType getForuType() {	return foruType; }
}
