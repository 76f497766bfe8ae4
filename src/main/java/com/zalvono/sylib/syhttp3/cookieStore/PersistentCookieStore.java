/*
 * In-memory cookies and preference entries share one key per cookie, and every change writes the
 * map and the preferences together. The constructor reads every stored value through decodeValue,
 * drops unreadable or expired ones from the preferences, and keeps the rest in memory. Writes pass
 * the JSON through encodeValue. getCookies prunes expired cookies in both places; get and getURIs
 * build their answers on it.
 */
package com.zalvono.sylib.syhttp3.cookieStore;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A CookieStore kept in SharedPreferences (named "cookieStore"). Each cookie is one string entry,
 * keyed by "domain|path|name", whose value is the cookie as JSON; subclasses may transform that
 * value on its way to and from the preferences.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String DEFAULT_PREFS_NAME = "cookieStore";

    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * Concurrent map with the same keys as the preference entries; mutations happen under the
     * instance lock.
     */
    private final Map<String, HttpCookie> mCookies = new ConcurrentHashMap<>();
    private final Gson mGson = new Gson();

    public PersistentCookieStore(Context context) {
        this(context, DEFAULT_PREFS_NAME);
    }

    protected PersistentCookieStore(Context context, String prefsName) {
        // Set before the load loop below, because decodeValue in a subclass may call getContext
        // while the constructor is still running.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            HttpCookie cookie = null;
            // Entries that are not strings cannot be cookies and are removed with the unreadable
            // ones.
            if (entry.getValue() instanceof String) {
                String json = decodeValue((String) entry.getValue());
                cookie = json == null ? null : fromJson(json);
            }
            // All removals go into one editor applied after the loop, so the file is rewritten
            // once.
            if (cookie == null || cookie.hasExpired()) {
                editor.remove(entry.getKey());
            } else {
                mCookies.put(entry.getKey(), cookie);
            }
        }
        editor.apply();
    }

    /**
     * Set before the stored cookies are loaded, so value hooks may use it.
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * The value written to the preferences for a cookie's JSON, or null to keep it in memory only.
     */
    protected String encodeValue(String json) {
        return json;
    }

    /**
     * The cookie JSON from a stored value, or null when it cannot be read.
     */
    protected String decodeValue(String value) {
        return value;
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        // A cookie without domain takes the request host and a missing path becomes "/", so keyOf
        // always has a domain and path to use.
        if (cookie.getDomain() == null && uri != null && uri.getHost() != null) {
            cookie.setDomain(uri.getHost());
        }
        if (cookie.getPath() == null) {
            cookie.setPath("/");
        }
        // Example: domain "Example.com", path "/", name "sid" gives "example.com|/|sid"; a later
        // cookie with the same key replaces this one.
        String key = keyOf(cookie);
        // A cookie already expired, such as one sent with max-age 0, acts as a delete of the
        // stored one with the same key.
        if (cookie.hasExpired()) {
            mCookies.remove(key);
            mPrefs.edit().remove(key).apply();
            return;
        }
        mCookies.put(key, cookie);
        String value = encodeValue(toJson(cookie));
        if (value != null) {
            mPrefs.edit().putString(key, value).apply();
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<>();
        String host = uri.getHost();
        // A URI without a host matches nothing.
        if (host == null) {
            return result;
        }
        // An empty or missing path is treated as "/", which matches cookies whose path is "/".
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        boolean secure = "https".equalsIgnoreCase(uri.getScheme());
        for (HttpCookie cookie : getCookies()) {
            String domain = cookie.getDomain();
            // Matches the exact host, ignoring case, or a domain that domainMatches accepts for
            // the host; the path must start with the cookie path, and secure cookies go only to
            // https.
            boolean domainMatch = domain.equalsIgnoreCase(host) || HttpCookie.domainMatches(domain, host);
            if (domainMatch && path.startsWith(cookie.getPath()) && (secure || !cookie.getSecure())) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        Iterator<Map.Entry<String, HttpCookie>> iterator = mCookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, HttpCookie> entry = iterator.next();
            // Expiry is checked on each read, so a cookie that lapses is removed from memory and
            // preferences the first time anything asks for cookies.
            if (entry.getValue().hasExpired()) {
                iterator.remove();
                mPrefs.edit().remove(entry.getKey()).apply();
            } else {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    @Override
    public List<URI> getURIs() {
        List<URI> result = new ArrayList<>();
        for (HttpCookie cookie : getCookies()) {
            // A leading dot is removed so the domain can be a URI host; the same domain and path
            // pair appears only once.
            String domain = cookie.getDomain().startsWith(".") ? cookie.getDomain().substring(1) : cookie.getDomain();
            try {
                URI uri = new URI("http", domain, cookie.getPath(), null);
                if (!result.contains(uri)) {
                    result.add(uri);
                }
            } catch (URISyntaxException ignored) {
            }
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // The same defaults as in add are applied, so the key matches the one add stored.
        if (cookie.getDomain() == null && uri != null) {
            cookie.setDomain(uri.getHost());
        }
        if (cookie.getPath() == null) {
            cookie.setPath("/");
        }
        String key = keyOf(cookie);
        // The preference entry is removed whether or not the cookie is in memory; the result says
        // only whether it was in memory.
        mPrefs.edit().remove(key).apply();
        return mCookies.remove(key) != null;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean hadCookies = !mCookies.isEmpty();
        mCookies.clear();
        // Clears every entry of this preferences file, not only keys of cookies held in memory.
        mPrefs.edit().clear().apply();
        return hadCookies;
    }

    private static String keyOf(HttpCookie cookie) {
        // Only the domain is lowercased; path and name keep their case, so "/A" and "/a" are
        // different entries.
        return cookie.getDomain().toLowerCase(Locale.ENGLISH) + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    private String toJson(HttpCookie cookie) {
        StoredCookie stored = new StoredCookie();
        stored.name = cookie.getName();
        stored.value = cookie.getValue();
        stored.domain = cookie.getDomain();
        stored.path = cookie.getPath();
        stored.secure = cookie.getSecure();
        stored.httpOnly = cookie.isHttpOnly();
        stored.version = cookie.getVersion();
        // Max-age -1, a session cookie, is stored as -1 and never expires here. Otherwise the full
        // max-age is counted from this save: max-age 3600 saved at time T gives T plus 3,600,000
        // ms.
        stored.expiresAt = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
        return mGson.toJson(stored);
    }

    private HttpCookie fromJson(String json) {
        try {
            StoredCookie stored = mGson.fromJson(json, StoredCookie.class);
            // Name and domain are required; without them the entry is treated as unreadable and
            // removed on load.
            if (stored == null || stored.name == null || stored.domain == null) {
                return null;
            }
            HttpCookie cookie = new HttpCookie(stored.name, stored.value);
            cookie.setDomain(stored.domain);
            cookie.setPath(stored.path == null ? "/" : stored.path);
            cookie.setSecure(stored.secure);
            cookie.setHttpOnly(stored.httpOnly);
            cookie.setVersion(stored.version);
            // The remaining lifetime is counted from now, since the cookie object is new.
            cookie.setMaxAge(stored.expiresAt < 0 ? -1 : Math.max(0, (stored.expiresAt - System.currentTimeMillis()) / 1000));
            // A deadline already past gives max-age 0, which hasExpired reports as expired, so the
            // constructor drops it.
            return cookie;
        } catch (JsonSyntaxException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Gson maps these fields by name, so renaming one changes the stored format; older entries
     * missing name or domain are then dropped on load.
     */
    private static class StoredCookie {
        String name;
        String value;
        String domain;
        String path;
        boolean secure;
        boolean httpOnly;
        int version;
        long expiresAt;
    }
}
