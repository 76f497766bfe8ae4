/*
 * Turns a list of request parameters into a single RSA-encrypted parameter. encryptFromParamList
 * URL-encodes the pairs through format and prefixes the token and a timestamp. It then encrypts
 * with the public key under RSA/ECB/PKCS1Padding and Base64-encodes the result. setCipherText,
 * setCipherToken and a successful setPublicKeyFromB64PKCS must come first; otherwise the original
 * list is returned unchanged.
 */
package com.zalvono.sylib.syhttp3.util;

import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class CgiEncryption {
    /**
     * Seconds added to the local clock, used only by the one-argument encryptFromParamList.
     */
    private int mTimeBias;
    /**
     * Becomes the name of the single output parameter.
     */
    private String mCipherText;
    /**
     * Placed before "=timestamp" at the start of the plaintext.
     */
    private String mCipherToken;
    private PublicKey mPubKey;
    /**
     * Null selects the default provider and default randomness.
     */
    private TestingConfig mTestingConfig;

    public static class TestingConfig {
        private Provider provider;
        private SecureRandom random;

        public TestingConfig(Provider provider, SecureRandom random) {
            this.provider = provider;
            this.random = random;
        }
    }

    public int getTimeBias() {
        return mTimeBias;
    }

    public void setTimeBias(int timeBias) {
        mTimeBias = timeBias;
    }

    public String getCipherText() {
        return mCipherText;
    }

    public void setCipherText(String cipherText) {
        this.mCipherText = cipherText;
    }

    public String getCipherToken() {
        return mCipherToken;
    }

    public void setCipherToken(String cipherToken) {
        this.mCipherToken = cipherToken;
    }

    public boolean setPublicKeyFromB64PKCS(String b64) {
        boolean success = false;
        byte[] bin = Base64.base64ToByteArray(b64);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(bin);
        try {
            // The key is cleared first, so a failed parse leaves no earlier key behind and later
            // encryption fails back to the raw parameters.
            mPubKey = null;
            KeyFactory factory = KeyFactory.getInstance("RSA");
            mPubKey = factory.generatePublic(spec);
            // Success requires a non-null key; any exception from the key factory also yields
            // false.
            success = mPubKey == null ? false : true;
        } catch (Exception ex) {
            success = false;
        }
        return success;
    }

    public final void setTestingConfig(TestingConfig testingConfig) {
        this.mTestingConfig = testingConfig;
    }

    /**
     * @deprecated Use {@link #encryptFromParamList(List, int)} instead.
     */
    @Deprecated
    public List<BasicKeyValuePair> encryptFromParamList(List<BasicKeyValuePair> paramList) {
        // The value is seconds, not milliseconds: 12,345 ms divides to 12, and a bias of 3 gives
        // 15.
        int timestampMS = (int) (System.currentTimeMillis() / 1000) + mTimeBias;
        return encryptFromParamList(paramList, timestampMS);
    }

    /**
     * Encrypt the request. If an exception occurs due to the crypto module, the raw request
     * will be restored.
     *
     * @param paramList a list of parameters
     * @param timestampMS the timestamp in seconds
     */
    public List<BasicKeyValuePair> encryptFromParamList(final List<BasicKeyValuePair> paramList, int timestampMS) {
        // Example: ("a","1") and ("b","x y") format to "a=1&b=x+y", since URLEncoder turns a space
        // into "+".
        String formated = format(paramList, "UTF-8");
        String encrypted = encryptFromString(formated, timestampMS);
        // The same list instance is returned when the token or text is unset or any crypto step
        // fails.
        if (encrypted == null) {
            return paramList;
        }
        List<BasicKeyValuePair> list = new ArrayList<BasicKeyValuePair>();
        // All original parameters now exist only inside the ciphertext, sent under the single name
        // mCipherText.
        list.add(new BasicKeyValuePair(mCipherText, encrypted));
        return list;
    }

    private String format(final List<BasicKeyValuePair> parameters, String charset) {
        StringBuilder result = new StringBuilder();
        for (final BasicKeyValuePair param : parameters) {
            final String encodedName = encode(param.first, charset);
            final String value = param.second;
            // A null value becomes "k=", but names are encoded without a check, so every name must
            // be non-null.
            final String encodedValue = value != null ? encode(value, charset) : "";
            // The "&" goes only between pairs; an empty list formats to "".
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(encodedName);
            result.append("=");
            result.append(encodedValue);
        }
        return result.toString();
    }

    private static String encode(final String input, String charset) {
        // The only shown caller passes "UTF-8", so this fallback applies only to a null charset.
        if (charset == null){
            charset = "ISO-8859-1";
        }
        try {
            return URLEncoder.encode(input, charset);
        } catch (final UnsupportedEncodingException e) {
            // An unsupported charset escapes as an unchecked exception instead of the raw-list
            // fallback.
            throw new IllegalArgumentException(e);
        }
    }

    private String encryptFromString(String data, int timestampMS) {
        if ((mCipherText == null) || (mCipherToken == null)) {
            return null;
        }
        // Plaintext is "token=timestamp&params" encoded in the platform default charset; for
        // example token t, time 5 and a=1 give "t=5&a=1". PKCS1 padding limits how large this can
        // be for the key size, and anything longer fails in doFinal.
        byte[] buffIn = (mCipherToken + '=' + Integer.toString(timestampMS) + '&' + data).getBytes();
        byte[] buffEnc = encryptFromByte(buffIn);
        String cipherValue = null;
        // A null from a crypto failure passes through, which makes the caller return the raw list.
        cipherValue = buffEnc == null ? null : Base64.byteArrayToBase64(buffEnc);
        return cipherValue;
    }

    private byte[] encryptFromByte(byte[] buff) {
        byte[] buffEnc = null;
        Cipher cipher;
        try {
            // The caller chooses the provider and the SecureRandom that supplies the random PKCS#1
            // v1.5 padding bytes.
            if (mTestingConfig != null) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", mTestingConfig.provider);
                cipher.init(
                    Cipher.ENCRYPT_MODE,
                    mPubKey,
                    mTestingConfig.random
                );
            } else {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, mPubKey);
            }
            // Any failure here is caught below and yields null: no such algorithm, a null key, or
            // input too long for the key.
            buffEnc = cipher.doFinal(buff);
        } catch ( Exception ex ) {
            ex.printStackTrace();
            buffEnc = null;
        }
        return buffEnc;
    }
}
