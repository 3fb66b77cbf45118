/*
 * Keeps alerts in a single-instance SQLite database and reads them back as UBAlert lists in id
 * order. getAlertsOfTypeAndName filters rows by type and name, where -1 matches anything.
 * getErrorMessageAlert narrows that to ERROR_TYPE with any name.
 */
package com.quanetix.android.alerts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class UBAlertsDB extends SQLiteOpenHelper {

	public static final int ERROR_TYPE = 1;

	private static UBAlertsDB alertsDB = null;

	private UBAlertsDB( Context ctx ) {	super( ctx, "alerts.db", null, 1 ); }

	public static synchronized UBAlertsDB getInstance( Context ctx ) {

		// The application context keeps the long-lived helper from holding on to an activity.
		if ( alertsDB == null )
			alertsDB = new UBAlertsDB( ctx.getApplicationContext() );

		return alertsDB;
	}

	@Override
	public void onCreate( SQLiteDatabase db ) {

		db.execSQL( "CREATE TABLE alerts ( id INTEGER PRIMARY KEY, type INTEGER, name INTEGER, title TEXT, message TEXT )" );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
	}

	// -1 matches any type or name
	public List< UBAlert > getAlertsOfTypeAndName( int type, int name ) {

		ArrayList< UBAlert > alerts = new ArrayList< UBAlert >();
		// Each value is bound twice, once for the -1 test and once for the column, and bound
		// values are strings, hence the comparison with '-1'. Example: type 1 and name -1 give (
		// '1' = '-1' OR type = 1 ) AND ( '-1' = '-1' OR ... ), so every type-1 row matches.
		String[] args = { String.valueOf( type ), String.valueOf( type ), String.valueOf( name ), String.valueOf( name ) };

		try ( Cursor c = getReadableDatabase().rawQuery( "SELECT title, message FROM alerts "
				+ "WHERE ( ? = '-1' OR type = ? ) AND ( ? = '-1' OR name = ? ) ORDER BY id", args ) ) {

			while ( c.moveToNext() ) {

				alerts.add( new UBAlert( c.getString( 0 ), c.getString( 1 ) ) );
			}
		}

		return alerts;
	}

	public List< UBAlert > getErrorMessageAlert() {	return getAlertsOfTypeAndName( ERROR_TYPE, -1 ); }
}
