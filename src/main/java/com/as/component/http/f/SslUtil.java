/*
 * Builds TLS settings in one call. An optional client key store becomes key managers and the given
 * certificate streams become a fresh trust store. Both go into a TLS SSLContext, and its socket
 * factory and trust manager are returned together.
 */
package com.as.component.http.f;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the socket factory and trust manager for HTTPS: the system's trusted certificates, the
 * given certificates, or those plus a client key from a BKS file.
 */
public class SslUtil {

    public static class SslParams {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SslParams create() {
        // The cast picks the varargs overload with no certificates, so the system's trusted
        // certificates apply.
        return create(null, null, (InputStream[]) null);
    }

    /**
     * Zero streams also fall back to the system's trusted certificates, since an empty array is
     * skipped below.
     */
    public static SslParams create(InputStream... certificates) {
        return create(null, null, certificates);
    }

    public static SslParams create(InputStream bksFile, String password, InputStream... certificates) {
        try {
            KeyManager[] keyManagers = null;
            if (bksFile != null) {
                KeyStore clientKeys = KeyStore.getInstance("BKS");
                // A bksFile needs a password: a null one throws NullPointerException, which the
                // catch below wraps. The bksFile stream is read but not closed here, so the caller
                // still owns it.
                clientKeys.load(bksFile, password.toCharArray());
                KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyFactory.init(clientKeys, password.toCharArray());
                keyManagers = keyFactory.getKeyManagers();
            }
            KeyStore trusted = null;
            if (certificates != null && certificates.length > 0) {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                trusted.load(null);
                int index = 0;
                for (InputStream certificate : certificates) {
                    // Aliases are just the positions "0", "1" and so on, so each certificate gets
                    // its own entry. Each stream is closed right after it is read.
                    trusted.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certificate));
                    certificate.close();
                }
            }
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store means the system's trusted certificates.
            trustFactory.init(trusted);
            SslParams params = new SslParams();
            // The first trust manager of the default algorithm is taken as the X.509 one.
            params.trustManager = (X509TrustManager) trustFactory.getTrustManagers()[0];
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, new TrustManager[]{params.trustManager}, null);
            params.sslSocketFactory = context.getSocketFactory();
            return params;
        } catch (Exception e) {
            // Every failure, a bad certificate or a wrong password alike, surfaces as one
            // unchecked IllegalStateException with the cause attached.
            throw new IllegalStateException(e);
        }
    }
}
