/*
 * Asks /version for the newest release with the user's token; the data object wraps it, so callers
 * reach it as getData().getVersion().
 */
package com.evdalin.app.api.version;

import com.evdalin.app.api.ApiClient;
import com.evdalin.app.api.user.Result;
import com.google.gson.reflect.TypeToken;

import org.androidannotations.annotations.EBean;

@EBean
public class VersionClient extends ApiClient {

    public Result<Versions> getVersion(String token) {
        return post("/version", new TypeToken<Result<Versions>>() {
        }.getType(), "token", token);
    }
}
