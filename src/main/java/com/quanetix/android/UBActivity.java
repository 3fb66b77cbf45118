/*
 * Shows the main screen, which holds a vertical category list, an alert area and a search field,
 * and logs an analytics event for each tapped category or alert. onCreate builds one main-looper
 * Handler with this activity as its callback. It hands that Handler to the list model's adapter
 * and to its alerts. handleMessage then tells a Category from a UBAlert by the class of msg.obj
 * and logs the matching view with the item's name.
 */
package com.quanetix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanetix.android.alerts.UBAlert;
import com.quanetix.android.category.Category;
import com.quanetix.android.model.CategoryNonTabletMainListModel;

public class UBActivity extends FragmentActivity implements Handler.Callback {

	// a tapped Category or UBAlert arrives in msg.obj
	@Override
	public boolean handleMessage( Message msg ) {

		UBAndroid app = ( UBAndroid ) getApplication();

		if ( msg.obj instanceof Category )
			app.logFirebaseAnalyticsEvent( UBAndroid.AnalyticsView.category_view, null, ( ( Category ) msg.obj ).getName(), "UBActivity", null );
		else if ( msg.obj instanceof UBAlert )
			app.logFirebaseAnalyticsEvent( UBAndroid.AnalyticsView.alerttapped, null, ( ( UBAlert ) msg.obj ).getTitle(), "UBActivity", null );

		// Every message counts as handled, even one whose obj is null or of neither type, which
		// logs nothing.
		return true;
	}

	public static DisplayMetrics getDisplayMetrics( UBActivity act ) {	return act.getResources().getDisplayMetrics(); }

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );
		setContentView( R.layout.ub_activity );

		RecyclerView catListRV = findViewById( R.id.cat_list_rv );
		catListRV.setLayoutManager( new LinearLayoutManager( this ) );

		// The main looper makes the tap callbacks run on the UI thread, whatever thread sends
		// them.
		Handler clickHandler = new Handler( Looper.getMainLooper(), this );
		CategoryNonTabletMainListModel model = new CategoryNonTabletMainListModel( this );
		model.initRVAdapter( catListRV, clickHandler );
		model.updateAlerts( this, findViewById( R.id.alerts_container ), getSupportFragmentManager(), clickHandler, false, false, false );

		( ( UBAndroid ) getApplication() ).addSearchFragment( R.id.search_container, getSupportFragmentManager(), null );
	}
}
