/*
 * Stores user settings in one SQLite table keyed by type and name, and pushes changed ones to a
 * settings server. Every write sets the marked flag. userSettingSync runs on one background
 * thread, posts all marked rows as a JSON array, and only on HTTP 200 clears their marks and drops
 * rows whose value is null. A delete is therefore a null write that lasts until the next
 * successful sync.
 */
package com.quanetix.android.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;

import com.quanetix.android.utility.PropsLoader;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

// the user's settings, each marked for syncing when it changes, until the settings server has it
public class UBUserSettingsDB extends SQLiteOpenHelper {

	public enum SettingChangeProtocol { mark_for_syncing_later }

	private static UBUserSettingsDB settingsDB = null;
	// one sync at a time, in the order asked
	private final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

	private UBUserSettingsDB( Context ctx ) {	super( ctx, "user_settings.db", null, 1 ); }

	public static synchronized UBUserSettingsDB getInstance( Context ctx ) {

		if ( settingsDB == null )
			settingsDB = new UBUserSettingsDB( ctx.getApplicationContext() );

		return settingsDB;
	}

	@Override
	public void onCreate( SQLiteDatabase db ) {

		// marked is 1 for a change the server has not confirmed; the two-column key lets each
		// write replace the earlier one.
		db.execSQL( "CREATE TABLE settings ( type INTEGER, name TEXT, value TEXT, marked INTEGER, PRIMARY KEY ( type, name ) )" );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
	}

	public void addUserSetting( UBUserSetting setting, SettingChangeProtocol protocol ) {

		// INSERT OR REPLACE overwrites any existing row with the same type and name, so an already
		// synced setting is marked again.
		getWritableDatabase().execSQL( "INSERT OR REPLACE INTO settings VALUES ( ?, ?, ?, 1 )", new Object[] { setting.getType(), setting.getName(), setting.getValue() } );
	}

	// clears the value; the row goes once the server knows
	public void deleteUserSetting( UBUserSetting setting, SettingChangeProtocol protocol ) {

		addUserSetting( new UBUserSetting( setting.getType(), setting.getName(), null ), protocol );
	}

	public String getValue( UBUserSetting.UserSettingType type, String name ) {

		// The type is matched by its ordinal, so config is 0. A missing row and a deleted one both
		// give null.
		try ( Cursor c = getReadableDatabase().rawQuery( "SELECT value FROM settings WHERE type = ? AND name = ?",
				new String[] { String.valueOf( type.ordinal() ), name } ) ) {

			return c.moveToFirst() ? c.getString( 0 ) : null;
		}
	}

	// posts the marked settings to the settings server, and clears their marks when it answers;
	// the handler, when not null, gets a Message whose what is 1 when synced, else 0
	public void userSettingSync( Context ctx, final Handler handler ) {

		// The URL is read on the calling thread before the task is queued.
		final String syncUrl = PropsLoader.getProperties( ctx ).getSyncUrl();

		syncExecutor.execute( new Runnable() {

			@Override
			public void run() {

				boolean synced = false;
				ArrayList< Object[] > marked = new ArrayList< Object[] >();
				JSONArray posted = new JSONArray();

				// The rows are copied into marked so that only these exact values can lose their
				// mark later.
				try ( Cursor c = getReadableDatabase().rawQuery( "SELECT * FROM settings WHERE marked = 1", null ) ) {

					while ( c.moveToNext() ) {

						marked.add( new Object[] { c.getInt( 0 ), c.getString( 1 ), c.getString( 2 ) } );
						posted.put( new JSONObject().put( "type", c.getInt( 0 ) ).put( "name", c.getString( 1 ) )
								.put( "value", c.isNull( 2 ) ? JSONObject.NULL : c.getString( 2 ) ) );
					}

					HttpURLConnection conn = ( HttpURLConnection ) new URL( syncUrl ).openConnection();
					conn.setDoOutput( true );
					try ( OutputStream out = conn.getOutputStream() ) {

						out.write( posted.toString().getBytes( "UTF-8" ) );
					}
					// Any status but 200, or an exception while reading, connecting or writing,
					// leaves synced false, so nothing is cleared.
					synced = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
					conn.disconnect();
				}
				catch ( Exception e ) {

					Log.w( "UBUserSettingsDB", "settings sync failed, the marks stay", e );
				}

				// IS also matches a null value, so a deletion that was posted loses its mark and
				// is then removed by the DELETE below.
				if ( synced ) {

					// a setting changed since it was posted stays marked
					for ( Object[] setting : marked )
						getWritableDatabase().execSQL( "UPDATE settings SET marked = 0 WHERE type = ? AND name = ? AND value IS ?", setting );
					// IS NULL matches the deleted settings, which plain = NULL would never match.
					getWritableDatabase().execSQL( "DELETE FROM settings WHERE marked = 0 AND value IS NULL" );
				}

				if ( handler != null )
					handler.sendMessage( handler.obtainMessage( synced ? 1 : 0 ) );
			}
		});
	}
}
