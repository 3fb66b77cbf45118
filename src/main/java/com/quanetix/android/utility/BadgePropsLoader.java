/*
 * Fills badge TextViews from a second properties asset, badges.properties, which PropsLoader's
 * constructor loads once. Each apply method turns its input into a text or null. show then sets
 * that text and makes the badge VISIBLE for a text and GONE for null. Example:
 * applyBadgeSearchFeed with 0 hides the badge, and with 3 it shows "3".
 */
package com.quanetix.android.utility;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

// badge texts per cat code; each apply shows or hides the badge, and returns whether it shows
public class BadgePropsLoader extends PropsLoader {

	private static BadgePropsLoader badgePropsLoader = null;

	private BadgePropsLoader( Context ctx ) {	super( ctx, "badges.properties" ); }

	public static synchronized BadgePropsLoader getProperties( Context ctx ) {

		if ( badgePropsLoader == null )
			badgePropsLoader = new BadgePropsLoader( ctx );

		return badgePropsLoader;
	}

	public boolean applyBadge( TextView badge, int catCode ) {	return show( badge, props.getProperty( String.valueOf( catCode ) ) ); }

	public boolean applyBadgeSearchFeed( TextView badge, int count ) {	return show( badge, count > 0 ? String.valueOf( count ) : null ); }

	public boolean applyBadgeForu( TextView badge, boolean updated ) {	return show( badge, updated ? "New" : null ); }

	private boolean show( TextView badge, String text ) {

		badge.setText( text );
		badge.setVisibility( text == null ? View.GONE : View.VISIBLE );

		return text != null;
	}
}
