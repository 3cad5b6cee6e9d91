/*
 * Resets the password for a phone number and captcha passed in as intent extras. main shows the
 * number, and the button validates the two password fields. A background call to authClient.reset
 * then sends the number, the new password and the captcha. On success the saved preferences are
 * cleared and MainActivity_ is started.
 */
package com.evdalin.app.ui.mine;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.evdalin.app.R;
import com.evdalin.app.api.auth.AuthClient;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.base.BaseActivity;
import com.evdalin.app.ui.MainActivity_;
import com.evdalin.app.utils.SharedPreferencesUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseActivity {

    @ViewById
    EditText old_password, new_password;

    @ViewById
    TextView mobile;

    /**
     * Both values come from the launching intent; captcha is sent with reset and is never typed on
     * this screen.
     */
    @Extra
    String phoneNum,captcha;

    String oldPassword, newPassword;

    @Bean
    AuthClient authClient;

    @AfterViews
    void main() {
        setNormalTitleBarView(R.string.change_password);
        mobile.setText(phoneNum);
    }

    @Click
    void change_password() {
        if (checkPassword())
            changePassword();
    }

    @Background
    void changePassword() {
        try {
            // A not-ok result or a RestClientException only shows a toast, and the screen stays
            // open.
            Result result = authClient.reset(phoneNum, newPassword,captcha);
            if (result.ok()) {
                succeedPassword();
            } else {
                toast(result.getMessage());
            }
        } catch (RestClientException e) {
            toast(e.getMessage());
        }
    }

    @UiThread
    void succeedPassword() {
        toast(getResources().getString(R.string.change_password_succeed));
        // Clears what SharedPreferencesUtil stored before MainActivity_ starts.
        SharedPreferencesUtil.clear(getApplicationContext());
        MainActivity_.intent(this).start();
    }

    /**
     * Both fields must be non-empty and equal, for example "abc" and "abd" toast
     * password_not_same. Only newPassword is sent, so the first field works as a repeat entry.
     */
    boolean checkPassword() {
        oldPassword = old_password.getText().toString();
        newPassword = new_password.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            toast(getResources().getString(R.string.password_null));
            return false;
        } else if (TextUtils.isEmpty(newPassword)) {
            toast(getResources().getString(R.string.confirmation_password_null));
            return false;
        }else if(!oldPassword.equals(newPassword)){
            toast(getResources().getString(R.string.password_not_same));
            return false;
        }else {
            return true;
        }
    }
}
