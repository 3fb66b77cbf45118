/*
 * Converts a category list to and from a saved order, which is a JSON array of category names.
 * createCatJSONArray and createOrderedValueList both write the names in list order, one as JSON
 * and one comma-joined. putInOrder rebuilds a full list from such an array.
 */
package com.quanetix.android.model;

import android.text.TextUtils;
import android.util.Log;

import com.quanetix.android.category.Category;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CatsInOrder {

	private static ArrayList< String > names( ArrayList< Category > cats ) {

		ArrayList< String > names = new ArrayList< String >();
		for ( Category cat : cats ) {

			names.add( cat.getName() );
		}

		return names;
	}

	public static JSONArray createCatJSONArray( ArrayList< Category > cats ) {	return new JSONArray( names( cats ) ); }

	public static String createOrderedValueList( ArrayList< Category > cats ) {	return TextUtils.join( ",", names( cats ) ); }

	// the categories that the order names first, in its order, then the rest in theirs
	public static ArrayList< Category > putInOrder( ArrayList< Category > cats, String orderJSON ) {

		// Works on a copy, so the caller's list is left as it was. Example: order ["B","A"] with
		// A, B, C gives B, A, C.
		ArrayList< Category > rest = new ArrayList< Category >( cats );
		ArrayList< Category > ordered = new ArrayList< Category >();

		try {

			JSONArray order = new JSONArray( orderJSON );
			for ( int i = 0; i < order.length(); i++ ) {

				String name = order.getString( i );
				for ( Category cat : rest ) {

					if ( cat.getName().equals( name ) ) {

						ordered.add( cat );
						// The break leaves the for-each right after the removal, so the loop does
						// not carry on over the changed list. A name saved twice finds nothing the
						// second time, and unknown names are skipped.
						rest.remove( cat );
						break;
					}
				}
			}
		}
		catch ( JSONException e ) {

			// Unreadable JSON keeps what was matched up to that point and appends the rest, so
			// text that is not JSON at all gives the database order.
			Log.e( "CatsInOrder", "unreadable order: " + orderJSON, e );
		}

		ordered.addAll( rest );

		return ordered;
	}
}
