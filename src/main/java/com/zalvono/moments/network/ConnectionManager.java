/*
 * Client for a photo server's web API: it holds login state, builds one HTTP client with an
 * encrypted persistent cookie store, and turns timeline, album, people, tag, sharing, upload,
 * backup, download, enhancement and discovery features into form POSTs to "webapi/<path>". Nearly
 * every call goes through doWebApiQuery. That method picks a supported version from the known-API
 * table, appends api, method and version, checks the HTTP status and the JSON success flag, and
 * updates the session-valid state that listeners observe. Paged fetches push each page into
 * PublishSubjects the UI subscribes to, and drop pages when team-library mode changes mid-fetch.
 * login() must run before other calls.
 */
package com.zalvono.moments.network;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zalvono.moments.App;
import com.zalvono.moments.Common;
import com.zalvono.moments.Common.QualityBias;
import com.zalvono.moments.Key;
import com.zalvono.moments.R;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.PersonModel;
import com.zalvono.moments.model.SimpleTimelineHeaderModel;
import com.zalvono.moments.model.ThumbPrefetchManager;
import com.zalvono.moments.model.ThumbPrefetchService;
import com.zalvono.moments.model.TimelineHeaderModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.model.item.PersonProfileItem;
import com.zalvono.moments.model.item.SearchHistoryItem;
import com.zalvono.moments.model.item.ShareRoleItem;
import com.zalvono.moments.model.item.Unit;
import com.zalvono.moments.network.vo.AlbumCategoryVo;
import com.zalvono.moments.network.vo.AlbumListVo;
import com.zalvono.moments.network.vo.AlbumListVo.AlbumList;
import com.zalvono.moments.network.vo.BaseVo;
import com.zalvono.moments.network.vo.BrowsePersonSetVo;
import com.zalvono.moments.network.vo.CopyToVo;
import com.zalvono.moments.network.vo.CountItemVo;
import com.zalvono.moments.network.vo.CountTagsVo;
import com.zalvono.moments.network.vo.CreateAlbumVo;
import com.zalvono.moments.network.vo.CreateTagVo;
import com.zalvono.moments.network.vo.DiffVerVo;
import com.zalvono.moments.network.vo.DiffVo;
import com.zalvono.moments.network.vo.EncryptVo;
import com.zalvono.moments.network.vo.EnhancementData;
import com.zalvono.moments.network.vo.EnhancementVo;
import com.zalvono.moments.network.vo.GetTagsVo;
import com.zalvono.moments.network.vo.GetUnitsVo;
import com.zalvono.moments.network.vo.IdentifiableVo;
import com.zalvono.moments.network.vo.ImageGroupListVo;
import com.zalvono.moments.network.vo.ImageGroupListVo.ImageGroupList;
import com.zalvono.moments.network.vo.ImageVo;
import com.zalvono.moments.network.vo.ListFaceVo;
import com.zalvono.moments.network.vo.ListTagsVo;
import com.zalvono.moments.network.vo.LoginVo;
import com.zalvono.moments.network.vo.PersonProfileVo;
import com.zalvono.moments.network.vo.QueryVo;
import com.zalvono.moments.network.vo.SearchSuggestionVo;
import com.zalvono.moments.network.vo.SetSharedVo;
import com.zalvono.moments.network.vo.ShareListUserGroupVo;
import com.zalvono.moments.network.vo.TimelineVo;
import com.zalvono.moments.network.vo.TimelineVo.TimelineList;
import com.zalvono.moments.network.vo.UnreadVo;
import com.zalvono.moments.network.vo.UploadCheckVo;
import com.zalvono.moments.network.vo.UploadCheckVo.BaseUploadCheckVo;
import com.zalvono.moments.network.vo.UploadVo;
import com.zalvono.moments.network.vo.WizardVo;
import com.zalvono.moments.network.webapi.APIBrowseItem;
import com.zalvono.moments.photobackup.PBConfig;
import com.zalvono.moments.photobackup.PBServiceEvent;
import com.zalvono.moments.upload.UploadItem;
import com.zalvono.moments.upload.UploadTaskManager;
import com.zalvono.moments.util.ErrorHandleHelper;
import com.zalvono.moments.util.NetworkUtil;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.util.Utils;
import com.zalvono.moments.util.WizardHelper;
import com.zalvono.moments.view.TagActivity;
import com.zalvono.moments.viewmodel.event.RefreshTabViewPagerEvent;
import com.zalvono.moments.viewmodel.event.UpdateKnownApiSetEvent;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.VerifyCertsManager;
import com.zalvono.sylib.syhttp3.cookieStore.CipherPersistentCookieStore;
import com.zalvono.sylib.syhttp3.cookieStore.CookieMigrator;
import com.zalvono.sylib.syhttp3.interceptors.UserAgentInterceptor;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.syhttp3.relay.RelayRecord;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.syhttp3.requestBody.SyMultipartBuilder;
import com.zalvono.sylib.syhttp3.requestBody.SyRequestBody;
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;
import com.zalvono.sylib.syhttp3.util.CgiEncryption;
import com.zalvono.sylib.trustdevice.TrustDeviceManager;
import com.zalvono.sylib.ui3.util.FileInfoHelper;
import com.zalvono.sylib.util.IOUtils;
import com.zalvono.syphotobackup.core.BackupResult;
import com.zalvono.syphotobackup.core.BackupUploadManager;
import com.zalvono.syphotobackup.db.BackupQueueTable;
import com.zalvono.syphotobackup.util.MD5Utils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.greenrobot.eventbus.EventBus;

/**
 * Reached through getInstance(), or getNewInstance() for a fresh account. Subjects, the HTTP
 * client, the cookie store and the current backup call belong to the instance. sessionId and
 * urlPrefix are static caches shared across instances and cleared by logout.
 */
public class ConnectionManager {
    private static final String LOG_TAG = ConnectionManager.class.getSimpleName();

    /**
     * Created lazily by getInstance with double-checked locking on the class; getNewInstance
     * overwrites it.
     */
    private static ConnectionManager sInstance = null;

    static final String QUERY_PATH = "query.cgi";

    // Timeout seconds
    private static final int TIMEOUT_SEC = 60;

    // TimelineModel list limit
    public static int TIMELINE_LIST_LIMIT = 300;

    // Album list limit
    public static int ALBUM_LIST_MAX = 5000;

    // TimelineModel list additional
    private static final String[] TIMELINE_LIST_ADDITIONAL = new String[]{
            "description",
            "exif",
            "resolution",
            "orientation",
            "address",
            "gps",
            "geocoding_id",
            "thumbnail",
            "tag",
            "video_meta",
            "mobile_cache_mtime"
    };

    // Album list additional
    private static final String[] ALBUM_LIST_ADDITIONAL_FULL = new String[]{
            "thumbnail",
            "sharing_info"
    };

    // Album list additional
    private static final String[] ALBUM_LIST_ADDITIONAL_THUMBNAIL = new String[]{
            "thumbnail"
    };

    // Listen to it to know when session is invalid. i.e. onNext(false)
    public Observable<Boolean> getSessionValidObservable() {
        // startWith puts the current flag in front of the subject's live events, so a subscriber
        // learns the present state at once and then sees only changes. Example: subscribing while
        // logged out yields false, then true after a successful login.
        return sessionValidObservable.startWith(isSessionValid);
    }

    /**
     * Starts false, so the first successful API call emits true.
     */
    private boolean isSessionValid = false;

    /**
     * Emits only on a transition. Repeated successes or repeated failures send nothing, so
     * listeners react once per change instead of once per request.
     */
    private void setSessionValid(boolean sessionValid) {
        if (isSessionValid != sessionValid) {
            isSessionValid = sessionValid;
            sessionValidObservable.onNext(sessionValid);
        }
    }

    /**
     * A PublishSubject keeps no last value, which is why getSessionValidObservable prepends
     * isSessionValid for late subscribers.
     */
    private final Subject<Boolean> sessionValidObservable = PublishSubject.create();

    /**
     * Receives every page fetched by fetchTimelineList, including the final empty page.
     */
    private Subject<TimelineList> newItemsSubject = PublishSubject.create();
    /**
     * Receives each slice of re-fetched items from updatePhotoItems.
     */
    private Subject<List<ImageVo>> updatePhotoItemsSubject = PublishSubject.create();
    /**
     * Receives video pages from fetchVideoList; fetchItemList compares against this exact instance
     * to decide whether to add type=video.
     */
    private Subject<TimelineList> videoItemsSubject = PublishSubject.create();
    /**
     * Receives the full manual album list when fetchManualAlbumList is called without a
     * smart-album filter.
     */
    private Subject<List<AlbumItem>> fetchManualAlbumSubject = PublishSubject.create();
    /**
     * Receives album lists filtered by a smart-album type.
     */
    private Subject<List<AlbumItem>> fetchManualAlbumByCategorySubject = PublishSubject.create();
    /**
     * Each event carries either a page or an error, never both, so a failed page does not end the
     * stream for later requests.
     */
    private Subject<Pair<TimelineList, Throwable>> fetchAlbumContentSubject = PublishSubject.create();
    /**
     * Same pair scheme as the album subject, used when fetchAlbumContentByOffset gets a
     * non-negative smart-album type.
     */
    private Subject<Pair<TimelineList, Throwable>> fetchSmartAlbumContentSubject = PublishSubject.create();
    /**
     * Receives pages of a passphrase-shared album from fetchSharedWithMeContent, ending with an
     * empty page.
     */
    private Subject<TimelineList> fetchShareWithMeContentSubject = PublishSubject.create();

    /**
     * Built on the first getHttpClient call and reused for every request, so cookies and TLS
     * settings are shared.
     */
    private SyHttpClient httpClient = null;

    /**
     * Created on first use by getCookieStore; it backs the client's CookieManager and is read by
     * getSessionId.
     */
    private CipherPersistentCookieStore cookieStore;

    /**
     * Source of the server prefix, HTTPS flag, account, password, OTP and known-API table; every
     * URL and version check reads from it.
     */
    private final LoginInfoManager loginInfoManager;

    /**
     * Every request URL is the prefix, a slash if the prefix lacks one, this segment, then the API
     * path from the known-API table.
     */
    private static final String BASE_URL = "webapi/";

    /**
     * API, METHOD and VERSION are the three fields every web API form carries; the query helpers
     * append them after the caller's own fields.
     */
    private static final String API = "api";

    private static final String METHOD = "method";

    private static final String VERSION = "version";

    /**
     * Serves both as the request's id field and as the name of the cookie that holds the session
     * id in getSessionId.
     */
    private static final String KEY_ID = "id";

    public static final String METHOD_GET = "get";

    private static final String METHOD_CURRENT = "current";

    private static final String METHOD_ORIGINAL = "original";

    private static final String METHOD_UPLOAD = "upload";

    private static final String METHOD_DELETE = "delete";

    private static final String METHOD_UPLOAD_CHECK = "upload_check";

    private static final String METHOD_DELETE_ITEM = "delete_item";

    private static final String METHOD_ENHANCEMENT = "enhancement";

    private static final String KEY_OFFSET = "offset";

    private static final String KEY_LIMIT = "limit";

    private static final String KEY_ADDITIONAL = "additional";

    private static final String KEY_PERSON_ID = "person_id";

    private static final String KEY_PHOTO_ID = "photo_id";

    public static final String KEY_ITEM_ID = "item_id";

    private static final String KEY_SHOW_DRIVE_ITEM = "show_drive_item";

    private static final String KEY_TYPE = "type";

    private static final String KEY_PASSPHRASE = "passphrase";

    private static final String KEY_GEOCODING_ACCEPT_LANGUAGE = "geocoding_accept_language";

    private static final String KEY_CONCEPT_ID = "concept_id";

    private static final String KEY_ACCEPT_LANGUAGE = "accept_language";

    private static final String KEY_MIGRATE_COOKIE = "common_cookie";

    private static final String KEY_THUMBNAIL = "thumbnail";

    private static final String KEY_ALBUM = "album";

    private static final String KEY_CHECK = "check";

    private static final String KEY_NAME = "name";

    private static final String KEY_DATE = "date";

    private static final String KEY_MTIME = "mtime";

    private static final String KEY_FOLDER = "folder";

    private static final String KEY_FILE = "file";

    private static final String KEY_DUPLICATE = "duplicate";

    private static final String KEY_DOWNLOAD_TYPE = "download_type";

    private static final String FOLDER_MOBILE = "Mobile";

    /**
     * Ceiling for Browse.Item calls: getSynoPhotoBrowseItemVersion takes the lower of this and the
     * server maximum, so a server offering 4 is still called with 3.
     */
    private static final int MAX_VERSION_SYNO_PHOTO_BROWSE_ITEM = 3;

    /**
     * UPLOAD_TYPE_NORMAL and UPLOAD_TYPE_PHOTO_BACKUP select the API name and the duplicate policy
     * inside createUploadCall.
     */
    private static final int UPLOAD_TYPE_NORMAL = 0;

    private static final int UPLOAD_TYPE_PHOTO_BACKUP = 1;

    /**
     * Static cache of the session id read from cookies. logout sets it to null so the next
     * getSessionId reads the cookie again.
     */
    private static String sessionId;

    /**
     * Static cache of the prefix used by thumbnail URLs; cleared by logout so a new login is
     * picked up.
     */
    private static String urlPrefix;
    /**
     * Target cookie-preference version for cookieMigrate; a stored version of 0 means the plain
     * cookie preferences still need moving.
     */
    private static final int COOKIE_PREF_VERSION = 1;

    /**
     * Minimum gap in milliseconds between download progress callbacks.
     */
    private static final int UPDATE_INTERVAL_MILLIS = 200;

    /**
     * Restores stored login data, so a relaunch resumes with the saved server, account and known
     * APIs.
     */
    private ConnectionManager() {
        loginInfoManager = new LoginInfoManager();
        loginInfoManager.restoreData();
    }

    /**
     * Used for a fresh login: takes the API table and account fields directly and does not restore
     * stored data; doAuthReq stores it after a successful login.
     */
    private ConnectionManager(Map<String, Api> knownAPIs, MyAccount myAccount) {
        loginInfoManager = new LoginInfoManager(knownAPIs);
        loginInfoManager.setHttpUrl(myAccount.getBaseUrl());
        loginInfoManager.setUserInputAddress(myAccount.getUserInputAddress());
        loginInfoManager.setAccount(myAccount.getAccount());
        loginInfoManager.setPassword(myAccount.getPassword());
        loginInfoManager.setOtpCode(myAccount.getOtpCode());
        loginInfoManager.setTrustDevice(myAccount.isTrustDevice());
    }

    /**
     * Runs at once when called, not on subscribe; the returned Completable is already complete.
     * Only after the server reports success are the linked flag, stored login data and static
     * caches cleared. A failure throws ApiException and leaves all state as it was.
     */
    public Completable logout() throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // The sid goes into the form explicitly; getSessionId may fill it from the cookie store.
        body.add("_sid", getSessionId());

        String response = doWebApiQuery("SYNO.API.Auth", "logout", 1, body);
        BaseVo _logout = new Gson().fromJson(response, BaseVo.class);

        if (!_logout.getSuccess()) {
            throw new ApiException(_logout.getError().getCode());
        }

        // reset/clear login info
        loginInfoManager.setLinked(false);
        // Clearing stored data and both static caches forces getSessionId and getUrlPrefix to read
        // from the next login instead of the old one.
        loginInfoManager.clearData();
        sessionId = null;
        urlPrefix = null;

        return Completable.complete();
    }

    /**
     * Wipes local state on sign-out: it stops thumbnail prefetch and its service, clears image
     * caches, model data, backup activation, cache files and team mode, and resets diff versions.
     * Like logout, the work runs at once and a completed Completable is returned.
     */
    public Completable clearData() {
        ThumbPrefetchManager.getInstance().stopPrefetch();
        App.getContext().stopService(new Intent(App.getContext(), ThumbPrefetchService.class));

        Fresco.getImagePipeline().clearCaches();
        // Glide's clearDiskCache must be called off the main thread, so callers need to invoke
        // clearData from a background thread.
        Glide.get(App.getContext()).clearDiskCache();

        TimelineHeaderModel.clearData();
        SimpleTimelineHeaderModel.clearData();
        AlbumModel.clearData();

        // disable photo backup
        PBConfig.setBackupActivatedpref(false);

        // delete local cache
        Utils.deleteCache(App.getContext());

        // clear team library state
        App.setInTeamLibMode(false);

        // reset item and album diff versions
        // use commit() to ensure sync write operation
        SharedPreferences preference = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
        // Zero diff versions with the ready flags set make the next sync of both personal and team
        // libraries start from scratch. commit() writes synchronously, so code that runs right
        // after cannot read the old versions.
        preference.edit()
                .putBoolean("pref_item_database_ready", true)
                .putLong("pref_item_diff_version", 0)
                .putLong("pref_item_diff_version_time", 0)
                .putLong("pref_album_diff_version", 0)
                .putLong("pref_album_diff_version_time", 0)
                .putBoolean("pref_team_item_database_ready", true)
                .putLong("pref_team_item_diff_version", 0)
                .putLong("pref_team_item_diff_version_time", 0)
                .putLong("pref_team_album_diff_version", 0)
                .putLong("pref_team_album_diff_version_time", 0)
                .commit();

        return Completable.complete();
    }


    /**
     * Double-checked locking: the unlocked check skips the lock once an instance exists, and the
     * second check inside the lock stops two threads from both creating one.
     */
    public static ConnectionManager getInstance() {
        if (sInstance == null) {
            synchronized (ConnectionManager.class) {
                if (sInstance == null) {
                    sInstance = new ConnectionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Drops the current singleton and builds one for the given account. Code that kept the old
     * instance keeps using its own client, cookie store and subjects.
     */
    public static ConnectionManager getNewInstance(Map<String, Api> knownAPIs, MyAccount myAccount) {
        sInstance = null;
        synchronized (ConnectionManager.class) {
            if (sInstance == null) {
                sInstance = new ConnectionManager(knownAPIs, myAccount);
            }
        }

        return sInstance;
    }

    /**
     * Built on first use under a lock on the store class, so concurrent callers share one store.
     */
    CipherPersistentCookieStore getCookieStore() {
        if (cookieStore == null) {
            synchronized (CipherPersistentCookieStore.class) {
                if (cookieStore == null) {
                    cookieStore = new CipherPersistentCookieStore(App.getContext());
                }
            }
        }
        return cookieStore;
    }

    /**
     * Migrates the stored cookies to CipherPersistentCookieStore if needed.
     */
    public static void cookieMigrate(Context context) {

        // Returns at once when the stored version already equals COOKIE_PREF_VERSION, so the
        // migration runs once per install.
        if (!CookieMigrator.isNeedMigrate(context, KEY_MIGRATE_COOKIE, COOKIE_PREF_VERSION)) {
            return;
        }
        // Default 0 treats an install with no recorded version as still holding plain cookies.
        int cookieVersion = CookieMigrator.getCookiePrefVersion(context, KEY_MIGRATE_COOKIE, 0);
        switch (cookieVersion) {

            // Copies the old plain cookie preferences into the cipher-backed store, then records
            // version 1 so the next launch skips this branch.
            case 0:
                // migrate non-Cipher->Cipher
                CookieMigrator.migrateToCipherPrefs(context, "cookieStore", "synoCookieStore", true);
                // update new cookie preference version
                CookieMigrator.updateCookieVersion(context, KEY_MIGRATE_COOKIE, COOKIE_PREF_VERSION);

                break;
            // No other stored version has a migration step.
            default:
                break;
        }
    }

    /**
     * Builds a client with optional cookie handling, a user-agent interceptor, equal connect and
     * read timeouts, hole punching turned on, and TLS set from the verify_certificate preference,
     * which defaults to false.
     */
    public static SyHttpClient createStandardHttpClient(int timeoutSec, CookieStore cookieStore) {
        SyHttpClient httpClient = new SyHttpClient();

        if (cookieStore != null) {
            // ACCEPT_ALL keeps every cookie the server sets, which is how the "id" session cookie
            // reaches getSessionId.
            httpClient.setCookieHandler(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
        }

        // set timeout
        httpClient.addInterceptor(0, new UserAgentInterceptor());
        httpClient.setConnectTimeout(timeoutSec, TimeUnit.SECONDS);
        httpClient.setReadTimeout(timeoutSec, TimeUnit.SECONDS);
        // This is a static switch on the client library, so it affects every client, not just the
        // one built here.
        SyHttpClient.setUseHolePunch(App.getContext(), true);

        boolean verifyCerts = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean("verify_certificate", false);
        httpClient.setVerifyCertificate(verifyCerts);
        // Fingerprint checking is always off; only chain and host-name checks follow the
        // preference.
        httpClient.setVerifyCertificateFingerprint(false);
        try {
            // The trust manager is built from the same flag as the host-name verifier below, so
            // both follow the preference together.
            TrustManager[] trustManagers = {VerifyCertsManager.getInstance(verifyCerts)};
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            httpClient.setSslSocketFactory(sslContext.getSocketFactory());

            if (verifyCerts) {
                httpClient.setHostnameVerifier(new StrictHostnameVerifier());
            } else {
                // With verification off, every host name is accepted, matching a trust manager
                // built with verification off.
                httpClient.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return true;
                    }
                });
            }
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        return httpClient;
    }

    SyHttpClient getHttpClient() {
        if (httpClient == null) {
            // Uses the 60-second timeout and the cipher cookie store, then reuses the same client
            // for all later calls.
            httpClient = createStandardHttpClient(TIMEOUT_SEC, getCookieStore());
        }

        return httpClient;
    }

    /**
     * Looks up the path for an API and requires the exact version to lie within the server's
     * range. Unlike chooseBestVersion it never falls back: version 3 against range 1..2 throws
     * IOException.
     */
    private String getAPIPath(@NonNull final String apiName, final int version) throws IOException {
        Api api = loginInfoManager.getKnownAPIs().get(apiName);
        if (api == null) {
            throw new IOException("Unsupported Api: " + apiName);
        }

        int minVer = api.getMinVersion();
        int maxVer = api.getMaxVersion();
        String path = api.getPath();
        if (version <= maxVer && version >= minVer) {
            return path;
        }

        throw new IOException("Unsupported Api version: " + version);
    }

    public boolean isLinked() {
        return loginInfoManager.isLinked();
    }

    public String getUserInputAddress() {
        return loginInfoManager.getUserInputAddress();
    }

    /**
     * Turns the stored prefix into a bare host for display and cache paths. It drops the last
     * character, which the prefix is expected to end with as a slash, then the scheme. A prefix of
     * scheme, host, port and slash becomes host and port; an empty prefix gives "".
     */
    public String getAddress() {
        String s = "";
        String prefix = loginInfoManager.getPrefix();
        if (!TextUtils.isEmpty(prefix)) {
            s = prefix.substring(0, prefix.length() - 1);
            s = s.replace("https://", "");
            s = s.replace("http://", "");
        }
        return s;
    }

    public String getAccount() {
        return loginInfoManager.getAccount();
    }

    public boolean isHttps() {
        return loginInfoManager.isHttps();
    }

    /**
     * The relay record is keyed by host and HTTPS flag together; it is null when no relay lookup
     * has stored one.
     */
    private RelayRecord getRelayRecord() {
       return RelayUtil.getRelayRecord(RelayRecordKey.getInstanceWithCorrectHttps(loginInfoManager.getHttpUrl().host(), loginInfoManager.isHttps()));
    }

    /**
     * @return true if the connection goes through a relay tunnel.
     */
    public boolean isTunnel() {
        // No record means false; otherwise connectivity value 7 is what this method counts as a
        // tunnel.
        RelayRecord record = getRelayRecord();
        if (record == null){
            return false;
        }
        return record.getConnectivity() == 7;
    }

    public boolean isHolePunch() {
        // Same lookup as isTunnel; connectivity value 6 is what this method counts as hole
        // punching.
        RelayRecord record = getRelayRecord();
        if (record == null){
            return false;
        }
        return record.getConnectivity() == 6;
    }

    /**
     * Returns the cached id, else reads the "id" cookie stored for the relay-resolved prefix URL
     * and caches it. A prefix that cannot form a URI returns "" without caching. When no cookie
     * matches, "" is cached until logout clears it.
     */
    public String getSessionId() {
        if (sessionId != null) {
            return sessionId;
        }

        String sid = "";
        List<HttpCookie> cookies;
        try {
            // Makes sure the client, and with it the cookie handler on the store, exists before
            // the store is read.
            getHttpClient();
            cookies = getCookieStore().get(URI.create(RelayUtil.getRealURL(loginInfoManager.getPrefix(), loginInfoManager.isHttps())));
        } catch (IllegalArgumentException e){
            return sid;
        }

        for (HttpCookie cookie : cookies) {
            if (TextUtils.equals(cookie.getName(), KEY_ID)) {
                sid = cookie.getValue();
                break;
            }
        }

        sessionId = sid;

        return sid;
    }

    /**
     * Used for downloads: it appends api, method and version with no version negotiation and
     * returns the raw response unread. The caller owns the body and must close it.
     */
    private Response doWebApiQueryResponse(@NonNull final String apiName, @NonNull final String method, final int version, FormBody.Builder body) throws IOException {
        if (body == null) {
            body = new FormBody.Builder();
        }

        // finish the body
        body.add(API, apiName);
        body.add(METHOD, method);
        body.add(VERSION, Integer.toString(version));

        return doWebApiQueryResponse(apiName, version, body.build());
    }

    /**
     * Posts the body to the resolved path. An x-request-error header of error_timeout marks the
     * session invalid even when the HTTP status is fine. A non-2xx status throws ApiException
     * carrying the HTTP code.
     */
    private Response doWebApiQueryResponse(@NonNull final String apiName, final int version, @NonNull RequestBody body) throws IOException {
        String path = getAPIPath(apiName, version);

        // A slash is added only when the prefix lacks one. A prefix ending in "/" plus "webapi/"
        // and "entry.cgi" gives ".../webapi/entry.cgi".
        String finalUrl = loginInfoManager.getPrefix() + (loginInfoManager.getPrefix().endsWith("/") ? "" : "/") + BASE_URL + path;

        Request request = new Request.Builder()
                .url(finalUrl)
                .post(body)
                .build();
        Response response = getHttpClient().newCall(request).execute();
        List<String> errorTypeList = response.headers("x-request-error");
        if (!errorTypeList.isEmpty()) {
            for (String errorType : errorTypeList) {
                if (TextUtils.equals(errorType, "error_timeout")) {
                    setSessionValid(false);
                }
            }
        }
        if (!response.isSuccessful()) {

            throw new ApiException(response.code());
        }

        return response;
    }



    /**
     * Same as the five-argument form with minVersion 1, so a requested version may fall back as
     * low as 1.
     */
    private String doWebApiQuery(@NonNull final String apiName, @NonNull final String method, final int version, FormBody.Builder body) throws IOException {
        return doWebApiQuery(apiName, method, version, 1, body);
    }

    /**
     * Central request path. The caller's fields come first, then api, method and the negotiated
     * version. The HTTP status and the JSON success flag are both checked, the session flag is
     * updated, and the raw JSON is returned for the caller to parse into its own type.
     */
    private String doWebApiQuery(@NonNull final String apiName, @NonNull final String method, final int version, final int minVersion, FormBody.Builder body) throws IOException {
        if (body == null) {
            body = new FormBody.Builder();
        }

        // get the version
        int newVersion = chooseBestVersion(apiName, version, minVersion);

        // finish the body
        body.add(API, apiName);
        body.add(METHOD, method);
        body.add(VERSION, Integer.toString(newVersion));

        RequestBody requestBody = body.build();
        String path = getAPIPath(apiName, newVersion);

        String finalUrl = loginInfoManager.getPrefix() + (loginInfoManager.getPrefix().endsWith("/") ? "" : "/") + BASE_URL + path;

        Request request = new Request.Builder()
                .url(finalUrl)
                .post(requestBody)
                .build();
        Response response = getHttpClient().newCall(request).execute();
        List<String> errorTypeList = response.headers("x-request-error");
        // Any error_timeout header marks the session invalid before the status and body are
        // examined.
        if (errorTypeList != null && !errorTypeList.isEmpty()) {
            for (String errorType : errorTypeList) {
                if (TextUtils.equals(errorType, "error_timeout")) {
                    setSessionValid(false);
                }
            }
        }
        if (!response.isSuccessful()) {

            throw new ApiException(response.code());
        }

        // Reads the whole body as a string; the response is not used again.
        String strResponse = response.body().string();
        BaseVo baseVo = new Gson().fromJson(strResponse, BaseVo.class);

        // Any successful call except the encryption-info call marks the session valid. That call
        // runs before login, so its success says nothing about the session. Every failure marks
        // the session invalid.
        if (!apiName.equals("SYNO.API.Encryption") && baseVo.getSuccess()) {
            setSessionValid(true);
        }else {
            setSessionValid(false);
        }
        // On failure ErrorHandleHelper receives the error, but the method still returns the text.
        // Each caller parses the success flag again and throws or emits its own error.
        if (!baseVo.getSuccess()) {
            int errorCode = baseVo.getError().getCode();
            ApiException apiException = new ApiException(errorCode);
            ErrorHandleHelper.handleErrorWithRelogin(apiException);
        }

        return strResponse;
    }

    /**
     * Returns version unchanged when it is inside the server range. Otherwise it uses the server
     * maximum only when that maximum lies between minVersion and version. Requested 3, min 1,
     * range 1..2 gives 2. Requested 2, min 2, range 1..1 throws. Requested 1, range 2..3 throws,
     * because the maximum is above the request.
     */
    private int chooseBestVersion(@NonNull String apiName, int version, int minVersion) throws IOException {
        Api api = loginInfoManager.getKnownAPIs().get(apiName);
        if (api == null) {
            throw new IOException("Api not found.");
        }

        int API_MIN_VERSION = api.getMinVersion();
        int API_MAX_VERSION = api.getMaxVersion();
        int newVersion = version;

        // check the version
        if (newVersion > API_MAX_VERSION || newVersion < API_MIN_VERSION) {
            if (API_MAX_VERSION >= minVersion && API_MAX_VERSION <= version) {
                newVersion = API_MAX_VERSION;
            } else {
                throw new IOException("Unsupported API version.");
            }
        }
        return newVersion;
    }

    // Convert sting array to json string. ex: ["description", "exif"]
    private String arrayToJsonStr(String[] arr) {
        return listToJsonStr(Arrays.asList(arr));
    }

    private String listToJsonStr(List<String> list) {
        return new Gson().toJson(list);
    }


    /**
     * The OTP and trust flag are stored inside fromAction, so they are set only on subscribe,
     * right before login() runs. doAuthReq clears the OTP once it has been sent.
     */
    public Completable loginWithOtp(String otp, boolean trustThisDevice) {
        return Completable.fromAction(() -> {
            loginInfoManager.setOtpCode(otp);
            loginInfoManager.setTrustDevice(trustThisDevice);
        }).andThen(login());
    }

    /**
     * Each step starts after the previous one completes. Relay records are cleared so the host is
     * resolved afresh. The encryption info then encrypts the credentials for the auth call. Last,
     * user settings and the API list load, with logout requested if the session is already invalid
     * at that point.
     */
    public Completable login() {
        SynoLog.d(LOG_TAG, " login");
        return Completable.fromAction(RelayUtil::clearAllRelayRecords)
                .andThen(Completable.fromAction(() -> doAuthReq(doEncryptionReq())))
                .andThen(Completable.fromAction(() -> getUserSettings(SESSION_INVALID_ACTION_LOGOUT, true)));
    }

    /**
     * Calls the desktop timeout check and returns the server's success flag. doWebApiQuery has
     * already updated the session flag both ways; the explicit true here applies to getInstance(),
     * which may not be this object.
     */
    public Single<Boolean> testSession() {
        return Single.fromCallable(() -> {
            String strResponse = doWebApiQuery("SYNO.Core.Desktop.Timeout", "check", 1, null);
            BaseVo baseVo = new Gson().fromJson(strResponse, BaseVo.class);
            SynoLog.d(LOG_TAG, "testSession = " + baseVo.getSuccess());
            boolean sessionValid = baseVo.getSuccess();
            if (sessionValid){
                getInstance().setSessionValid(true);
            }

            return baseVo.getSuccess();
        });
    }

    /**
     * Fetches the full API list, merges it into the known set, and posts UpdateKnownApiSetEvent so
     * support checks such as supportsUnits can be re-read; the map is also returned.
     */
    private HashMap<String, Api>  queryAll() throws IOException {
        SynoLog.i(LOG_TAG, "queryAll()");
        String strResponse = doWebApiQuery("SYNO.API.Info", "query", 1, null);

        QueryVo _query = new Gson().fromJson(strResponse, QueryVo.class);

        if (!_query.getSuccess()) {
            throw new ApiException(_query.getError().getCode());
        }

        loginInfoManager.addKnownAPI(_query.getData());
        // Notify others
        EventBus.getDefault().post(new UpdateKnownApiSetEvent());
        return _query.getData();
    }


    /**
     * Reads the server's public key, cipher field name, token and clock. A failure throws
     * ApiLoginException rather than ApiException, so login screens can tell it apart.
     */
    private CgiEncryption doEncryptionReq() throws IOException {
        String strResponse = doWebApiQuery("SYNO.API.Encryption", "getinfo", 1, null);

        EncryptVo _encrypt = new Gson().fromJson(strResponse, EncryptVo.class);

        if (!_encrypt.getSuccess()) {
            throw new ApiLoginException(_encrypt.getError().getCode());
        }

        CgiEncryption cgiEncryption = new CgiEncryption();
        EncryptVo.CipherData data = _encrypt.getData();

        cgiEncryption.setPublicKeyFromB64PKCS(data.getPublicKey());
        cgiEncryption.setCipherText(data.getCipherKey());
        cgiEncryption.setCipherToken(data.getCipherToken());

        // Time bias is server seconds minus device seconds: server 1000 and device 990 give +10,
        // so encrypted values carry server-adjusted time.
        cgiEncryption.setTimeBias(data.getServerTime() - (int) (System.currentTimeMillis() / 1000L));

        return cgiEncryption;
    }

    /**
     * Encrypts account and password into one field, adds session name, client time, optional OTP
     * and trusted-device fields, then calls auth version 6, falling back as low as 1.
     */
    private void doAuthReq(CgiEncryption cgiEncryption) throws IOException {
        List<BasicKeyValuePair> params = new ArrayList<>();
        params.add(new BasicKeyValuePair("account", loginInfoManager.getAccount()));
        params.add(new BasicKeyValuePair("passwd", loginInfoManager.getPassword()));
        List<BasicKeyValuePair> encrypted = cgiEncryption.encryptFromParamList(params);

        FormBody.Builder body = new FormBody.Builder();
        // Only the first encrypted pair's value is sent, under the field name from getCipherText;
        // the plain account and password are never added to the form.
        body.add(cgiEncryption.getCipherText(), encrypted.get(0).second);
        body.add("session", "synophoto");

        body.add("client_time", String.valueOf(System.currentTimeMillis() / 1000L));

        // The OTP is single-use: it is cleared after being added, so a later relogin does not
        // resend it. The device-token request goes out only when the auth API reaches version 6
        // and the user asked to trust this device.
        if (!TextUtils.isEmpty(loginInfoManager.getOtpCode())) {
            body.add("otp_code", loginInfoManager.getOtpCode());
            if (canSupportTrustDevice() && loginInfoManager.isTrustDevice()) {
                body.add("enable_device_token", "yes");
            }
            loginInfoManager.setOtpCode(null);
        }
        // A saved device id for this host and account is read, written back, and sent with the
        // device model when non-empty.
        String deviceTokenKey = TrustDeviceManager.getInstance(App.getContext()).getDeviceId(loginInfoManager.getHttpUrl().host(), loginInfoManager.getAccount());
        TrustDeviceManager.getInstance(App.getContext()).addDeviceId(loginInfoManager.getHttpUrl().host(), loginInfoManager.getAccount(), deviceTokenKey);
        if (!TextUtils.isEmpty(deviceTokenKey)) {
            body.add("device_id", deviceTokenKey);
            body.add("device_name", Build.MODEL + " - Moments");
        }

        try {
            String strResponse = doWebApiQuery("SYNO.API.Auth", "login", 6, body);
            LoginVo _login = new Gson().fromJson(strResponse, LoginVo.class);

            if (!_login.getSuccess()) {
                throw new ApiLoginException(_login.getError().getCode());
            }

            // Login data is persisted and the session marked valid only after the server reports
            // success.
            loginInfoManager.setLinked(true);
            loginInfoManager.storeData();
            setSessionValid(true);

            boolean portalPort = _login.isPortalPort();
            loginInfoManager.setPortalPort(portalPort);

            String deviceID = _login.getDID();

            // A device id returned by the server is stored for this host and account, so later
            // logins send it.
            if (!TextUtils.isEmpty(deviceID)){
                TrustDeviceManager.getInstance(App.getContext()).addDeviceId(loginInfoManager.getHttpUrl().host(), loginInfoManager.getAccount(), deviceID);
            }

            return;
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(-2, new Object[]{e});
        }
    }

    public boolean canSupportTrustDevice() {
        // Expects SYNO.API.Auth to be in the known set and compares its maximum version with 6.
        return loginInfoManager.getKnownAPIs().get("SYNO.API.Auth").getMaxVersion() >= 6;
    }

    /**
     * Cached in the static urlPrefix after the first call; logout resets it.
     */
    public String getUrlPrefix() {
        if (urlPrefix != null) {
            return urlPrefix;
        }
        urlPrefix = loginInfoManager.getPrefix();
        return urlPrefix;
    }

    /**
     * Picks the thumbnail API from the current team-library mode.
     */
    public String composeThumbUrl(int itemId, String type, String itemCacheKey, int size, boolean shouldAppendSid, String passphrase) {
        return composeThumbUrl(itemId, type, itemCacheKey, size, shouldAppendSid, App.isInTeamLibMode(), passphrase);
    }

    /**
     * Builds a GET URL by hand. String values are Gson-encoded, so they arrive quoted: type unit
     * becomes "unit" with quotes, while id stays a bare number. The size is converted from an int
     * to the server's size name. The sid is appended only when asked, and a non-empty passphrase
     * is appended quoted.
     */
    public String composeThumbUrl(int itemId, String type, String cacheKey, int size, boolean shouldAppendSid, boolean isTeamLibThumb, String passphrase) {
        String urlPrefix = getUrlPrefix();
        Gson gson = new Gson();
        StringBuilder sb = new StringBuilder(256)
                .append(urlPrefix)
                .append(urlPrefix.endsWith("/") ? "" : "/")
                .append(BASE_URL)
                .append("entry.cgi")
                .append("?")
                .append(API).append("=").append(ApiName.getApiName("Thumbnail", isTeamLibThumb))
                .append("&" + VERSION + "=1")
                .append("&" + METHOD + "=" + METHOD_GET)
                .append("&" + KEY_ID + "=" + String.valueOf(itemId))
                .append("&type=" + gson.toJson(type))
                .append("&size=" + gson.toJson(Common.getThumbSizeStrByInt(size)))
                .append("&cache_key=" + gson.toJson(cacheKey));

        if (shouldAppendSid) {
            sb.append("&_sid=" + gson.toJson(getSessionId()));
        }

        if (!TextUtils.isEmpty(passphrase)) {
            sb.append("&" + KEY_PASSPHRASE).append("=" + gson.toJson(passphrase));
        }

        return sb.toString();
    }

    /**
     * Prefers the Download API at version 1 with type item and download_type original when the
     * server has it. Otherwise it uses Browse.Item download at the capped version. The id is a
     * JSON list such as [42], and the sid is always appended.
     */
    public String composeOriginalUrl(int photoId, String originalCacheKey, String passphrase) {
        String urlPrefix = loginInfoManager.getPrefix();
        List<Integer> list = new ArrayList<>();
        list.add(photoId);

        Gson gson = new Gson();
        boolean hasDownloadApi = loginInfoManager.getKnownAPIs().containsKey(ApiName.getApiName("Download"));
        String api = ApiName.getApiName(hasDownloadApi ? "Download" : "Browse.Item");
        int version = hasDownloadApi ? 1 : getSynoPhotoBrowseItemVersion();
        StringBuilder sb = new StringBuilder(urlPrefix + (urlPrefix.endsWith("/") ? "" : "/") + BASE_URL + "entry.cgi").append("?")
                .append(API).append("=").append(api)
                .append(String.format("&version=%d", version))
                .append("&" + METHOD + "=" + "download")
                .append("&" + KEY_ID + "=" + gson.toJson(list))
                .append("&cache_key=" + gson.toJson(originalCacheKey))
                .append("&_sid=" + gson.toJson(getSessionId()));
        if (hasDownloadApi) {
            sb.append("&type=\"item\"")
                    .append("&" + KEY_DOWNLOAD_TYPE + "=\"" + METHOD_ORIGINAL + "\"");
        }

        if (!TextUtils.isEmpty(passphrase)) {
            sb.append("&" + KEY_PASSPHRASE).append("=" + gson.toJson(passphrase));
        }

        return sb.toString();
    }

    public Observable<TimelineList> getFetchTimelineListSubject() {
        return newItemsSubject;
    }

    public Observable<List<ImageVo>> getUpdatePhotoItemsSubject() {
        return updatePhotoItemsSubject;
    }

    /**
     * Re-fetches the given items by id in slices of TIMELINE_LIST_LIMIT and emits each slice. With
     * 650 ids and limit 300 the slices are 0-299, 300-599 and 600-649; offset then reaches 650 and
     * the loop ends. The requests run before the Completable is returned.
     */
    public Completable updatePhotoItems(List<Integer> photoIdList) {
        SynoLog.d(LOG_TAG, " updatePhotoItems by photoIds: " + photoIdList.size());

        // An empty list makes no request.
        if (photoIdList.size() <= 0) {
            return Completable.complete();
        }

        int offset = 0;
        boolean isCurrentTeamLibMode = App.isInTeamLibMode();

        do {

            List<ImageVo> imageVo;
            try {
                Gson gson = new Gson();
                FormBody.Builder body = new FormBody.Builder();
                body.add(KEY_OFFSET, String.valueOf(offset));
                body.add(KEY_LIMIT, String.valueOf(TIMELINE_LIST_LIMIT));
                body.add(KEY_ADDITIONAL, arrayToJsonStr(TIMELINE_LIST_ADDITIONAL));
                body.add(KEY_GEOCODING_ACCEPT_LANGUAGE, Utils.getCurrentLocaleAcceptLanguage());

                // subList bounds are clamped to the list size, so the last slice may be shorter
                // than the limit.
                List<Integer> targetIds = photoIdList.subList(offset, Math.min(photoIdList.size(), offset + TIMELINE_LIST_LIMIT));
                body.add(KEY_ID, gson.toJson(targetIds));

                String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Item"), METHOD_GET, getSynoPhotoBrowseItemVersion(), body);
                TimelineVo _newitems = new Gson().fromJson(strResponse, TimelineVo.class);

                if (!_newitems.getSuccess()) {
                    updatePhotoItemsSubject.onError(new ApiException(_newitems.getError().getCode()));
                    return Completable.error(new ApiException(_newitems.getError().getCode()));
                }


                imageVo = ((TimelineList) _newitems.getData()).getList();

                // If the user switched between personal and team library while the request ran,
                // this slice and the remaining ones are dropped, so one library's items never
                // enter the other's list.
                if (isCurrentTeamLibMode != App.isInTeamLibMode()) {
                    return Completable.complete();
                }
                for (ImageVo item : imageVo) {
                    item.setInTeamLib(isCurrentTeamLibMode);
                }
                SynoLog.d(LOG_TAG, " updatePhotoItems offset = " + offset + " , item size = " + imageVo.size() + " , first item id = " + (imageVo.size() > 0 ? imageVo.get(0).getId() : "null"));
                updatePhotoItemsSubject.onNext(imageVo);

            } catch (IOException e) {
                updatePhotoItemsSubject.onError(e);
                return Completable.error(e);
            }


            // Advances to the next slice start, clamped so the loop test ends at the list size.
            offset = Math.min(photoIdList.size(), offset + TIMELINE_LIST_LIMIT);
        } while (offset < photoIdList.size());

        SynoLog.d(LOG_TAG, " updatePhotoItems end");
        return Completable.complete();
    }

    public Observable<TimelineList> getFetchVideoListSubject() {
        return videoItemsSubject;
    }

    /**
     * A null showDriveItem leaves the field out; passing videoItemsSubject makes fetchItemList add
     * type=video.
     */
    public Completable fetchVideoList() {
        return fetchItemList(null, videoItemsSubject);
    }

    /**
     * Asks for drive items as well and emits to newItemsSubject.
     */
    public Completable fetchTimelineList() {
        return fetchItemList(true, newItemsSubject);
    }

    /**
     * This method fetches timeline item list or video item list, depending on the <code>subject</code> parameter.
     *
     * @param showDriveItem if not null, it is sent to the server as the show_drive_item parameter.
     * @param subject       the subject. Can be either <code>videoItemsSubject</code> or <code>newItemsSubject</code>
     * @return a Completable for services to fetch item list.
     */
    private Completable fetchItemList(Boolean showDriveItem, Subject<TimelineList> subject) {
        // The requests run before the Completable is returned, so callers must invoke this method
        // on a background thread.
        SynoLog.d(LOG_TAG, " fetchTimelineList start");
        // offset will start from '0' for each fetch
        int offset = 0;

        TimelineList timelineVo;
        // make sure this list belongs to the library that we are currently in
        boolean isCurrentTeamLibMode = App.isInTeamLibMode();

        // Pages until the server returns an empty page. offset grows by the size actually
        // returned: pages of 300, 300, 120 and 0 give offsets 0, 300, 600 and 720. The empty last
        // page is emitted too.
        do {
            String strResponse = "";
            List<ImageVo> imageVo;
            try {
                FormBody.Builder body = new FormBody.Builder();
                body.add(KEY_OFFSET, String.valueOf(offset));
                body.add(KEY_LIMIT, String.valueOf(TIMELINE_LIST_LIMIT));
                body.add(KEY_ADDITIONAL, arrayToJsonStr(TIMELINE_LIST_ADDITIONAL));
                if (showDriveItem != null) {
                    body.add(KEY_SHOW_DRIVE_ITEM, String.valueOf(showDriveItem));
                }
                // Identity comparison: only the video subject instance adds the type filter.
                if (subject == videoItemsSubject) {
                    body.add(KEY_TYPE, "video");
                }
                body.add(KEY_GEOCODING_ACCEPT_LANGUAGE, Utils.getCurrentLocaleAcceptLanguage());

                strResponse = doWebApiQuery(ApiName.getApiName("Browse.Item"), "list", getSynoPhotoBrowseItemVersion(), body);
                TimelineVo _newitems = new Gson().fromJson(strResponse, TimelineVo.class);

                if (!_newitems.getSuccess()) {
                    subject.onError(new ApiException(_newitems.getError().getCode()));
                    return Completable.error(new ApiException(_newitems.getError().getCode()));
                }

                timelineVo = _newitems.getData();
                // The offset is stored on the page so subscribers know where to place it.
                timelineVo.setOffset(offset);

                // The page is dropped and fetching stops if the library mode changed during the
                // request.
                if (isCurrentTeamLibMode != App.isInTeamLibMode()) {
                    return Completable.complete();
                }

                imageVo = timelineVo.getList();
                for (ImageVo item : imageVo) {
                    item.setInTeamLib(isCurrentTeamLibMode);
                }
                subject.onNext(_newitems.getData());
            } catch (IOException e) {
                subject.onError(e);
                return Completable.error(e);
            } catch (JsonSyntaxException e) {
                Log.e(ConnectionManager.class.getSimpleName(), strResponse);
                return Completable.error(e);
            }

            offset += imageVo.size();
        } while (timelineVo.getList().size() != 0);

        SynoLog.d(LOG_TAG, " fetchTimelineList end");
        return Completable.complete();
    }

    /**
     * Fetches one item with the full set of additional fields at Browse.Item version 2, falling
     * back to 1. A non-empty passphrase is sent quoted. The first list entry is returned, tagged
     * with the current library mode.
     */
    public ImageVo getImageFullInfo(final int itemId, @Nullable final String passphrase) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        Gson gson = new Gson();
        body.add(KEY_ID, gson.toJson(new int[]{itemId}));
        body.add(KEY_ADDITIONAL, arrayToJsonStr(APIBrowseItem.IMAGE_ITEM_FULL_ADDITIONAL));
        body.add(KEY_GEOCODING_ACCEPT_LANGUAGE, Utils.getCurrentLocaleAcceptLanguage());

        if (!TextUtils.isEmpty(passphrase)) {
            body.add(KEY_PASSPHRASE, gson.toJson(passphrase));
        }

        String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Item"), METHOD_GET, 2, body);
        TimelineVo _imageinfo = new Gson().fromJson(strResponse, TimelineVo.class);

        if (!_imageinfo.getSuccess()) {
            throw new ApiException(_imageinfo.getError().getCode());
        }

        ImageVo item = _imageinfo.getData().getList().get(0);
        item.setInTeamLib(App.isInTeamLibMode());
        return item;
    }

    /**
     * getImageFullInfo runs during this call, not on subscribe; the Single only carries the
     * finished item or the call throws.
     */
    public Single<ImageVo> getImageFullInfoAsync(final int itemId, @Nullable final String passphrase) throws IOException {
        return Single.just(getImageFullInfo(itemId, passphrase));
    }

    /**
     * Like getImageFullInfo but asks only for video_convert. It also runs before the Single is
     * built.
     */
    public Single<ImageVo> getVideoInfo(int itemId, @Nullable String passphrase) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        Gson gson = new Gson();
        body.add(KEY_ID, gson.toJson(new int[]{itemId}));
        body.add(KEY_ADDITIONAL, arrayToJsonStr(new String[]{"video_convert"}));
        if (!TextUtils.isEmpty(passphrase)) {
            body.add(KEY_PASSPHRASE, gson.toJson(passphrase));
        }

        String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Item"), METHOD_GET, 2, body);
        TimelineVo _imageinfo = new Gson().fromJson(strResponse, TimelineVo.class);

        if (!_imageinfo.getSuccess()) {
            throw new ApiException(_imageinfo.getError().getCode());
        }

        ImageVo item = _imageinfo.getData().getList().get(0);
        item.setInTeamLib(App.isInTeamLibMode());
        return Single.just(item);
    }

    /**
     * Finds the highest- and lowest-bitrate conversions, then picks by quality bias; AUTO means
     * high on Wi-Fi and low otherwise. Bitrates 800k, 3M and 1.5M give high 3M and low 800k, so
     * AUTO on mobile data requests the 800k conversion's quality. With no conversions the result
     * is null.
     */
    public String getVideoUrl(int itemId, @Nullable String passphrase, List<ImageVo.VideoConvert> videoConvertList, boolean isUnit) {
        if (videoConvertList == null || videoConvertList.size() == 0) {
            return null;
        }
        ImageVo.VideoConvert videoHigh = videoConvertList.get(0);
        ImageVo.VideoConvert videoLow = videoConvertList.get(0);
        for (ImageVo.VideoConvert videoConvert : videoConvertList) {
            // Strict comparisons keep the first entry when bitrates tie.
            if (videoConvert.getMetaData().getVideoBitrate() > videoHigh.getMetaData().getVideoBitrate()) {
                videoHigh = videoConvert;
            }
            if (videoConvert.getMetaData().getVideoBitrate() < videoLow.getMetaData().getVideoBitrate()) {
                videoLow = videoConvert;
            }
        }
        QualityBias currentQualityBias;
        boolean isWifiConnected = NetworkUtil.isWifiConnected(App.getContext());

        QualityBias qualityBias = Common.getQualityBias(App.getContext());
        if (qualityBias == QualityBias.AUTO) {
            currentQualityBias = (isWifiConnected) ? QualityBias.QUALITY : QualityBias.SPEED;
        } else {
            currentQualityBias = qualityBias;
        }

        if (currentQualityBias == QualityBias.QUALITY) {
            return composeVideoUrl(itemId, passphrase, videoHigh.getQuality(), isUnit);
        } else {
            return composeVideoUrl(itemId, passphrase, videoLow.getQuality(), isUnit);
        }
    }

    /**
     * Starts from the relay-resolved real URL rather than the stored prefix. Quality and sid are
     * appended unquoted, and type is unit or item. RelayUtil.getExternalUrl may then rewrite the
     * URL to http on the player port when that setting is on.
     */
    private String composeVideoUrl(int itemId, @Nullable String passphrase, String quality, boolean isUnit) {
        Gson gson = new Gson();
        String realUrl = RelayUtil.getRealURL(loginInfoManager.getPrefix(), loginInfoManager.isHttps());
        StringBuilder sb = new StringBuilder(realUrl + (realUrl.endsWith("/") ? "" : "/") + BASE_URL + "entry.cgi").append("?")
                .append(API).append("=").append(ApiName.getApiName("Streaming"))
                .append("&" + VERSION + "=1")
                .append("&" + METHOD + "=" + "streaming")
                .append("&" + KEY_ID + "=" + String.valueOf(itemId))
                .append("&quality=" + quality)
                .append("&_sid=" + getSessionId())
                .append("&type=" + (isUnit ? "unit" : "item"));

        if (!TextUtils.isEmpty(passphrase)) {
            sb.append("&" + KEY_PASSPHRASE).append("=" + gson.toJson(passphrase));
        }

        boolean convertToHttp = Common.shouldConvertVideoUrlToHttp();
        int httpPort = Common.getPlayerHttpPort();
        return RelayUtil.getExternalUrl(sb.toString(), loginInfoManager.isHttps(), convertToHttp, httpPort);
    }

    /**
     * Builds a Download API URL for one unit as the original file, with the unit id as a
     * one-element JSON list. It is then rewritten by getExternalUrl like the video URL.
     */
    public String getDownloadUnitUrl(int unitId, @Nullable String passphrase) {
        String realUrl = RelayUtil.getRealURL(loginInfoManager.getPrefix(), isHttps());
        Gson gson = new Gson();
        StringBuilder sb = new StringBuilder(realUrl + (realUrl.endsWith("/") ? "" : "/") + BASE_URL + "entry.cgi").append("?")
                .append(API).append("=").append(ApiName.getApiName("Download"))
                .append("&").append(VERSION).append("=1")
                .append("&").append(METHOD).append("=\"").append("download").append("\"")
                .append("&").append(KEY_ID).append("=").append(gson.toJson(Arrays.asList(unitId)))
                .append("&").append("type").append("=\"").append("unit").append("\"")
                .append("&").append(KEY_DOWNLOAD_TYPE).append("=\"").append(METHOD_ORIGINAL).append("\"")
                .append("&").append("_sid").append("=").append(getSessionId());

        if (!TextUtils.isEmpty(passphrase)) {
            sb.append("&").append(KEY_PASSPHRASE).append("=").append(gson.toJson(passphrase));
        }

        boolean convertToHttp = Common.shouldConvertVideoUrlToHttp();
        int httpPort = Common.getPlayerHttpPort();

        return RelayUtil.getExternalUrl(sb.toString(), loginInfoManager.isHttps(), convertToHttp, httpPort);
    }

    public Observable<List<AlbumItem>> getFetchManualAlbumObservable() {
        return fetchManualAlbumSubject;
    }

    public Observable<List<AlbumItem>> getFetchManualAlbumByCategoryObservable() {
        return fetchManualAlbumByCategorySubject;
    }

    /**
     * Type -1 means no smart-album filter, so the result goes to fetchManualAlbumSubject.
     */
    public Completable fetchManualAlbumList() {
        return fetchManualAlbumList(-1, 0);
    }

    /**
     * Loads up to ALBUM_LIST_MAX albums in a single request, with no paging. Type 5 filters to
     * video albums. Other non-negative types add type photo plus the category id under the key
     * from getCategoryKey: type 0 with id 12 adds person_id=12.
     */
    public Completable fetchManualAlbumList(int smartAlbumType, int smartAlbumId) {
        boolean isCurrentTeamLibMode = App.isInTeamLibMode();
        try {
            FormBody.Builder body = new FormBody.Builder();
            body.add(KEY_OFFSET, String.valueOf(0));
            body.add(KEY_LIMIT, String.valueOf(ALBUM_LIST_MAX));
            if (smartAlbumType >= 0) {
                if (smartAlbumType == 5) {
                    body.add(KEY_TYPE, "video");
                } else {
                    body.add(KEY_TYPE, "photo");
                    String categoryKey = getCategoryKey(smartAlbumType);
                    body.add(categoryKey, String.valueOf(smartAlbumId));
                }
            }

            // The saved sort is sent only when both values are non-empty; otherwise the server's
            // own order applies.
            SharedPreferences pref = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
            String normalAlbumSortBy = pref.getString("normal_album_sort_by", "");
            String normalAlbumSortDirection = pref.getString("normal_album_sort_direction", "");
            if (!TextUtils.isEmpty(normalAlbumSortBy) && !TextUtils.isEmpty(normalAlbumSortDirection)) {
                body.add("sort_by", normalAlbumSortBy);
                body.add("sort_direction", normalAlbumSortDirection);
            }
            body.add(KEY_ADDITIONAL, new Gson().toJson(ALBUM_LIST_ADDITIONAL_FULL));

            String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Album"), "list", 2, body);
            AlbumListVo _albums = new Gson().fromJson(strResponse, AlbumListVo.class);

            if (!_albums.getSuccess()) {
                return Completable.error(new ApiException(_albums.getError().getCode()));
            }

            // make sure this list belongs to the library that we are currently in
            if (isCurrentTeamLibMode != App.isInTeamLibMode()) {
                return Completable.complete();
            }

            AlbumList albumList = _albums.getData();

            List<AlbumItem> wrappedList = AlbumItem.voListToItemList(albumList.getList());

            // A negative type means the plain album list; any filter routes to the category
            // subject.
            if (smartAlbumType < 0) {
                fetchManualAlbumSubject.onNext(wrappedList);
            } else {
                fetchManualAlbumByCategorySubject.onNext(wrappedList);
            }

            return Completable.complete();
        } catch (IOException e) {
            return Completable.error(e);
        }
    }

    /**
     * Fetches albums by id. Server and IO errors come back as Single.error instead of being
     * thrown.
     */
    public Single<List<AlbumItem>> getManualAlbumItems(List<Integer> idList) {
        try {
            Gson gson = new Gson();
            FormBody.Builder body = new FormBody.Builder();
            body.add(KEY_ID, gson.toJson(idList));
            body.add(KEY_ADDITIONAL, new Gson().toJson(ALBUM_LIST_ADDITIONAL_FULL));

            String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Album"), METHOD_GET, 2, body);
            AlbumListVo _albumList = new Gson().fromJson(strResponse, AlbumListVo.class);

            if (!_albumList.getSuccess()) {
                return Single.error(new ApiException(_albumList.getError().getCode()));
            }

            AlbumList albumList = _albumList.getData();
            List<AlbumItem> albums = AlbumItem.voListToItemList(albumList.getList());
            return Single.just(albums);
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    /**
     * An empty result throws IOException inside the try, which the catch turns into Single.error,
     * so the method never actually throws.
     */
    public Single<AlbumItem> getAlbumItem(final int albumId) throws IOException {
        try {
            List<Integer> idList = new ArrayList<>();
            idList.add(albumId);
            Gson gson = new Gson();
            FormBody.Builder body = new FormBody.Builder();
            body.add(KEY_ID, gson.toJson(idList));
            body.add(KEY_ADDITIONAL, new Gson().toJson(ALBUM_LIST_ADDITIONAL_FULL));

            String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Album"), METHOD_GET, 2, body);
            AlbumListVo _albumList = new Gson().fromJson(strResponse, AlbumListVo.class);

            if (!_albumList.getSuccess()) {
                return Single.error(new ApiException(_albumList.getError().getCode()));
            }

            AlbumList albumList = _albumList.getData();
            List<AlbumItem> albums = AlbumItem.voListToItemList(albumList.getList());
            if (albums.size() <= 0) throw new IOException("no this album item: ");

            return Single.just(albums.get(0));
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    /**
     * Lists people, concepts, places or general tags (types 0 to 3) at the server's highest
     * version of the matching API. An unknown type returns ApiException -2 without a request.
     * People get show_hidden and show_more; concepts and places get the device accept-language.
     */
    public Single<List<ImageGroupItem>> fetchImageGroupList(int smartAlbumType, int limit, boolean showHidden) {
        try {
            String apiName = getImageGroupApiName(smartAlbumType);
            if (TextUtils.isEmpty(apiName)) {
                return Single.error(new ApiException(-2, new Object[0]));
            }
            String[] additional = new String[]{
                    "thumbnail",
            };

            FormBody.Builder body = new FormBody.Builder();
            body.add(KEY_OFFSET, String.valueOf(0));
            body.add(KEY_LIMIT, String.valueOf(limit));
            body.add(KEY_ADDITIONAL, new Gson().toJson(additional));

            // person
            if (smartAlbumType == 0) {
                body.add("show_hidden", String.valueOf(showHidden));
                body.add("show_more", String.valueOf(true));
            }

            // location or object
            if (smartAlbumType == 2 || smartAlbumType == 1) {
                body.add(KEY_ACCEPT_LANGUAGE, Utils.getCurrentLocaleAcceptLanguage());
            }

            // getApiMaxVersion gives -1 for an unknown API, and chooseBestVersion then throws
            // IOException, which surfaces as Single.error.
            String strResponse = doWebApiQuery(apiName, "list", getApiMaxVersion(apiName), body);
            ImageGroupListVo _imageGroupList = new Gson().fromJson(strResponse, ImageGroupListVo.class);
            if (!_imageGroupList.getSuccess()) {
                return Single.error(new ApiException(_imageGroupList.getError().getCode()));
            }
            ImageGroupList imageGroupList = _imageGroupList.getData();

            List<ImageGroupItem> imageGroupItems = ImageGroupItem.voListToItemList(smartAlbumType, imageGroupList.getList());
            return Single.just(imageGroupItems);
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    /**
     * Any type outside 0 to 3 gives "", which fetchImageGroupList rejects before any request.
     */
    private String getImageGroupApiName(int smartAlbumType) {
        String apiName = "";

        switch (smartAlbumType) {
            case 0:
                apiName = ApiName.getApiName("Browse.Person");
                break;
            case 1:
                apiName = ApiName.getApiName("Browse.Concept");
                break;
            case 2:
                apiName = ApiName.getApiName("Browse.Geocoding");
                break;
            case 3:
                apiName = ApiName.getApiName("Browse.GeneralTag");
                break;
            default:
                break;
        }

        return apiName;
    }

    /**
     * -1 for an API the server did not list, which makes every ">= n" support check below false.
     */
    private int getApiMaxVersion(String apiName) {
        return loginInfoManager.getKnownAPIs().containsKey(apiName) ?
                loginInfoManager.getKnownAPIs().get(apiName).getMaxVersion() : -1;
    }

    /**
     * True when the geocoding browse API goes beyond version 1.
     */
    public boolean supportsCountryHeader() {
        return getApiMaxVersion(getImageGroupApiName(2)) > 1;
    }

    public Observable<Pair<TimelineList, Throwable>> getFetchAlbumContentObservable() {
        return fetchAlbumContentSubject;
    }

    public Observable<Pair<TimelineList, Throwable>> getFetchSmartAlbumContentObservable() {
        return fetchSmartAlbumContentSubject;
    }

    public Observable<TimelineList> getFetchShareWithMeContentObservable() {
        return fetchShareWithMeContentSubject;
    }

    public void fetchAlbumContentByOffset(final int albumId, final int offset) {
        fetchAlbumContentByOffset(-1, albumId, offset);
    }

    /**
     * Fetches one page at the given offset on a new plain thread and returns at once. Errors are
     * sent as pairs through onNext, never onError, so the subject keeps working for later pages.
     */
    public void fetchAlbumContentByOffset(final int smartAlbumType, final int id, final int offset) {

        // The query runs on its own thread; results and errors are delivered through the subjects.
        new Thread(() -> {
            // A negative type falls to getCategoryKey's default, so plain albums are filtered by
            // album_id.
            String categoryKey = getCategoryKey(smartAlbumType);

            Subject<Pair<TimelineList, Throwable>> subject = (smartAlbumType < 0)
                    ? fetchAlbumContentSubject
                    : fetchSmartAlbumContentSubject;

            TimelineList timelineVo;
            String strResponse = "";
            List<ImageVo> imageVo;
            try {
                FormBody.Builder body = new FormBody.Builder();
                body.add(KEY_OFFSET, String.valueOf(offset));
                body.add(KEY_LIMIT, String.valueOf(TIMELINE_LIST_LIMIT));
                body.add(KEY_ADDITIONAL, arrayToJsonStr(TIMELINE_LIST_ADDITIONAL));
                body.add(KEY_GEOCODING_ACCEPT_LANGUAGE, Utils.getCurrentLocaleAcceptLanguage());
                body.add(categoryKey, String.valueOf(id));

                strResponse = doWebApiQuery(ApiName.getApiName("Browse.Item"), "list", getSynoPhotoBrowseItemVersion(), body);
                TimelineVo _items = new Gson().fromJson(strResponse, TimelineVo.class);

                if (!_items.getSuccess()) {
                    subject.onNext(new Pair<>(null, new ApiException(_items.getError().getCode())));
                    return;
                }

                timelineVo = _items.getData();
                timelineVo.setOffset(offset);

                // Category and id are stored on the page so subscribers can tell which album or
                // category it belongs to.
                timelineVo.setCategory(smartAlbumType);
                timelineVo.setId(id);

                imageVo = timelineVo.getList();

                for (ImageVo item : imageVo) {
                    // Items are tagged with the library mode current when the response arrives.
                    item.setInTeamLib(App.isInTeamLibMode());
                }
                subject.onNext(new Pair<>(_items.getData(), null));
            } catch (IOException e) {
                subject.onNext(new Pair<>(null, e));
            }
        }).start();
    }

    /**
     * Maps a smart-album type to the form key that filters items by it; every other value,
     * including -1, gives album_id.
     */
    private String getCategoryKey(int smartAlbumType) {
        String categoryKey;
        switch (smartAlbumType) {
            case 0:
                categoryKey = KEY_PERSON_ID;
                break;
            case 1:
                categoryKey = KEY_CONCEPT_ID;
                break;
            case 2:
                categoryKey = "geocoding_id";
                break;
            case 3:
                categoryKey = "general_tag_id";
                break;
            default:
                categoryKey = "album_id";
                break;
        }

        return categoryKey;
    }

    /**
     * Pages through a passphrase-shared album until an empty page and emits each page, the empty
     * one included. Errors are returned, not sent to the subject.
     */
    public Completable fetchSharedWithMeContent(final String passphrase) throws IOException {
        TimelineList timelineVo;
        int offset = 0;
        do {
            try {
                FormBody.Builder body = new FormBody.Builder();
                body.add(KEY_OFFSET, String.valueOf(offset));
                body.add(KEY_LIMIT, String.valueOf(TIMELINE_LIST_LIMIT));
                body.add(KEY_ADDITIONAL, arrayToJsonStr(TIMELINE_LIST_ADDITIONAL));
                body.add(KEY_GEOCODING_ACCEPT_LANGUAGE, Utils.getCurrentLocaleAcceptLanguage());
                body.add(KEY_PASSPHRASE, new Gson().toJson(passphrase));

                String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Item"), "list", getSynoPhotoBrowseItemVersion(), body);
                TimelineVo _items = new Gson().fromJson(strResponse, TimelineVo.class);

                if (!_items.getSuccess()) {
                    return Completable.error(new ApiException(_items.getError().getCode()));
                }
                timelineVo = _items.getData();
                timelineVo.setOffset(offset);

                // offset grows by the page size returned, the same scheme as fetchItemList.
                offset += timelineVo.getList().size();
                fetchShareWithMeContentSubject.onNext(_items.getData());
            } catch (IOException e) {
                return Completable.error(e);
            }
        } while (timelineVo.getList().size() > 0);

        return Completable.complete();
    }

    /**
     * Create a call for uploading.
     *
     * @param uploadFolder   the target folder where the photo will go.
     * @param path           the photo's path. (A real file path or a content uri)
     * @param newName        the photo's name.
     * @param fileSize       the photo's size.
     * @param date           the photo's modified time.
     * @param top            the album id to add the photo to, ignored if not positive.
     * @param _listener      the listener who listens to the progress of uploading.
     * @param uploadType     normal upload or photo backup.
     * @param isTargeTeamLib whether a normal upload goes to the team library.
     * @return return an okhttp object to execute call.
     * @throws IOException if something is wrong on cgi response or connection issue.
     */
    private Call createUploadCall(String uploadFolder, final String path, String newName, long fileSize, long date, int top, SyRequestBody.ProgressListener _listener,
                                  int uploadType, boolean isTargeTeamLib) throws IOException {
        // The upload API is always called at version 1; createUploadCall does not negotiate.
        int version = 1;
        //api string
        String apiName = ApiName.getApiName("Upload.Item", false);

        // Backup always targets the personal library's upload API; normal uploads follow
        // isTargeTeamLib.
        if (uploadType == UPLOAD_TYPE_PHOTO_BACKUP) { // photobackup
            apiName = ApiName.getApiName("Upload.Item", false);
        } else if (uploadType == UPLOAD_TYPE_NORMAL) {   // normal upload
            apiName = ApiName.getApiName("Upload.Item", isTargeTeamLib);
        }

        Gson gson = new Gson();

        SyMultipartBuilder multipartBuilder = new SyMultipartBuilder();
        multipartBuilder.type(SyMultipartBuilder.FORM);
        multipartBuilder.addFormDataPart(API, apiName);
        multipartBuilder.addFormDataPart(METHOD, METHOD_UPLOAD);
        multipartBuilder.addFormDataPart(VERSION, String.valueOf(version));
        multipartBuilder.addFormDataPart(KEY_NAME, gson.toJson(newName));
        // The same modified time is sent as both date and mtime.
        multipartBuilder.addFormDataPart(KEY_DATE, String.valueOf(date));
        multipartBuilder.addFormDataPart(KEY_MTIME, String.valueOf(date));
        // The album id is added only when positive; backup passes -1, so its uploads join no
        // album.
        if (top > 0) {
            multipartBuilder.addFormDataPart(KEY_ALBUM, String.valueOf(top));
        }

        if (uploadType == UPLOAD_TYPE_PHOTO_BACKUP) { // photobackup
            // Backup uses the configured duplicate policy; doPhotoBackup checks for "ignore" to
            // decide whether to run upload_check first.
            multipartBuilder.addFormDataPart(KEY_DUPLICATE, gson.toJson(PBConfig.getUploadWithDuplicate()));
        } else if (uploadType == UPLOAD_TYPE_NORMAL) {   // normal upload
            // normal upload always renames on duplicate
            multipartBuilder.addFormDataPart(KEY_DUPLICATE, gson.toJson("rename"));
        }

        // The folder is a JSON path list of Mobile, the device model and, when non-empty, the
        // caller's subfolder, for example ["Mobile","<model>","Camera"].
        List<String> fulllist = new ArrayList<>();
        fulllist.add(FOLDER_MOBILE);
        fulllist.add(Build.MODEL);

        if (!TextUtils.isEmpty(uploadFolder)) {
            fulllist.add(uploadFolder);
        }

        multipartBuilder.addFormDataPart(KEY_FOLDER, gson.toJson(fulllist));

        // Exact-version path lookup, so a server without version 1 of this API makes the upload
        // throw IOException.
        String apiPath = getAPIPath(apiName, 1);

        String finalUrl = loginInfoManager.getPrefix() + (loginInfoManager.getPrefix().endsWith("/") ? "" : "/") + BASE_URL + apiPath;


        InputStream fileInputStream;
        if (path.contains(":/")) {
            fileInputStream = getInputStream(path);
        } else {
            fileInputStream = new FileInputStream(path);
        }

        // The stream is wrapped with the declared fileSize and the progress listener. Nothing is
        // read until the call executes.
        multipartBuilder.addFormDataPart(KEY_FILE, newName, SyRequestBody.create(MediaType.parse("application/octet-stream"), fileInputStream, fileSize, _listener));

        Request uploadRequest = new Request.Builder()
                .url(finalUrl)
                .post(multipartBuilder.build())
                .build();

        // The call is returned unexecuted, so callers can register it for cancelling before
        // running it.
        return getHttpClient().newCall(uploadRequest);
    }


    /**
     * Binds the call to its task before executing so UploadTaskManager can cancel it mid-transfer,
     * then unbinds it. Success returns (item id, unit id). A server failure throws ApiException; a
     * non-2xx status throws IOException with the code.
     */
    public Pair<Integer, Integer> upload(UploadItem uploadItem, SyRequestBody.ProgressListener listener) throws IOException {
        Call call = createUploadCall("",
                uploadItem.getUri(),
                uploadItem.getFullName(),
                uploadItem.getFileSize(),
                uploadItem.getLastModified(),
                uploadItem.getAlbumId(),
                listener,
                UPLOAD_TYPE_NORMAL, uploadItem.isToTeamLib());

        SynoLog.d(LOG_TAG, " upload call " + call + " execute");
        UploadTaskManager.getInstance().bindCallWithTask(uploadItem, call);
        Response response = call.execute();
        UploadTaskManager.getInstance().unbindCallWithTask(uploadItem);

        if (response.isSuccessful()) {
            String strResponse = response.body().string();
            UploadVo upload = new Gson().fromJson(strResponse, UploadVo.class);
            if (upload.getSuccess()) {
                return Pair.create(upload.getData().getId(), upload.getData().getUnitId());
            } else {
                throw new ApiException(upload.getError().getCode());
            }
        } else {
            throw new IOException("upload fail response: " + response.code());
        }
    }

    /**
     * The size comes from the asset descriptor, or 0 when none is returned. The descriptor is
     * closed before createUploadCall reopens the URI.
     */
    public Pair<Integer, Integer> backupUpload(String uploadFolder, BackupQueueTable backupQueueItem, SyRequestBody.ProgressListener listener) throws IOException {
        Uri uri = backupQueueItem.getUri();
        String fileName = backupQueueItem.getFileName();
        long mTime = backupQueueItem.getATMTime(App.getContext()).getModifiedTime();

        AssetFileDescriptor assetFileDescriptor = App.getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
        long fileSize = assetFileDescriptor == null ? 0 : assetFileDescriptor.getLength();
        if (assetFileDescriptor != null) {
            assetFileDescriptor.close();
        }

        Call call = createUploadCall(uploadFolder, uri.toString(), fileName, fileSize, mTime, -1, listener,
                UPLOAD_TYPE_PHOTO_BACKUP, false);
        // The call is stored as the current backup post before executing, so cancelPhotoBackup can
        // cancel it; PBTaskInfo records whether it is a video.
        setCurrentPBHttpPost(call, new PBTaskInfo(backupQueueItem.getSource().isVideo()));
        SynoLog.d(LOG_TAG, " upload call " + call + " execute");
        Response response = call.execute();

        if (response.isSuccessful()) {

            String strResponse = response.body().string();
            UploadVo upload = new Gson().fromJson(strResponse, UploadVo.class);

            if (upload.getSuccess()) {
                return Pair.create(upload.getData().getId(), upload.getData().getUnitId());
            } else {

                throw new ApiException(upload.getError().getCode());
            }
        } else {
            throw new IOException("upload fail response: " + response.code());
        }
    }

    /**
     * Entry of the <code>check</code> param of the upload_check API
     */
    static class CheckFileInfo {
        /**
         * Gson uses these field names as the JSON keys, so hash_code keeps its underscore in the
         * upload_check payload.
         */
        String name;
        long date;
        String[] folder;
        String hash_code;
    }

    /**
     * Returns the upload check result.
     *
     * @param uploadFolder the target folder where the photo will go.
     * @param backupItem   the photo to be checked.
     * @return upload check result.
     * @throws IOException if there is connection error
     */
    private BaseUploadCheckVo uploadCheck(String uploadFolder, BackupQueueTable backupItem) throws IOException {
        String apiName = ApiName.getApiName("Upload.Item");
        // Opens the item's URI through the content resolver to hash its contents.
        InputStream inputStream = getInputStream(backupItem.getUri().toString());


        // FILE_DELETED is a sentinel: it stays in place when hashing throws, and it makes the
        // method skip the server check.
        String hashCode = "FILE_DELETED";
        try {
            hashCode = MD5Utils.readFileMD5(inputStream, false);
        } catch (Throwable t) {
            // ignored, the hash code stays FILE_DELETED
        }

        if ("FILE_DELETED".equals(hashCode)) {

            // if the file's hash code can't be calculated or it doesn't exist, then assume the file doesn't exist on server
            return BaseUploadCheckVo.getNotExistDummyObj();
        } else {
            Gson gson = new Gson();
            List<CheckFileInfo> fileInfoList = new ArrayList<>();
            CheckFileInfo localFileInfo = new CheckFileInfo();
            localFileInfo.name = backupItem.getFileName();
            localFileInfo.date = backupItem.getATMTime(App.getContext()).getModifiedTime();
            // Uses the same three-part folder that backup uploads send, so the check refers to
            // where the file would be stored.
            localFileInfo.folder = new String[]{FOLDER_MOBILE, Build.MODEL, uploadFolder};
            localFileInfo.hash_code = hashCode;

            // put into json list
            fileInfoList.add(localFileInfo);

            String fileInfo = gson.toJson(fileInfoList);
            SynoLog.i(LOG_TAG, " file info = " + fileInfo);

            // form body
            FormBody.Builder body = new FormBody.Builder();
            // This request bypasses doWebApiQuery: it adds api, method and version itself and
            // skips version negotiation, session-state updates and error routing.
            body.add(API, apiName);
            body.add(METHOD, METHOD_UPLOAD_CHECK);
            body.add(VERSION, String.valueOf(1));
            body.add(KEY_CHECK, fileInfo);

            String path = getAPIPath(apiName, 1);
            String finalUrl = loginInfoManager.getPrefix() + (loginInfoManager.getPrefix().endsWith("/") ? "" : "/") + BASE_URL + path;

            Request uploadRequest = new Request.Builder()
                    .url(finalUrl)
                    .post(body.build())
                    .build();

            Response response = getHttpClient().newCall(uploadRequest).execute();

            if (response.isSuccessful()) {
                String strResponse = response.body().string();
                SynoLog.i(LOG_TAG, " uploadCheck responseBody = " + strResponse);

                UploadCheckVo uploadCheck = new Gson().fromJson(strResponse, UploadCheckVo.class);
                if (uploadCheck.getSuccess()) {
                    // Only one file is checked, so only the first result entry is used.
                    return uploadCheck.getData().getList().get(0);
                } else {
                    throw new ApiException(uploadCheck.getError().getCode());
                }
            } else {
                throw new IOException("uploadCheck fail response: " + response.code());
            }
        }
    }
    //////////////
    // Photo backup in upload manager
    //////////////

    private Call mCurrentPBHttpPost = null;

    /**
     * Inner, non-static class, so each instance is tied to this manager; it records whether the
     * running backup item is a video.
     */
    public class PBTaskInfo {
        boolean isVideo = false;

        protected PBTaskInfo(boolean isVideo) {
            this.isVideo = isVideo;
        }

        public boolean isForVideo() {
            return isVideo;
        }
    }

    /**
     * Replaced on each backupUpload and exposed by getCurrentPBTaskInfo.
     */
    private PBTaskInfo mCurrentPBTaskInfo = null;

    /**
     * Set the current upload http object.
     *
     * @param call the http object
     */
    private void setCurrentPBHttpPost(Call call, PBTaskInfo pbTaskInfo) {
        // Both fields are replaced together, so the task info always describes the call
        // cancelPhotoBackup would cancel.
        this.mCurrentPBHttpPost = call;
        this.mCurrentPBTaskInfo = pbTaskInfo;
    }

    public PBTaskInfo getCurrentPBTaskInfo() {
        return mCurrentPBTaskInfo;
    }

    /**
     * This API is for photo backup, to upload with 'duplicate upload check' and 'call cancel'
     * <p>
     * When duplicates are ignored, first do upload_check; if the file is duplicated it won't be backed up, else it is uploaded.
     *
     * @param uploadFolder    the target folder where the photo will go.
     * @param photoBackupItem the backup photo item.
     * @return BackupResult
     */
    public BackupUploadManager.PhotoBackupResult doPhotoBackup(String uploadFolder, BackupQueueTable photoBackupItem) {
        // With duplicate policy "ignore", upload_check runs first. A file the server already has
        // is not uploaded, and its existing item id is kept. Any other policy uploads directly.
        boolean uploadSucceeded = false;
        int itemId, unitId;
        itemId = unitId = -1;

        Exception error = null;

        int errorCode = -1;

        try {
            boolean shouldUpload;
            if (!PBConfig.getUploadWithDuplicate().equals("ignore")) {
                shouldUpload = true;
            } else {
                BaseUploadCheckVo uploadCheck = uploadCheck(uploadFolder, photoBackupItem);
                shouldUpload = uploadCheck.isNew();
                if (!shouldUpload) {
                    itemId = uploadCheck.getItemId();
                }

                SynoLog.i(LOG_TAG, " uploadCheck result = " + shouldUpload + " , imageId = " + itemId);
            }
            if (shouldUpload) {
                // Percent is bytesRead * 100 / contentLength; 512 KB of 2 MB gives 25, posted as
                // PBServiceEvent progress.
                Pair<Integer, Integer> result = backupUpload(uploadFolder, photoBackupItem, (bytesRead, contentLength, done) -> {
                    Long progress = (bytesRead * 100L) / contentLength;
                    EventBus.getDefault().post(PBServiceEvent.updateProgress(progress.intValue()));
                });

                itemId = result.first;
                unitId = result.second;
            }
            // True only when an upload actually ran; a skipped duplicate leaves it false.
            uploadSucceeded = shouldUpload;
        } catch (ApiException e) {
            SynoLog.w(LOG_TAG, " ApiException error code = " + e.getErrorCode());
            e.printStackTrace();
            error = e;
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }

        // A failure result is built only when an exception was caught. A skipped duplicate has no
        // error and falls to the success branch with the existing item id and unit id -1.
        if (error != null && !uploadSucceeded) {
            Exception takeError = null;
            BackupResult backupResult;
            if (error instanceof ApiException) {
                errorCode = ((ApiException) error).getErrorCode();

                // Permission errors get their own result from BackupResult.get; the other codes go
                // through the switch below.
                if (ApiException.isNoPermissionError(errorCode)) {
                    backupResult = BackupResult.get(error);
                } else {
                    switch (errorCode) {
                        case 100:
                            backupResult = BackupResult.FAILED_CONNECTION;
                            break;

                        case 102: // api does not exist

                            backupResult = BackupResult.NO_SUCH_API;
                            break;
                        case 620: // unsupported file format

                            backupResult = BackupResult.FILE_FORMAT_UNSUPPORTED;
                            break;
                        case 604: //quota exceeded

                            backupResult = BackupResult.UPLOAD_EXCEED_QUOTA;
                            break;
                        default:

                            backupResult = BackupResult.UNKNOWN;
                    }
                }
                takeError = error;
            } else if (error instanceof ConnectException ||
                    error instanceof SocketTimeoutException ||
                    error instanceof NoRouteToHostException || error instanceof RelayException) {

                backupResult = BackupResult.FAILED_CONNECTION;
                takeError = error;
            } else if (error instanceof IOException && !TextUtils.isEmpty(error.getMessage()) && error.getMessage().equalsIgnoreCase("Canceled")) {

                // Thrown by OkHttpClient, this is definitely not ERROR for the user, we mark this case as CANCELED
                backupResult = BackupResult.CANCELED;
            } else if (error instanceof FileNotFoundException) {
                backupResult = BackupResult.PHOTOBACKUP_FILE_NOT_EXIST;
                takeError = error;
            } else {
                backupResult = BackupResult.UNKNOWN;
                takeError = error;
            }

            // Item and unit ids are -1 because nothing was stored.
            return new BackupUploadManager.PhotoBackupResult(backupResult, takeError, errorCode, -1, -1);
        } else {

            return BackupUploadManager.PhotoBackupResult.success(itemId, unitId);
        }
    }

    /**
     * Cancel current backup http request
     */
    public void cancelPhotoBackup() {
        SynoLog.d(LOG_TAG, " cancelPhotoBackup ");
        // Cancels on a new thread, so the caller returns at once. A missing or already cancelled
        // call is ignored.
        new Thread(() -> {
            if (mCurrentPBHttpPost == null || mCurrentPBHttpPost.isCanceled()) {
                return;
            }
            SynoLog.d(LOG_TAG, " mCurrentPBHttpPost " + mCurrentPBHttpPost + " cancel");
            mCurrentPBHttpPost.cancel();
        }).start();
    }

    /**
     * Opens an InputStream for the given uri through the content resolver.
     *
     * @param path the uri of the photo.
     * @return the InputStream, or null if the file is not found
     */
    private InputStream getInputStream(String path) throws IOException {
        InputStream inputStream = null;
        ContentResolver cr = App.getContext().getContentResolver();
        try {
            inputStream = cr.openInputStream(Uri.parse(path));
        } catch (FileNotFoundException fnfe) {
            return inputStream;
        }

        return inputStream;
    }

    /**
     * Deletes on the server during this call; the Completable only reports that it finished. A
     * server failure throws ApiException.
     */
    public Completable deleteImages(final List<Integer> itemIds) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, new Gson().toJson(itemIds));

        String response = doWebApiQuery(ApiName.getApiName("Browse.Item"), METHOD_DELETE, getSynoPhotoBrowseItemVersion(), body);
        BaseVo _delete = new Gson().fromJson(response, BaseVo.class);

        if (!_delete.getSuccess()) {
            throw new ApiException(_delete.getError().getCode());
        }

        return Completable.complete();
    }

    /**
     * Type 0 uses the person API and person_id; every other type uses the concept API and
     * concept_id. A null or empty id list returns without a request.
     */
    public Completable removeItemsFromCategory(final int categoryType, final int categoryId, final List<Integer> itemIds) throws IOException {
        if (itemIds == null || itemIds.size() == 0) {
            return Completable.complete();
        }

        Gson gson = new Gson();
        FormBody.Builder body = new FormBody.Builder();
        String key = categoryType == 0 ? KEY_PERSON_ID : KEY_CONCEPT_ID;
        body.add(key, gson.toJson(categoryId));
        body.add(KEY_PHOTO_ID, gson.toJson(itemIds));

        String api = categoryType == 0 ? "Browse.Person" : "Browse.Concept";
        String response = doWebApiQuery(ApiName.getApiName(api), METHOD_DELETE_ITEM, 1, body);

        BaseVo _delete = new Gson().fromJson(response, BaseVo.class);

        if (!_delete.getSuccess()) {
            throw new ApiException(_delete.getError().getCode());
        }
        return Completable.complete();
    }

    /**
     * Album id is sent as a bare number and the items as a JSON list; the request runs at call
     * time.
     */
    public Completable addImageToAlbum(final int albumId, final List<Integer> itemIds) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, String.valueOf(albumId));
        body.add("item", new Gson().toJson(itemIds));

        String response = doWebApiQuery(ApiName.getApiName("Browse.Album"), "add_item", 2, body);
        BaseVo _add = new Gson().fromJson(response, BaseVo.class);

        if (!_add.getSuccess()) {
            throw new ApiException(_add.getError().getCode());
        }
        return Completable.complete();
    }

    /**
     * Same form as addImageToAlbum, sent to delete_item.
     */
    public Completable removeImageFromAlbum(final int albumId, final List<Integer> itemIds) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, String.valueOf(albumId));
        body.add("item", new Gson().toJson(itemIds));

        String response = doWebApiQuery(ApiName.getApiName("Browse.Album"), METHOD_DELETE_ITEM, 2, body);
        BaseVo _add = new Gson().fromJson(response, BaseVo.class);

        if (!_add.getSuccess()) {
            throw new ApiException(_add.getError().getCode());
        }
        return Completable.complete();
    }

    /**
     * The item list is sent only when non-empty, so the album can be created empty. Runs at call
     * time and returns the created album.
     */
    public Single<AlbumItem> createAlbum(String name, @Nullable final List<Integer> itemIds) throws IOException {
        Gson gson = new Gson();

        FormBody.Builder body = new FormBody.Builder();

        body.add(KEY_NAME, gson.toJson(name));
        if (itemIds != null && itemIds.size() > 0) {
            body.add("item", gson.toJson(itemIds));
        }

        String response = doWebApiQuery(ApiName.getApiName("Browse.Album"), "create", 2,
                body);
        CreateAlbumVo _createAlbum = new Gson().fromJson(response, CreateAlbumVo.class);

        if (!_createAlbum.getSuccess()) {
            throw new ApiException(_createAlbum.getError().getCode());
        }

        AlbumItem item = new AlbumItem(_createAlbum.getData().getAlbumVo());

        return Single.just(item);
    }

    /**
     * Skips the download when the cache file exists. thumbType 2 uses the original URL; other
     * types use the thumbnail path with the sid appended. The GET goes through the shared client,
     * so cookies apply. A non-2xx status returns ApiException with the HTTP code.
     */
    public Completable downloadFileCompletable(final ImageItem item, final int thumbType) {
        String urlString = thumbType == 2 ? item.getOriginalPath() : item.getPath(thumbType, true);
        String filePath = item.getCacheFilePath(thumbType, getAddress());

        File cacheFile = new File(filePath);
        if (cacheFile.exists()) {
            return Completable.complete();
        }

        try {

            Request.Builder uploadRequest = new Request.Builder()
                    .url(urlString);

            Request request = uploadRequest.build();
            Response response = getHttpClient().newCall(request).execute();

            if (response.isSuccessful()) {
                InputStream is = response.body().byteStream();
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(cacheFile);
                    byte[] buffer = new byte[1024];
                    int read;
                    long next = 0;
                    while ((read = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, read);
                        long now = System.currentTimeMillis();
                        if (UPDATE_INTERVAL_MILLIS < (now - next)) {
                            next = now;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return Completable.error(e);
                } finally {
                    IOUtils.closeSilently(is);
                    IOUtils.closeSilently(fos);
                }
            } else {
                return Completable.error(new ApiException(response.code()));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return Completable.error(e);
        }
        return Completable.complete();
    }

    //////////////
    // Download
    //////////////

    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Returns the unit flagged major, else the first unit; null for an empty list.
     */
    private Unit findMajorUnitInBurst(List<Unit> unitList) {
        if (unitList.isEmpty()) {
            return null;
        }
        for (Unit unit : unitList) {
            if (unit.major) {
                return unit;
            }
        }
        return unitList.get(0);
    }

    /**
     * Returns the first unit whose liveType equals unitType, else the first unit; null only for an
     * empty list.
     */
    private Unit findFirstUnit(List<Unit> unitList, String unitType) {
        for (Unit unit : unitList) {
            if (unit.liveType.equals(unitType)) { // e.g "photo", "video"
                return unit;
            }
        }
        if (!unitList.isEmpty()) {
            return unitList.get(0);
        }
        return null;
    }

    /**
     * Item type 4 (burst) uses the major flag, type 5 (combined) prefers the photo unit, and
     * anything else takes the first unit.
     */
    private Unit findMajorUnit(List<Unit> unitList, int itemType) {
        if (unitList.isEmpty()) {
            return null;
        }
        if (itemType == 4) {
            return findMajorUnitInBurst(unitList);
        } else if (itemType == 5) {
            return findFirstUnit(unitList, "photo");
        }
        return unitList.get(0);
    }

    /**
     * Downloads into the public Downloads folder and registers the file with DownloadManager. When
     * the server has Browse.Unit, the Download API is used: types 4 and 5 download their chosen
     * unit, others the item itself, as original or enhanced. Otherwise Browse.Item download is
     * used. The version is the chosen API's server maximum.
     */
    public void download(final int id, final String originalFileName, final int itemType, final boolean downloadOriginalPhoto, ProgressListener listener, @Nullable String passphrase) throws IOException {
        Response response = null;
        File cacheFile;

        InputStream is = null;
        FileOutputStream fos = null;
        String downloadPath;
        try {
            Gson gson = new Gson();
            FormBody.Builder body = new FormBody.Builder();
            String api;
            if (loginInfoManager.getKnownAPIs().containsKey(ApiName.getApiName("Browse.Unit"))) {
                api = "Download";
                List<Unit> unitList = getUnits(id, passphrase);

                if (itemType == 4 || itemType == 5) {
                    // Download major unit under this group, if type is burst or combined
                    Unit unit = findMajorUnit(unitList, itemType);
                    if (unit == null) {
                        // With no units there is nothing to download, and the method returns
                        // quietly.
                        return;
                    }
                    body.add(KEY_ID, gson.toJson(Arrays.asList(unit.id)));
                    body.add("type", gson.toJson("unit"));
                } else {
                    // Download the item itself
                    body.add(KEY_ID, gson.toJson(Arrays.asList(id)));
                    body.add("type", gson.toJson("item"));
                }
                String downloadType = downloadOriginalPhoto ? METHOD_ORIGINAL : METHOD_ENHANCEMENT;
                body.add(KEY_DOWNLOAD_TYPE, gson.toJson(downloadType));
            } else {
                api = "Browse.Item";
                body.add(KEY_ID, gson.toJson(Arrays.asList(id)));
                body.add("type", gson.toJson("item"));
            }
            if (!TextUtils.isEmpty(passphrase)) {
                body.add(KEY_PASSPHRASE, gson.toJson(passphrase));
            }
            // Raw response path: the body is streamed below instead of being read as JSON.
            response = doWebApiQueryResponse(ApiName.getApiName(api), "download", getApiMaxVersion(ApiName.getApiName(api)), body);
            if (response.isSuccessful()) {
                // Write inputStream to a file path
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                String fileName = parseDownloadFileName(response, originalFileName);
                cacheFile = new File(downloadDir, fileName);
                // The final path comes from Utils.getProperName applied to Downloads plus the
                // parsed file name.
                downloadPath = Utils.getProperName(cacheFile.getPath());
                cacheFile = new File(downloadPath);
                SynoLog.d(LOG_TAG, " cacheFile : " + cacheFile);
                is = response.body().byteStream();
            } else {
                throw new IOException("download fail response: " + response.code());
            }

            long totalBytes = response.body().contentLength();

            fos = new FileOutputStream(cacheFile);
            byte[] buffer = new byte[1024];
            int read;
            long bytesWritten = 0;
            long next = 0;
            while ((read = is.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
                bytesWritten += read;
                long now = System.currentTimeMillis();
                // Progress is throttled to one callback per 200 ms. next starts at 0, so the first
                // chunk always reports, and a final update follows the loop.
                if (UPDATE_INTERVAL_MILLIS < (now - next)) {
                    listener.update(bytesWritten, totalBytes, bytesWritten < totalBytes);
                    next = now;
                }
            }
            listener.update(bytesWritten, totalBytes, true);

            // Download Manager
            downloadComplete(cacheFile);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Streams are closed whether the copy succeeded or threw.
            IOUtils.closeSilently(is);
            IOUtils.closeSilently(fos);
        }
    }

    /**
     * Takes the quoted name from Content-Disposition only when it ends with a quote and semicolon.
     * The name is URL-decoded and cut to its last path component, so "a/b.jpg" becomes "b.jpg". An
     * empty name, "." or ".." falls back to originalFileName; filename="IMG%201.jpg"; gives "IMG
     * 1.jpg".
     */
    private String parseDownloadFileName(Response response, String originalFileName) {
        String contentDisposition = response.header("Content-Disposition", "");
        String KEY = "filename=\"";
        if (contentDisposition != null && contentDisposition.length() > 0) {
            int index = contentDisposition.indexOf(KEY);
            int start = index + KEY.length();
            int end = contentDisposition.indexOf("\";", start);

            // start > KEY.length() rejects a missing key (index -1 gives start 9) and also a
            // header that begins with the key itself.
            if (end > start && start > KEY.length()) {
                String fileName = contentDisposition.substring(start, end);
                try {
                    String value = new File(URLDecoder.decode(fileName, "UTF-8")).getName();
                    if (TextUtils.isEmpty(value) || ".".equals(value) || "..".equals(value)) {
                        return originalFileName;
                    }
                    return value;
                } catch (UnsupportedEncodingException e) {
                    return originalFileName;
                }
            }
        }
        return originalFileName;
    }

    private void downloadComplete(File path) {
        Context context = App.getContext();
        String id = path.getName();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String appName = context.getString(R.string.app_name);
        String mimeType = FileInfoHelper.getInstance().getMimeTypeByFileName(id);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*"; // All Types
        }
        downloadManager.addCompletedDownload(
                id, appName, true,
                mimeType,
                path.getPath(),
                path.length(),
                false);
    }

    //////////////
    // USER
    //////////////

    /**
     * Get user's personal and team settings.
     *
     * @param updateKnownAPI whether update known API
     */
    public void getUserSettings(final int sessionInvalidAction, final boolean updateKnownAPI) throws IOException {
        // Order matters. Personal settings come first and may trigger logout and throw. Team
        // settings need the permission flag stored by the first step. The explorer-tab check reads
        // both. Unread status follows, and the API list is fetched last when asked.
        getPersonalUserSettings(sessionInvalidAction);
        getTeamUserSettings();
        checkIsDisplayExplorerTabChanged();
        getUnread();
        if (updateKnownAPI) {
            queryAll();
        }
    }

    /**
     * Prefers version 2 and falls back to 1. The response is parsed once for the success flag and
     * once as a raw JsonObject, so keys without a matching field can still be read.
     */
    public void getPersonalUserSettings(final int sessionInvalidAction) throws IOException {
        String apiName = ApiName.getApiName("Setting.User", false);
        String strResponse = doWebApiQuery(apiName, METHOD_GET, chooseBestVersion(apiName, 2, 1), null);
        // Check session invalid first
        BaseVo baseVo = new Gson().fromJson(strResponse, BaseVo.class);

        // verify response data
        if (baseVo.getSuccess()) {
            JsonObject data = new JsonParser().parse(strResponse).getAsJsonObject().get("data").getAsJsonObject();
            parsePersonalSettingsData(data);
        } else if (ApiException.isNoPermissionError(baseVo.getError().getCode()) && sessionInvalidAction == SESSION_INVALID_ACTION_LOGOUT) {
            // If session errors (=user is no longer login in), do logout
            Completable.defer(this::logout)
                    .subscribeOn(SchedulerProvider.io())
                    .subscribe(() -> {
                    }, error -> {
                    });
            throw new ApiException(baseVo.getError().getCode());
        } else {
            throw new ApiException(baseVo.getError().getCode());
        }
    }

    /**
     * Does nothing unless team mode is on and the personal step stored
     * has_browse_team_library_permission as true.
     */
    public void getTeamUserSettings() throws IOException {
        SharedPreferences pref = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);

        // To fetch Team Settings, must access Browse Team Library API
        if (App.isInTeamLibMode() && pref.getBoolean("has_browse_team_library_permission", false)) {
            String apiName = ApiName.getApiName("Setting.User", true);
            String strResponse = doWebApiQuery(apiName, METHOD_GET, chooseBestVersion(apiName, 1, 1), null);
            BaseVo baseVo = new Gson().fromJson(strResponse, BaseVo.class);
            if (baseVo.getSuccess()) {
                JsonObject data = new JsonParser().parse(strResponse).getAsJsonObject().get("data").getAsJsonObject();
                parseTeamSettingsData(data);
            } else {
                throw new ApiException(baseVo.getError().getCode());
            }
        }
    }

    /**
     * A key's presence is recorded in a supports_* flag, so an older server that lacks it turns
     * the feature off. For display_for_you, enable_assessment and enable_enhancement, a missing
     * key removes the stored value. Other keys only overwrite when present. apply() in finally
     * writes whatever was staged even if a value has the wrong type.
     */
    private void parsePersonalSettingsData(JsonObject data) {
        SharedPreferences.Editor prefEditor = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit();
        try {
            if (data.has("enable_concept")) {
                prefEditor.putBoolean("supports_conept", true);
                prefEditor.putBoolean("enable_concept", data.get("enable_concept").getAsBoolean());
            } else {
                prefEditor.putBoolean("supports_conept", false);
            }
            if (data.has("enable_geocoding")) {
                prefEditor.putBoolean("supports_geocoding", true);
                prefEditor.putBoolean("enable_geocoding", data.get("enable_geocoding").getAsBoolean());
            } else {
                prefEditor.putBoolean("supports_geocoding", false);
            }
            if (data.has("enable_person")) {
                prefEditor.putBoolean("supports_person", true);
                prefEditor.putBoolean("enable_person", data.get("enable_person").getAsBoolean());
            } else {
                prefEditor.putBoolean("supports_person", false);
            }
            if (data.has("show_drive_item")) {
                prefEditor.putBoolean("show_drive_item", data.get("show_drive_item").getAsBoolean());
            }
            if (data.has("show_geo_in_timeline")) {
                prefEditor.putBoolean("show_geo_in_timeline", data.get("show_geo_in_timeline").getAsBoolean());
            }
            if (data.has("show_item_info_in_lightbox")) {
                prefEditor.putBoolean("show_item_info_in_lightbox", data.get("show_item_info_in_lightbox").getAsBoolean());
            }
            if (data.has("time_format")) {
                prefEditor.putString("time_format", data.get("time_format").getAsString());
            }
            if (data.has("date_format")) {
                prefEditor.putString("date_format", data.get("date_format").getAsString());
            }
            if (data.has("album_default_sort")) {
                prefEditor.putString("album_default_sort", data.get("album_default_sort").getAsString());
            }
            if (data.has("normal_album_sort_by")) {
                prefEditor.putString("normal_album_sort_by", data.get("normal_album_sort_by").getAsString());
            }
            if (data.has("normal_album_sort_direction")) {
                prefEditor.putString("normal_album_sort_direction", data.get("normal_album_sort_direction").getAsString());
            }
            if (data.has("first_time_login")) {
                prefEditor.putBoolean("first_time_login", data.get("first_time_login").getAsBoolean());
            }
            if (data.has("has_browse_team_library_permission")) {
                prefEditor.putBoolean("has_browse_team_library_permission", data.get("has_browse_team_library_permission").getAsBoolean());
            }
            if (data.has("wizard_list")) {
                WizardHelper.parseWizardList(prefEditor, data.get("wizard_list").getAsJsonArray(), false);
            }
            if (data.has("display_for_you")) {
                prefEditor.putBoolean("display_for_you", data.get("display_for_you").getAsBoolean());
            } else {
                prefEditor.remove("display_for_you");
            }
            if (data.has("enable_assessment")) {
                prefEditor.putBoolean("enable_assessment", data.get("enable_assessment").getAsBoolean());
            } else {
                prefEditor.remove("enable_assessment");
            }
            if (data.has("enable_enhancement")) {
                prefEditor.putBoolean("enable_enhancement", data.get("enable_enhancement").getAsBoolean());
            } else {
                prefEditor.remove("enable_enhancement");
            }
            if (data.has("discovered_max_id_unit")) {
                prefEditor.putInt("discovered_max_id_unit", data.get("discovered_max_id_unit").getAsInt());
            }
        } finally {
            prefEditor.apply();
        }
    }

    /**
     * Same scheme as the personal settings, but stored under team_ keys; discovered_max_id_unit
     * goes to pref_team_discovered_max_id_unit.
     */
    private void parseTeamSettingsData(JsonObject data) {
        SharedPreferences.Editor prefEditor = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE).edit();
        try {
            if (data.has("enable_concept")) {
                prefEditor.putBoolean("team_supports_conept", true);
                prefEditor.putBoolean("team_enable_concept", data.get("enable_concept").getAsBoolean());
            } else {
                prefEditor.putBoolean("team_supports_conept", false);
            }
            if (data.has("enable_geocoding")) {
                prefEditor.putBoolean("team_supports_geocoding", true);
                prefEditor.putBoolean("team_enable_geocoding", data.get("enable_geocoding").getAsBoolean());
            } else {
                prefEditor.putBoolean("team_supports_geocoding", false);
            }
            if (data.has("enable_person")) {
                prefEditor.putBoolean("team_supports_person", true);
                prefEditor.putBoolean("team_enable_person", data.get("enable_person").getAsBoolean());
            } else {
                prefEditor.putBoolean("team_supports_person", false);
            }
            if (data.has("display_for_you")) {
                prefEditor.putBoolean("team_display_for_you", data.get("display_for_you").getAsBoolean());
            } else {
                prefEditor.remove("team_display_for_you");
            }
            if (data.has("enable_assessment")) {
                prefEditor.putBoolean("team_enable_assessment", data.get("enable_assessment").getAsBoolean());
            } else {
                prefEditor.remove("team_enable_assessment");
            }
            if (data.has("enable_enhancement")) {
                prefEditor.putBoolean("team_enable_enhancement", data.get("enable_enhancement").getAsBoolean());
            } else {
                prefEditor.remove("team_enable_enhancement");
            }
            if (data.has("wizard_list")) {
                WizardHelper.parseWizardList(prefEditor, data.get("wizard_list").getAsJsonArray(), true);
            }
            if (data.has("discovered_max_id_unit")) {
                prefEditor.putInt("pref_team_discovered_max_id_unit", data.get("discovered_max_id_unit").getAsInt());
            }
        } finally {
            prefEditor.apply();
        }
    }

    /**
     * Renames at call time; both server and IO failures come back inside the Completable.
     */
    public Completable renameAlbum(int albumId, String name) {
        FormBody.Builder body = new FormBody.Builder();

        try {
            body.add(KEY_ID, String.valueOf(albumId));
            body.add(KEY_NAME, new Gson().toJson(name));
            String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Album"), "set_name", 2, body);
            BaseVo _rename = new Gson().fromJson(strResponse, BaseVo.class);

            if (!_rename.getSuccess()) {
                return Completable.error(new ApiException(_rename.getError().getCode()));
            }
            return Completable.complete();
        } catch (IOException e) {
            return Completable.error(e);
        }
    }

    /*
     * Diff
     */
    public Single<DiffVo> fetchDiff(long diffVersion, long versionTimestamp) {
        // Captured before the request so modified items are tagged with the library the diff was
        // asked for.
        boolean isCurrentTeamLibMode = App.isInTeamLibMode();
        FormBody.Builder body = new FormBody.Builder();

        try {
            Gson gson = new Gson();
            body.add("diff_version", String.valueOf(diffVersion));
            body.add("version_time", String.valueOf(versionTimestamp));
            body.add(KEY_GEOCODING_ACCEPT_LANGUAGE, Utils.getCurrentLocaleAcceptLanguage());
            body.add(KEY_ADDITIONAL, gson.toJson(TIMELINE_LIST_ADDITIONAL));

            // Prefers diff version 3, falling back as low as 1.
            int version = chooseBestVersion(ApiName.getApiName("Browse.Diff"), 3, 1);
            String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Diff"), METHOD_GET, version, body);
            DiffVo imageDiff = new Gson().fromJson(strResponse, DiffVo.class);

            if (!imageDiff.getSuccess()) {
                return Single.error(new ApiException(imageDiff.getError().getCode()));
            }
            // Only modified items carry the team flag; they may be absent from a diff.
            if (imageDiff.getImageDiff() != null && imageDiff.getImageDiff().getModifiedList() != null) {
                for (ImageVo item : imageDiff.getImageDiff().getModifiedList()) {
                    item.setInTeamLib(isCurrentTeamLibMode);
                }
            }

            return Single.just(imageDiff);
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    /**
     * Chooses which stored version updateDiffVersion writes: items, albums or both.
     */
    public enum DiffTarget {
        ITEM_ONLY, ALBUM_ONLY, BOTH
    }

    /**
     * Fetches the latest diff version and version time stamp and stores them for the given target.
     *
     * @throws IOException if the query fails
     */
    public Completable updateDiffVersion(DiffTarget target) throws IOException {

        // A single get_version call supplies the same version pair to both models.
        int version = chooseBestVersion(ApiName.getApiName("Browse.Diff"), 3, 1);
        String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Diff"), "get_version", version, null);
        DiffVerVo diff = new Gson().fromJson(strResponse, DiffVerVo.class);
        if (!diff.getSuccess()) {
            throw new ApiException(diff.getError().getCode());
        }

        if (target != DiffTarget.ALBUM_ONLY) {
            ImageModel.setItemDiffVer(diff.getDiffVersion(), diff.getVersionTime());
        }
        if (target != DiffTarget.ITEM_ONLY) {
            AlbumModel.setAlbumDiffVer(diff.getDiffVersion(), diff.getVersionTime());
        }
        return Completable.complete();
    }

    /**
     * A null or empty name returns the locally cached person without a request. Otherwise it
     * renames the person and returns the server's result as a type-0 group item.
     */
    public Single<ImageGroupItem> setPerson(final int personId, final String personName) {
        if (personName == null || personName.isEmpty()) {
            return Single.just(PersonModel.getInstance().getPerson(personId));
        }
        FormBody.Builder body = new FormBody.Builder();

        try {
            Gson gson = new Gson();
            body.add(KEY_ID, String.valueOf(personId));
            body.add(KEY_NAME, gson.toJson(personName));
            String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Person"), "set", 1, body);
            BrowsePersonSetVo browsePersonSetVo = new Gson().fromJson(strResponse, BrowsePersonSetVo.class);

            if (!browsePersonSetVo.getSuccess()) {
                return Single.error(new ApiException(browsePersonSetVo.getError().getCode()));
            }
            ImageGroupItem item = new ImageGroupItem(0, browsePersonSetVo.getData());
            return Single.just(item);
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    /**
     * Merges the listed people into personId and returns the merged person as a type-0 group item.
     */
    public Single<ImageGroupItem> mergePerson(final int personId, final List<Integer> mergedId) {
        FormBody.Builder body = new FormBody.Builder();

        try {
            Gson gson = new Gson();
            body.add("target_id", String.valueOf(personId));
            body.add("merged_id", gson.toJson(mergedId));
            String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Person"), "merge", 1, body);
            BrowsePersonSetVo browsePersonSetVo = new Gson().fromJson(strResponse, BrowsePersonSetVo.class);

            if (!browsePersonSetVo.getSuccess()) {
                return Single.error(new ApiException(browsePersonSetVo.getError().getCode()));
            }
            ImageGroupItem item = new ImageGroupItem(0, browsePersonSetVo.getData());
            return Single.just(item);
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    public Single<PersonProfileItem> getPersonProfile() {
        FormBody.Builder body = new FormBody.Builder();

        try {
            // The personal profile is read at version 2 and wrapped for display.
            String strResponse = doWebApiQuery("SYNO.Personal.Profile", "get", 2, body);
            PersonProfileVo personProfileVo = new Gson().fromJson(strResponse, PersonProfileVo.class);
            if (personProfileVo.getSuccess()) {
                return Single.just(new PersonProfileItem(personProfileVo.getData()));
            } else {
                return Single.error(new ApiException(personProfileVo.getError().getCode()));
            }
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    public Observable<TimelineList> getFetchSearchContentObservable() {
        return fetchSearchContentSubject;
    }

    /**
     * Lets other code push a result list, such as a cached one, to search subscribers.
     */
    public void setSearchContentSubject(TimelineList timelineList) {
        fetchSearchContentSubject.onNext(timelineList);
    }

    private Subject<TimelineList> fetchSearchContentSubject = PublishSubject.create();

    /**
     * Pages search results until an empty page, the same way fetchItemList does. Items are tagged
     * with the mode captured at the start; there is no drop on a library switch.
     */
    public Completable searchListItem(String keyword) {
        SynoLog.d(LOG_TAG, " searchListItem from server start, keyword: " + keyword);
        // offset will start from '0' for each fetch
        int offset = 0;

        TimelineList timelineVo;
        // make sure this list belongs to the library that we are currently in
        boolean isCurrentTeamLibMode = App.isInTeamLibMode();

        do {
            String strResponse = "";
            List<ImageVo> imageVo;
            try {
                Gson gson = new Gson();
                FormBody.Builder body = new FormBody.Builder();
                body.add(KEY_OFFSET, String.valueOf(offset));
                body.add(KEY_LIMIT, String.valueOf(TIMELINE_LIST_LIMIT));
                body.add(KEY_ADDITIONAL, arrayToJsonStr(TIMELINE_LIST_ADDITIONAL));

                String acceptLanguage = Utils.getCurrentLocaleAcceptLanguage();
                body.add(KEY_GEOCODING_ACCEPT_LANGUAGE, acceptLanguage);
                // The same accept-language is sent for geocoding and for keyword matching.
                body.add(KEY_ACCEPT_LANGUAGE, acceptLanguage);
                body.add("keyword", gson.toJson(keyword));
                SynoLog.d(LOG_TAG, " searchListItem send webapi, offset: " + offset);
                strResponse = doWebApiQuery(ApiName.getApiName("Search"), "list_item", 1, body);

                TimelineVo _newitems = new Gson().fromJson(strResponse, TimelineVo.class);

                if (!_newitems.getSuccess()) {
                    fetchSearchContentSubject.onError(new ApiException(_newitems.getError().getCode()));
                    return Completable.error(new ApiException(_newitems.getError().getCode()));
                }
                timelineVo = _newitems.getData();
                timelineVo.setOffset(offset);

                imageVo = timelineVo.getList();
                for (ImageVo item : imageVo) {
                    item.setInTeamLib(isCurrentTeamLibMode);
                }
                fetchSearchContentSubject.onNext(_newitems.getData());
            } catch (IOException e) {
                fetchSearchContentSubject.onError(e);
                return Completable.error(e);
            } catch (JsonSyntaxException e) {
                Log.e(ConnectionManager.class.getSimpleName(), strResponse);
                return Completable.error(e);
            }

            offset += imageVo.size();
        } while (timelineVo.getList().size() != 0);

        SynoLog.d(LOG_TAG, " searchListItem from server end");
        return Completable.complete();
    }

    public Observable<List<AlbumItem>> getSearchListAlbumObservable() {
        return fetchSearchListAlbumSubject;
    }

    public void updateSearchListAlbum(List<AlbumItem> itemList) {
        fetchSearchListAlbumSubject.onNext(itemList);
    }

    private Subject<List<AlbumItem>> fetchSearchListAlbumSubject = PublishSubject.create();

    /**
     * Pages album results with TIMELINE_LIST_LIMIT as page size, advancing by the count returned
     * until an empty page. Each page, including the last empty one, is emitted.
     */
    public Completable searchListAlbum(String keyword) {
        List<AlbumItem> wrappedList;
        int offset = 0;
        do {
            try {
                Gson gson = new Gson();
                FormBody.Builder body = new FormBody.Builder();
                body.add(KEY_OFFSET, String.valueOf(offset));
                body.add(KEY_LIMIT, String.valueOf(TIMELINE_LIST_LIMIT));
                body.add("keyword", gson.toJson(keyword));
                body.add(KEY_ADDITIONAL, new Gson().toJson(ALBUM_LIST_ADDITIONAL_THUMBNAIL));

                String strResponse = doWebApiQuery(ApiName.getApiName("Search"), "list_album", 1, body);
                AlbumListVo _albums = new Gson().fromJson(strResponse, AlbumListVo.class);

                if (!_albums.getSuccess()) {
                    return Completable.error(new ApiException(_albums.getError().getCode()));
                }

                AlbumList albumList = _albums.getData();

                wrappedList = AlbumItem.voListToItemList(albumList.getList());
                fetchSearchListAlbumSubject.onNext(wrappedList);
            } catch (IOException e) {
                return Completable.error(e);
            }

            offset += wrappedList.size();
        } while (wrappedList.size() > 0);

        return Completable.complete();
    }

    //////////////
    // search suggestion
    //////////////

    public Single<List<SearchHistoryItem>> searchSuggestion(String keyword) throws IOException {

        FormBody.Builder body = new FormBody.Builder();
        body.add("keyword", new Gson().toJson(keyword));
        body.add(KEY_ACCEPT_LANGUAGE, Utils.getCurrentLocaleAcceptLanguage());

        // Returns suggestions for the keyword in the device language, converted to history items.
        String strResponse = doWebApiQuery(ApiName.getApiName("Search"), "suggest", 1, body);

        SearchSuggestionVo _suggeset = new Gson().fromJson(strResponse, SearchSuggestionVo.class);

        if (!_suggeset.getSuccess()) {
            throw new ApiException(_suggeset.getError().getCode());
        }

        SearchSuggestionVo.GeneralSearchSuggestionVo suggestionData = _suggeset.getData();
        List<SearchHistoryItem> searchHistoryList;

        searchHistoryList = SearchHistoryItem.fromVoList(suggestionData.getList());

        return Single.just(searchHistoryList);
    }

    //////////////
    // sharing
    //////////////
    public Single<String> albumSetShared(final int albumId, final boolean shared) throws IOException {

        // Turns album sharing on or off and returns the sharing link from the response.
        FormBody.Builder body = new FormBody.Builder();
        body.add("album_id", String.valueOf(albumId));
        body.add("enabled", String.valueOf(shared));

        String strResponse = doWebApiQuery(ApiName.getApiName("Sharing"), "set_shared", 1, body);
        SetSharedVo _setShared = new Gson().fromJson(strResponse, SetSharedVo.class);

        if (!_setShared.getSuccess()) {
            throw new ApiException(_setShared.getError().getCode());
        }
        return Single.just(_setShared.getData().getSharing_link());
    }

    public Completable albumSetSharingInfo(final int albumId, final String type, final List<String> perms, final List<ShareRoleItem> roleItemList) throws IOException {
        Gson gson = new Gson();
        FormBody.Builder body = new FormBody.Builder();

        // type is sent unquoted. operation and role are sent only when non-null, so a null list
        // leaves that setting unchanged on the request.
        body.add("album_id", String.valueOf(albumId));
        body.add("type", type);

        if (perms != null) {
            body.add("operation", gson.toJson(perms));
        }

        if (roleItemList != null) {
            List<String> roleApiStrList = new ArrayList<>();
            for (ShareRoleItem roleItem : roleItemList) {
                roleApiStrList.add(roleItem.toApiRoleString());
            }
            body.add("role", gson.toJson(roleApiStrList));
        }

        String strResponse = doWebApiQuery(ApiName.getApiName("Sharing"), "set", 1, body);
        BaseVo _setInfo = new Gson().fromJson(strResponse, BaseVo.class);

        if (!_setInfo.getSuccess()) {
            throw new ApiException(_setInfo.getError().getCode());
        }

        return Completable.complete();
    }

    public Single<List<ShareRoleItem>> shareListUserGroup() throws IOException {

        FormBody.Builder body = new FormBody.Builder();

        // Lists users and groups the album can be shared with, converted to role items.
        String strResponse = doWebApiQuery(ApiName.getApiName("Sharing"), "list_user_group", 1, body);
        ShareListUserGroupVo _listUserGroup = new Gson().fromJson(strResponse, ShareListUserGroupVo.class);

        if (!_listUserGroup.getSuccess()) {
            throw new ApiException(_listUserGroup.getError().getCode());
        }
        ShareListUserGroupVo.GeneralShareListUserGroupVo userGroupVo = _listUserGroup.getData();

        List<ShareRoleItem> roleList = ShareRoleItem.fromVoList(userGroupVo.getList());

        return Single.just(roleList);
    }

    //////////////
    // Album
    //////////////


    public Completable deleteAlbum(final List<Integer> ids) throws IOException {
        // Deletes the listed albums at call time; a failure throws ApiException.
        Gson gson = new Gson();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, gson.toJson(ids));

        String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Album"), METHOD_DELETE, 2, body);
        BaseVo _delete = new Gson().fromJson(strResponse, BaseVo.class);

        if (!_delete.getSuccess()) {
            throw new ApiException(_delete.getError().getCode());
        }
        return Completable.complete();
    }



    public Single<AlbumItem> createSharedAlbum(String name, @Nullable final List<Integer> itemIds) throws IOException {
        Gson gson = new Gson();

        FormBody.Builder body = new FormBody.Builder();

        body.add(KEY_NAME, gson.toJson(name));
        // Same as createAlbum but marks the album shared at creation.
        body.add("shared", gson.toJson(true));
        if (itemIds != null && itemIds.size() > 0) {
            body.add("item", gson.toJson(itemIds));
        }

        String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Album"), "create", 2, body);
        CreateAlbumVo _createAlbum = new Gson().fromJson(strResponse, CreateAlbumVo.class);

        if (!_createAlbum.getSuccess()) {
            throw new ApiException(_createAlbum.getError().getCode());
        }

        AlbumItem item = new AlbumItem(_createAlbum.getData().getAlbumVo());

        return Single.just(item);
    }

    /**
     * A single request for up to ALBUM_LIST_MAX shared albums; no paging.
     */
    public Single<List<AlbumItem>> listSharedAlbumItems() {
        try {
            List<AlbumItem> wrappedList;
            // offset will start from '0' for each fetch
            int offset = 0;

            FormBody.Builder body = new FormBody.Builder();
            body.add(KEY_OFFSET, String.valueOf(offset));
            body.add(KEY_LIMIT, String.valueOf(ALBUM_LIST_MAX));
            body.add("shared", String.valueOf(true));
            body.add(KEY_ADDITIONAL, new Gson().toJson(ALBUM_LIST_ADDITIONAL_FULL));

            String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Album"), "list",
                    2, body);
            AlbumListVo _albums = new Gson().fromJson(strResponse, AlbumListVo.class);

            if (!_albums.getSuccess()) {
                throw new ApiException(_albums.getError().getCode());
            }

            AlbumList albumList = _albums.getData();

            wrappedList = AlbumItem.voListToItemList(albumList.getList());

            return Single.just(wrappedList);
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    public Single<List<AlbumItem>> listSharedWithMeAlbumItems() {
        return listSharedWithMeAlbumItems(-1);
    }

    /**
     * limit <= 0 means ALBUM_LIST_MAX; the no-argument overload passes -1.
     */
    public Single<List<AlbumItem>> listSharedWithMeAlbumItems(int limit) {
        try {
            List<AlbumItem> wrappedList;
            // offset will start from '0' for each fetch
            int offset = 0;

            FormBody.Builder body = new FormBody.Builder();
            body.add(KEY_OFFSET, String.valueOf(offset));
            body.add(KEY_LIMIT, String.valueOf(limit > 0 ? limit : ALBUM_LIST_MAX));
            body.add(KEY_ADDITIONAL, new Gson().toJson(ALBUM_LIST_ADDITIONAL_FULL));

            String strResponse = doWebApiQuery(ApiName.getApiName("Sharing"), "list_shared_with_me",
                    1, body);
            AlbumListVo _albums = new Gson().fromJson(strResponse, AlbumListVo.class);

            if (!_albums.getSuccess()) {
                throw new ApiException(_albums.getError().getCode());
            }

            AlbumList albumList = _albums.getData();

            wrappedList = AlbumItem.voListToItemList(albumList.getList());

            return Single.just(wrappedList);

        } catch (IOException e) {
            return Single.error(e);
        }
    }

    public Single<List<AlbumItem>> listSharedWithOthersAlbumItems(int limit) {
        // The naming policy affects only object field names; the true and the string array below
        // serialise the same as with plain Gson.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        try {
            List<AlbumItem> wrappedList;
            // offset will start from '0' for each fetch
            int offset = 0;

            FormBody.Builder body = new FormBody.Builder();
            body.add(KEY_OFFSET, String.valueOf(offset));
            body.add(KEY_LIMIT, String.valueOf(limit > 0 ? limit : ALBUM_LIST_MAX));
            body.add("shared", gson.toJson(true));
            body.add(KEY_ADDITIONAL, gson.toJson(ALBUM_LIST_ADDITIONAL_FULL));

            String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Album"), "list", 2, body);
            AlbumListVo _albums = new Gson().fromJson(strResponse, AlbumListVo.class);

            if (!_albums.getSuccess()) {
                throw new ApiException(_albums.getError().getCode());
            }

            AlbumList albumList = _albums.getData();

            wrappedList = AlbumItem.voListToItemList(albumList.getList());

            return Single.just(wrappedList);
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    /**
     * Sets the album cover to the given item.
     */
    public Completable setAlbumCover(int albumId, int itemId) throws IOException {

        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, String.valueOf(albumId));
        body.add("id_item", String.valueOf(itemId));
        String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Album"), "set_cover", 2, body);

        BaseVo _setCover = new Gson().fromJson(strResponse, BaseVo.class);

        if (!_setCover.getSuccess()) {
            throw new ApiException(_setCover.getError().getCode());
        }
        return Completable.complete();
    }

    /**
     * The response is parsed as a person-set object for every category type and wrapped with the
     * given type.
     */
    public Single<ImageGroupItem> setCategoryCover(int smartAlbumType, int categoryId, int itemId) throws IOException {

        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, String.valueOf(categoryId));
        body.add(KEY_PHOTO_ID, String.valueOf(itemId));
        String strResponse = doWebApiQuery(getImageGroupApiName(smartAlbumType), "set_cover", 1, body);

        BrowsePersonSetVo _setCover = new Gson().fromJson(strResponse, BrowsePersonSetVo.class);
        if (_setCover.getSuccess()) {
            ImageGroupItem imageGroupItem = new ImageGroupItem(smartAlbumType, _setCover.getData());
            return Single.just(imageGroupItem);
        } else {
            return Single.error(new ApiException(_setCover.getError().getCode()));
        }
    }

    /**
     * Returns the first entry of a one-id lookup for the category.
     */
    public Single<ImageGroupItem> getCategoryItem(int smartAlbumType, int categoryId) throws IOException {
        List<Integer> idList = new ArrayList<>();
        idList.add(categoryId);


        Gson gson = new Gson();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, gson.toJson(idList));
        body.add(KEY_ADDITIONAL, gson.toJson(ALBUM_LIST_ADDITIONAL_THUMBNAIL));
        String strResponse = doWebApiQuery(getImageGroupApiName(smartAlbumType), METHOD_GET, 1, body);

        ImageGroupListVo itemList = new Gson().fromJson(strResponse, ImageGroupListVo.class);

        if (itemList.getSuccess()) {
            ImageGroupItem item = new ImageGroupItem(smartAlbumType, itemList.getData().getList().get(0));
            return Single.just(item);
        } else {
            return Single.error(new ApiException(itemList.getError().getCode()));
        }
    }

    /**
     * Lazy: the request runs on subscribe in the first map. IOException is wrapped with
     * Exceptions.propagate so RxJava delivers it as an error. The result is the ids of the enabled
     * categories.
     */
    public Single<List<String>> listEnabledSmartAlbums() {
        return Single.just(ApiName.getApiName("Browse.Category"))
                .map(api -> {
                    try {
                        return doWebApiQuery(api, METHOD_GET, 1, null);
                    } catch (IOException e) {
                        throw Exceptions.propagate(e);
                    }
                })
                .map(result -> {
                    AlbumCategoryVo _albumCategory = new Gson().fromJson(result, AlbumCategoryVo.class);

                    if (!_albumCategory.getSuccess()) {
                        throw new ApiException(_albumCategory.getError().getCode());
                    }

                    return _albumCategory.getData();
                })
                .map(albumCategoryList -> {
                    List<String> enabledList = new ArrayList<>();
                    List<IdentifiableVo> list = albumCategoryList.getList();
                    for (IdentifiableVo item : list) {
                        enabledList.add(item.getID());
                    }
                    return enabledList;
                });
    }

    /**
     * Shows or hides the listed people via the person API.
     */
    public Completable showHidePeople(List<Integer> idList, boolean isShow) throws IOException {
        Gson gson = new Gson();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, gson.toJson(idList));
        body.add("show", gson.toJson(isShow));

        String strResponse = doWebApiQuery(getImageGroupApiName(0), "show", 1, body);
        BaseVo _show = new Gson().fromJson(strResponse, BaseVo.class);

        if (_show.getSuccess()) {
            return Completable.complete();
        } else {
            return Completable.error(new ApiException(_show.getError().getCode()));
        }
    }

    //////////////
    // Tags
    //////////////
    private int countTags() throws IOException {
        // Total number of general tags, used by getAllTags as its paging bound.
        String resStr = doWebApiQuery(ApiName.getApiName("Browse.GeneralTag"), "count", 1, null);
        CountTagsVo vo = new Gson().fromJson(resStr, CountTagsVo.class);

        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }

        return vo.getData().getCount();
    }

    /**
     * Tag editing uses Browse.Item add_tag and remove_tag, which need version 2.
     */
    public boolean supportsTagsEditing() {
        return getApiMaxVersion(ApiName.getApiName("Browse.Item")) >= 2;
    }

    private List<ListTagsVo.GeneralTagAlbum> getTags(int offset, int limit) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_OFFSET, String.valueOf(offset));
        body.add(KEY_LIMIT, String.valueOf(limit));

        String resStr = doWebApiQuery(ApiName.getApiName("Browse.GeneralTag"), "list", 1, body);
        // LOWER_CASE_WITH_UNDERSCORES maps camelCase Java fields to snake_case JSON keys.
        ListTagsVo.TagList tagList = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson(resStr, ListTagsVo.class).getData();
        return tagList.getList();
    }

    /**
     * Pages up to recordSize, advancing by the size returned: 7000 tags with limit 5000 take pages
     * of 5000 and 2000. Every tag starts with scope 2. Keys are tag names, so a repeated name
     * keeps the last entry.
     */
    private Map<String, TagActivity.Tag> getAllTags(int recordSize) throws IOException {
        Map<String, TagActivity.Tag> allTags = new HashMap<>();
        final int limit = ALBUM_LIST_MAX;
        List<ListTagsVo.GeneralTagAlbum> generalTagAlbumList;
        for (int offset = 0; offset < recordSize; offset += generalTagAlbumList.size()) {
            generalTagAlbumList = getTags(offset, limit);

            for (ListTagsVo.GeneralTagAlbum generalTagAlbum : generalTagAlbumList) {
                allTags.put(generalTagAlbum.getName(), new TagActivity.Tag(generalTagAlbum.getId(), generalTagAlbum.getName(), 2));
            }
        }

        return allTags;
    }

    /**
     * Returns the tags on every given item first and the tags on at least one item second.
     */
    private Pair<List<ImageVo.Tag>, List<ImageVo.Tag>> getAppliedTags(List<Integer> idList) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, gson.toJson(idList));
        String resStr = doWebApiQuery(ApiName.getApiName("Browse.Item"), "get_tag", 2, body);
        GetTagsVo vo = gson.fromJson(resStr, GetTagsVo.class);
        if (!vo.getSuccess()) {
            throw new IOException("" + vo.getError().getCode());
        }
        GetTagsVo.Data data = vo.getData();
        List<ImageVo.Tag> intersectionList = data.getIntersection();
        List<ImageVo.Tag> unionList = data.getUnion();
        return Pair.create(intersectionList, unionList);
    }

    /**
     * Scope 0 means the tag is on all selected items, 1 on some, 2 on none. Tags A, B and C with A
     * on all and B on one give A 0, B 1 and C 2. The union pass changes only scope-2 entries, so
     * A, also in the union, stays 0. Applied tags missing from the full list are ignored.
     */
    public Map<String, TagActivity.Tag> getTags(List<Integer> idList) throws IOException {
        int recordSize = countTags();
        Map<String, TagActivity.Tag> tags = getAllTags(recordSize);

        Pair<List<ImageVo.Tag>, List<ImageVo.Tag>> appliedTagsPair = getAppliedTags(idList);

        List<ImageVo.Tag> intersection = appliedTagsPair.first;         // Tags that applied to all targeted items
        List<ImageVo.Tag> union = appliedTagsPair.second;               // Tags that applied to at least one of the targeted items

        for (ImageVo.Tag tagApplied : intersection) {
            if (tags.containsKey(tagApplied.getName())) {
                tags.remove(tagApplied.getName());
                tags.put(tagApplied.getName(), new TagActivity.Tag(tagApplied.getId(), tagApplied.getName(), 0));
            }
        }

        for (ImageVo.Tag tagApplied : union) {
            if (tags.containsKey(tagApplied.getName()) && tags.get(tagApplied.getName()).getScope() == 2) {
                tags.remove(tagApplied.getName());
                tags.put(tagApplied.getName(), new TagActivity.Tag(tagApplied.getId(), tagApplied.getName(), 1));
            }
        }

        return tags;
    }

    /**
     * Returns the new tag's id; any server failure becomes a plain IOException.
     */
    private int createTag(String name) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_NAME, gson.toJson(name));
        String resStr = doWebApiQuery(ApiName.getApiName("Browse.GeneralTag"), "create", 1, body);
        CreateTagVo vo = gson.fromJson(resStr, CreateTagVo.class);
        if (!vo.getSuccess()) {
            throw new IOException();
        }
        return vo.getData().getTag().getId();
    }

    /**
     * Empty item or tag lists return without a request.
     */
    private void addTags(List<Integer> idList, List<Integer> tagIdList) throws IOException {
        if (idList.isEmpty() || tagIdList.isEmpty()) {
            return;
        }
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, gson.toJson(idList));
        body.add("tag", gson.toJson(tagIdList));
        String resStr = doWebApiQuery(ApiName.getApiName("Browse.Item"), "add_tag", 2, body);
        BaseVo vo = gson.fromJson(resStr, BaseVo.class);
        if (!vo.getSuccess()) {
            throw new IOException();
        }
    }

    private void removeTags(List<Integer> idList, List<Integer> tagIdList) throws IOException {
        if (idList.isEmpty() || tagIdList.isEmpty()) {
            return;
        }
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, gson.toJson(idList));
        body.add("tag", gson.toJson(tagIdList));
        String resStr = doWebApiQuery(ApiName.getApiName("Browse.Item"), "remove_tag", 2, body);
        BaseVo vo = gson.fromJson(resStr, BaseVo.class);
        if (!vo.getSuccess()) {
            throw new IOException();
        }
    }

    /**
     * Scope-0 tags are created by name and then added; scope-2 tags are removed; scope-1 tags are
     * left alone. Removal runs before addition. Empty inputs return true without requests;
     * otherwise the result is true or an exception.
     */
    public boolean updateTags(List<Integer> idList, Collection<TagActivity.Tag> tagCollection) throws IOException {
        if (idList.isEmpty() || tagCollection.isEmpty()) {
            return true;
        }
        List<Integer> tagsToCreate = new ArrayList<>();
        List<Integer> tagsToRemove = new ArrayList<>();


            for (TagActivity.Tag tag : tagCollection) {
                switch (tag.getScope()) {
                    case 0:
                        int tagId = createTag(tag.getName());

                        tagsToCreate.add(tagId);
                        break;
                    case 2:
                        tagsToRemove.add(tag.getId());
                        break;
                    default:
                        break;
                }
            }

            removeTags(idList, tagsToRemove);               // may throw IOException
            addTags(idList, tagsToCreate);                  // may throw IOException
        return true;
    }

    /**
     * Server maximum capped at 3; -1 when Browse.Item is unknown, which makes the later version
     * negotiation throw.
     */
    private int getSynoPhotoBrowseItemVersion() {
        return Math.min(getApiMaxVersion(ApiName.getApiName("Browse.Item")), MAX_VERSION_SYNO_PHOTO_BROWSE_ITEM);
    }

    //////////////
    // Faces
    //////////////

    public List<ListFaceVo.Face> listFaces(int personId, List<Integer> idList) throws IOException {
        // Lists the faces of one person on the given items.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_PERSON_ID, gson.toJson(personId));
        body.add(KEY_ITEM_ID, gson.toJson(idList));
        String resStr = doWebApiQuery(ApiName.getApiName("Browse.Person"), "list_face", 2, body);
        ListFaceVo vo = gson.fromJson(resStr, ListFaceVo.class);
        if (!vo.getSuccess()) {
            throw new IOException("" + vo.getError().getCode());
        }
        return vo.getData().getList();
    }

    public ImageGroupItem assignFaces(List<Integer> faceIdList, int personId, String name) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        FormBody.Builder body = new FormBody.Builder();
        body.add("face_id", gson.toJson(faceIdList));
        body.add("target_id", gson.toJson(personId));
        if (!TextUtils.isEmpty(name)) {
            body.add(KEY_NAME, gson.toJson(name));
        }
        // Requested and minimum version are both 2, so a server without version 2 makes this throw
        // rather than fall back.
        int version = chooseBestVersion(ApiName.getApiName("Browse.Person"), 2, 2);
        String resStr = doWebApiQuery(ApiName.getApiName("Browse.Person"), "separate", version, body);
        BrowsePersonSetVo vo = gson.fromJson(resStr, BrowsePersonSetVo.class);
        if (!vo.getSuccess()) {
            throw new IOException("" + vo.getError().getCode());
        }
        return new ImageGroupItem(0, vo.getData());
    }

    public boolean deleteFace(int personId, List<Integer> faceIdList) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_PERSON_ID, gson.toJson(personId));
        body.add("face_id", gson.toJson(faceIdList));
        int version = chooseBestVersion(ApiName.getApiName("Browse.Person"), 2, 2);
        String resStr = doWebApiQuery(ApiName.getApiName("Browse.Person"), "delete_face", version, body);
        // Parsed as a person-set object but only the success flag is used; the method returns true
        // or throws.
        BaseVo vo = gson.fromJson(resStr, BrowsePersonSetVo.class);
        if (!vo.getSuccess()) {
            throw new IOException("" + vo.getError().getCode());
        }
        return vo.getSuccess();
    }

    /**
     * Face reassignment and deletion need person API version 2.
     */
    public boolean supportsFaceAssigning() {
        return getApiMaxVersion(ApiName.getApiName("Browse.Person")) >= 2;
    }

    /**
     * Sends one setting key with a JSON-encoded value at the server's highest version. An unknown
     * API gives -1, and chooseBestVersion throws IOException.
     */
    public <T> void setSetting(String key, T value, boolean targetTeamLib) throws IOException {
        Gson gson = new Gson();
        String api = "Setting.User";

        String apiName = ApiName.getApiName(api, targetTeamLib);
        int maxVer = getApiMaxVersion(apiName);

        FormBody.Builder body = new FormBody.Builder();
        body.add(key, gson.toJson(value));
        String resStr = doWebApiQuery(apiName, "set", chooseBestVersion(apiName, maxVer, 1), body);
        BaseVo vo = gson.fromJson(resStr, BaseVo.class);
        if (!vo.getSuccess()) {
            throw new IOException("" + vo.getError().getCode());
        }
    }

    //////////////
    // photo info
    //////////////

    public int copyPhotosToOtherLib(List<Integer> idList) throws IOException {
        // Copies items to the other library and returns how many ids the server reports as copied.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, gson.toJson(idList));
        int version = 1;
        String resStr = doWebApiQuery(ApiName.getApiName("Upload.Item"), "copy_to",
                chooseBestVersion(ApiName.getApiName("Upload.Item"), version, 1), body);
        CopyToVo vo = gson.fromJson(resStr, CopyToVo.class);
        if (!vo.getSuccess()) {
            throw new IOException("" + vo.getError().getCode());
        }
        CopyToVo.CopyToData data = vo.getData();

        return data.succeedIdList.size();
    }

    /**
     * Checks the team-library Browse.Item API, not the personal one.
     */
    public boolean supportsShareLibrary() {
        return getApiMaxVersion(ApiName.getApiName("Browse.Item", true)) >= 2;
    }

    public boolean supports360() {
        return getApiMaxVersion(ApiName.getApiName("Browse.Item", false)) >= 2;
    }

    /**
     * Returns the server's item count for the type, used as the paging bound in getItems.
     */
    private int countItem(final String type) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_TYPE, gson.toJson(type));
        String resStr = doWebApiQuery(ApiName.getApiName("Browse.Item"), "count", 2, body);
        CountItemVo vo = gson.fromJson(resStr, CountItemVo.class);
        return vo.getData().getCount();
    }

    public List<ImageVo> get360Items() throws IOException {
        return getItems("360");
    }

    public List<ImageVo> getLiveItems() throws IOException {
        // Keeps only items whose live type is 5, removing the rest in place through the iterator.
        List<ImageVo> items = getItems("live");
        Iterator<ImageVo> i = items.iterator();
        while (i.hasNext()) {
            if (i.next().getLiveType() != 5) {
                i.remove();
            }
        }
        return items;
    }

    /**
     * Fetches countItem(type) records in chunks of 5000: 12000 gives offsets 0, 5000 and 10000
     * with limits 5000, 5000 and 2000. If the library mode changes, later chunks are skipped and
     * what was gathered so far is returned.
     */
    public List<ImageVo> getItems(final String type) throws IOException {
        boolean isCurrentTeamLibMode = App.isInTeamLibMode();
        int recordSize = countItem(type);
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        List<ImageVo> itemList = new ArrayList<>();

        for (int offset = 0; offset < recordSize; offset += 5000) {
            FormBody.Builder body = new FormBody.Builder();
            body.add(KEY_TYPE, gson.toJson(type));
            body.add(KEY_OFFSET, gson.toJson(offset));
            body.add(KEY_LIMIT, gson.toJson(Math.min(5000, recordSize - offset)));
            body.add(KEY_ADDITIONAL, arrayToJsonStr(TIMELINE_LIST_ADDITIONAL));

            String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Item"), "list", getSynoPhotoBrowseItemVersion(), body);
            TimelineVo _newitems = gson.fromJson(strResponse, TimelineVo.class);

            if (!_newitems.getSuccess()) {
                throw new IOException("" + _newitems.getError().getCode());
            }
            if (isCurrentTeamLibMode != App.isInTeamLibMode()) {
                continue;
            }

            // sequential list
            itemList.addAll(_newitems.getData().getList());

            for (ImageVo item : itemList) {
                item.setInTeamLib(isCurrentTeamLibMode);
            }
        }

        return itemList;
    }

    public List<AlbumItem> list360AlbumItems() throws IOException {
        return listAlbumItems("360");
    }

    public List<AlbumItem> listLiveAlbumItems() throws IOException {
        return listAlbumItems("live");
    }

    /**
     * A single request for up to ALBUM_LIST_MAX albums of the given type, with thumbnails.
     */
    private List<AlbumItem> listAlbumItems(final String type) throws IOException {
        Gson gson = new GsonBuilder().create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_OFFSET, gson.toJson(0));
        body.add(KEY_LIMIT, gson.toJson(ALBUM_LIST_MAX));
        body.add(KEY_TYPE, gson.toJson(type));
        body.add(KEY_ADDITIONAL, gson.toJson(ALBUM_LIST_ADDITIONAL_THUMBNAIL));
        String strResponse = doWebApiQuery(ApiName.getApiName("Browse.Album"), "list", 2, body);

        AlbumListVo _albumList = gson.fromJson(strResponse, AlbumListVo.class);
        if (!_albumList.getSuccess()) {
            throw new ApiException(_albumList.getError().getCode());
        }
        AlbumList albumList = _albumList.getData();
        List<AlbumItem> albumItemList = AlbumItem.voListToItemList(albumList.getList());
        return albumItemList;
    }

    /**
     * Wraps the full 360 list in one TimelineList so it can flow through timeline consumers.
     */
    public TimelineList search360ListItem() throws IOException {
        return new TimelineList(get360Items());
    }

    public TimelineList searchLiveListItem() throws IOException {
        return new TimelineList(getLiveItems());
    }

    //////////////
    // Units
    //////////////
    public List<Unit> getUnits(final int itemId, @Nullable String passphrase) throws IOException {
        // Returns the units of the single requested item.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        FormBody.Builder body = new FormBody.Builder();
        body.add("id_item", gson.toJson(new int[]{itemId})); // a list with one item
        body.add(KEY_ADDITIONAL, gson.toJson(new String[]{"video_convert"}));

        if (!TextUtils.isEmpty(passphrase)) {
            body.add(KEY_PASSPHRASE, gson.toJson(passphrase));
        }

        String resStr = doWebApiQuery(ApiName.getApiName("Browse.Unit"), "get", 1, body);
        GetUnitsVo vo = gson.fromJson(resStr, GetUnitsVo.class);
        if (!vo.getSuccess() || vo.getData().list.isEmpty()) {
            throw new ApiException(vo.getError().getCode());
        }
        return vo.getData().list.get(0).unit;
    }

    public boolean supportsUnits() {
        return getApiMaxVersion(ApiName.getApiName("Browse.Unit", false)) >= 1;
    }

    //////////////
    // Enhancement
    //////////////

    public EnhancementData getEnhancementData(int id, boolean isUnitId) throws IOException {

        // Reads the enhancement data of an item or a unit, chosen by isUnitId.
        Gson gson = new GsonBuilder().create();
        FormBody.Builder body = new FormBody.Builder();
        body.add("id", gson.toJson(id));
        body.add("type", gson.toJson(isUnitId ?
                "unit" : "item"));

        String resStr = doWebApiQuery(ApiName.getApiName("Enhancement"), "get", 1, body);
        EnhancementVo vo = gson.fromJson(resStr, EnhancementVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
        return vo.getData();
    }

    /**
     * Asks the server to prepare the enhanced thumbnail for the item or unit.
     */
    public void prepareEnhancementThumb(int id, boolean isUnitId) throws IOException {

        Gson gson = new GsonBuilder().create();
        FormBody.Builder body = new FormBody.Builder();
        body.add("id", gson.toJson(id));
        body.add("type", gson.toJson(isUnitId ?
                "unit" : "item"));

        String resStr = doWebApiQuery(ApiName.getApiName("Enhancement"), "prepare", 1, body);
        BaseVo vo = gson.fromJson(resStr, BaseVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
    }

    /**
     * A null list is treated as empty, and an empty list leaves enhancement_list out of the form.
     */
    public void applyEnhancement(int id, boolean isUnitId, List<EnhancementData.Enhancement> enhancementList) throws IOException {

        if (enhancementList == null) {
            enhancementList = new ArrayList<>();
        }
        Gson gson = new GsonBuilder().create();
        FormBody.Builder body = new FormBody.Builder();
        body.add("id", gson.toJson(id));
        body.add("type", gson.toJson(isUnitId ?
                "unit" : "item"));
        if (enhancementList.size() > 0) {
            body.add("enhancement_list", gson.toJson(enhancementList));
        }

        String resStr = doWebApiQuery(ApiName.getApiName("Enhancement"), "apply", 1, body);
        BaseVo vo = gson.fromJson(resStr, BaseVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
    }

    /**
     * Asks the server to reindex metadata.
     */
    public void triggerBasicIndex() throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        FormBody.Builder body = new FormBody.Builder();
        body.add("type", gson.toJson("metadata"));
        String resStr = doWebApiQuery(ApiName.getApiName("Index"), "reindex", 2, body);
        BaseVo vo = gson.fromJson(resStr, BaseVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
    }

    /**
     * Removes every enhancement from the item or unit.
     */
    public void undoAllEnhancements(int id, boolean isUnitId) throws IOException {

        Gson gson = new GsonBuilder().create();
        FormBody.Builder body = new FormBody.Builder();
        body.add("id", gson.toJson(id));
        body.add("type", gson.toJson(isUnitId ?
                "unit" : "item"));

        String resStr = doWebApiQuery(ApiName.getApiName("Enhancement"), "undo", 1, body);
        BaseVo vo = gson.fromJson(resStr, BaseVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
    }

    /**
     * Orientation 1, 2 and 3 map to clockwise, 180 and counter_clockwise; any other value returns
     * false without a request.
     */
    public boolean rotateImage(int id, int orientation) throws IOException {

        String action = getRotationAction(orientation);
        if (action.isEmpty()) {
            return false;
        }

        Gson gson = new GsonBuilder().create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, gson.toJson(Arrays.asList(id)));
        body.add("rotate_action", gson.toJson(action));

        String resStr = doWebApiQuery(ApiName.getApiName("Browse.Item"), "set", getSynoPhotoBrowseItemVersion(), body);
        BaseVo vo = gson.fromJson(resStr, BaseVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
        return true;
    }

    /**
     * A null or empty list is still sent, as "[]", unlike applyEnhancement, which leaves the field
     * out.
     */
    public UploadVo saveEditedImage(int id, boolean isUnitId, List<EnhancementData.Enhancement> enhancementList) throws IOException {

        if (enhancementList == null) {
            enhancementList = new ArrayList<>();
        }
        Gson gson = new GsonBuilder().create();
        FormBody.Builder body = new FormBody.Builder();
        body.add("id", gson.toJson(id));
        body.add("type", gson.toJson(isUnitId ?
                "unit" : "item"));

        if (enhancementList.size() > 0) {
            body.add("enhancement_list", gson.toJson(enhancementList));
        } else {
            body.add("enhancement_list", "[]");
        }

        String resStr = doWebApiQuery(ApiName.getApiName("Enhancement"), "save", 1, body);

        UploadVo vo = gson.fromJson(resStr, UploadVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
        return vo;
    }

    /**
     * Tells the server whether to show the wizard of the given feature at next time.
     */
    public void setShowWizardAtNextTime(String featureName, boolean isShown) throws IOException {
        // Sent as a one-element wizard_list array to the settings of the current library.
        WizardVo wizardVo = new WizardVo(featureName, isShown);
        setSetting("wizard_list", new WizardVo[]{wizardVo}, App.isInTeamLibMode());
    }

    //////////////
    // Discovery
    //////////////

    public void getUnread() throws IOException {
        // Returns quietly when the server has no discover-status API, so older servers leave the
        // unread flag unchanged.
        if (!loginInfoManager.getKnownAPIs().containsKey(ApiName.getApiName("Discover.Status", false))) {
            return;
        }
        Gson gson = new GsonBuilder().create();
        String resStr = doWebApiQuery(ApiName.getApiName("Discover.Status"), "get_unread", 1, null);
        UnreadVo vo = gson.fromJson(resStr, UnreadVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
        Common.setExploreUnread(vo.getData().isUnread);
    }

    /**
     * The local unread flag is cleared only after the server confirms.
     */
    public void clearUnread() throws IOException {
        Gson gson = new GsonBuilder().create();
        String resStr = doWebApiQuery(ApiName.getApiName("Discover.Status"), "clear_unread", 1, null);
        BaseVo vo = gson.fromJson(resStr, BaseVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
        Common.setExploreUnread(false);
    }

    /**
     * Fetches up to 24 style suggestions; an empty list is returned if the library mode changed
     * during the request.
     */
    public List<ImageVo> listFilterSuggestion() throws IOException {
        boolean isCurrentTeamLibMode = App.isInTeamLibMode();
        Gson gson = new GsonBuilder().create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_OFFSET, String.valueOf(0));
        body.add(KEY_LIMIT, String.valueOf(24));
        body.add(KEY_ADDITIONAL, arrayToJsonStr(TIMELINE_LIST_ADDITIONAL));
        body.add(KEY_GEOCODING_ACCEPT_LANGUAGE, Utils.getCurrentLocaleAcceptLanguage());
        String resStr = doWebApiQuery(ApiName.getApiName("Discover.Style"), "list", 1, body);
        TimelineVo vo = gson.fromJson(resStr, TimelineVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
        List<ImageVo> itemList = new ArrayList<>();
        if (isCurrentTeamLibMode != App.isInTeamLibMode()) {
            return itemList;
        }
        itemList.addAll(vo.getData().getList());
        for (ImageVo item : itemList) {
            item.setInTeamLib(isCurrentTeamLibMode);
        }
        return itemList;
    }

    /**
     * Discards one suggestion, sent as a one-element id list with type item.
     */
    public void discardFilterSuggestion(int id) throws IOException {
        Gson gson = new GsonBuilder().create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, gson.toJson(Arrays.asList(id)));
        body.add("type", gson.toJson("item"));
        String resStr = doWebApiQuery(ApiName.getApiName("Discover.Style"), "discard", 1, body);
        BaseVo vo = gson.fromJson(resStr, BaseVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
    }

    /**
     * Restores a discarded suggestion.
     */
    public void undoDiscardFilterSuggestion(int id) throws IOException {
        Gson gson = new GsonBuilder().create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, gson.toJson(Arrays.asList(id)));
        body.add("type", gson.toJson("item"));
        String resStr = doWebApiQuery(ApiName.getApiName("Discover.Style"), "undo_discard", 1, body);
        BaseVo vo = gson.fromJson(resStr, BaseVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
    }

    /**
     * Applies the suggested style to the item.
     */
    public void applyFilterSuggestion(int id) throws IOException {

        Gson gson = new GsonBuilder().create();
        FormBody.Builder body = new FormBody.Builder();
        body.add(KEY_ID, gson.toJson(Arrays.asList(id)));
        body.add("type", gson.toJson("item"));

        String resStr = doWebApiQuery(ApiName.getApiName("Discover.Style"), "apply", 1, body);
        BaseVo vo = gson.fromJson(resStr, BaseVo.class);
        if (!vo.getSuccess()) {
            throw new ApiException(vo.getError().getCode());
        }
    }

    /**
     * Sets enable_for_you on the current library's settings, preferring version 2 and falling back
     * to 1.
     */
    public void setAssessmentEnabled(boolean enable) throws IOException {
        Gson gson = new GsonBuilder().create();
        String apiName = ApiName.getApiName("Setting.User", App.isInTeamLibMode());
        int version = chooseBestVersion(apiName, 2, 1);

        FormBody.Builder body = new FormBody.Builder();
        body.add("enable_for_you", gson.toJson(enable));
        String strResponse = doWebApiQuery(apiName, "set", version, body);

        BaseVo _baseVo = new Gson().fromJson(strResponse, BaseVo.class);

        if (!_baseVo.getSuccess()) {
            throw new ApiException(_baseVo.getError().getCode());
        }
    }

    /**
     * Reads the stored enhancement flag for the current library; false until settings have been
     * parsed.
     */
    public boolean supportsAutoEnhancements() {
        boolean isTeamTabEnabled = App.isInTeamLibMode();
        SharedPreferences pref = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
        return pref.getBoolean(Key.getPrefEnableEnhancement(isTeamTabEnabled), false);
    }

    /**
     * Requires enable_assessment to be present, which parsePersonalSettingsData removes when the
     * server omits it, and the for-you flag of the current library to be true.
     */
    public boolean isDisplayExplorerTab() {
        boolean isTeamTabEnabled = App.isInTeamLibMode();
        SharedPreferences pref = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
        return pref.contains("enable_assessment") && pref.getBoolean(Key.getPrefDisplayForYou(isTeamTabEnabled), false);
    }

    /**
     * Stores the recomputed value and posts RefreshTabViewPagerEvent only on a change. commit() is
     * synchronous, so the stored value is current before listeners react.
     */
    private void checkIsDisplayExplorerTabChanged() {
        SharedPreferences pref = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
        boolean oldValue = pref.getBoolean("display_explorer_tab", false);
        if (isDisplayExplorerTab() != oldValue) {
            pref.edit().putBoolean("display_explorer_tab", isDisplayExplorerTab()).commit();
            EventBus.getDefault().post(new RefreshTabViewPagerEvent());
        }
    }

    /**
     * True when the upload API reaches version 3.
     */
    public boolean supportsUploadHEICFile() {
        return getApiMaxVersion(ApiName.getApiName("Upload.Item")) >= 3;
    }

    /**
     * Any orientation other than 1, 2 or 3 gives "", which rotateImage treats as no rotation.
     */
    private static String getRotationAction(int orientation) {
        String action = "";
        switch (orientation) {
            case 1:
                action = "clockwise";
                break;
            case 2:
                action = "180";
                break;
            case 3:
                action = "counter_clockwise";
                break;
        }
        return action;
    }

    /**
     * Passed by login() so that a no-permission error during the settings load also starts a
     * logout.
     */
    private static final int SESSION_INVALID_ACTION_LOGOUT = 1;

    /**
     * With this or any value other than SESSION_INVALID_ACTION_LOGOUT, a session error during the
     * settings load only throws.
     */
    public static final int SESSION_INVALID_ACTION_NONE = 0;
}
