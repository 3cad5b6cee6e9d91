/*
 * Password-change form that shows the stored phone number. It checks the three fields against each
 * other and against the password saved in preferences. It then sends the change with the saved
 * token on a background thread. On success it clears stored preferences through
 * SharedPreferencesUtil.clear, starts MainActivity and closes this screen.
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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_change_password2)
public class PasswordChangeActivity extends BaseActivity {
    @Bean
    AuthClient authClient;
    /**
     * checkPassword sets these fields on the UI thread and changePassword reads them in the
     * background, so checkPassword must run first.
     */
    private String oldPassword;
    private String newPassword;
    private String newPassword2;
    @ViewById
    EditText old_password, new_password, new_password2;
    @ViewById
    TextView mobile;

    @Click
    void change_password() {
        // The progress dialog appears only after validation passes, and changePassword dismisses
        // it when it finishes.
        if (checkPassword()) {
            showProgressDialog();
            changePassword();
        }
    }

    @AfterViews
    void main(){
        setNormalTitleBarView(R.string.change_password);
        mobile.setText(SharedPreferencesUtil.getUserAccessPhone(getApplicationContext()));
    }

    @Background
    void changePassword(){
        String token = SharedPreferencesUtil.getSaveUserToken(getApplicationContext());
        if (token.equals("")){
            toast(getResources().getString(R.string.abnormal_account));
        }else {
            try {
                // newPassword2 is sent; checkPassword has already required it to equal
                // newPassword.
                Result result = authClient.changePassword(token,oldPassword,newPassword2);
               if (result.ok()){
                   succeedChange();
               }else if (result.getCode().equals("1006")){
                   tokenFail(PasswordChangeActivity.this);
               }else {
                   toast(result.getMessage());
               }
            }catch (RestClientException e){
                toast(e.getMessage());
            }
        }
        // The dialog is dismissed after every handled path, including the empty-token case that
        // sends nothing.
        dismissProgressDialog();

    }

    @UiThread
    void succeedChange(){
        toast(getString(R.string.change_succeed));
        // This calls SharedPreferencesUtil.clear, unlike logout, which only calls clearPassword.
        SharedPreferencesUtil.clear(getApplicationContext());
        MainActivity_.intent(this).start();
        onBackPressed();
    }

    /**
     * Checks run in a fixed order and only the first failure shows a toast. For example, an empty
     * old password with mismatched new ones shows only old_password_null. The old password is
     * compared with the locally saved value, not checked by the server here.
     */
    boolean checkPassword() {
        boolean r = false;
        oldPassword = old_password.getText().toString();
        newPassword = new_password.getText().toString();
        newPassword2 = new_password2.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            toast(getString(R.string.old_password_null));
        } else if (TextUtils.isEmpty(newPassword)) {
            toast(getString(R.string.password_null));
        } else if (TextUtils.isEmpty(newPassword2)) {
            toast(getString(R.string.confirmation_password_null));
        }
        else if (!SharedPreferencesUtil.getUserAccessPassword(getApplicationContext()).equals(oldPassword)){
        toast(getResources().getString(R.string.old_password_fail));
        }else if (!newPassword2.equals(newPassword)) {
            toast(getString(R.string.password_not_same));
        } else {
            r = true;
        }
        return r;
    }
}
