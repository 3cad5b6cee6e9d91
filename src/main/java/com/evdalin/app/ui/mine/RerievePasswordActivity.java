/*
 * First step of password recovery. It requests a captcha for the entered mobile number, using the
 * same loading, countdown and reset handling on the CaptchaView. Once both mobile and captcha are
 * filled, it opens ChangePasswordActivity with them as the "phoneNum" and "captcha" extras.
 */
package com.evdalin.app.ui.mine;

import android.text.TextUtils;
import android.widget.EditText;

import com.evdalin.app.R;
import com.evdalin.app.api.auth.AuthClient;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.base.BaseActivity;
import com.evdalin.app.views.CaptchaView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

@EActivity(R.layout.activity_retrieve_password)
public class RerievePasswordActivity extends BaseActivity {

    @ViewById
    EditText mobile, captcha;
    @ViewById
    CaptchaView get_captcha;
    @Bean
    AuthClient authClient;
    @Extra
    String id;

    @AfterViews
    void main() {
        setNormalTitleBarView(R.string.find_password2);
    }



    @Click
    void get_captcha() {
        if (TextUtils.isEmpty(mobile.getText().toString())){
            toast(getResources().getString(R.string.phone_null));
        }else {
            get_captcha.loading();
            getCaptcha();
        }
    }

    @Background
    void getCaptcha(){
        try {
            // This is the same captcha request as in registration but with "2" as the second
            // argument. Both a failed result and a RestClientException reset the view and show the
            // message.
            Result result = authClient.captcha(mobile.getText().toString(),"2");
            if (result.ok()){
                successCaptcha();
            }else {
                failCaptcha(result.getMessage());
            }
        }catch (RestClientException e){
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

    @Click
    void next() {
        // Only checks that both fields are non-empty. The captcha is not checked with the server
        // here; it is passed on to the next screen.
        if (TextUtils.isEmpty(mobile.getText().toString())){
            toast(getResources().getString(R.string.phone_null));
        }else if (TextUtils.isEmpty(captcha.getText().toString())){
            toast(getResources().getString(R.string.captcha_null));
        }else {
            ChangePasswordActivity_.intent(this).extra("phoneNum",mobile.getText().toString()).
                    extra("captcha",captcha.getText().toString()).start();
        }
    }
}
