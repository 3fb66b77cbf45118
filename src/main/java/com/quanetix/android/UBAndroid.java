/*
 * Sets up app-wide services on startup and builds and sends Firebase analytics events, plus adding
 * and removing one tagged search fragment. onCreate installs a process-wide cookie manager that
 * accepts all cookies, and getFirebaseAnalytics lazily creates one shared analytics instance. The
 * three public log methods all funnel into logFBEvent. It pairs each prefix with its label, adds
 * click_id for two view names, then adds screen, label and login type. The static clickId set by
 * generateClickId is attached only when it is non-empty at logging time.
 */
package com.quanetix.android;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanetix.android.search.SearchFragment;
import com.quanetix.android.utility.PropsLoader;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class UBAndroid extends Application {

	public static final int BUILD_NUM = 770;

/**
 * Static and created on the first getFirebaseAnalytics call, so every caller shares one instance.
 */
private static FirebaseAnalytics firebaseAnalytics = null;
/**
 * Static so the null check in onCreate installs the default CookieHandler only once per process;
 * the null store argument makes CookieManager use its default in-memory store.
 */
private static CookieManager cookieManager = null;

/**
 * Lookup key shared by addSearchFragment and removeSearchFragment, so at most one search fragment
 * is found under it.
 */
public final String SEARCH_FRAG_TAG = "search_fragment_tag";

// clickId in the form xxxx-xxxx where x is 0-f
public static String clickId = null;

/**
 * Set through setSearchFragSavedState and never cleared here, so it is reapplied to every new
 * search fragment created without a derived search.
 */
private Fragment.SavedState searchFragSavedState = null;

/**
 * Constant names become Firebase event names through name(), so renaming a constant changes the
 * logged event.
 */
public enum AnalyticsView {
		account_enter,
		alertcenter_view,
		alertdismissal,
		alerttapped,
		app_skills,
		assist_search,
		category_view,
		crosslink_click,
		drugeffects_view,
		druginteractions_view,
		drugselection_view,
		favorites_view,
		foryou_view,
		glimpse_view,
		grasp,
		grasp_view,
		home_view,
		iap_trial,
		iap_view,
		image_expand,
		in_app_billing,
		in_app_webview,
		index_view,
		journals_view,
		medline_share,
		medline_view,
		navigation,
		note_created,
		notes_view,
		onboarding,
		pushn_ubprompt_response,
		pushn_ubprompt_shown,
		recents_view,
		record_icons,
		related_products_click,
		related_products_dismiss,
		related_products_learnmore,
		reorder_enter,
		reorder_save,
		review_prompt_ask,
		screen_view,
		search_fulltext,
		search_index,
		search_prime_pubmed,
		settings,
		settings_open,
		topic_view,

	}

public static final String TAG = "GoogleAnalytics";

public UBAndroid()
{
}

@Override
public void onCreate()
{
	super.onCreate();

	if ( cookieManager == null ) {

		cookieManager = new CookieManager( null, CookiePolicy.ACCEPT_ALL );
		CookieHandler.setDefault( cookieManager );
	}
}

/**
 * Only the first call's context is used; later contexts are ignored once the instance exists.
 */
public static FirebaseAnalytics getFirebaseAnalytics( Context context ) {

	if ( firebaseAnalytics == null )
	{
		firebaseAnalytics = FirebaseAnalytics.getInstance( context );
	}

	return firebaseAnalytics;
}

// Can be called repeatedly, each time, a new clickId will be generated to use for the associated analytics
public void generateClickId() {

	// Each half is a random int in 0..65535 printed as four zero-padded lowercase hex digits, e.g.
	// 16384 and 255 give "4000-00ff".
	clickId = String.format( "%04x-%04x", (int) ( Math.random() * 65536 ), (int) ( Math.random() * 65536 ) );

	Log.i( TAG, "Generated clickId: " + clickId );
}

// a handful of analytics are singled out to be accompanied by a "click_id"
public boolean isClickIdEvent( String viewName ) {

	boolean isClickIdEvent = false;

	// Matches by string, so a custom event name equal to either constant's name also gets a
	// click_id.
	if ( viewName.equals( AnalyticsView.related_products_learnmore.name() ) || viewName.equals( AnalyticsView.related_products_click.name() ) ) {

		isClickIdEvent = true;
	}

	return isClickIdEvent;
}

/**
 *
 * @param view
 * @param action examples - tap, displayed, gesture
 * @param label
 */
public void logFirebaseAnalyticsEvent( AnalyticsView view, String action, String label, String className, String labelSuffix ) {

	// Null action becomes the bundle key "action" and null label becomes "displayed", so one
	// parameter is always added.
	if ( action == null )
		action = "action";

	if ( label == null )
		label = "displayed";

	logFBEvent( view.name(), new String[] { action }, new String[] { label }, className, labelSuffix );
}

public void logFirebaseAnalyticsEventMultiParam( AnalyticsView view, String[] actionTags, String[] labels, String className, String labelSuffix ) {

	// Arrays are passed as given; labels must be at least as long as actionTags or logFBEvent
	// throws.
	logFBEvent( view.name(), actionTags, labels, className, labelSuffix );
}

/**
 * @param name for example - myCustomView
 * @param label for example - viewon
 */
public void logFirebaseAnalyticsCustomEvent( String name, String labelPrefix, String label, String className, String labelSuffix ) {

	// The prefix is used as the bundle key, so a null or empty labelPrefix adds no label
	// parameter.
	logFBEvent( name, new String[] { labelPrefix }, new String[] { label }, className, labelSuffix );
}

private void logFBEvent( String name, String[] labelPrefixes, String[] labels, String className, String labelSuffix ) {

	Context context = getApplicationContext();
	FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics( context );

	Bundle bundle = new Bundle();
	bundle.putString( "view", name );

	// labels is expected to be at least as long as labelPrefixes
	int c = 0;
	String paramString = "";
	// The label index advances even for skipped prefixes, keeping pairs aligned; e.g. prefixes
	// {"tap", null, "x"} with labels {"a","b",null} add tap=a and x="" and build "[tap:a][x:]".
	for ( String labelPrefix : labelPrefixes ) {

		String label = labels[ c++ ];

		if ( labelPrefix != null && ! labelPrefix.isEmpty() ) {

			if ( label == null )
				label = "";

			bundle.putString( labelPrefix, label );
			paramString += "[" + labelPrefix + ":" + label + "]";
		}
	}

	// associate the clickId with particular views
	if ( clickId != null && ! clickId.isEmpty() && isClickIdEvent( name ) ) {

		bundle.putString( "click_id", clickId );
		paramString += "[click_id:" + clickId + "]";
	}

	bundle.putString( "screen", className );

	// if it is null we set it to be equal to the param string
	if ( labelSuffix == null ) {

		labelSuffix = paramString;
	}
	// A null labelSuffix becomes paramString, which already includes any click_id; an empty string
	// is kept as given.
	bundle.putString( "label", labelSuffix );

	// Read on every event, so a login change shows up in the next logged event.
	String loginType = PropsLoader.getProperties( context ).loginTypeForAnalytics();
	bundle.putString( "logintype", loginType );

	firebaseAnalytics.logEvent( name, bundle );

	Log.i( TAG, "FBEvent:    " + name );
	Log.i( TAG, " params:    " + paramString );
	Log.i( TAG, " screen:    " + className );
	Log.i( TAG, " label:     [" + labelSuffix + "]" );
	Log.i( TAG, " login:     " + loginType );
}

public SearchFragment addSearchFragment( int id, FragmentManager fm, String derivedSearch ) {

	SearchFragment sf = ( SearchFragment ) fm.findFragmentByTag( SEARCH_FRAG_TAG );

	// only add it if it isn't already added
	if ( sf == null ) {

		sf = SearchFragment.newInstance( derivedSearch );

		// restore the saved state only when there is no derived search
		if ( searchFragSavedState != null && derivedSearch == null ) {

			// setInitialSavedState only takes effect before the fragment is added, so it must
			// precede the transaction below.
			sf.setInitialSavedState( searchFragSavedState );
		}

		FragmentTransaction ft = fm.beginTransaction();
		ft.add( id, sf, SEARCH_FRAG_TAG );
		// commit is asynchronous, so the returned fragment may not be attached yet and an
		// immediate findFragmentByTag can still return null.
		ft.commit();
	}

	return sf;
}

public void setSearchFragSavedState( Fragment.SavedState ss ) {

	searchFragSavedState = ss;
}

public void removeSearchFragment( FragmentManager fm ) {

	// Does nothing when no fragment carries the tag.
	Fragment fragment = fm.findFragmentByTag( SEARCH_FRAG_TAG );

	if ( fragment != null ) {

		FragmentTransaction ft = fm.beginTransaction();
		ft.remove( fragment );
		ft.commit();
	}
}

}
