/*
 * An abstract list adapter base that holds the categories its subclasses show. initCats fills cats
 * from CategoriesDB, reordered by the saved RESOURCE_ORDER_PROFILE setting when there is one. It
 * also notes whether every entry is an index node. Item ids are positions, so an id follows the
 * row's place rather than its category.
 */
package com.quanetix.android.model;

import android.widget.BaseAdapter;

import com.quanetix.android.UBActivity;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.IndexNodeCategory;
import com.quanetix.android.images.CatImageCache;
import com.quanetix.android.sync.UBUserSetting;
import com.quanetix.android.sync.UBUserSettingsDB;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CategoryListModel extends BaseAdapter {

	protected UBActivity activity;
	protected ArrayList< Category > cats = new ArrayList< Category >();
	// cat code to update progress 0..99, written by the code that updates content
	protected HashMap< Integer, Integer > catCodeToProgMap = new HashMap< Integer, Integer >();
	protected CatImageCache im = CatImageCache.getCatImageCache();
	protected boolean showingSingleChannelIndexNodes = false;

	public CategoryListModel( UBActivity act ) {	activity = act; }

	@Override
	public long getItemId( int position ) {	return position; }

	// the saved order first, when there is one, the rest in the database's order
	protected void initCats() {

		ArrayList< Category > dbCats = CategoriesDB.getCategoriesDB( activity ).getCategories();
		String savedOrder = UBUserSettingsDB.getInstance( activity ).getValue( UBUserSetting.UserSettingType.config, "RESOURCE_ORDER_PROFILE" );

		// addAll appends, so initCats expects cats to be empty; a second call would list each
		// category twice.
		cats.addAll( savedOrder == null ? dbCats : CatsInOrder.putInOrder( dbCats, savedOrder ) );

		// Starts true only for a non-empty list, so an empty list does not count as all index
		// nodes. For example, one index node gives true, and adding a content row makes it false.
		showingSingleChannelIndexNodes = ! cats.isEmpty();
		for ( Category cat : cats ) {

			showingSingleChannelIndexNodes &= cat instanceof IndexNodeCategory;
		}
	}
}
