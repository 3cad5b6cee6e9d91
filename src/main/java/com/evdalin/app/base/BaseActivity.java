package com.evdalin.app.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalin.app.R;
import com.evdalin.app.ui.MainActivity_;

/**
 * Base of the screens: the title bar with its back button, the progress dialog, toasts and the
 * return to the login screen when the token is no longer valid. Each of these may be called from
 * a background thread.
 */
public abstract class BaseActivity extends Activity {

    private ProgressDialog progressDialog;

    protected View.OnClickListener mTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Shows the given title with a back button in the action bar.
     */
    public void setNormalTitleBarView(int title) {
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            bar.setCustomView(R.layout.actionbar_normal);
            ((TextView) bar.getCustomView().findViewById(R.id.tv_content)).setText(title);
            bar.getCustomView().findViewById(R.id.iv_back).setOnClickListener(mTitleClickListener);
        }
    }

    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                }
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void toast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The token is no longer valid: back to the login screen, closing the screens above it.
     */
    public void tokenFail(final Activity activity) {
        toast(getString(R.string.abnormal_account));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK).start();
                activity.finish();
            }
        });
    }
}
