/*
 * Wires certificate checking into either an OkHttp builder or a SyHttpClient, and then verifies
 * each HTTPS response. Both constructors install a SynoHostnameVerifier and an SSL socket factory
 * built from a new SynoTrustManager, and both are tied to the user-entered address. After each
 * request proceeds, intercept takes the handshake's peer chain. It may record the leaf as the
 * current certificate, then passes the chain and the request host to CertificateVerifierHelper,
 * which can throw instead of letting the response be returned.
 */
package com.zalvono.sylib.sycertificatemanager.interceptor;

import android.content.Context;

import com.zalvono.sylib.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylib.sycertificatemanager.hostverifier.SynoHostnameVerifier;
import com.zalvono.sylib.sycertificatemanager.trustmanager.SynoTrustManager;
import com.zalvono.sylib.sycertificatemanager.util.CertificateVerifierHelper;
import com.zalvono.sylib.syhttp3.SyHttpClient;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Handshake;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SynoCertificateInterceptor implements Interceptor {
    private Context mContext;
    /**
     * Assigned inside getSocketFactory, which each constructor reaches, so intercept verifies with
     * the same trust manager the socket factory was built with.
     */
    private SynoTrustManager mTrustManager;
    private SynoHostnameVerifier mHostnameVerifier;
    /**
     * Defaults to true; when it is false, intercept skips recording the leaf certificate in
     * CertificateStorageManager.
     */
    private boolean mUpdateCurrentX509Certificate = true;
    private String mUserInputAddress;

    public SynoCertificateInterceptor(SyHttpClient synoHttpClient, Context context, String userInputAddress) {
        mContext = context.getApplicationContext();
        mUserInputAddress = userInputAddress;
        mHostnameVerifier = new SynoHostnameVerifier(mContext, mUserInputAddress);
        synoHttpClient.setHostnameVerifier(mHostnameVerifier);
        setSSlSocketFactory(synoHttpClient);

    }

    public SynoCertificateInterceptor(OkHttpClient.Builder okHttpClientBuilder, Context context, String userInputAddress) {
        mContext = context.getApplicationContext();
        mUserInputAddress = userInputAddress;
        mHostnameVerifier = new SynoHostnameVerifier(mContext, mUserInputAddress);
        okHttpClientBuilder.hostnameVerifier(mHostnameVerifier);
        setSSlSocketFactory(okHttpClientBuilder);
    }

    public void setUpdateCurrentX509Certificate(boolean updateCurrentX509Certificate) {
        this.mUpdateCurrentX509Certificate = updateCurrentX509Certificate;
    }

    private void setSSlSocketFactory(SyHttpClient synoHttpClient) {
        SSLSocketFactory sslSocketFactory = getSocketFactory();

        if(sslSocketFactory != null) {
            // When no X509TrustManager is available, the single-argument overload is used instead.
            // If the factory could not be built, the client keeps its existing factory.
            X509TrustManager x509TrustManager = SynoTrustManager.getX509TrustManager();
            if(x509TrustManager != null) {
                synoHttpClient.setSslSocketFactory(sslSocketFactory, x509TrustManager);
            } else {
                synoHttpClient.setSslSocketFactory(sslSocketFactory);
            }
        }
    }

    /**
     * This mirrors the SyHttpClient overload for an OkHttp builder and follows the same null
     * handling.
     */
    private void setSSlSocketFactory(OkHttpClient.Builder okHttpClientBuilder){
        SSLSocketFactory sslSocketFactory = getSocketFactory();

        if(sslSocketFactory != null) {
            X509TrustManager x509TrustManager = SynoTrustManager.getX509TrustManager();
            if(x509TrustManager != null) {
                okHttpClientBuilder.sslSocketFactory(sslSocketFactory, x509TrustManager);
            } else {
                okHttpClientBuilder.sslSocketFactory(sslSocketFactory);
            }
        }
    }

    private SSLSocketFactory getSocketFactory() {
        mTrustManager = new SynoTrustManager(mContext, mUserInputAddress);

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and only mTrustManager
            // judges the server chain.
            sslContext.init(null, new TrustManager[]{mTrustManager}, new SecureRandom());

            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The flag is read once before proceeding, so a setter call made during the request cannot
        // change this request's decision.
        boolean updateCurrentX509Certificate = mUpdateCurrentX509Certificate;

        boolean useHttps = request.url().isHttps();
        String urlHost = request.url().host();

        // The request runs first and the check runs on the finished response, so the exchange has
        // already happened by the time a check throws.
        Response response = chain.proceed(request);

        Handshake handshake = response.handshake();
        // Plain HTTP responses, and responses without handshake data, are returned unchecked.
        if (useHttps && handshake != null) {

            List<Certificate> peerCertificates = handshake.peerCertificates();
            int size = peerCertificates.size();

            if (size == 0) {
                return response;
            }

            if (updateCurrentX509Certificate) {
                setCurrentX509Certificate(peerCertificates);
            }

            CertificateVerifierHelper.verifyCertificate(mContext, mUserInputAddress, urlHost,
                    mTrustManager, mHostnameVerifier, peerCertificates);
        }

        return response;
    }

    /**
     * Stores only the first certificate, the leaf, through a static setter, so the most recently
     * checked response overwrites any earlier value.
     */
    private void setCurrentX509Certificate(List<Certificate> peerCertificateList) {
        int size = peerCertificateList.size();
        if (size < 1) {
            return;
        }

        X509Certificate x509Certificate = (X509Certificate) peerCertificateList.get(0);
        CertificateStorageManager.setCurrentUsedX509Certificate(x509Certificate);
    }

}
