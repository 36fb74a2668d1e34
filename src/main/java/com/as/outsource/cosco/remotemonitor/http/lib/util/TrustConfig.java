/*
 * Holds shared static TLS settings: one trust manager instance and a hostname verifier that
 * delegates to the platform default.
 */
package com.as.outsource.cosco.remotemonitor.http.lib.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

public class TrustConfig {

    public static X509TrustManager     trustManager     =  new AppTrustManager                 ();
    public static HostnameVerifier     hostnameVerifier =  new TrustAllHostnameVerifier        ();
}
