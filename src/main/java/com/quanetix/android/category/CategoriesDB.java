/*
 * Stores the main list's categories in one SQLite table and turns each row into the Category
 * subclass chosen by its kind column. onCreate seeds three rows: Favorites and the two For You
 * entries. They get _id 1 to 3 and so come first in getCategories' _id order. getCatCode looks up
 * a row's code by its name.
 */
package com.quanetix.android.category;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

// the categories of the main list; content and index-node rows are written by downloads
public class CategoriesDB extends SQLiteOpenHelper {

	private static CategoriesDB categoriesDB = null;

	private CategoriesDB( Context ctx ) {	super( ctx, "categories.db", null, 1 ); }

	public static synchronized CategoriesDB getCategoriesDB( Context ctx ) {

		if ( categoriesDB == null )
			categoriesDB = new CategoriesDB( ctx.getApplicationContext() );

		return categoriesDB;
	}

	@Override
	public void onCreate( SQLiteDatabase db ) {

		// kind: content, favorites, foru_journals, foru_feed or index_node
		db.execSQL( "CREATE TABLE categories ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, cat_code INTEGER DEFAULT -1, "
				+ "kind TEXT NOT NULL, clickable INTEGER DEFAULT 1, index_node TEXT, index_node_position INTEGER, index_node_name TEXT )" );
		// The seeded rows take the column defaults, cat_code -1 and clickable 1.
		db.execSQL( "INSERT INTO categories ( name, kind ) VALUES ( ?, ? ), ( ?, ? ), ( ?, ? )", new Object[] {
				"Favorites", "favorites", "For You Journals", "foru_journals", "For You Feed", "foru_feed" } );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
	}

	// -1 when the name is unknown
	public int getCatCode( String name ) {

		try ( Cursor c = getReadableDatabase().rawQuery( "SELECT cat_code FROM categories WHERE name = ?", new String[] { name } ) ) {

			// When names repeat, the first row the query returns wins; an unknown name gives -1,
			// and so do the seeded rows.
			return c.moveToFirst() ? c.getInt( 0 ) : -1;
		}
	}

	public ArrayList< Category > getCategories() {

		ArrayList< Category > cats = new ArrayList< Category >();

		try ( Cursor c = getReadableDatabase().rawQuery( "SELECT * FROM categories ORDER BY _id", null ) ) {

			while ( c.moveToNext() ) {

				// Columns are read by position, so these indexes follow the CREATE TABLE order: 1
				// name, 2 cat_code, 3 kind, 4 clickable, and 5 to 7 the index-node fields.
				String name = c.getString( 1 );
				String kind = c.getString( 3 );
				boolean isClickable = c.getInt( 4 ) != 0;

				// Any kind other than content, favorites or index_node must be a ForuCatType
				// constant name, or valueOf throws IllegalArgumentException.
				if ( kind.equals( "content" ) )
					cats.add( new ContentCategory( name, isClickable, c.getInt( 2 ) ) );
				else if ( kind.equals( "favorites" ) )
					cats.add( new FavoritesCategory( name, isClickable ) );
				else if ( kind.equals( "index_node" ) )
					cats.add( new IndexNodeCategory( name, isClickable, c.getString( 5 ), c.getInt( 6 ), c.getString( 7 ) ) );
				else
					cats.add( new ForuCategory( name, isClickable, ForuCategory.ForuCatType.valueOf( kind ) ) );
			}
		}

		return cats;
	}
}
