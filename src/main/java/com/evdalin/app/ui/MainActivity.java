/*
 * Signs the user in. A tap on login checks both fields on the UI thread, copies them into
 * accountMobile and accountPassword, shows the progress dialog and runs doLogin in the background;
 * a success hops back to the UI thread to save the token and account and open home, while any
 * failure shows as a toast.
 */
package com.evdalin.app.ui;

import android.text.TextUtils;
import android.widget.EditText;

import com.evdalin.app.R;
import com.evdalin.app.api.auth.AuthClient;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.api.user.User;
import com.evdalin.app.base.BaseActivity;
import com.evdalin.app.ui.mine.RegisterActivity_;
import com.evdalin.app.ui.mine.RerievePasswordActivity_;
import com.evdalin.app.ui.mine.UserActivity_;
import com.evdalin.app.utils.SharedPreferencesUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

/**
 * Login screen, the launcher: mobile and password are prefilled from the saved ones.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewById
    EditText mobile, password;

    @Bean
    AuthClient authClient;

    /**
     * Snapshot of the two fields taken on the UI thread, so doLogin and loginSucceed use the same
     * values without touching the views from the background.
     */
    String accountMobile, accountPassword;

    @AfterViews
    void main() {
        setNormalTitleBarView(R.string.login);
    }

    /**
     * Refilled on each return, so that a phone just registered shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mobile.setText(SharedPreferencesUtil.getUserAccessPhone(getApplicationContext()));
        password.setText(SharedPreferencesUtil.getUserAccessPassword(getApplicationContext()));
    }

    @Click
    void login() {
        accountMobile = mobile.getText().toString();
        accountPassword = password.getText().toString();
        // Mobile is checked before password, so with both empty only the mobile prompt shows.
        if (TextUtils.isEmpty(accountMobile)) {
            toast(getString(R.string.phone_null));
        } else if (TextUtils.isEmpty(accountPassword)) {
            toast(getString(R.string.password_null));
        } else {
            showProgressDialog();
            doLogin();
        }
    }

    /**
     * Runs on a background thread; a code other than "0" toasts the server's message, and a
     * network or HTTP failure from RestTemplate toasts the exception's message.
     */
    @Background
    void doLogin() {
        try {
            Result<User> result = authClient.login(accountMobile, accountPassword);
            if (result.ok()) {
                loginSucceed(result.getData());
            } else {
                toast(result.getMessage());
            }
        } catch (RestClientException e) {
            toast(e.getMessage());
        }
        // Reached after a success, a server refusal or a RestClientException, so the dialog closes
        // in each of these cases.
        dismissProgressDialog();
    }

    /**
     * Saves the token and the account, and asks home to set the push alias.
     */
    @UiThread
    void loginSucceed(User user) {
        SharedPreferencesUtil.saveToken(getApplicationContext(), user.getToken());
        // The password is stored as typed so onResume can prefill it next time; the logout test
        // shows it is cleared on logout.
        SharedPreferencesUtil.saveUserAccess(getApplicationContext(), accountMobile, accountPassword);
        SharedPreferencesUtil.savePushAlias(getApplicationContext(), true);
        UserActivity_.intent(this).start();
        // Finishing takes login off the back stack, so back from home does not return here.
        finish();
    }

    @Click
    void register() {
        RegisterActivity_.intent(this).start();
    }

    @Click
    void retrieve_password() {
        RerievePasswordActivity_.intent(this).start();
    }
}
