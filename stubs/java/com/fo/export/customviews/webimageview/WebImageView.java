// Stand-in for the com.fo.export web image view of the maker's framework, which no registry serves:
// an ImageView that loads its URL through Universal Image Loader's shared ImageLoader.
package com.fo.export.customviews.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class WebImageView extends ImageView {

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads the image with the loader's default options; a null URL is ignored. */
	public void loadImageUrl(String url) {
		if (url != null) {
			ImageLoader.getInstance().displayImage(url, this);
		}
	}
}
