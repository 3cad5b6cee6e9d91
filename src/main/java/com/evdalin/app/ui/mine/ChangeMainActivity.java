/*
 * Fetches the current user's record with the token saved in shared preferences and stores only its
 * id. The nick, email, qq and weichat fields are bound but not filled by this code.
 */
package com.evdalin.app.ui.mine;

import android.widget.EditText;

import com.evdalin.app.R;
import com.evdalin.app.api.auth.AuthClient;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.api.user.User;
import com.evdalin.app.base.BaseActivity;
import com.evdalin.app.utils.SharedPreferencesUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.RestClientException;

/**
 * main() sets the title bar and loads the user, whose id getUserMessage keeps.
 */
@EActivity(R.layout.activity_change_main_message)
public class ChangeMainActivity extends BaseActivity {


    @Bean
    AuthClient authClient;

    @ViewById
    EditText nick,email,qq,weichat;

    String userId;

    @AfterViews
    void main() {
        setNormalTitleBarView(R.string.change_user_massage);
        getUserMessage();
    }


    @Background
    void getUserMessage() {
        String token = SharedPreferencesUtil
                .getSaveUserToken(getApplicationContext());
        // An empty token skips the request and shows the abnormal-account toast.
        if (token.equals("")) {
            toast(getResources().getString(R.string.abnormal_account));
        } else {
            try {
                // The network call runs off the UI thread. Code 1006 goes to tokenFail, and other
                // failures or a RestClientException are toasted.
                Result<User> result = authClient.getUser("0", token);
                if (result.ok()) {
                    showUserMessage(result.getData());
                } else {
                    if (result.getCode().equals("1006")) {
                        tokenFail(this);
                    } else {
                        toast(result.getMessage());
                    }
                }
            } catch (RestClientException e) {
                toast(e.getMessage());
            }
        }
    }

    @UiThread
    void showUserMessage(User user) {
        // A null user leaves userId unchanged, which is null on the first load.
        if(user!=null){
            userId=user.getId();
        }
    }


}
