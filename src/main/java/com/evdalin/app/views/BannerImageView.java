package com.evdalin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView that loads its picture from a URL through Universal Image Loader.
 */
public class BannerImageView extends ImageView {

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, this, options);
    }
}
