/*
 * Settings screen with links to the default-address, password-change and recharge screens, plus
 * logout. Logout runs on a background thread with the saved token. On success, the UI thread shows
 * a toast, starts MainActivity, clears the stored password and leaves this screen.
 */
package com.evdalin.app.ui.mine;

import com.evdalin.app.R;
import com.evdalin.app.api.auth.AuthClient;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.base.BaseActivity;
import com.evdalin.app.ui.MainActivity_;
import com.evdalin.app.ui.controller.RechargeActivity_;
import com.evdalin.app.utils.SharedPreferencesUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_my_setting)
public class MySettingActivity extends BaseActivity {
    @Bean
    AuthClient authClient;

    @Click
    void change_default_address() {
        ChangeDefaultAddressActivity_.intent(this).start();
    }

    @Click
    void change_password() {
        PasswordChangeActivity_.intent(this).start();
    }

    @Click
    void quit_login() {
        logout();
    }
    @AfterViews
    void main(){
        setNormalTitleBarView(R.string.mine_setting);
    }

    @Background
    void logout(){
        String token = SharedPreferencesUtil.getSaveUserToken(getApplicationContext());
        // An empty stored token skips the request and shows abnormal_account.
        if (token.equals("")){
            toast(getString(R.string.abnormal_account));
        }else {
            try {
                Result result = authClient.logout(token);
                if (result.ok()){
                    logoutSucceed(token);
                }else if (result.getCode().equals("1006")){
                    // Code "1006" goes to tokenFail instead of the plain toast.
                    tokenFail(MySettingActivity.this);
                }else {
                    toast(result.getMessage());
                }
            }catch (RestClientException e){
                toast(e.getMessage());
            }
        }
    }

    @UiThread
    void logoutSucceed(String token){
        toast(getString(R.string.logout_succeed));
        // MainActivity is started before the password is cleared and before onBackPressed closes
        // this screen. clearPassword is the only preference change made here.
        MainActivity_.intent(this).start();
        SharedPreferencesUtil.clearPassword(getApplicationContext());
        onBackPressed();
    }

    @Click
    void recharge() {
        RechargeActivity_.intent(this).start();
    }

}
