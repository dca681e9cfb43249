package app.channel;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks the server chain against the system trust store and a pinned public key.
 */
public final class PinnedTrustManager implements X509TrustManager {
    private final String pinnedPublicKey;

    /**
     *
     * @param pinnedPublicKey the hex form of the encoded public key the server certificate must carry
     */
    public PinnedTrustManager(String pinnedPublicKey) {
        if ((pinnedPublicKey == null) || pinnedPublicKey.isEmpty()) {
            throw new IllegalArgumentException("pinnedPublicKey");
        }
        this.pinnedPublicKey = pinnedPublicKey;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // Client certificates are not checked.
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
            String authType) throws CertificateException {
        // Validate input arguments
        validateCertificates(chain, authType);

        try {
            // Check whether the certificate is trusted according to the system
            // certificate store.
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance("");
            tmf.init((KeyStore) null);
            for (TrustManager trustManager : tmf.getTrustManagers()) {
                X509TrustManager x509Tm = (X509TrustManager) trustManager;
                x509Tm.checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            throw new CertificateException(e);
        }

        // Verify the certificate against the pinned public key.
        X509Certificate cert = chain[0];

        RSAPublicKey publicKey = (RSAPublicKey) cert.getPublicKey();
        String actualPublicKey = new BigInteger(1, publicKey.getEncoded())
                .toString(16);

        if (!pinnedPublicKey.equalsIgnoreCase(actualPublicKey)) {
            throw new CertificateException("checkServerTrusted: Expected public key: " + pinnedPublicKey
                    + ", got public key:" + actualPublicKey);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    private void validateCertificates(X509Certificate[] chain, String authType)
            throws CertificateException {
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        if (chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        }

        if (!("RSA".equalsIgnoreCase(authType) || "".equalsIgnoreCase(authType) || "ECDHE_RSA".equalsIgnoreCase(authType))) {
            throw new CertificateException("checkServerTrusted: AuthType is not RSA");
        }
    }
}
