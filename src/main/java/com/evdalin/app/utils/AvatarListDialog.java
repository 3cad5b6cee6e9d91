/*
 * A bottom-style dialog that offers three choices for a new avatar: gallery, camera or cancel. Any
 * tap first closes the dialog. A gallery or camera tap then starts the matching system screen
 * through the parent activity, with request code 1 for the gallery and 0 for the camera. The
 * parent's onActivityResult receives the result. A camera photo is written to the fixed temporary
 * file from ImageManager.createTempImage.
 */
package com.evdalin.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import com.evdalin.app.R;

import java.io.File;

public class AvatarListDialog extends Dialog {

	private View mRootView;
    private Activity mParentActivity;

	private static final String FILTER_IMAGE_TYPE = "image/*";

	public AvatarListDialog(Context context) {
		super(context, R.style.Avatar_Dialog);
        // The context must be an Activity, because results come back to it. Any other context
        // throws ClassCastException here.
        mParentActivity = (Activity) context;
		initView(context);
		setOnClickListener();
	}

	private void initView(Context context) {
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_avatar_list_dialog, null);
		setContentView(mRootView);
	}

	private void setOnClickListener() {
		mRootView.findViewById(R.id.tv_photo_store).setOnClickListener(mClickListener);
		mRootView.findViewById(R.id.tv_cancel).setOnClickListener(mClickListener);
		mRootView.findViewById(R.id.tv_camera).setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissing before the switch means the cancel button needs no case of its own.
			dismiss();
			switch (v.getId()) {
			case R.id.tv_photo_store:
				launchGallery();
				break;
			case R.id.tv_camera:
				launchCamera();
				break;
			default:
				break;
			}
		}
	};

    // request code 0: camera
    public void launchCamera() {
        // Any earlier photo at the fixed temporary path is deleted first. The camera then writes
        // its full-size image to that path rather than returning it in the result data.
        File mTmpFile = ImageManager.createTempImage();
        Uri uri = Uri.fromFile(mTmpFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        mParentActivity.startActivityForResult(intent, 0);
    }

    // request code 1: gallery
    public void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(FILTER_IMAGE_TYPE);
        // The result data of a successful pick carries the chosen image's content URI.
        mParentActivity.startActivityForResult(intent, 1);
    }
}
