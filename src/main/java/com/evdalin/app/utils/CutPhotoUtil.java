package com.evdalin.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CutPhotoUtil {

    /**
     * Starts the system's crop for the picture with request code 2; the square result goes to
     * ImageManager's cut file.
     */
    public static void cutPhoto(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageManager.createTempImageByCut()));
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, 2);
    }
}
