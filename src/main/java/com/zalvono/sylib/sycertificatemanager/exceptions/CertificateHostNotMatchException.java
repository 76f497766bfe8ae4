/*
 * Signals an SSL failure where the server certificate does not match the connected host, and
 * carries the parsed certificate so callers can inspect it.
 */
package com.zalvono.sylib.sycertificatemanager.exceptions;

import com.zalvono.sylib.sycertificatemanager.CertificateItem;

import javax.net.ssl.SSLException;

public class CertificateHostNotMatchException extends SSLException {

    /**
     * The parsed certificate item that failed the host check; it is set once in the constructor.
     */
    private final CertificateItem mCertificateItem;

    public CertificateHostNotMatchException(CertificateItem certificateItem) {
        super("certificate not match connect host");
        this.mCertificateItem = certificateItem;
    }

    public CertificateItem getCertificateItem() {
        return mCertificateItem;
    }
}
