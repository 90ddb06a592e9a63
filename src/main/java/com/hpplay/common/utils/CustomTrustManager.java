/*
 * Wraps a platform X509TrustManager and passes client checks and accepted issuers to it unchanged.
 * For server chains it first tests each certificate against the current clock. If one fails and
 * the device clock reads earlier than a fixed reference instant, the chain is validated by PKIX at
 * a substituted date against the wrapped manager's issuers, and the wrapped server check is
 * skipped. In every other case the wrapped manager's server check decides.
 */
package com.hpplay.common.utils;

import com.hpplay.common.log.LeLog;

import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

public class CustomTrustManager implements X509TrustManager {
    private static final String TAG = "CustomTrustManager";
    /**
     * Fixed epoch-millisecond floor that the device clock is compared against.
     */
    private static final long referTimeMillis = 1720688416217L;
    private final X509TrustManager defaultTrustManager;

    public CustomTrustManager(X509TrustManager trustManager) {
        this.defaultTrustManager = trustManager;
    }

    /**
     * Returns false only when the clock is before referTimeMillis; an exception also yields true.
     */
    private boolean isValidSystemTime() {
        try {
            long currentTime = System.currentTimeMillis();
            if (currentTime - referTimeMillis < 0) {
                LeLog.i(TAG, "isValidSystemTime currentTime/referTimeMillis:" + currentTime + "/" + referTimeMillis);
                return false;
            }
        } catch (Exception e) {
            LeLog.i(TAG, "isValidSystemTime " + e);
        }
        return true;
    }

    private void checkChainAtIssueTime(X509Certificate[] chain) throws CertificateException {
        try {
            // Validates the chain at the later of the reference instant and the latest notBefore
            // among its certificates. The real time cannot be earlier than either of them.
            Date checkDate = new Date(referTimeMillis);
            for (X509Certificate cert : chain) {
                if (cert.getNotBefore().after(checkDate)) {
                    checkDate = cert.getNotBefore();
                }
            }
            // Trust anchors are the wrapped manager's accepted issuers with no name constraints.
            // An empty set makes the PKIXParameters constructor throw, which is wrapped below.
            Set<TrustAnchor> anchors = new HashSet<>();
            for (X509Certificate ca : defaultTrustManager.getAcceptedIssuers()) {
                anchors.add(new TrustAnchor(ca, null));
            }
            PKIXParameters params = new PKIXParameters(anchors);
            params.setDate(checkDate);
            // With revocation off, only signatures, chaining and validity at checkDate are
            // checked.
            params.setRevocationEnabled(false);
            CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(chain));
            CertPathValidator.getInstance("PKIX").validate(path, params);
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        LeLog.i(TAG, "checkServerTrusted ");
        try {
            for (X509Certificate cert : chain) {
                cert.checkValidity();
            }
        } catch (Exception e) {
            LeLog.i(TAG, "checkServerTrusted checkValidity " + e);
            // A validity failure on a clock at or after the reference instant is only logged and
            // falls through to the wrapped check.
            if (!isValidSystemTime()) {
                checkChainAtIssueTime(chain);
                return;
            }
        }
        // 调用默认的证书校验
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
