/*
 * Keeps the For You update counts in private SharedPreferences and tells registered listeners when
 * they change. setUpdates stores all three values with one apply, then calls each listener with
 * the user id and reason. The getters return the last stored values, or 0 and false before any
 * update.
 */
package com.quanetix.android.medline;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

// the user's For You profile: the update counts that the badges show
public class ForuProfile {

	public interface ForuProfileChangedListener {

		void onForuProfileChanged( int userId, int reason );
	}

	private static ForuProfile foruProfile = null;

	private final SharedPreferences prefs;
	/**
	 * Keyed by a caller-chosen string, so adding a listener under an existing key replaces that
	 * listener instead of adding a second one.
	 */
	private final HashMap< String, ForuProfileChangedListener > listeners = new HashMap< String, ForuProfileChangedListener >();

	private ForuProfile( Context ctx ) {	prefs = ctx.getSharedPreferences( "foru_profile", Context.MODE_PRIVATE ); }

	public static synchronized ForuProfile getInstance( Context ctx ) {

		if ( foruProfile == null )
			foruProfile = new ForuProfile( ctx.getApplicationContext() );

		return foruProfile;
	}

	public int getTotalUpdatedForFavorites() {	return prefs.getInt( "favorites", 0 ); }

	public int getTotalUpdatedForU() {	return prefs.getInt( "foru", 0 ); }

	public boolean getTimelineUpdated() {	return prefs.getBoolean( "timeline", false ); }

	public void addListener( String key, ForuProfileChangedListener listener ) {	listeners.put( key, listener ); }

	// feed updates arrive here, on the main thread
	public void setUpdates( int userId, int reason, int totalUpdatedForFavorites, int totalUpdatedForU, boolean timelineUpdated ) {

		// apply writes to disk in the background but updates the in-memory values before it
		// returns, so listeners that call the getters already see the new counts.
		prefs.edit().putInt( "favorites", totalUpdatedForFavorites ).putInt( "foru", totalUpdatedForU )
				.putBoolean( "timeline", timelineUpdated ).apply();

		for ( ForuProfileChangedListener listener : listeners.values() ) {

			listener.onForuProfileChanged( userId, reason );
		}
	}
}
