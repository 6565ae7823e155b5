package com.galsanex.moozup.utils;

import android.content.Context;

/**
 * ImageLoader for banners and logos: the image is kept at its full size.
 */
public class ImageLoader2 extends ImageLoader {

	public ImageLoader2(Context context, int stub_id) {
		super(context, stub_id);
		scaleDown = false;
	}
}
