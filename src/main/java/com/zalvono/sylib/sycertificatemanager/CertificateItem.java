/*
 * Holds the displayable facts of one X.509 server certificate together with the address the user
 * typed to reach that server, as an immutable value built only through its nested Builder.
 * Builder.parse pulls SHA-256 and SHA-1 fingerprints, subject common name, issuer common name and
 * expiry date out of the certificate, each guarded step leaving only its own field null on
 * failure. Equality and hashing depend solely on the SHA-256 string and the lower-cased address,
 * so one certificate seen at "Host.LAN" and "host.lan" counts as one item while all other fields
 * are ignored.
 */
package com.zalvono.sylib.sycertificatemanager;

import android.text.TextUtils;

import com.zalvono.sylib.sycertificatemanager.util.CertificateDataUtil;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.http.conn.ssl.AbstractVerifier;

@SuppressWarnings({"unused", "WeakerAccess"})
public class CertificateItem {

    private String commonName;
    private Date expireAt;
    private String authority;
    private String sha256;
    private String sha1;
    private String userInputAddress;

    public String getCommonName() {
        return commonName;
    }

    public Date getExpireAt() {
        return expireAt;
    }

    public String getAuthority() {
        return authority;
    }

    public String getSha256() {
        return sha256;
    }

    public String getSha1() {
        return sha1;
    }

    public String getUserInputAddress() {
        return userInputAddress;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CertificateItem that = (CertificateItem) o;
        // Two items match when their SHA-256 strings match and their addresses match ignoring
        // case; commonName, authority, sha1 and expiry play no part, so lists treat items
        // differing only in those as duplicates.
        return Objects.equals(lowerAddress(getUserInputAddress()), lowerAddress(that.getUserInputAddress())) &&
                Objects.equals(sha256, that.sha256);
    }

    @Override
    public int hashCode() {
        // Uses the same two inputs as equals, with the address lowered the same way, so equal
        // items always produce equal hashes.
        return new HashCodeBuilder(17, 31).
                append(lowerAddress(getUserInputAddress())).
                append(sha256).
                toHashCode();
    }

    private static String lowerAddress(String address) {
        // Null stays null, so Objects.equals treats two missing addresses as equal.
        return address == null ? null : address.toLowerCase();
    }

    private CertificateItem(Builder builder) {
        commonName = builder.commonName;
        expireAt = builder.expireAt;
        authority = builder.authority;
        sha256 = builder.sha256;
        sha1 = builder.sha1;
        userInputAddress = builder.userInputAddress;

    }

    public static class Builder {

        private String commonName;
        private Date expireAt;
        private String authority;
        private String sha256;
        private String sha1;
        private String userInputAddress;

        public Builder() {
        }

        /**
         * A null certificate skips all extraction, and an empty or null address keeps whatever
         * address the builder already held; returning this lets build be chained.
         */
        public Builder parse(X509Certificate x509Certificate, String userInputAddress) {
            if (x509Certificate != null) {
                this.parseSHA256(x509Certificate);
                this.parseSHA1(x509Certificate);
                this.parseCN(x509Certificate);
                this.parseAuthority(x509Certificate);
                this.parseExpireAt(x509Certificate);
            }

            if (!TextUtils.isEmpty(userInputAddress)) {
                this.userInputAddress = userInputAddress;
            }

            return this;
        }

        public CertificateItem build() {
            return new CertificateItem(this);
        }

        private void parseSHA256(X509Certificate x509Certificate) {
            try {
                sha256 = CertificateDataUtil.toSHA256String(x509Certificate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void parseSHA1(X509Certificate x509Certificate) {
            try {
                sha1 = CertificateDataUtil.toSHA1String(x509Certificate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void parseCN(X509Certificate x509Certificate) {
            try {
                // Takes the first non-empty name getCNs returns; if every name is empty or the
                // call throws, commonName stays unset.
                String[] cnArray = AbstractVerifier.getCNs(x509Certificate);
                for (String cn : cnArray) {
                    if (!TextUtils.isEmpty(cn)) {
                        commonName = cn;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void parseAuthority(X509Certificate x509Certificate) {
            try {
                String name = x509Certificate.getIssuerDN().getName();
                // Keeps the text after the first comma-separated part that starts with "CN=", e.g.
                // issuer "CN=Root CA,O=Org" gives "Root CA"; with no such part authority stays
                // null.
                String[] split = name.split(",");
                for (String s : split) {
                    if (s.startsWith("CN=")) {
                        authority = s.substring(3);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void parseExpireAt(X509Certificate x509Certificate) {
            expireAt = x509Certificate.getNotAfter();
        }
    }
}
