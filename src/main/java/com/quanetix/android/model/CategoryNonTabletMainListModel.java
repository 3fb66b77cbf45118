/*
 * Backs the phone main category list with RecyclerView adapters that run in a normal mode or a
 * reorderable mode, both reading the inherited cats list. Normal rows show the icon or a progress
 * wheel, a badge and a right arrow. Tapping a normal row posts the Category to a Handler.
 * Reorderable rows show a drag indicator, and ItemTouchHelper drags swap entries in cats directly.
 * Reordering follows a fixed order: prepareForReordering snapshots cats, drags mutate it, then
 * saveOrder persists and syncs the order or revertOrder restores the snapshot, while resetOrder
 * deletes the stored order and rebuilds. ForuProfile changes invalidate the model, and each
 * adapter's observer turns that into a full redraw; updateAlerts separately builds the alert slide
 * show.
 */
package com.quanetix.android.model;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quanetix.android.R;
import com.quanetix.android.UBActivity;
import com.quanetix.android.UBAndroid;
import com.quanetix.android.alerts.AlertSlideShow;
import com.quanetix.android.alerts.AlertView;
import com.quanetix.android.alerts.UBAlert;
import com.quanetix.android.alerts.UBAlertsDB;
import com.quanetix.android.category.CategoriesDB;
import com.quanetix.android.category.Category;
import com.quanetix.android.category.ContentCategory;
import com.quanetix.android.category.FavoritesCategory;
import com.quanetix.android.category.ForuCategory;
import com.quanetix.android.category.IndexNodeCategory;
import com.quanetix.android.images.CatImageCache;
import com.quanetix.android.medline.ForuProfile;
import com.quanetix.android.sync.UBUserSetting;
import com.quanetix.android.sync.UBUserSettingsDB;
import com.quanetix.android.utility.BadgePropsLoader;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

/**
 * primarily places RVAdapter and its ViewHolders
 */
public class CategoryNonTabletMainListModel extends CategoryListModel {

	/**
	 * Built on the first updateAlerts call and then reused until a call passes resetAlerts.
	 */
	private AlertSlideShow alertsSlideShow = null;
	// for rvAdapter
	private CatsListRecyclerViewHolder clrvh = null;
	/**
	 * Like clrvh, overwritten on every onBindViewHolder, so it only ever holds the holder bound
	 * last.
	 */
	private CatsListReorderableRecyclerViewHolder clrrvh = null;
	/**
	 * Set only when a row is tapped while a click Handler is present.
	 */
	private View currentClickedView = null;
	/**
	 * Snapshot filled by prepareForReordering and copied back by revertOrder.
	 */
	private ArrayList< Category > catsInOriginalOrder = new ArrayList< Category >();
	private String appName = null;
	private ForuProfile	foruProfile = null;

	public CategoryNonTabletMainListModel( UBActivity act ) {

		super( act );

		appName = act.getString( R.string.app_name );

		// Fills cats before any adapter is attached, since both adapters size and bind from it.
		initCats();

		DisplayMetrics metrics = UBActivity.getDisplayMetrics( act );
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTargetDensity = metrics.densityDpi;

		foruProfile = ForuProfile.getInstance( act );
		// Registered under this class name; the invalidation reaches adapters through the
		// DataSetObserver each adapter registers.
		foruProfile.addListener( CategoryNonTabletMainListModel.class.getName(), new ForuProfile.ForuProfileChangedListener() {

			@Override
			public void onForuProfileChanged( int userId, int reason ) {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public Object getItem( int position ) {	return cats.get( position ); }

	@Override
	public int getCount() {	return cats.size(); }

	@Override
	public boolean isEnabled( int position ) {

		// Rows are disabled unless the item is a Category whose getIsClickable is true.
		Object catObj = getItem( position );

		boolean enabled = false;

		if ( catObj instanceof Category ) {

			Category cat = ( Category ) catObj;
			enabled = cat.getIsClickable();
		}

		return enabled;
	}

	public void updateAlerts( Context ctx, ViewGroup alertsContainer, FragmentManager fm, Handler clickHandler, boolean resetAlerts, boolean showingCat, boolean showErrorOnly ) {

		if ( alertsContainer != null ) {

			//Find all the alerts with any name of the type
			UBAlertsDB alertsDB = UBAlertsDB.getInstance( ctx );

			ArrayList< UBAlert > alerts = null;

			if ( showErrorOnly ) {

				alerts = ( ArrayList< UBAlert > ) alertsDB.getErrorMessageAlert();

			}
			else {

				alerts = ( ArrayList< UBAlert > ) alertsDB.getAlertsOfTypeAndName( -1, -1 );
			}

			// A blank UBAlert is inserted at index 0, so the list given to the slide show is never
			// empty and the loaded alerts begin at index 1.
			alerts.add( 0, new UBAlert() );

			// Without resetAlerts an existing slide show is kept, and the list just loaded is not
			// used.
			if ( alertsSlideShow == null || resetAlerts ) {

				if ( alertsSlideShow != null ) {

					// The old slide show is stopped before the field is replaced, since no
					// reference to it remains afterward.
					alertsSlideShow.stopAutoSwitching();
				}

				// When a category is showing, a null handler is passed, so alert taps are not
				// routed to clickHandler.
				alertsSlideShow = new AlertSlideShow( alertsContainer, fm, alerts, showingCat ? null : clickHandler,
						new AlertView.NotifyAllAlertsGone() {

					@Override
					public void allAlertsGone() {

					} } );

				( ( UBAndroid ) activity.getApplication() ).logFirebaseAnalyticsEvent( UBAndroid.AnalyticsView.alertcenter_view, null, "displayed", getClass().getSimpleName(), "phone displaying alerts" );
			}
		}
	}

	/**
	 * Returns true while the category is updating and otherwise whatever applyBadge reports; e.g.
	 * a mapped progress of 42 shows the wheel at 42 with the updating badge, while an unmapped
	 * code keeps 100 and shows the icon.
	 */
	public boolean updateCatProgWheel( RelativeLayout listItemRL, Category cat ) {

		TextView badge = listItemRL.findViewById( R.id.badge );

		String catName = cat.getName();
		int progress = 100;

		boolean categoryIsOfficial = ( cat instanceof ContentCategory );

		if ( categoryIsOfficial ) {

			Log.i( "jjjcc", "1" );

			ContentCategory contentCat = ( ContentCategory ) cat;
			int catCode = contentCat.getCatCode();

			if ( catCodeToProgMap.containsKey( catCode ) ) {

				// Mapped values below 0 or at 100 and above leave the wheel hidden and are handled
				// like a finished category.
				progress = catCodeToProgMap.get( catCode ).intValue();
				if ( progress >= 0 && progress < 100 ) {

					ProgressBar pb = listItemRL.findViewById( R.id.pb );
					ImageView iconIV = listItemRL.findViewById( R.id.icon_iv );

					pb.setVisibility( View.VISIBLE );
					iconIV.setVisibility( View.GONE );

					pb.setProgress( progress );
				}
			}
		}

		// the icon is shown only when the category is not updating
		if ( progress < 0 || progress >= 100 ) {

			updateCatIcon( listItemRL, cat );
		}

		boolean isUpdating = false;
		if ( progress >= 0 && progress < 100 ) {

			badge.setText( R.string.updating );
			badge.setVisibility( View.VISIBLE );
			isUpdating = true;
		}
		else {
			// The code is looked up by name in the categories DB, so categories other than
			// ContentCategory also reach applyBadge.
			int catCode = CategoriesDB.getCategoriesDB( activity ).getCatCode( catName );
			return BadgePropsLoader.getProperties( activity ).applyBadge( badge, catCode );
		}

		return isUpdating;
	}

	public void updateCatIcon( RelativeLayout listItemRL, Category category ) {

		// Forces icon mode first, undoing any progress wheel left on a recycled row.
		ProgressBar pb = listItemRL.findViewById( R.id.pb );
		ImageView iconIV = listItemRL.findViewById( R.id.icon_iv );

		pb.setVisibility( View.GONE );
		iconIV.setVisibility( View.VISIBLE );

		if ( category instanceof IndexNodeCategory ) {

			IndexNodeCategory inc = ( IndexNodeCategory ) category;
			IndexNodeModel.setNodeListImage( activity, iconIV, inc.getIndexNode(),
					inc.getIndexNodePosition(), im );

		}
		else {

			CatImageCache.getCatImageCache().getCatIcon( activity, category, iconIV, false );
		}
	}

	public void initRVAdapter( RecyclerView catListRV, Handler clickHandler ) {

		// Normal mode: rows get click listeners that post to clickHandler.
		CatsListRecyclerViewAdapter rvadapter =	new CatsListRecyclerViewAdapter( clickHandler, false );

		catListRV.setAdapter( rvadapter );
	}

	//reorder
	public void initReorderableRVAdapter( RecyclerView rv ) {

		// Drags are allowed in all four directions and swiping is disabled (0).
		ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback( ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0 ) {

			@Override
			public boolean onMove( RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target ) {

				final int fromPos = source.getAdapterPosition();
				final int toPos = target.getAdapterPosition();

				Log.i( "jjjorder", "onMove" );

				// move item in `fromPos` to `toPos` in adapter
				Collections.swap( cats, fromPos, toPos );
				// onMove fires each time a dragged row passes another, so a long drag becomes a
				// chain of adjacent swaps, and cats already holds the new order when saveOrder
				// reads it.
				recyclerView.getAdapter().notifyItemMoved( fromPos, toPos );

				return true;
			}

			@Override
			public void onSwiped( RecyclerView.ViewHolder viewHolder, int direction ) {
			}

			@Override
			public int getMovementFlags( RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder ) {

				// Returns the same drag flags given to the constructor, still with no swipe
				// directions.
				int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;

				Log.i( "jjjorder", "dragFlags: " + dragFlags );

				return makeMovementFlags( dragFlags, 0);
			}
		}; // end of simpleItemTouchCallback

		ItemTouchHelper itemTouchHelper = new ItemTouchHelper( simpleItemTouchCallback );
		itemTouchHelper.attachToRecyclerView( rv );

		// The null handler and reorderable flag make rows show the drag indicator with no click
		// listener.
		CatsListRecyclerViewAdapter rvadapter =	new CatsListRecyclerViewAdapter( null, true );
		rv.setAdapter( rvadapter );
	}

	public void prepareForReordering() {
		// Must run before dragging starts, or revertOrder restores an empty or stale list.
		catsInOriginalOrder.clear();
		catsInOriginalOrder.addAll( cats );
	}

	public View getCurrentClickedView()	{ return currentClickedView; }

	public void saveOrder( Activity act ) {

		// Serializes cats in its current, possibly dragged, order.
		JSONArray orderedCatsJSONArr = CatsInOrder.createCatJSONArray( cats );

		Log.i( "jjjorder", "orderedCatsJSONArr: " + orderedCatsJSONArr.toString() );

		// The setting is stored for later syncing, and a sync is then requested right away.
		UBUserSettingsDB.getInstance( act ).addUserSetting( new UBUserSetting( UBUserSetting.UserSettingType.config.ordinal(),
				"RESOURCE_ORDER_PROFILE", orderedCatsJSONArr.toString() ),
				UBUserSettingsDB.SettingChangeProtocol.mark_for_syncing_later );
		UBUserSettingsDB.getInstance( act ).userSettingSync( act, null );

		// The null labelSuffix makes the analytics label the parameter string, which carries this
		// ordered list.
		String orderedValues = CatsInOrder.createOrderedValueList( cats );
		( ( UBAndroid ) act.getApplication() ).logFirebaseAnalyticsEvent( UBAndroid.AnalyticsView.reorder_save, "action", orderedValues, act.getClass().getSimpleName(), null );
	}

	public void revertOrder() {
		// No adapter is notified here, so the caller must refresh the list to show the restored
		// order.
		cats.clear();
		cats.addAll( catsInOriginalOrder );
	}

	public void resetOrder( Context ctx ) {

		// The stored order is deleted and a sync requested before initCats refills the emptied
		// list.
		cats.clear();

		UBUserSettingsDB settingsDB = UBUserSettingsDB.getInstance( ctx );
		settingsDB.getValue( UBUserSetting.UserSettingType.config, "RESOURCE_ORDER_PROFILE" );
		settingsDB.deleteUserSetting( new UBUserSetting( UBUserSetting.UserSettingType.config.ordinal(),
				"RESOURCE_ORDER_PROFILE", null ), UBUserSettingsDB.SettingChangeProtocol.mark_for_syncing_later );
		UBUserSettingsDB.getInstance( ctx ).userSettingSync( ctx, null );

		initCats();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		return null;
	}

	@Override
	public boolean areAllItemsEnabled() {	return false;	}

	public class CatsListRecyclerViewAdapter extends RecyclerView.Adapter< RecyclerView.ViewHolder > {

		boolean isReorderable;
		Handler clickHandler;

		public CatsListRecyclerViewAdapter( Handler clickHandler, boolean isReorderable ) {

			this.isReorderable = isReorderable;
			this.clickHandler = clickHandler;

			// the model's invalidations, as on a ForuProfile change, redraw the rows
			registerDataSetObserver( new DataSetObserver() {

				@Override
				public void onInvalidated() {	notifyDataSetChanged(); }
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i ) {

			Context ctx = viewGroup.getContext();

			if ( ctx != null )
			{	RelativeLayout listItemLayout =	( RelativeLayout ) LayoutInflater.from( ctx ).inflate( R.layout.cat_main_list_item_rl, viewGroup, false );

				// return new view holder
				if ( isReorderable ) {

					// The viewType argument is ignored; the holder class follows only the
					// adapter's mode.
					return new CatsListReorderableRecyclerViewHolder( listItemLayout );
				}
				else {

					return new CatsListRecyclerViewHolder( listItemLayout, clickHandler );
				}
			}

			return null;
		}

		@Override
		public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {

			// The reorderable class is tested first, and its setListItemValues hides badges rather
			// than computing them.
			if ( holder instanceof CatsListReorderableRecyclerViewHolder ) {

				clrrvh = ( CatsListReorderableRecyclerViewHolder ) holder;
				clrrvh.setListItemValues( position );

			}
			else if ( holder instanceof CatsListRecyclerViewHolder ) {

				clrvh = ( CatsListRecyclerViewHolder ) holder;
				clrvh.setListItemValues( position );
			}
		}

		@Override
		public int getItemCount() {

			// Counts the shared cats list, so drag swaps, reverts and resets all change what the
			// adapter shows.
			return cats.size();
		}
	} // CatsListRecyclerViewAdapter class

	class CatsListReorderableRecyclerViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout listItemRL;

		public CatsListReorderableRecyclerViewHolder( RelativeLayout listItemRL ) {

			super( listItemRL );

			this.listItemRL = listItemRL;
		}

		/**
		 * Always shows the static icon, never the progress wheel, and hides the badge area in
		 * favour of the drag indicator.
		 */
		public void setListItemValues( int position ) {

			Object catObj = getItem( position );
			TextView textTV = listItemRL.findViewById( R.id.list_item_text );
			Category cat = ( Category ) catObj;

			if ( cat instanceof IndexNodeCategory ) {

				textTV.setText( ( ( IndexNodeCategory ) cat ).getIndexNodeName() );

			} else {

				textTV.setText( cat.getName() );
			}

			updateCatIcon( listItemRL, cat );

			RelativeLayout badgeRL = listItemRL.findViewById( R.id.badge_rl );
			ImageView reorderingIndicatorIV = listItemRL.findViewById( R.id.reordering_indicator_iv );

			badgeRL.setVisibility( View.GONE );
			reorderingIndicatorIV.setVisibility( View.VISIBLE );
		}
	}

	class CatsListRecyclerViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout listItemRL;
		private Handler clickHandler;

		public CatsListRecyclerViewHolder( RelativeLayout listItemRL, Handler clickHandler ) {

			super( listItemRL );

			this.listItemRL = listItemRL;
			this.clickHandler = clickHandler;
		}

		public void setListItemValues( int position ) {

			RelativeLayout right_area_rl = listItemRL.findViewById( R.id.right_area_rl );
			TextView badge = listItemRL.findViewById( R.id.badge );
			ImageView grayRightArrowIV = listItemRL.findViewById( R.id.gray_right_arrow_iv );

			Object catObj = getItem( position );

			TextView textTV = listItemRL.findViewById( R.id.list_item_text );
			Category cat = ( Category ) catObj;
			// The progress wheel's badge result is the default; the favorites and foru branches
			// below may replace it.
			boolean isShowing = updateCatProgWheel( listItemRL, cat );

			boolean isIndexNodeCat = cat instanceof IndexNodeCategory;

			if ( isIndexNodeCat ) {

				textTV.setText( ( ( IndexNodeCategory ) cat ).getIndexNodeName() );

			} else {

				textTV.setText( cat.getName() );
			}

			RelativeLayout badgeRL = listItemRL.findViewById( R.id.badge_rl );
			ImageView reorderingIndicatorIV = listItemRL.findViewById( R.id.reordering_indicator_iv );

			badgeRL.setVisibility( View.VISIBLE );
			reorderingIndicatorIV.setVisibility( View.GONE );

			// Favorites and journal categories get a count badge, the feed gets a timeline badge,
			// other foru and index-node rows hide the badge, and all other categories keep the
			// updateCatProgWheel result.
			if ( cat instanceof FavoritesCategory ) {

				int numUpdates = foruProfile.getTotalUpdatedForFavorites();
				isShowing = BadgePropsLoader.getProperties( activity ).applyBadgeSearchFeed( badge, numUpdates );
			}
			else if ( cat instanceof ForuCategory )	{

				ForuCategory foruCat = ( ForuCategory ) cat;
				if ( foruCat.getForuType() == ForuCategory.ForuCatType.foru_journals ) {

					int numUpdates = foruProfile.getTotalUpdatedForU();
					isShowing = BadgePropsLoader.getProperties( activity ).applyBadgeSearchFeed( badge, numUpdates );
				}
				else if ( foruCat.getForuType() == ForuCategory.ForuCatType.foru_feed ) {

					isShowing = BadgePropsLoader.getProperties( activity ).applyBadgeForu( badge, foruProfile.getTimelineUpdated() );
				}
				else {
					badge.setVisibility( View.GONE );
				}
			}
			else if ( isIndexNodeCat ) {

				badge.setVisibility( View.GONE );
			}

			grayRightArrowIV.setVisibility( showingSingleChannelIndexNodes ? View.VISIBLE : View.GONE );
			// The right area stays visible if it holds either the arrow or a visible badge.
			right_area_rl.setVisibility( showingSingleChannelIndexNodes || isShowing ? View.VISIBLE : View.GONE );

			// The listener is rebuilt on every bind, so a recycled row always posts the category
			// now at its position.
			listItemRL.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick( final View view )
				{
					if ( clickHandler != null ) {

						// Only obj is set, carrying the Category; the receiving Handler has to
						// take the category from message.obj.
						Message message = new Message();
						message.obj = catObj;

						clickHandler.sendMessage( message );

						// Recorded only when a handler exists, so getCurrentClickedView keeps the
						// previous view otherwise.
						currentClickedView = view;
					}
				}
			});
		}
	}
}
