/*
 * Shows category and index-node icons in ImageViews from one process-wide cache keyed by name.
 * showIcon first tries the cached bitmap, then decodes the file and caches it, and otherwise falls
 * back to the default drawable. getCatIcon uses the category's name as that key.
 */
package com.quanetix.android.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.quanetix.android.R;
import com.quanetix.android.category.Category;

import java.io.File;
import java.util.HashMap;

// icons decoded once from cat_icons/<name>.png in the files folder, where downloads put them
public class CatImageCache {

	private static CatImageCache catImageCache = null;
	private final HashMap< String, Bitmap > icons = new HashMap< String, Bitmap >();

	public static synchronized CatImageCache getCatImageCache() {

		if ( catImageCache == null )
			catImageCache = new CatImageCache();

		return catImageCache;
	}

	public void getCatIcon( Activity act, Category category, ImageView iconIV, boolean skipCache ) {	showIcon( act, category.getName(), iconIV, skipCache ); }

	// the placeholder when there is no icon of that name
	public void showIcon( Context ctx, String name, ImageView iconIV, boolean skipCache ) {

		// skipCache forces a fresh read of the file, and the result replaces the cached bitmap. If
		// the file is gone at that point, the placeholder shows even though an older bitmap stays
		// cached.
		Bitmap icon = skipCache ? null : icons.get( name );
		File file = icon == null ? new File( ctx.getFilesDir(), "cat_icons/" + name + ".png" ) : null;

		if ( file != null && file.exists() ) {

			icon = BitmapFactory.decodeFile( file.getPath() );
			icons.put( name, icon );
		}

		if ( icon == null )
			iconIV.setImageResource( R.drawable.cat_icon_default );
		else
			iconIV.setImageBitmap( icon );
	}
}
