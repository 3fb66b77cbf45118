/*
 * Adds nothing to Category; only its type marks the favorites entry.
 */
package com.quanetix.android.category;

public class FavoritesCategory extends Category {

	public FavoritesCategory( String name, boolean isClickable ) {	super( name, isClickable ); }
}
