/*
 * Registration screen with two flows. Requesting a captcha reads the mobile number, puts the
 * CaptchaView into loading and asks the server on a background thread; success starts the
 * countdown, while failure resets the view and shows a toast. Registering checks every field and
 * the agreement box, then sends mobile, password and captcha. On success it saves the mobile
 * number and goes back.
 */
package com.evdalin.app.ui.mine;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evdalin.app.R;
import com.evdalin.app.api.auth.AuthClient;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.base.BaseActivity;
import com.evdalin.app.ui.controller.AgreementActivity_;
import com.evdalin.app.utils.SharedPreferencesUtil;
import com.evdalin.app.views.CaptchaView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    @ViewById
    EditText mobile, captcha, new_password, again_password;
    /**
     * These are copied from the inputs on the UI thread by checkAccount and get_captcha, then read
     * by the background requests.
     */
    String accountMobile, accountCaptcha, newPassword, againPassword;
    @ViewById
    CaptchaView get_captcha;
    @Bean
    AuthClient authClient;
    @ViewById
    CheckBox checkbox;

    @Click
    void agreement() {
        AgreementActivity_.intent(this).start();
    }

    @AfterViews
    void main() {
        setNormalTitleBarView(R.string.register);
        // The agreement box starts checked, so the select_agreement check fails only if the user
        // unticks it.
        checkbox.setChecked(true);
    }

    @Click
    void register() {
        if (checkAccount()) {
            showProgressDialog();
            showRegister();
        }
    }

    @Background
    void showRegister() {
        try {
            Result result = authClient.getRegister(accountMobile, newPassword, accountCaptcha);
            if (result.ok()) {
                succeedRegister(result);
            } else {
                toast(result.getMessage());
            }
        } catch (RestClientException e) {
            toast(e.getMessage());
        }
        // The dialog is dismissed on the ok, error and exception paths. There is no "1006" branch
        // because no token is used here.
        dismissProgressDialog();
    }

    @UiThread
    void succeedRegister(Result result) {
        toast(getResources().getString(R.string.register_succeed));
        // Stores the mobile number with "" as the second argument.
        SharedPreferencesUtil.saveUserAccess(getApplicationContext(), accountMobile, "");
        onBackPressed();
    }

    @Click
    void get_captcha() {
        accountMobile = mobile.getText().toString();
        if (TextUtils.isEmpty(accountMobile)) {
            toast(getResources().getString(R.string.phone_null));
        } else {
            // The view is put into loading before the background request starts. successCaptcha or
            // failCaptcha later moves it to the countdown or resets it.
            get_captcha.loading();
            showCaptcha();
            get_captcha.setCountDownListener(new CaptchaView.CountDownListener() {
                @Override
                public void onCountDownFinish() {

                }
            });
        }
    }

    @Background
    void showCaptcha() {
        try {
            // Uses the accountMobile captured in get_captcha, with "1" as the second argument.
            Result result = authClient.captcha(accountMobile, "1");
            if (result.ok()) {
                successCaptcha();
            } else {
                failCaptcha(result.getMessage());
            }
        } catch (RestClientException e) {
            failCaptcha(e.getMessage());
        }

    }

    @UiThread
    void successCaptcha() {
        get_captcha.countDownStar();
    }

    @UiThread
    void failCaptcha(String msg) {
        get_captcha.reset();
        toast(msg);
    }

    /**
     * Only the first failing check shows a toast. The captcha is checked after the password
     * fields. For example, with everything filled but passwords "abc" and "abd", only
     * password_not_same appears.
     */
    boolean checkAccount() {
        boolean r = false;
        accountMobile = mobile.getText().toString();
        accountCaptcha = captcha.getText().toString();
        newPassword = new_password.getText().toString();
        againPassword = again_password.getText().toString();
        if (TextUtils.isEmpty(accountMobile)) {
            toast(getResources().getString(R.string.phone_null));
        } else if (TextUtils.isEmpty(newPassword)) {
            toast(getResources().getString(R.string.password_null));
        } else if (TextUtils.isEmpty(againPassword)) {
            toast(getResources().getString(R.string.confirmation_password_null));
        } else if (TextUtils.isEmpty(accountCaptcha)) {
            toast(getResources().getString(R.string.captcha_null));
        } else if (!newPassword.equals(againPassword)) {
            toast(getResources().getString(R.string.password_not_same));
        } else if (!checkbox.isChecked()) {
            toast(getResources().getString(R.string.select_agreement));
        } else {
            r = true;
        }
        return r;
    }
}
