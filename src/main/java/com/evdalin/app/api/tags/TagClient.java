/*
 * Reads the repair tags of one type; the answer's data is a bare list, so it decodes as ResultDate
 * rather than Result.
 */
package com.evdalin.app.api.tags;

import com.evdalin.app.api.ApiClient;
import com.evdalin.app.api.repairs.ResultDate;
import com.google.gson.reflect.TypeToken;

import org.androidannotations.annotations.EBean;

@EBean
public class TagClient extends ApiClient {

    public ResultDate<TAG> getTags(String type) {
        return post("/tags", new TypeToken<ResultDate<TAG>>() {
        }.getType(), "type", type);
    }
}
