/*
 * Cycles through a list of alerts in one container on the main looper, one AlertView at a time.
 * The constructor shows the first alert at once. Each run replaces the container's only view with
 * the next alert and posts itself again after SWITCH_MILLIS, wrapping back to the start. The cycle
 * ends when stopAutoSwitching removes the pending post.
 */
package com.quanetix.android.alerts;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import java.util.List;

// shows the alerts one at a time in the container, moving to the next every few seconds
public class AlertSlideShow implements Runnable {

	public static final long SWITCH_MILLIS = 5000;

	private final ViewGroup container;
	private final List< UBAlert > alerts;
	private final Handler clickHandler;
	private final Handler switcher = new Handler( Looper.getMainLooper() );
	private int current = -1;

	public AlertSlideShow( ViewGroup container, FragmentManager fm, List< UBAlert > alerts, Handler clickHandler, AlertView.NotifyAllAlertsGone notifier ) {

		this.container = container;
		this.alerts = alerts;
		this.clickHandler = clickHandler;

		run();
	}

	// shows the next alert and schedules the one after it
	@Override
	public void run() {

		// current starts at -1, so the first run shows index 0; with 3 alerts the order is 0, 1,
		// 2, 0. The list must not be empty, or the modulo throws ArithmeticException.
		current = ( current + 1 ) % alerts.size();
		final UBAlert alert = alerts.get( current );

		AlertView alertView = new AlertView( container.getContext(), alert );
		alertView.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View view ) {

				if ( clickHandler != null ) {

					// The tapped alert travels in msg.obj with what 0.
					clickHandler.sendMessage( clickHandler.obtainMessage( 0, alert ) );
				}
			}
		});

		container.removeAllViews();
		container.addView( alertView );

		switcher.postDelayed( this, SWITCH_MILLIS );
	}

	public void stopAutoSwitching() {	switcher.removeCallbacks( this ); }
}
