/*
 * Builds the signed-in user's home screen. It fills the contact, mobile and address fields from
 * the first saved address and shows an order countdown. It also keeps the push-message icon in
 * step with stored preferences and a broadcast receiver, and checks for a newer app build that it
 * can download and install. Each `@Background` method reads the stored token, calls a REST client
 * and passes results to a `@UiThread` method. `hasAddress` gates navigation, `appUrl` and
 * `content` carry version data into the download path, and `pd` links the download thread to the
 * `Handler` that dismisses it. Push alias registration runs through `handlerAlias` to JPush, which
 * retries on timeout.
 */
package com.evdalin.app.ui.mine;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evdalin.app.R;
import com.evdalin.app.api.addresses.Address;
import com.evdalin.app.api.addresses.AddressClient;
import com.evdalin.app.api.orders.Order;
import com.evdalin.app.api.orders.OrderClient;
import com.evdalin.app.api.user.Query;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.api.user.User;
import com.evdalin.app.api.user.UserClient;
import com.evdalin.app.api.version.Version;
import com.evdalin.app.api.version.VersionClient;
import com.evdalin.app.api.version.Versions;
import com.evdalin.app.base.BaseActivity;
import com.evdalin.app.help.HelpActivity_;
import com.evdalin.app.ui.message.MessageActivity_;
import com.evdalin.app.ui.photo.ComplaintPhotoActivity_;
import com.evdalin.app.utils.CustomDigitalClock;
import com.evdalin.app.utils.SharedPreferencesUtil;
import com.evdalin.app.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_user_main)
public class UserActivity extends BaseActivity {

	/**
	 * Shows city, the `city` string resource, region and street address joined with no separators.
	 */
	@ViewById
	TextView addresss;

	@ViewById
	TextView mobile, contact;

	@ViewById
	CustomDigitalClock count_down;

	@Bean
	VersionClient versionClient;
	@Bean
	UserClient userClient;
	@Bean
	OrderClient orderClient;
	@Bean
	AddressClient addressClient;

	private String content;
	private String appUrl;
	ProgressDialog pd;
	private ImageView imageMessage;

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Stays false until `showUser` receives at least one address. While false, `mine_manager`,
	 * `fix_message` and `repair` open `DefaultAddressActivty_` instead of their own screen.
	 */
	private boolean hasAddress = false;

	@Click
	void mine_manager() {
		if (hasAddress) {
			MineActivity_.intent(this).start();
		} else {
			DefaultAddressActivty_.intent(this).start();
		}
	}

	@Click
	void fix_message() {
		if (hasAddress) {
			ChangeUserMessageActivity_.intent(this).start();
		} else {
			DefaultAddressActivty_.intent(this).start();
		}
	}

	@Click
	void help() {
		HelpActivity_.intent(this).start();
	}

	@Click
	void repair() {
		if (hasAddress) {
			ComplaintPhotoActivity_.intent(this).start();
		} else {
			DefaultAddressActivty_.intent(this).start();
		}
	}

	@AfterViews
	void main() {
		// Must run before any icon update below, because `imageMessage` is only assigned inside
		// `setNormalTitleBarView`.
		setNormalTitleBarView();
		registerMessageReceiver();
		// The dialog is opened here and closed by `detail` once the address request ends, so these
		// two calls stay paired.
		showProgressDialog();
		detail();
		boolean flag = SharedPreferencesUtil
				.getIcMessage(getApplicationContext());
		if (flag) {
			imageMessage.setImageDrawable(getResources().getDrawable(
					R.mipmap.ic_push_message));
		} else {
			imageMessage.setImageDrawable(getResources().getDrawable(
					R.mipmap.ic_push_null_message));
		}
		// A true stored version flag is reset to false each time this screen is built.
		if (SharedPreferencesUtil.getVersion(getApplicationContext())) {
			SharedPreferencesUtil.saveVersion(getApplicationContext(), false);
		}
		boolean flagAlias = SharedPreferencesUtil
				.getPushAlias(getApplicationContext());
		// The alias is fetched only while the stored push-alias flag is true. setAlias saves true
		// after posting the alias.
		if (flagAlias) {
			getUserIdForAlias();
		}
		checkVersion();

		 // Both countdown callbacks are empty, so the clock only displays the time.
		 count_down.setClockListener(new CustomDigitalClock.ClockListener() {
		
		 @Override
		 public void timeEnd() {
		 }
		
		 @Override
		 public void remainFiveMinutes() {
		 }
		 });
	}

	 private long getRandomTime() {
	 long curTime = System.currentTimeMillis();
	 return 2 * 24 * 60 * 60 * 1000 + curTime;
	 }

	/**
	 * Replaces the action bar with `actionbar_user` and wires its message icon. When
	 * `getActionBar` returns null, `imageMessage` stays null, yet `main`, `onResume` and the
	 * receiver all dereference it.
	 */
	public void setNormalTitleBarView() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_user);

			imageMessage = (ImageView) actionBar.getCustomView()
					.findViewById(R.id.push_image);
			imageMessage.setOnClickListener(notification);
		}
	}

	View.OnClickListener notification = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opening messages shows the empty icon and stores false, so the next `onResume` keeps
			// the icon empty until a new broadcast or stored flag says otherwise.
			switch (v.getId()) {
			case R.id.push_image:
				imageMessage.setImageDrawable(getResources().getDrawable(
						R.mipmap.ic_push_null_message));
				MessageActivity_.intent(UserActivity.this).start();
				SharedPreferencesUtil.saveIcMessage(getApplication(), false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs off the UI thread and loads the user's addresses with the stored token.
	 * `dismissProgressDialog` runs after success, an error code or a `RestClientException`.
	 */
	@Background
	void detail() {
		String token = SharedPreferencesUtil
				.getSaveUserToken(getApplicationContext());
		try {
			Result<Query<Address>> result = addressClient.getAddress(token);
			if (result.ok()) {
				showUser(result.getData().getList());
			} else {
				// Result code "1006" goes to `tokenFail`; every other failing code shows the
				// server's message as a toast.
				if (result.getCode().equals("1006")) {
					tokenFail(this);
				} else {
					toast(result.getMessage());
				}
			}
		} catch (RestClientException e) {
			toast(getString(R.string.error_network));
		}

		dismissProgressDialog();
	}

	/**
	 * Called from `onResume`, so the countdown deadline is fetched again each time the screen
	 * returns to the foreground. Network errors are only logged, never shown.
	 */
	@Background
	void getTime() {
		String token = SharedPreferencesUtil
				.getSaveUserToken(getApplicationContext());
		try {
			Result<Query<Order>> result = orderClient.getDeadline(token, "2",
					"0", "1", "1");
			if (result.ok()) {
				startTime(result.getData().getList());
			} else {
				if (result.getCode().equals("1006")) {
					tokenFail(this);
				} else {
					toast(result.getMessage());
				}
			}
		} catch (RestClientException e) {
			getLog(e);
		}
	}

	@UiThread
	void getLog(RestClientException e) {
		Log.e("clm", e.getMessage());
	}

	@UiThread
	void startTime(List<Order> orders) {
		// Only the first order's deadline is used, parsed by `StringUtils.toLongForTime` into the
		// clock's end time. A null or empty list shows a fixed "00:00:00" instead.
		if (orders != null && orders.size() > 0) {
			long newDate = System.currentTimeMillis();
			long deadline = StringUtils.toLongForTime(orders.get(0)
					.getDeadline());

			Log.i("clm", "cc" + newDate + orders.get(0).getDeadline());
			count_down.setEndTime(deadline);
		} else {
			count_down.setText("00:00:00");
		}
	}

	@UiThread
	void showUser(List<Address> addresses) {
		// Only the first address is shown. Each field falls back to a placeholder resource when
		// its value is null or empty. The address line checks only `getAddress`, so a city of "A",
		// region "B" and address "C" display as "A" + city suffix + "B" + "C".
		if (addresses != null && addresses.size() > 0) {
			Address address = addresses.get(0);
			hasAddress = true;
			contact.setText(checkNull(address.getContact()) ? address
					.getContact() : getResources().getString(
					R.string.contact_name));
			mobile.setText(checkNull(address.getMobile()) ? address.getMobile()
					: getResources().getString(R.string.contact_mobile));
			addresss.setText(checkNull(address.getAddress()) ? address
					.getCity()
					+ getResources().getString(
							com.evdalin.app.R.string.city)
					+ address.getRegion() + address.getAddress() : getResources()
					.getString(R.string.contact_address));
		} else {
			contact.setText(getResources().getString(R.string.contact_name));
			mobile.setText(getResources().getString(R.string.contact_mobile));
			addresss.setText(getResources().getString(R.string.contact_address));
		}
	}

	/**
	 * Returns true when the string has content, that is, it is non-null and not equal to "".
	 */
	boolean checkNull(String str) {
		if (str != null && !str.equals("")) {
			return true;
		}
		return false;
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// `SYSTEM_HIGH_PRIORITY` ranks this receiver ahead of lower-priority receivers for ordered
		// broadcasts of this action. The receiver instance is kept in `mMessageReceiver` so
		// `onDestroy` can unregister it.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Switches the icon to "new message" without saving the preference flag, so a later
			// `onResume` repaints the icon from whatever is stored. The payload is logged only
			// when extras are non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				imageMessage.setImageDrawable(getResources().getDrawable(
						R.mipmap.ic_push_message));
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder builder = new StringBuilder();
				builder.append("key-message" + message);
				if (!StringUtils.isEmpty(extras)) {
					builder.append("extras--" + extras);
					Log.i("clm", builder.toString());
				}
			}
		}
	}

	private MessageReceiver mMessageReceiver;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after `main`, so the countdown and icon
		// are refreshed each time.
		getTime();
		boolean flag = SharedPreferencesUtil
				.getIcMessage(getApplicationContext());
		Log.i("clm", "flag==" + flag);
		if (flag) {
			imageMessage.setImageDrawable(getResources().getDrawable(
					R.mipmap.ic_push_message));
		} else {
			imageMessage.setImageDrawable(getResources().getDrawable(
					R.mipmap.ic_push_null_message));
		}
		super.onResume();
	}

	// 273: update available, 275: apk download failed
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 273:

				showUpdateDialog();
				break;
			case 275:
				pd.dismiss();
				toast("upload fail");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Opens a connection object for `appUrl` with a 5000 ms timeout and posts 273, which shows the
	 * update dialog. An exception posts 274, which `handler` passes to its default branch, so
	 * nothing is shown.
	 */
	public class CheckVersionRask implements Runnable {
		@Override
		public void run() {
			try {
				URL url = new URL(appUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				android.os.Message msg = new android.os.Message();
				msg.what = 273;
				handler.sendMessage(msg);
			} catch (Exception e) {
				android.os.Message msg = new android.os.Message();
				msg.what = 274;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	};

	@Background
	void checkVersion() {
		String token = SharedPreferencesUtil
				.getSaveUserToken(getApplicationContext());
		try {
			// A failing result or a `RestClientException` only produces a toast; the update path
			// is skipped.
			Result<Versions> result = versionClient.getVersion(token);
			if (result.ok()) {
				showVersion(result.getData().getVersion());
			} else {
				toast(result.getMessage());
			}
		} catch (RestClientException e) {
			toast(e.getMessage());
		}
	}

	@UiThread
	void showVersion(Version version) {
		// Nothing happens unless the server sends a non-empty URL. Both version strings must parse
		// as decimal numbers, e.g. server "1.3" against installed "1.2" gives 1.3 > 1.2 and starts
		// the check. `content` and `appUrl` are stored before the comparison, and `downloadApk`
		// later reads `appUrl`.
		if (version != null && version.getUrl() != null
				&& !version.getUrl().equals("")) {
			Double serviceVersion = Double.valueOf(version.getVersion());
			Double currentVersion = Double.valueOf(getVersionName());
			content = version.getContent();
			appUrl = version.getUrl();
			if (serviceVersion > currentVersion) {
				CheckVersionRask rask = new CheckVersionRask();
				// `run()` is called directly, so the task executes on the UI thread rather than on
				// a new thread.
				rask.run();
			}
		}
	}

	/**
	 * Reads `versionName` from this app's own `PackageInfo` for the comparison in `showVersion`.
	 */
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager
					.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.version_update));
		builder.setMessage(getResources().getString(
				R.string.version_update_message));
		// Only the positive button starts the download; the negative button has no listener and
		// just closes the dialog.
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				})
				.setNegativeButton(
						getResources().getString(R.string.after_update),
						null);
		builder.show();
	}

	private void downloadApk() {
		// pd must exist before the thread starts because getFileFromServer updates it and
		// installApk, or message 275 on failure, dismisses it.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(getResources().getString(R.string.update));
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(appUrl, pd);
					// The worker pauses 3000 ms after the download before checking the file. Every
					// failure path, including a null file, a signature mismatch or any exception,
					// posts 275, which dismisses `pd` and toasts.
					sleep(3000);
					if (file == null || !isSignedLikeThisApp(file)) {
						android.os.Message msg = new android.os.Message();
						msg.what = 275;
						handler.sendMessage(msg);
						return;
					}
					installApk(file);
				} catch (Exception e) {
					android.os.Message msg = new android.os.Message();
					msg.what = 275;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// Returns null when external storage is not mounted, which `downloadApk` treats as a
		// failure.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);

			// The progress maximum is the server's `Content-Length`, and progress grows by up to
			// 1024 bytes per read. The file is always written to the same name in the storage
			// root, replacing any earlier download.
			pd.setMax(conn.getContentLength());

			InputStream is = conn.getInputStream();
			File file = new File(Environment.getExternalStorageDirectory(),
					"com.evdalin.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// The finally block closes the streams and disconnects even when a read or write
			// throws. The exception still reaches the caller's catch.
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
			} finally {
				fos.close();
				bis.close();
				is.close();
				conn.disconnect();
			}
			return file;
		} else {
			return null;
		}
	}

	/**
	 * Rejects the archive when it cannot be parsed, has no signatures or declares a different
	 * package name. Otherwise it requires this app's signature array to equal the archive's in
	 * both count and order.
	 */
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(File file) {
		// `pd` is dismissed before the system installer is launched with the file URI and the APK
		// MIME type.
		pd.dismiss();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// --------------------jpush-------------------------
	@Background
	void getUserIdForAlias() {
		// Looks up the current user with argument "0" and the token, then passes the user's id to
		// `setAlias` as the push alias.
		String token = SharedPreferencesUtil
				.getSaveUserToken(getApplicationContext());
		try {
			Result<User> result = userClient.getUser("0", token);
			if (result.ok()) {
				setAlias(result.getData().getId());
			} else {
				toast(result.getMessage());
			}
		} catch (RestClientException e) {
			toast(e.getMessage());
		}

	}

	@UiThread
	void setAlias(String id) {
		// The alias goes through handlerAlias so the JPush call runs on the handler's thread. The
		// timeout retry path reuses the same handler.
		handlerAlias
				.sendMessage(handlerAlias.obtainMessage(MSG_SET_ALIAS, id));
		SharedPreferencesUtil.savePushAlias(getApplicationContext(), true);
	}

	/**
	 * `handlerAlias` acts only on this message code; any other code is just logged.
	 */
	private static final int MSG_SET_ALIAS = 1001;

	/**
	 * The no-argument `Handler` binds to the looper of the thread that constructs the activity, so
	 * JPush is called on that thread.
	 */
	private final Handler handlerAlias = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.i("clm", "set alias in handler");
				// The alias travels in `msg.obj` and tags are passed as null. JPush reports the
				// outcome to `mAliasCallback`.
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
				Log.i("clm", "unhandled msg -" + msg.what);
			}
		}
	};
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Code 0 logs success. 6002 queues the same alias again after 1000 * 6 = 6000 ms, and
			// the retry repeats for as long as JPush returns 6002. Every other code is logged as
			// an error.
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("clm", logs);
				break;

			case 6002:
				logs = "failed to set alias and tags due to timeout .Try again after 60s";
				Log.i("clm", logs);
				handlerAlias.sendMessageDelayed(
						handlerAlias.obtainMessage(MSG_SET_ALIAS, alias),
						1000 * 6);
				break;

			default:
				logs = "Failed with errorCode =" + code;
				Log.e("clm", logs);
			}

			// Logs the message a second time, after the branch-specific log above.
			Log.i("clm", logs);
		}

	};
	// ----------------end jpush------------------------
}
