/*
 * Returns the argument itself so a null check fits inside an assignment; a null object throws with
 * the given message.
 */
package com.as.component.http.util;

public class Preconditions {

    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
