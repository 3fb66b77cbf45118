package com.quanetix.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// starts the app in Robolectric and prints the texts that the screen shows: mvn -q test -Dtest=AppRunner
@RunWith( RobolectricTestRunner.class )
public class AppRunner {

	@Test
	public void showScreen() {	print( com.quanetix.android.model.AppTest.start().getWindow().getDecorView() ); }

	private static void print( View view ) {

		if ( view instanceof TextView && view.isShown() )
			System.out.println( ( ( TextView ) view ).getText() );
		for ( int i = 0; view instanceof ViewGroup && i < ( ( ViewGroup ) view ).getChildCount(); i++ )
			print( ( ( ViewGroup ) view ).getChildAt( i ) );
	}
}
