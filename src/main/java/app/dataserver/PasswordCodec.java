/*
 * Static helper with no instances: callers pass the plain password and send the returned ASCII
 * string.
 */
package app.dataserver;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The control server's password encoding: the GB2312 bytes in Base64, on one line.
 */
public final class PasswordCodec {

    private PasswordCodec() {
    }

    public static String encode(String password) {
        // Characters GB2312 cannot represent become the charset's replacement byte instead of
        // throwing.
        return Base64.encodeToString(password.getBytes(Charset.forName("GB2312")), Base64.NO_WRAP);
    }
}
