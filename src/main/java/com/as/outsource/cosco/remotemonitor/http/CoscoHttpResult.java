/*
 * Gson fills the three fields from the reply body, and isSuccess and getData interpret them.
 */
package com.as.outsource.cosco.remotemonitor.http;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * The quota service's reply envelope: a status (200 is success), a message and the data as JSON.
 */
public class CoscoHttpResult {

    public static final int STATUS_SUCCESS = 200;

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The data as JSON text, or null when the reply has none.
     */
    public String getData() {
        // Example: data {"a":1} gives the text {"a":1}, while a string value x comes back quoted
        // as "x", since toString writes JSON.
        return data == null || data.isJsonNull() ? null : data.toString();
    }

    public boolean isSuccess() {
        // A reply without a status leaves the field at 0, which counts as failure.
        return status == STATUS_SUCCESS;
    }
}
