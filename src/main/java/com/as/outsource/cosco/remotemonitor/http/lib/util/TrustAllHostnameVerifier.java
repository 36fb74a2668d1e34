/*
 * Passes every hostname check to the platform's default HttpsURLConnection verifier and returns
 * its result for the given host and session.
 */
package com.as.outsource.cosco.remotemonitor.http.lib.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class TrustAllHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
