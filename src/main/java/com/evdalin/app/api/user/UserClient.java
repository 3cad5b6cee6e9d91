/*
 * Posts to the /user endpoints with the token: info, avatar upload and recharge. setAvatar hands
 * ApiClient a File, which makes the form multipart with the file's bytes as the avatar part, while
 * the other two go as plain forms.
 */
package com.evdalin.app.api.user;

import com.evdalin.app.api.ApiClient;
import com.google.gson.reflect.TypeToken;

import org.androidannotations.annotations.EBean;

import java.io.File;

@EBean
public class UserClient extends ApiClient {

    public Result<User> getUser(String type, String token) {
        return post("/user/info", new TypeToken<Result<User>>() {
        }.getType(), "type", type, "token", token);
    }

    /**
     * Uploads the picture at path as the avatar; the answer holds its URLs.
     */
    public Result<User> setAvatar(String token, String path) {
        return post("/user/avatar", new TypeToken<Result<User>>() {
        }.getType(), "token", token, "avatar", new File(path));
    }

    public Result<Fund> postFund(String token, String money) {
        // money is sent as the caller's string, with no check here.
        return post("/user/fund", new TypeToken<Result<Fund>>() {
        }.getType(), "token", token, "money", money);
    }
}
