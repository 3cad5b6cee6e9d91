/*
 * Wraps the account endpoints: login, SMS captcha, register, reset, password change, logout and
 * user info. Each method is one form post through ApiClient.post, and the token that login returns
 * inside its User is what the later calls send back.
 */
package com.evdalin.app.api.auth;

import com.evdalin.app.api.ApiClient;
import com.evdalin.app.api.user.Result;
import com.evdalin.app.api.user.User;
import com.google.gson.reflect.TypeToken;

import org.androidannotations.annotations.EBean;

import java.lang.reflect.Type;

@EBean
public class AuthClient extends ApiClient {

    private static final Type RESULT = new TypeToken<Result<Object>>() {
    }.getType();

    /**
     * Shared by login and getUser, both of which decode data as a User.
     */
    private static final Type RESULT_USER = new TypeToken<Result<User>>() {
    }.getType();

    /**
     * The answer's data holds the user with the new token.
     */
    public Result<User> login(String mobile, String password) {
        return post("/auth/login", RESULT_USER, "mobile", mobile, "password", password);
    }

    /**
     * Sends a captcha by SMS; type "1" is for registering, "2" for a forgotten password.
     */
    public Result captcha(String mobile, String type) {
        return post("/auth/captcha", RESULT, "mobile", mobile, "type", type);
    }

    /**
     * The captcha is the code sent after captcha(mobile, "1"); the account tests show a wrong one
     * is refused.
     */
    public Result getRegister(String mobile, String password, String captcha) {
        return post("/auth/register", RESULT, "mobile", mobile, "password", password, "captcha", captcha);
    }

    /**
     * Pairs with captcha(mobile, "2"); on success only the new password logs in.
     */
    public Result reset(String mobile, String password, String captcha) {
        return post("/auth/reset", RESULT, "mobile", mobile, "password", password, "captcha", captcha);
    }

    public Result changePassword(String token, String oldPassword, String newPassword) {
        return post("/auth/password", RESULT, "token", token, "old_password", oldPassword,
                "new_password", newPassword);
    }

    public Result logout(String token) {
        // After a successful logout the server treats this token as invalid and answers code
        // "1006", as the logout test checks.
        return post("/auth/logout", RESULT, "token", token);
    }

    public Result<User> getUser(String type, String token) {
        return post("/user/info", RESULT_USER, "type", type, "token", token);
    }

    public Result changeUser(String id, String token, String nick) {
        return post("/user/nick", RESULT, "id", id, "token", token, "nick", nick);
    }
}
