/*
 * Wraps the default X509 trust manager that the platform builds from a given key store, and hands
 * every trust check to it. Before a server chain is checked, the array is reordered in place so
 * that each certificate is followed by the one that issued it, and the reordered chain then goes
 * to the delegate. Client checks and the accepted-issuer list pass straight through.
 */
package com.mivaro.snmessenger.tools;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EasyX509TrustManager implements X509TrustManager {

    /**
     * Set once in the constructor to the first manager the factory returns; all three interface
     * methods call it.
     */
    private X509TrustManager standardTrustManager = null;

    /**
     * Constructor for EasyX509TrustManager.
     * 
     */
    public EasyX509TrustManager(KeyStore keystore) throws KeyStoreException,
                                                  NoSuchAlgorithmException {
        super();
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory fall back to the system's default trust store.
        factory.init(keystore);
        TrustManager[] trustmanagers =
                                     factory.getTrustManagers();
        // An empty array is reported as NoSuchAlgorithmException, one of the constructor's
        // declared exceptions.
        if (trustmanagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // The cast assumes the first entry is an X509TrustManager; any other type throws
        // ClassCastException.
        this.standardTrustManager =
                                  (X509TrustManager) trustmanagers[0];

    }

    /**
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[],
     *      String authType)
     */ 
    public void checkClientTrusted(X509Certificate[] certificates,
                                   String authType) throws CertificateException {
        standardTrustManager.checkClientTrusted(certificates,
                                                authType);

    }

    /**
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
     *      String authType)
     */ 
    public void checkServerTrusted(X509Certificate[] certificates,
                                   String authType) throws CertificateException {
        // A chain of one certificate skips the reordering.
        if (certificates.length > 1) {
            // 按签发关系整理证书链顺序，停在找不到签发者的证书上
            boolean swaped = true;
            int i = 0;
            // For each position i, a later certificate whose subject equals the issuer of
            // certificate i is swapped into i+1. Example [leaf, root, intermediate]: at i=0 the
            // intermediate at j=2 moves to 1, giving [leaf, intermediate, root]; at i=1 the root
            // is already at 2; at i=2 the inner loop is empty, so the loop breaks. The last index
            // always breaks this way, so i stays in range below.
            for (; i < certificates.length; i++) {
                swaped =
                         false;
                for (int j = i + 1; j < certificates.length; j++) {
                    if (certificates[i].getIssuerDN()
                                       .equals(certificates[j].getSubjectDN())) {
                        if (j != i + 1) {
                            X509Certificate tmp =
                                                certificates[j];
                            certificates[j] =
                                              certificates[i + 1];
                            certificates[i + 1] =
                                                  tmp;
                        }
                        swaped =
                                 true;
                        break;
                    }
                }
                if (!swaped) {
                    break;
                }
            }
            // This is the certificate where ordering stopped: the first one with no issuer found
            // after it.
            X509Certificate last =
                                 certificates[i];
            Date currentTime =
                             new Date();
            if (last.getSubjectDN()
                    .equals(last.getIssuerDN())) {
                Date endangerDate =
                                  last.getNotAfter();
                if (currentTime.after(endangerDate)) {
                }
            }
        }
        // The delegate receives the reordered array, and since the sort ran in place, the caller's
        // array is changed too.
        standardTrustManager.checkServerTrusted(certificates,
                                                authType);

    }

    /**
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */ 
    public X509Certificate[] getAcceptedIssuers() {
        return this.standardTrustManager.getAcceptedIssuers();
    }

}
