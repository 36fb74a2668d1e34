/*
 * Serializes a parameter map into a JSON request body with a UTF-8 JSON media type; a null or
 * empty map gives {}.
 */
package com.as.outsource.cosco.remotemonitor.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

public class JsonBodyBuilder {

    public static RequestBody createJsonBody(Map<String, Object> param) {
        final Map<String, Object> realParam = new HashMap<>();
        if (param != null && param.size() > 0) {
            realParam.putAll(param);
        }
        GsonBuilder builder = new GsonBuilder();
        // String and number map values still appear; only fields of nested objects that lack
        // @Expose are dropped.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        String json = gson.toJson(realParam);
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
    }

}
