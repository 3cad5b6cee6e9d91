/*
 * Runs once per process before any activity. onCreate sets up the app-wide helpers only after the
 * base Application has been created.
 */
package com.evdalin.app.ui;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.evdalin.app.utils.ImageManager;
import com.evdalin.app.utils.Log;

/**
 * Initializes logging, ShareSDK, image loading and JPush at startup.
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Log.initialize(this);

		ShareSDK.initSDK(this);
		ImageManager.initialize(this);

		// Debug mode is switched on before JPush is initialised.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

	}

}
