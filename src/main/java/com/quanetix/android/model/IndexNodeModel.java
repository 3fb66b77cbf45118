package com.quanetix.android.model;

import android.app.Activity;
import android.widget.ImageView;

import com.quanetix.android.images.CatImageCache;

public class IndexNodeModel {

	// the node's image, the placeholder when it has none
	public static void setNodeListImage( Activity act, ImageView iv, String node, int position, CatImageCache im ) {

		im.showIcon( act, node, iv, false );
	}
}
