/*
 * Reads a properties asset into props once per process and serves named values from it. A read
 * failure is logged and leaves props empty, so the getters return null. BadgePropsLoader reuses
 * the constructor with its own asset name.
 */
package com.quanetix.android.utility;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// the app's properties, loaded once from assets/ub.properties
public class PropsLoader {

	private static PropsLoader propsLoader = null;

	protected final Properties props = new Properties();

	protected PropsLoader( Context ctx, String assetName ) {

		try ( InputStream in = ctx.getAssets().open( assetName ) ) {

			props.load( in );
		}
		catch ( IOException e ) {

			Log.e( "PropsLoader", "cannot read " + assetName, e );
		}
	}

	public static synchronized PropsLoader getProperties( Context ctx ) {

		if ( propsLoader == null )
			propsLoader = new PropsLoader( ctx, "ub.properties" );

		return propsLoader;
	}

	public String loginTypeForAnalytics() {	return props.getProperty( "login_type" ); }

	public String getSyncUrl() {	return props.getProperty( "sync_url" ); }
}
