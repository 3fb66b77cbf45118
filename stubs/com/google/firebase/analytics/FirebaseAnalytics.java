// Stand-in for Firebase Analytics, not served here: it logs each event and its parameters, sorted, under the tag FirebaseAnalytics.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {

	public static FirebaseAnalytics getInstance( Context context ) {	return new FirebaseAnalytics(); }

	public void logEvent( String name, Bundle params ) {

		String event = name + ":";
		for ( String key : new TreeSet< String >( params.keySet() ) )
			event += " " + key + "=" + params.get( key );

		Log.i( "FirebaseAnalytics", event );
	}
}
