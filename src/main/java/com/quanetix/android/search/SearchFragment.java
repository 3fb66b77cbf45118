/*
 * A fragment whose whole view is one EditText, prefilled with the search text given to
 * newInstance. The text goes through the arguments Bundle, which the fragment framework keeps when
 * it recreates the fragment, unlike a constructor parameter.
 */
package com.quanetix.android.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.quanetix.android.R;

// the search field; its id saves and restores its text with the fragment's state
public class SearchFragment extends Fragment {

	private static final String DERIVED_SEARCH = "derived_search";

	public static SearchFragment newInstance( String derivedSearch ) {

		SearchFragment sf = new SearchFragment();
		Bundle args = new Bundle();
		args.putString( DERIVED_SEARCH, derivedSearch );
		sf.setArguments( args );

		return sf;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		EditText searchField = ( EditText ) inflater.inflate( R.layout.search_fragment, container, false );
		// getArguments is null unless the fragment came from newInstance; a null derived search
		// leaves the field empty.
		searchField.setText( getArguments().getString( DERIVED_SEARCH ) );

		return searchField;
	}
}
