/*
 * Hides the action bar and decodes the photo at the Uri extra through the content resolver once
 * the views are bound; a read failure is toasted and leaves the view empty.
 */
package com.evdalin.app.ui.photo;

import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evdalin.app.R;
import com.evdalin.app.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.io.IOException;

/**
 * Shows one picked photo full size; a tap closes it.
 */
@EActivity(R.layout.activity_image_shower)
public class ImageShower extends BaseActivity {

    @ViewById
    ImageView image;

    /**
     * Filled from the starting intent's extra of the same name.
     */
    @Extra
    Uri imageBitmap;

    @AfterViews
    void main() {
        getActionBar().hide();
        try {
            // Decodes the whole image at full resolution on the UI thread.
            image.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), imageBitmap));
        } catch (IOException e) {
            toast(e.getMessage());
        }
    }

    @Click
    void image() {
        finish();
    }
}
