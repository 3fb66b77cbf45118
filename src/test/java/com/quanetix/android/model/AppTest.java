/*
 * Robolectric tests that start UBActivity and check the category rows, alerts, search fragment,
 * analytics lines, reordering and settings sync through its views. Each test resets the
 * singletons, seeds the databases with SQL and drives the main looper by hand, so posted work runs
 * only when idle is called. Analytics events are read back from the FirebaseAnalytics log tag.
 * handler records what the Messages it receives carry.
 */
package com.quanetix.android.model;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.*;

import com.quanetix.android.*;
import com.quanetix.android.alerts.*;
import com.quanetix.android.category.*;
import com.quanetix.android.images.CatImageCache;
import com.quanetix.android.medline.ForuProfile;
import com.quanetix.android.search.SearchFragment;
import com.quanetix.android.sync.UBUserSettingsDB;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import java.util.Collections;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class AppTest {

	private final UBAndroid app = ( UBAndroid ) RuntimeEnvironment.getApplication();

	// each test has a new application, so the one-per-process instances are made anew
	@Before
	public void forgetInstances() throws Exception {

		// Each listed class keeps its instance in a static field of its own type. The field is
		// found by that type, an open database helper is closed, and the field is nulled so the
		// next getter builds a new instance on the new application.
		for ( Class< ? > c : new Class< ? >[] { CategoriesDB.class, UBAlertsDB.class, UBUserSettingsDB.class, ForuProfile.class, CatImageCache.class } )
			for ( Field f : c.getDeclaredFields() )
				if ( f.getType() == c ) {

					f.setAccessible( true );
					if ( f.get( null ) instanceof SQLiteOpenHelper )
						( ( SQLiteOpenHelper ) f.get( null ) ).close();
					f.set( null, null );
				}
	}

	public static UBActivity start() {

		// setup takes the activity through create, start and resume, and idle then runs what those
		// steps posted before the views are inspected.
		UBActivity act = Robolectric.buildActivity( UBActivity.class ).setup().get();
		idle();
		return act;
	}

	private static void idle() {	shadowOf( getMainLooper() ).idle(); }

	/**
	 * Returns the message of the last FirebaseAnalytics line; get throws if nothing has been
	 * logged yet.
	 */
	private static String lastEvent() {	return ShadowLog.getLogsForTag( "FirebaseAnalytics" ).stream().reduce( ( a, b ) -> b ).get().msg; }

	@Test
	public void startShowsTheListAndAcceptsAllCookies() throws Exception {

		// A fresh database holds only the three rows that CategoriesDB.onCreate seeds.
		assertEquals( 3, ( ( RecyclerView ) start().findViewById( R.id.cat_list_rv ) ).getChildCount() );

		// ACCEPT_ALL keeps a cookie meant for another host
		CookieManager cm = ( CookieManager ) CookieHandler.getDefault();
		cm.put( new URI( "http://a/" ), Collections.singletonMap( "Set-Cookie", Collections.singletonList( "k=v; Domain=b" ) ) );
		assertEquals( 1, cm.getCookieStore().getCookies().size() );
	}

	@Test
	public void analyticsEventsCarryTheirParameters() {

		app.logFirebaseAnalyticsEvent( UBAndroid.AnalyticsView.home_view, null, null, "S", null );
		// The line is the view name, a colon, then key=value pairs in key order. With no label
		// given, the expected label is [action:displayed].
		assertEquals( "home_view: action=displayed label=[action:displayed] logintype=anonymous screen=S view=home_view", lastEvent() );
		// The empty key drops its pair, the null value prints as empty, and the explicit label z
		// replaces the bracketed one.
		app.logFirebaseAnalyticsEventMultiParam( UBAndroid.AnalyticsView.settings, new String[] { "a", "", "b" }, new String[] { "x", "y", null }, "S", "z" );
		assertEquals( "settings: a=x b= label=z logintype=anonymous screen=S view=settings", lastEvent() );
		app.logFirebaseAnalyticsCustomEvent( "custom", "a", "x", "S", null );
		assertEquals( "custom: a=x label=[a:x] logintype=anonymous screen=S view=custom", lastEvent() );
	}

	@Test
	public void onlyRelatedProductsEventsCarryTheClickId() {

		app.generateClickId();
		String clickId = UBAndroid.clickId;
		assertTrue( clickId.matches( "[0-9a-f]{4}-[0-9a-f]{4}" ) );
		// Only related_products_click is expected to carry the click id, both as a parameter and
		// in its label; the dismiss event right after has none.
		app.logFirebaseAnalyticsEvent( UBAndroid.AnalyticsView.related_products_click, "a", "x", "S", null );
		assertTrue( lastEvent().startsWith( "related_products_click: a=x click_id=" + clickId + " label=[a:x][click_id:" + clickId + "]" ) );
		app.logFirebaseAnalyticsEvent( UBAndroid.AnalyticsView.related_products_dismiss, "a", "x", "S", null );
		assertFalse( lastEvent().contains( "click_id" ) );
	}

	@Test
	public void searchFragmentIsAddedOnceRestoredAndRemoved() {

		UBActivity act = start();
		FragmentManager fm = act.getSupportFragmentManager();
		SearchFragment sf = ( SearchFragment ) fm.findFragmentById( R.id.search_container );
		( ( EditText ) sf.getView() ).setText( "typed" );
		// The state saved here is what the next add without a derived search is expected to
		// restore.
		app.setSearchFragSavedState( fm.saveFragmentInstanceState( sf ) );
		app.removeSearchFragment( fm );
		idle();
		assertNull( act.findViewById( R.id.search_field ) );

		// Re-added with no derived search, the field is expected to get back the saved text.
		assertEquals( "typed", searchText( app.addSearchFragment( R.id.search_container, fm, null ) ) );
		app.removeSearchFragment( fm );
		idle();
		sf = app.addSearchFragment( R.id.search_container, fm, "derived" );
		assertEquals( "derived", searchText( sf ) );
		// A fragment already in the container is expected to come back as it is, not replaced.
		assertSame( sf, app.addSearchFragment( R.id.search_container, fm, null ) );
	}

	private static String searchText( SearchFragment sf ) {

		idle();
		return ( ( EditText ) sf.getView() ).getText().toString();
	}

	private Object handled = null;
	/**
	 * Stores msg.obj, or msg.what when obj is null, so both tapped items and sync results end up
	 * in handled.
	 */
	private final Handler handler = new Handler( getMainLooper() ) {

		@Override
		public void handleMessage( Message msg ) {	handled = msg.obj == null ? msg.what : msg.obj; }
	};

	// clickable when the cat code is odd
	private static void addCat( String name, int catCode, String kind ) {

		// Every added row gets index_node_name Node, which an index_node row is expected to
		// display as its label.
		CategoriesDB.getCategoriesDB( RuntimeEnvironment.getApplication() ).getWritableDatabase().execSQL( "INSERT INTO categories "
				+ "( name, cat_code, kind, clickable, index_node_name ) VALUES ( ?, ?, ?, ?, 'Node' )", new Object[] { name, catCode, kind, catCode % 2 } );
	}

	private static String text( View row, int id ) {

		TextView tv = row.findViewById( id );
		// Returns null for a hidden view, so a badge that is not shown compares equal to null.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}

	private static int visibility( View row, int id ) {	return row.findViewById( id ).getVisibility(); }

	private static String names( CategoryListModel model ) {	return CatsInOrder.createOrderedValueList( model.cats ); }

	@Test
	public void rowsShowNamesIconsBadgesAndProgress() throws Exception {

		// 101 is odd, so Cardio is clickable; 102 is even, so Channel is not, which isEnabled(4)
		// checks later.
		addCat( "Cardio", 101, "content" );
		addCat( "Channel", 102, "index_node" );
		File icon = new File( RuntimeEnvironment.getApplication().getFilesDir(), "cat_icons/Cardio.png" );
		icon.getParentFile().mkdirs();
		// A real 8 by 8 PNG at the path CatImageCache reads, so Cardio's row is expected to get a
		// decoded bitmap.
		Bitmap.createBitmap( 8, 8, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.PNG, 100, new FileOutputStream( icon ) );
		ForuProfile profile = ForuProfile.getInstance( RuntimeEnvironment.getApplication() );
		// Favorites 3, For You 0 and timeline true, expected as the badges 3, none and New on the
		// first three rows.
		profile.setUpdates( 1, 0, 3, 0, true );

		UBActivity act = start();
		RecyclerView rv = act.findViewById( R.id.cat_list_rv );
		String[][] shown = { { "Favorites", "3" }, { "For You Journals", null }, { "For You Feed", "New" }, { "Cardio", "New Edition" }, { "Node", null } };
		for ( int i = 0; i < shown.length; i++ ) {

			View row = rv.getChildAt( i );
			assertEquals( shown[ i ][ 0 ], text( row, R.id.list_item_text ) );
			assertEquals( shown[ i ][ 1 ], text( row, R.id.badge ) );
			assertEquals( shown[ i ][ 1 ] == null ? View.GONE : View.VISIBLE, visibility( row, R.id.right_area_rl ) );
			// A bitmap drawable reports -1 as its resource id, so only row 3, Cardio, is expected
			// to show a decoded icon.
			assertEquals( i == 3 ? -1 : R.drawable.cat_icon_default, shadowOf( ( ( ImageView ) row.findViewById( R.id.icon_iv ) ).getDrawable() ).getCreatedFromResId() );
		}

		// a tap reaches UBActivity's handler, which logs the category
		rv.getChildAt( 3 ).performClick();
		idle();
		assertEquals( "category_view: action=Cardio label=[action:Cardio] logintype=anonymous screen=UBActivity view=category_view", lastEvent() );

		// every listener hears a profile change, and the rows are redrawn
		profile.addListener( "test", ( userId, reason ) -> handled = userId );
		// The new counts 5 and 2 are expected on the first two badges once idle has run.
		profile.setUpdates( 7, 0, 5, 2, false );
		idle();
		assertEquals( 7, handled );
		assertEquals( "5", text( rv.getChildAt( 0 ), R.id.badge ) );
		assertEquals( "2", text( rv.getChildAt( 1 ), R.id.badge ) );

		// not clickable: disabled; updating: the wheel at its progress instead of the icon
		CategoryNonTabletMainListModel model = new CategoryNonTabletMainListModel( act );
		assertFalse( model.isEnabled( 4 ) );
		// Progress 40 for code 101 is read when the adapter below binds Cardio's row.
		model.catCodeToProgMap.put( 101, 40 );
		model.initRVAdapter( rv, null );
		idle();
		View row = rv.getChildAt( 3 );
		assertEquals( 40, ( ( ProgressBar ) row.findViewById( R.id.pb ) ).getProgress() );
		assertEquals( View.GONE, visibility( row, R.id.icon_iv ) );
		assertEquals( "Updating", text( row, R.id.badge ) );
	}

	@Test
	public void oneChannelsIndexNodesShowTheArrow() {

		// Removes the seeded rows so the only category is an index node, the case where
		// showingSingleChannelIndexNodes is true.
		CategoriesDB.getCategoriesDB( RuntimeEnvironment.getApplication() ).getWritableDatabase().delete( "categories", null, null );
		addCat( "Channel", 101, "index_node" );
		assertEquals( View.VISIBLE, visibility( ( ( RecyclerView ) start().findViewById( R.id.cat_list_rv ) ).getChildAt( 0 ), R.id.gray_right_arrow_iv ) );
	}

	private static String nextSlide( ViewGroup container ) {

		// Advancing the clock by 5 seconds, one SWITCH_MILLIS, lets exactly one posted switch run.
		// The result joins the title and message of the shown slide with |.
		shadowOf( getMainLooper() ).idleFor( Duration.ofSeconds( 5 ) );
		ViewGroup slide = ( ViewGroup ) container.getChildAt( 0 );
		return ( ( TextView ) slide.getChildAt( 0 ) ).getText() + "|" + ( ( TextView ) slide.getChildAt( 1 ) ).getText();
	}

	@Test
	public void storedAlertsTakeTurnsAndSendTaps() {

		// Two alerts with name 4: id 1 of ERROR_TYPE and id 2 of type 2.
		UBAlertsDB.getInstance( RuntimeEnvironment.getApplication() ).getWritableDatabase().execSQL( "INSERT INTO alerts VALUES ( 1, ?, 4, 'Err', 'E' ), "
				+ "( 2, 2, 4, 'New', 'N' )", new Object[] { UBAlertsDB.ERROR_TYPE } );
		UBActivity act = start();
		assertTrue( lastEvent().startsWith( "alertcenter_view:" ) );
		ViewGroup container = act.findViewById( R.id.alerts_container );
		assertEquals( "Err|E", nextSlide( container ) );
		assertEquals( "New|N", nextSlide( container ) );
		container.getChildAt( 0 ).performClick();
		idle();
		assertEquals( "alerttapped: action=New label=[action:New] logintype=anonymous screen=UBActivity view=alerttapped", lastEvent() );
		// The cycle also holds a slide with empty title and message, read as |, which comes after
		// New.
		assertEquals( "|", nextSlide( container ) );

		// errors only, no taps sent while a category shows
		CategoryNonTabletMainListModel model = new CategoryNonTabletMainListModel( act );
		ViewGroup other = new FrameLayout( act );
		model.updateAlerts( act, other, null, handler, false, true, true );
		assertEquals( "Err|E", nextSlide( other ) );
		other.getChildAt( 0 ).performClick();
		assertEquals( "|", nextSlide( other ) );
		// handled is still null, so the tap sent no Message.
		assertNull( handled );

		// a reset builds it anew from the database
		model.updateAlerts( act, other, null, handler, true, false, false );
		assertEquals( "Err|E", nextSlide( other ) );
		assertEquals( "New|N", nextSlide( other ) );
	}

	// a sync after those asked before it: 1 when it synced
	private Object sync( UBActivity act ) throws Exception {

		handled = null;
		UBUserSettingsDB.getInstance( act ).userSettingSync( act, handler );
		// Polls up to 100 times at 50 ms, about five seconds, idling each time so the handler's
		// Message is delivered; the result is null if none came.
		for ( int i = 0; i < 100 && handled == null; i++ ) {

			Thread.sleep( 50 );
			idle();
		}
		return handled;
	}

	@Test
	public void reorderSaveSyncAndReset() throws Exception {

		UBActivity act = start();
		CategoryNonTabletMainListModel model = new CategoryNonTabletMainListModel( act );
		RecyclerView rv = act.findViewById( R.id.cat_list_rv );
		// Puts the list in drag mode, with the reordering handle shown and the badge area hidden.
		model.prepareForReordering();
		model.initReorderableRVAdapter( rv );
		idle();
		assertEquals( View.VISIBLE, visibility( rv.getChildAt( 0 ), R.id.reordering_indicator_iv ) );
		assertEquals( View.GONE, visibility( rv.getChildAt( 0 ), R.id.badge_rl ) );

		// as ItemTouchHelper does when a row is dragged onto the next
		Field callback = ItemTouchHelper.class.getDeclaredField( "mCallback" );
		callback.setAccessible( true );
		// The ItemTouchHelper is the list's first item decoration, and its private mCallback is
		// read by reflection so that onMove can be called directly.
		ItemTouchHelper.Callback drag = ( ItemTouchHelper.Callback ) callback.get( rv.getItemDecorationAt( 0 ) );
		drag.onMove( rv, rv.getChildViewHolder( rv.getChildAt( 0 ) ), rv.getChildViewHolder( rv.getChildAt( 1 ) ) );
		assertEquals( "For You Journals,Favorites,For You Feed", names( model ) );
		model.revertOrder();
		assertEquals( "Favorites,For You Journals,For You Feed", names( model ) );

		// saved with the server away: it stays marked for the next sync
		idle();
		// Swapping rows 1 and 2 gives Favorites, For You Feed, For You Journals, which saveOrder
		// stores and logs as reorder_save.
		drag.onMove( rv, rv.getChildViewHolder( rv.getChildAt( 1 ) ), rv.getChildViewHolder( rv.getChildAt( 2 ) ) );
		model.saveOrder( act );
		assertTrue( lastEvent().startsWith( "reorder_save: action=Favorites,For You Feed,For You Journals " ) );
		// Nothing listens yet, so the post fails, the handler gets 0 and the setting stays marked.
		assertEquals( 0, sync( act ) );
		// SettingsServer is loaded by name and started on port 8765; reading /settings shows what
		// the server holds.
		HttpServer server = ( HttpServer ) Class.forName( "SettingsServer" ).getMethod( "start", int.class ).invoke( null, 8765 );
		URL settings = new URL( "http://localhost:8765/settings" );
		assertEquals( 1, sync( act ) );
		// The body lists the synced row: type 0 for config, the setting's name, and the order as a
		// JSON string.
		assertEquals( "[{\"type\":0,\"name\":\"RESOURCE_ORDER_PROFILE\",\"value\":\"[\\\"Favorites\\\",\\\"For You Feed\\\",\\\"For You Journals\\\"]\"}]",
				new String( settings.openStream().readAllBytes() ) );

		// the next start: the saved order, then what it does not name
		addCat( "Cardio", 101, "content" );
		assertEquals( "Favorites,For You Feed,For You Journals,Cardio", names( new CategoryNonTabletMainListModel( act ) ) );

		model.resetOrder( act );
		assertEquals( "Favorites,For You Journals,For You Feed,Cardio", names( model ) );
		assertEquals( 1, sync( act ) );
		// After the reset and a sync, the server is expected to hold no settings.
		assertEquals( "[]", new String( settings.openStream().readAllBytes() ) );
		server.stop( 0 );
	}
}
