/*
 * A vertical layout of two TextViews, so child 0 shows the alert's title and child 1 its message.
 */
package com.quanetix.android.alerts;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView extends LinearLayout {

	public interface NotifyAllAlertsGone {

		void allAlertsGone();
	}

	public AlertView( Context ctx, UBAlert alert ) {

		super( ctx );
		setOrientation( VERTICAL );

		TextView title = new TextView( ctx );
		title.setText( alert.getTitle() );
		addView( title );

		TextView message = new TextView( ctx );
		message.setText( alert.getMessage() );
		addView( message );
	}
}
