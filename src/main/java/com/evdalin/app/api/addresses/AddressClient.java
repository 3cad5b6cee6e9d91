/*
 * Wraps the three address endpoints; each call sends the user's token and becomes one form post
 * through ApiClient.post, which drops null values and decodes the answer with the given type. Only
 * getAddress reads a payload back.
 */
package com.evdalin.app.api.addresses;

import com.evdalin.app.api.ApiClient;
import com.evdalin.app.api.user.Query;
import com.evdalin.app.api.user.Result;
import com.google.gson.reflect.TypeToken;

import org.androidannotations.annotations.EBean;

import java.lang.reflect.Type;

@EBean
public class AddressClient extends ApiClient {

    /**
     * Shared answer type for add and change, whose data is not read; with Object as the parameter
     * Gson keeps whatever data holds as plain maps and lists.
     */
    private static final Type RESULT = new TypeToken<Result<Object>>() {
    }.getType();

    /**
     * The type is built per call; the data is one Query page whose list holds Address entries.
     */
    public Result<Query<Address>> getAddress(String token) {
        return post("/addresses", new TypeToken<Result<Query<Address>>>() {
        }.getType(), "token", token);
    }

    /**
     * Adds an address; province, city and region are ids, a null one is left out.
     */
    public Result addAddress(String token, String province, String city, String region, String address,
                          String contact, String mobile, String isDefault) {
        return post("/addresses/add", RESULT, "token", token, "province", province, "city", city,
                "region", region, "address", address, "contact", contact, "mobile", mobile,
                "is_default", isDefault);
    }

    /**
     * Changes the address of that id; a null city or region keeps the stored one.
     */
    public Result changeAddress(String id, String token, String province, String city, String region,
                                String address, String contact, String mobile, String isDefault) {
        // id comes first and picks which stored address changes; the remaining fields mirror
        // addAddress.
        return post("/addresses/change", RESULT, "id", id, "token", token, "province", province,
                "city", city, "region", region, "address", address, "contact", contact,
                "mobile", mobile, "is_default", isDefault);
    }
}
