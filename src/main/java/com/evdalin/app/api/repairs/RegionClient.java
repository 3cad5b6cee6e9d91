package com.evdalin.app.api.repairs;

import com.evdalin.app.api.ApiClient;
import com.evdalin.app.api.user.Result;
import com.google.gson.reflect.TypeToken;

import org.androidannotations.annotations.EBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@EBean
public class RegionClient extends ApiClient {

    public ResultDate<Tree> getShanghai() {
        return post("/regions/shanghai", new TypeToken<ResultDate<Tree>>() {
        }.getType());
    }

    /**
     * Records a repair order, always sent as multipart, with each file at paths as an "images"
     * part. The text parts go out as ISO-8859-1.
     */
    public Result repairMessage(String token, String addressId, String tags, String content, List<String> paths) {
        List<Object> fields = new ArrayList<Object>(Arrays.asList("token", token, "address_id", addressId,
                "tags", tags, "content", content));
        for (String path : paths) {
            fields.add("images");
            fields.add(new File(path));
        }
        return post(true, "/repairs/add", new TypeToken<Result<Object>>() {
        }.getType(), fields.toArray());
    }
}
