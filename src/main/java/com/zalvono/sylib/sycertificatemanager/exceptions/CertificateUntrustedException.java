/*
 * Signals an SSL failure where the server certificate is not trusted, and carries the parsed
 * certificate so callers can show or store it.
 */
package com.zalvono.sylib.sycertificatemanager.exceptions;

import com.zalvono.sylib.sycertificatemanager.CertificateItem;

import javax.net.ssl.SSLException;

public class CertificateUntrustedException extends SSLException {

    /**
     * The parsed certificate item that was rejected; it is set once in the constructor.
     */
    private final CertificateItem mCertificateItem;

    public CertificateUntrustedException(CertificateItem certificateItem) {
        super("certificate is untrusted");
        this.mCertificateItem = certificateItem;
    }

    public CertificateItem getCertificateItem() {
        return mCertificateItem;
    }
}
