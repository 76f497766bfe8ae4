/*
 * Setters and the client build share one instance lock; each setter stores its value and drops the
 * cached OkHttpClient, and getClient builds a new one from the current fields on the next call. In
 * the built client the relay rewrite runs first among application interceptors, then the added
 * ones in the order given. The fingerprint check is a network interceptor, so it runs once a
 * connection and its handshake exist. The static context is shared by every instance and is read
 * by UserAgentInterceptor through getContext.
 */
package com.zalvono.sylib.syhttp3;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayManager;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An OkHttp client configured through setters. The OkHttpClient is built on first use and built
 * again after any setter. Requests to a QuickConnect ID host are sent to the address its relay
 * record names, resolving one first when none is stored; cookies go through the CookieHandler
 * set here; with certificate verification off and no socket factory set, any server certificate
 * and host name is accepted; with fingerprint verification on, an HTTPS server whose certificate
 * differs from the fingerprint stored for its host fails with CertificateFingerprintException
 * (the first one seen for a host is stored).
 */
public class SyHttpClient {
    /**
     * Name of the preferences file that holds only the hole-punch flag written by setUseHolePunch.
     */
    private static final String PREFS_NAME = "sylib.syhttp3";
    private static final String KEY_USE_HOLE_PUNCH = "use_hole_punch";

    /**
     * Null until setContext is called, and replaced by each later call; it is not tied to any one
     * SyHttpClient instance.
     */
    private static Context sContext;

    /**
     * Guarded by the instance lock like the other settings; build adds these after the relay
     * interceptor, in list order.
     */
    private final List<Interceptor> mInterceptors = new ArrayList<>();
    private CookieHandler mCookieHandler;
    private long mConnectTimeoutMs = 10_000;
    /**
     * Also used as the write timeout when the client is built, so one setter governs both.
     */
    private long mReadTimeoutMs = 10_000;
    /**
     * Ignored whenever a socket factory has been set, because build checks the factory first.
     */
    private boolean mVerifyCertificate = true;
    private boolean mVerifyCertificateFingerprint;
    private SSLSocketFactory mSslSocketFactory;
    private X509TrustManager mTrustManager;
    private HostnameVerifier mHostnameVerifier;
    /**
     * Null means the next getClient builds a new client; calls made earlier keep the client they
     * were made on, with its old settings.
     */
    private OkHttpClient mClient;

    public static void setContext(Context context) {
        // The application context is kept when there is one, so a static field does not hold on to
        // an Activity after it is destroyed.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Stores whether relay resolution may try hole punching. This client does not punch holes,
     * so the choice is only recorded.
     */
    public static void setUseHolePunch(Context context, boolean useHolePunch) {
        // apply writes the flag asynchronously; nothing in this client reads it back.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_USE_HOLE_PUNCH, useHolePunch).apply();
    }

    public synchronized void setCookieHandler(CookieHandler cookieHandler) {
        mCookieHandler = cookieHandler;
        // Every setter ends this way, so a change takes effect for calls made after it, not for
        // calls already running.
        mClient = null;
    }

    public synchronized CookieHandler getCookieHandler() {
        return mCookieHandler;
    }

    public synchronized void addInterceptor(Interceptor interceptor) {
        mInterceptors.add(interceptor);
        mClient = null;
    }

    /**
     * The index follows List.add rules: 0 puts the interceptor first after the relay rewrite, and
     * an index beyond the list size throws IndexOutOfBoundsException.
     */
    public synchronized void addInterceptor(int index, Interceptor interceptor) {
        mInterceptors.add(index, interceptor);
        mClient = null;
    }

    public synchronized void setConnectTimeout(long timeout, TimeUnit unit) {
        // Stored in milliseconds, so 30 SECONDS becomes 30000; build passes it back with
        // TimeUnit.MILLISECONDS.
        mConnectTimeoutMs = unit.toMillis(timeout);
        mClient = null;
    }

    public synchronized void setReadTimeout(long timeout, TimeUnit unit) {
        mReadTimeoutMs = unit.toMillis(timeout);
        mClient = null;
    }

    public synchronized void setVerifyCertificate(boolean verifyCertificate) {
        mVerifyCertificate = verifyCertificate;
        mClient = null;
    }

    public synchronized void setVerifyCertificateFingerprint(boolean verifyCertificateFingerprint) {
        mVerifyCertificateFingerprint = verifyCertificateFingerprint;
        mClient = null;
    }

    /**
     * OkHttp also needs the factory's trust manager, to clean certificate chains; the system's is
     * used with this form.
     */
    public synchronized void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        setSslSocketFactory(sslSocketFactory, VerifyCertsManager.getSystemTrustManager());
    }

    public synchronized void setSslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
        mSslSocketFactory = sslSocketFactory;
        mTrustManager = trustManager;
        mClient = null;
    }

    public synchronized void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        mHostnameVerifier = hostnameVerifier;
        mClient = null;
    }

    /**
     * Not synchronized itself; getClient takes the lock, so a setter running at the same time
     * either lands before the build or drops the client for the next call.
     */
    public Call newCall(Request request) {
        return getClient().newCall(request);
    }

    /**
     * Cancels every queued or running call whose request has the given tag.
     */
    public void cancel(Object tag) {
        // Looks only at the current client's dispatcher, so calls made through a client built
        // before the last setter are not among these.
        OkHttpClient client = getClient();
        // The queued and running calls are gathered into one list before any is cancelled.
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            // The tag must be non-null, since equals is called on it.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * The lock makes building and the setters exclusive, so a build never reads half-changed
     * settings.
     */
    public synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = build();
        }
        return mClient;
    }

    @SuppressLint("BadHostnameVerifier")
    private OkHttpClient build() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(mConnectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(mReadTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(mReadTimeoutMs, TimeUnit.MILLISECONDS);
        // Added before the caller's interceptors, so they already see the rewritten address and
        // relay resolution happens first.
        builder.addInterceptor(new RelayInterceptor());
        for (Interceptor interceptor : mInterceptors) {
            builder.addInterceptor(interceptor);
        }
        // Without a handler the builder keeps OkHttp's default jar, which stores and sends no
        // cookies.
        if (mCookieHandler != null) {
            builder.cookieJar(new CookieHandlerJar(mCookieHandler));
        }
        // A given socket factory takes precedence, so with it the certificate checks are whatever
        // its trust manager does.
        if (mSslSocketFactory != null) {
            builder.sslSocketFactory(mSslSocketFactory, mTrustManager);
        } else if (!mVerifyCertificate) {
            try {
                // The shared accept-all instance from VerifyCertsManager, used both to build the
                // SSL context and as the trust manager OkHttp needs.
                X509TrustManager trustAll = VerifyCertsManager.getInstance(false);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
            } catch (GeneralSecurityException e) {
                // A failure surfaces from getClient, newCall or cancel as an unchecked
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
            // Only when no verifier was set; a set verifier is applied below in either case.
            if (mHostnameVerifier == null) {
                builder.hostnameVerifier((hostname, session) -> true);
            }
        }
        if (mHostnameVerifier != null) {
            builder.hostnameVerifier(mHostnameVerifier);
        }
        // A network interceptor is needed because chain.connection() is null in application
        // interceptors, so the handshake would not be visible there.
        if (mVerifyCertificateFingerprint) {
            builder.addNetworkInterceptor(new FingerprintInterceptor());
        }
        return builder.build();
    }

    /**
     * Sends a request for a QuickConnect ID host to the address of its relay record.
     */
    private static class RelayInterceptor implements Interceptor {
        /**
         * Hosts that are not QuickConnect IDs pass through unchanged. Otherwise the stored relay
         * record is used, or one is resolved and stored; a resolve failure throws IOException and
         * fails the call. Path, query and headers stay; only scheme, host and port are replaced.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (!RelayUtil.isQuickConnectId(url.host())) {
                return chain.proceed(request);
            }
            RelayRecordKey key = RelayRecordKey.getInstanceWithCorrectHttps(url.host(), url.isHttps());
            RelayRecord record = RelayUtil.getRelayRecord(key);
            if (record == null) {
                record = RelayManager.getInstance().resolve(key);
                // Storing the new record lets later requests for the same key skip resolution.
                RelayUtil.setRelayRecord(record);
            }
            URL realURL = record.getRealURL();
            // A record URL with no explicit port gives -1, so the scheme default is used: 443 for
            // https, 80 for http.
            HttpUrl realUrl = url.newBuilder()
                    .scheme(realURL.getProtocol())
                    .host(realURL.getHost())
                    .port(realURL.getPort() == -1 ? realURL.getDefaultPort() : realURL.getPort())
                    .build();
            return chain.proceed(request.newBuilder().url(realUrl).build());
        }
    }

    /**
     * Checks the server certificate of each HTTPS connection before the request goes out.
     */
    private static class FingerprintInterceptor implements Interceptor {
        /**
         * Plain HTTP, or a connection with no handshake or no certificates, passes unchecked. For
         * HTTPS the first peer certificate, the server's own one, is hashed; with no fingerprint
         * stored it is saved and the request proceeds; with a different one the exception is
         * thrown before the request is sent.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Connection connection = chain.connection();
            Handshake handshake = connection == null ? null : connection.handshake();
            if (request.url().isHttps() && handshake != null && !handshake.peerCertificates().isEmpty()) {
                Certificate certificate = handshake.peerCertificates().get(0);
                String host = request.url().host();
                String received;
                try {
                    received = CertificateUtil.getFingerprint(certificate);
                } catch (GeneralSecurityException e) {
                    // Wrapped so the failure travels as an IOException through the OkHttp chain.
                    throw new IOException(e);
                }
                String stored = CertificateUtil.getFingerprint(host);
                if (stored == null) {
                    CertificateUtil.putFingerprint(host, received);
                } else if (!stored.equals(received)) {
                    // The received fingerprint travels in the exception, so a caller can store it
                    // and retry.
                    throw new CertificateFingerprintException(host, received);
                }
            }
            return chain.proceed(request);
        }
    }

    /**
     * Passes OkHttp's cookies to and from a java.net CookieHandler.
     */
    private static class CookieHandlerJar implements CookieJar {
        private final CookieHandler mHandler;

        CookieHandlerJar(CookieHandler handler) {
            mHandler = handler;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<String> headers = new ArrayList<>();
            for (Cookie cookie : cookies) {
                headers.add(cookie.toString());
            }
            try {
                mHandler.put(url.uri(), Collections.singletonMap("Set-Cookie", headers));
            } catch (IOException ignored) {
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            Map<String, List<String>> headers;
            try {
                // An empty header map is passed, so the handler sees no request headers.
                headers = mHandler.get(url.uri(), Collections.<String, List<String>>emptyMap());
            } catch (IOException e) {
                return Collections.emptyList();
            }
            List<Cookie> result = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // Only Cookie and Cookie2 entries are read; any other key the handler returns is
                // skipped.
                if (!"Cookie".equalsIgnoreCase(entry.getKey()) && !"Cookie2".equalsIgnoreCase(entry.getKey())) {
                    continue;
                }
                for (String header : entry.getValue()) {
                    // Each header is split into name=value pairs. For 'a=1; $Version=1; b="x"'
                    // this yields a=1, skips $Version because of the dollar sign, and yields b=x
                    // after the quotes are stripped. A pair with no '=' gets an empty value.
                    for (String pair : header.split(";")) {
                        int eq = pair.indexOf('=');
                        String name = (eq < 0 ? pair : pair.substring(0, eq)).trim();
                        if (name.isEmpty() || name.startsWith("$")) {
                            continue;
                        }
                        String value = eq < 0 ? "" : pair.substring(eq + 1).trim();
                        // The length check keeps a lone quote character as the value.
                        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                            value = value.substring(1, value.length() - 1);
                        }
                        // Every cookie is given the request host as its domain, since the header
                        // carries no domain.
                        result.add(new Cookie.Builder().name(name).value(value).domain(url.host()).build());
                    }
                }
            }
            return result;
        }
    }
}
