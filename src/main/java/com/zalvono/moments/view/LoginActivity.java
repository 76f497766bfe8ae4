/*
 * Drives the login screen: it fills the address, account, password and HTTPS fields, probes the
 * server, then opens a session and moves on to the next screen. The fields are filled from the
 * launching intent first, then from the current ConnectionManager, and last from login history
 * shared by another app, which arrives asynchronously. A login runs in two stages: queryAll probes
 * one or two candidate base URLs, and handleUrl checks the returned API map and calls
 * ConnectionManager login. Both stages store their subscription in mLoginDisposable, so cancelling
 * the progress dialog or destroying the activity stops whichever stage is running. A login that
 * needs a one-time code loops back into handleUrl with the same query result plus the code.
 */
package com.zalvono.moments.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.network.ApiException;
import com.zalvono.moments.network.ApiLoginException;
import com.zalvono.moments.network.ApiName;
import com.zalvono.moments.network.ConnectData;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.network.ExceptionInterpreter;
import com.zalvono.moments.network.MyAccount;
import com.zalvono.moments.network.QueryCallable;
import com.zalvono.moments.network.vo.QueryVo;
import com.zalvono.moments.photobackup.ui.PBFirstInitializeActivity;
import com.zalvono.moments.upload.UploadTaskManager;
import com.zalvono.moments.util.DialogHelper;
import com.zalvono.moments.util.LanguageCheckUtil;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.Utils;
import com.zalvono.sylib.history.HistoryQueryListener;
import com.zalvono.sylib.history.HistoryRecord;
import com.zalvono.sylib.history.ShareHistoryManager;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.HttpUrl;

/**
 * Views are bound by ButterKnife in initView, so every field access below assumes initView has
 * already run.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Key in the default shared preferences; a missing key reads as true, so a device that has
     * never logged in counts as a first login.
     */
    private final static String KEY_IS_FIRST_LOGIN = "first_login";

    @BindView(R.id.address) EditText mAddressText;
    @BindView(R.id.account) EditText mAccountText;
    @BindView(R.id.password) EditText mPasswordText;
    @BindView(R.id.cb_https) CheckBox mHttpsBox;

    /**
     * Holds the subscription of the login stage that is currently running, either the URL probe or
     * the session login; it is replaced when the next stage starts.
     */
    private Disposable mLoginDisposable;
    /**
     * Created once in onCreate and kept across configuration changes, so its cancel listener keeps
     * working on the live mLoginDisposable.
     */
    private ProgressDialog mProgressDialog;
    private ShareHistoryManager mShareHistoryManager;
    /**
     * Last state of the trust-device checkbox in the OTP dialog; it persists across repeated OTP
     * prompts for the life of this activity.
     */
    private boolean mToTrustDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relay records are cleared every time the login screen is created, so address resolution
        // starts without earlier relay results.
        RelayUtil.clearAllRelayRecords();
        initView(true);
        mShareHistoryManager = ShareHistoryManager.getInstance(getApplicationContext(), "com.zalvono.projectdali");
        // Must run after initView, because every fill path writes into the bound views.
        fillInData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the new extras rather than
        // the launching ones.
        setIntent(intent);
        fillInDataFromIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // prevent window leak
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // Disposing stops the pending callbacks, which would otherwise touch views and dialogs of
        // a destroyed activity.
        if (null != mLoginDisposable) {
            mLoginDisposable.dispose();
            mLoginDisposable = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Store inputted data
        String address = mAddressText.getText().toString();
        String account = mAccountText.getText().toString();
        String password = mPasswordText.getText().toString();
        boolean ishttps = mHttpsBox.isChecked();

        // Passing false keeps the existing progress dialog, so a login already in progress can
        // still be cancelled and dismissed.
        initView(false);

        // Restore inputted data
        mAddressText.setText(address);
        mAccountText.setText(account);
        mPasswordText.setText(password);
        mHttpsBox.setChecked(ishttps);

        setInputFocus();
    }

    /**
     * Sources are tried in priority order, and each later one runs only if every earlier one
     * filled nothing.
     */
    private void fillInData() {
        boolean isDataFilledFromIntent = fillInDataFromIntent(getIntent());
        if (!isDataFilledFromIntent) {
            isDataFilledFromIntent = fillInDataFromConnectionManager();
        }
        if (!isDataFilledFromIntent) {
            // History from the other app arrives asynchronously, so the fields stay empty until
            // this callback fires.
            mShareHistoryManager.queryHistoryFromOtherApp(new HistoryQueryListener() {
                @Override
                public void onHistoryQueryComplete() {
                    getHistoryLoginInfoAndFillData();
                }
            });
        }
    }

    private boolean fillInDataFromIntent(Intent intent) {
        boolean isDataFilledFromIntent = false;
        // The "address" extra alone decides whether the intent is used; a missing account or
        // password extra gives null, which leaves that field empty.
        if (intent != null && intent.hasExtra("address")) {
            String address = intent.getStringExtra("address");
            String account = intent.getStringExtra("account");
            String password = intent.getStringExtra("password");
            boolean ishttps = intent.getBooleanExtra("isHttps", false);

            mAddressText.setText(address);
            mAccountText.setText(account);
            mPasswordText.setText(password);
            mHttpsBox.setChecked(ishttps);

            isDataFilledFromIntent = true;
            setInputFocus();
        }
        return isDataFilledFromIntent;
    }

    /**
     * Uses the address as the user typed it, not the resolved base URL, and clears the password so
     * it must be entered again.
     */
    private boolean fillInDataFromConnectionManager() {
        String userInputAddress = ConnectionManager.getInstance().getUserInputAddress();
        if (TextUtils.isEmpty(userInputAddress)) {
            return false;
        }

        // Example: with a stored address and account, the password field is the one left empty, so
        // setInputFocus puts the cursor there.
        String account = ConnectionManager.getInstance().getAccount();
        boolean ishttps = ConnectionManager.getInstance().isHttps();

        mAddressText.setText(userInputAddress);
        mAccountText.setText(account);
        mHttpsBox.setChecked(ishttps);
        mPasswordText.setText(null);

        setInputFocus();
        return true;
    }

    private void getHistoryLoginInfoAndFillData() {
        // All three record kinds fill the form the same way; a failed query only moves the focus.
        mShareHistoryManager.getLoginInfo(new ShareHistoryManager.QueryLoginInfoListener() {

            @Override
            public void onGetAutoLoginInfo(HistoryRecord historyRecord) {
                fillInDataFromHistoryRecord(historyRecord);
                setInputFocus();
            }

            @Override
            public void onGetLatestLoginInfo(HistoryRecord historyRecord) {
                fillInDataFromHistoryRecord(historyRecord);
                setInputFocus();
            }

            @Override
            public void onGetLatestLoginFullInfo(HistoryRecord historyRecord) {
                fillInDataFromHistoryRecord(historyRecord);
                setInputFocus();
            }

            @Override
            public void onQueryLoginInfoFail() {
                setInputFocus();
            }

        });
    }

    private void fillInDataFromHistoryRecord(HistoryRecord historyRecord) {
        // With a null record the fields keep whatever they already held.
        if (null == historyRecord) {
            return;
        }
        mAddressText.setText(historyRecord.getDisplayAddress());
        mAccountText.setText(historyRecord.getAccount());
        mHttpsBox.setChecked(historyRecord.isHttps());
        mPasswordText.setText(historyRecord.getPassword());
    }

    private void initView(boolean isRecreateProgressbar) {
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        if (isRecreateProgressbar) {
            // Back can cancel the dialog but a touch outside cannot; cancelling disposes the
            // running login stage.
            mProgressDialog = new ProgressDialog(this, R.style.alert_dialog_theme);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.connecting));
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mLoginDisposable != null) {
                        mLoginDisposable.dispose();
                        mLoginDisposable = null;
                    }
                }
            });
        }
    }

    /**
     * Focuses the first empty field, in the same order as the form; when all three are filled the
     * focus is left where it is.
     */
    private void setInputFocus() {
        if (TextUtils.isEmpty(mAddressText.getText())) {
            mAddressText.requestFocus();
        } else if (TextUtils.isEmpty(mAccountText.getText())) {
            mAccountText.requestFocus();
        } else if (TextUtils.isEmpty(mPasswordText.getText())) {
            mPasswordText.requestFocus();
        }
    }

    @OnClick(R.id.btn_login)
    void onClickLogin() {
        String addressText = mAddressText.getText().toString();
        String accountText = mAccountText.getText().toString();
        if (TextUtils.isEmpty(addressText) || TextUtils.isEmpty(accountText)) {
            return;
        }
        login();
    }

    @OnClick(R.id.login_setting)
    public void onLoginSetting() {
        Intent intent = new Intent(this, PrefSettingActivity.class);
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    public void onShowHelp(View view) {
        Intent intent = new Intent(this, PrefSettingActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }

    /************* Flow of Login *************/

    public void login() {
        // The address is trimmed here and again when the account is built, so surrounding spaces
        // never reach ConnectionManager.
        String address = mAddressText.getText().toString().trim();
        boolean isHttps = mHttpsBox.isChecked();
        ConnectData connectData = new ConnectData(address, isHttps);
        doLoginAction(connectData);
    }

    private void doLoginAction(final ConnectData connectData) {
        // queryAll accepts only one or two candidates; any other count ends as an error in the
        // handler below.
        final List<URL> baseUrlList = connectData.getPossibleUrlList();
        // Certificate verification is off unless the "verify_certificate" preference has been set
        // to true.
        final boolean verifyCertificate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("verify_certificate", false);

        // Deferring moves queryAll's work and its IllegalArgumentException into the subscription,
        // where the throwable reaches the error handler instead of escaping this method.
        mLoginDisposable = Single.defer(() -> queryAll(baseUrlList, verifyCertificate))
                .observeOn(SchedulerProvider.ui())
                .subscribe(result -> {
                    HttpUrl baseHttpUrl = result.httpUrl;
                    QueryVo queryVo = result.queryVo;
                    // Account and password are read when the probe succeeds, not when the button
                    // was pressed, so edits made while it runs are used.
                    String inputAddress = mAddressText.getText().toString().trim();
                    String accountText = mAccountText.getText().toString();
                    String passwordText = mPasswordText.getText().toString();
                    MyAccount myAccount = new MyAccount.Builder()
                            .account(accountText)
                            .password(passwordText)
                            .baseUrl(baseHttpUrl)
                            .userInputAddress(inputAddress)
                            .build();
                    handleUrl(baseHttpUrl, queryVo, myAccount);
                }, throwable -> {
                    Log.e(LoginActivity.class.getSimpleName(), "queryAll() failed: ", throwable);
                    // A fingerprint mismatch asks whether to accept the new certificate; any other
                    // failure shows an SSL cause when there is one, otherwise a generic
                    // IOException.
                    if (throwable instanceof CertificateFingerprintException) {
                        handleCertificateFingerprintError((CertificateFingerprintException) throwable);
                    } else {
                        Throwable cause = throwable.getCause();
                        String message = "queryAll() failed: pair == null";
                        Exception e = cause instanceof SSLException ? (Exception) cause : new IOException(message);
                        DialogHelper.showErrorDialog(LoginActivity.this, R.string.login_title, e, null);
                    }
                    // Every failure path dismisses the dialog here; on success handleUrl's own
                    // handlers dismiss it.
                    mProgressDialog.dismiss();
                });
        mProgressDialog.show();
    }

    /**
     * Pairs the base URL that answered the probe with that server's query response.
     */
    private static class QueryResult {
        public final HttpUrl httpUrl;
        public final QueryVo queryVo;

        /**
         * Leaves both fields null.
         */
        public QueryResult() {
            this(null, null);
        }

        public QueryResult(HttpUrl httpUrl, QueryVo queryVo) {
            this.httpUrl = httpUrl;
            this.queryVo = queryVo;
        }
    }

    /**
     * With one URL it calls doAsync with 120; with two it calls doAsyncPreferFirstWithHesitation
     * with the first URL preferred and the values 120 and 10. Any other list size throws, and
     * Single.defer turns that throw into an error.
     */
    private static Single<QueryResult> queryAll(final List<URL> urls, final boolean verifyCertificate) {
        if (urls.size() == 1) {
            return Utils.doAsync(url -> query(url, verifyCertificate),
                    urls.get(0),
                    120L,
                    SchedulerProvider.io());
        } else if (urls.size() == 2) {
            return Utils.doAsyncPreferFirstWithHesitation(url -> query(url, verifyCertificate),
                    urls.get(0),
                    urls.get(1),
                    120L,
                    10L,
                    SchedulerProvider.io());
        }
        throw new IllegalArgumentException();
    }

    private static QueryResult query(final URL url, final boolean verifyCertificate) {
        // Runs synchronously on the scheduler thread; pair.first is the URL that answered, and it
        // becomes the session's base URL.
        Pair<URL, QueryVo> pair = new QueryCallable(url, verifyCertificate).call();
        HttpUrl httpUrl = HttpUrl.get(pair.first);
        QueryVo queryVo = pair.second;
        return new QueryResult(httpUrl, queryVo);
    }

    private void handleUrl(HttpUrl baseUrl, QueryVo queryVo, final MyAccount myAccount) {
        // The data map is keyed by API name; a server that lacks the Browse.Item entry is rejected
        // with login error -101 before any login request is sent.
        Map data = (Map) queryVo.getData();
        boolean isFoundPhotoApi = data.containsKey(ApiName.getApiName("Browse.Item", false));
        if (!isFoundPhotoApi) {
            DialogHelper.showErrorDialog(LoginActivity.this, R.string.login_title, new ApiLoginException(-101), null);
            mProgressDialog.dismiss();
            return;
        }

        // Cached images from an earlier session are dropped before the new account's session
        // starts.
        Fresco.getImagePipeline().clearCaches();
        // concatWith runs the steps in order, so image data and upload tasks are cleared only
        // after login succeeds; if login fails, both stay untouched.
        mLoginDisposable = Completable
                .defer(() -> ConnectionManager.getNewInstance(data, myAccount).login())
                .concatWith(ImageModel.clearData())
                .concatWith(UploadTaskManager.getInstance().clearAllData())
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> {
                    Log.d(LoginActivity.class.getSimpleName(), "Login Complete");
                    onLoginSuccess();
                }, throwable -> {
                    if (throwable instanceof ApiLoginException) {
                        ApiLoginException loginException = (ApiLoginException) throwable;
                        // On an OTP request the probe is not repeated; handleUrl runs again with
                        // the same baseUrl and queryVo, plus the entered code and the trust flag.
                        if (loginException.needOtp()) {
                            String message = ExceptionInterpreter.interpretException(LoginActivity.this, loginException);
                            AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this, R.style.alert_dialog_theme)
                                    .setTitle(R.string.login_title)
                                    .setMessage(message)
                                    .setView(R.layout.dialog_enter_otp)
                                    .setPositiveButton(R.string.str_ok, (dialog1, which) -> {
                                        MaterialEditText otpCodeText = (MaterialEditText) ((AlertDialog) dialog1).findViewById(R.id.otp);
                                        // The progress dialog was dismissed when the OTP error
                                        // arrived, so it is shown again for the retry.
                                        mProgressDialog.show();
                                        MyAccount otpAccount = new MyAccount.Builder()
                                                .account(myAccount.getAccount())
                                                .password(myAccount.getPassword())
                                                .baseUrl(myAccount.getBaseUrl())
                                                .userInputAddress(myAccount.getUserInputAddress())
                                                .otpCode(otpCodeText.getText().toString())
                                                .trustDevice(mToTrustDevice)
                                                .build();
                                        handleUrl(baseUrl, queryVo, otpAccount);
                                    })
                                    .setNegativeButton(R.string.str_cancel, null)
                                    .create();
                            // The checkbox is set up in the show listener because
                            // dialog.findViewById finds views from the layout passed to setView
                            // only once the dialog is shown.
                            dialog.setOnShowListener(dialog1 -> {
                                CheckBox trustDeviceBox = (CheckBox) dialog.findViewById(R.id.trust_device);
                                boolean canTrustDevice = ConnectionManager.getInstance().canSupportTrustDevice();
                                trustDeviceBox.setVisibility(canTrustDevice ? View.VISIBLE : View.GONE);
                                trustDeviceBox.setChecked(mToTrustDevice);
                                // Only the field changes here; it goes into the account when OK is
                                // pressed, and a later prompt starts from the same state.
                                trustDeviceBox.setOnClickListener(v -> {
                                    if (v instanceof CheckBox) {
                                        mToTrustDevice = ((CheckBox) v).isChecked();
                                    }
                                });
                            });
                            dialog.show();
                        } else {
                            DialogHelper.showErrorDialog(LoginActivity.this, R.string.login_title, (Exception) throwable, null);
                        }
                    } else if (throwable instanceof Exception) {
                        DialogHelper.showErrorDialog(LoginActivity.this, R.string.login_title, (Exception) throwable, null);
                        // After other API errors a logout runs in the background, and its outcome
                        // does not affect this screen.
                        if (throwable instanceof ApiException) {
                            Completable.defer(() -> ConnectionManager.getInstance().logout())
                                    .subscribeOn(SchedulerProvider.io())
                                    .subscribe(()->{});
                        }
                    }
                    // Runs after every failure branch, including the one that shows the OTP
                    // dialog.
                    mProgressDialog.dismiss();
                });
    }

    /**
     * The language, image pipeline and smart-album setup run before the next activity starts;
     * finish then removes the login screen from the back stack.
     */
    private void onLoginSuccess() {
        LanguageCheckUtil.saveCurrentLanguage(LoginActivity.this);
        ((App) App.getInstance()).initFresco();
        enableSmartAlbumsWhenFirstLoginIsOnMobile();

        // The first login on a device opens the first-run setup and clears the flag, so later
        // logins go straight to MainActivity.
        if (isFirstLoginOnThisDevice(this)) {
            startActivity(new Intent(this, PBFirstInitializeActivity.class));
            setFirstLoginOnThisDevice(this, false);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // The dialog is dismissed before finish, so it is not left attached to a finishing
        // activity.
        mProgressDialog.dismiss();
        finish();
    }

    /**
     * Runs entirely on the io scheduler with errors ignored, so navigation after login never waits
     * for it or fails because of it.
     */
    private void enableSmartAlbumsWhenFirstLoginIsOnMobile() {
        Completable.fromAction(() -> {
            // Called before reading "setting_pref", from which the flags below are read.
            ConnectionManager.getInstance().getUserSettings(0, false);
            SharedPreferences prefs = App.getContext().getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
            boolean isFirstLoginOnMobile = prefs.getBoolean("first_time_login", false);
            if (isFirstLoginOnMobile) {
                // The two arrays are matched by index: a "supports" flag that is true turns on the
                // "enable" setting at the same index, and the loop bound of 3 equals both lengths.
                String[] supportsKeyArray = new String[] {"supports_person", "supports_conept", "supports_geocoding"};
                String[] enableKeyArray = new String[] {"enable_person", "enable_concept", "enable_geocoding"};
                for (int i = 0; i < 3; ++i) {
                    if (prefs.getBoolean(supportsKeyArray[i], false)) {
                        ConnectionManager.getInstance().setSetting(enableKeyArray[i], true, false);
                    }
                }
                // Clearing "first_time_login" makes the enabling run only once per account
                // setting.
                ConnectionManager.getInstance().setSetting("first_time_login", false, false);
            }
            // The result is ignored.
            AlbumModel.getInstance()
                    .listAutoAlbums()
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(albumList -> {}, e -> {});
        }).subscribeOn(SchedulerProvider.io())
                .subscribe(() -> {}, t -> {});
    }

    /**
     * Accepting stores the received fingerprint for the host and restarts the whole login; Cancel
     * stores nothing and leaves the form as it is.
     */
    private void handleCertificateFingerprintError(CertificateFingerprintException ex) {
        final String hostname = ex.getHostname();
        final String receivedFingerprint = ex.getReceivedFingerprint();
        new AlertDialog.Builder(this, R.style.alert_dialog_theme)
                .setTitle(R.string.error_certificate_is_replaced)
                .setMessage(getString(R.string.replace_certificate_confirm, receivedFingerprint))
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        CertificateUtil.putFingerprint(hostname, receivedFingerprint);
                        login();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private static boolean isFirstLoginOnThisDevice(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_FIRST_LOGIN, true);
    }

    private static void setFirstLoginOnThisDevice(Context context, boolean isFirstLogin) {
        // apply writes asynchronously, but the in-memory preferences change at once, so the next
        // isFirstLoginOnThisDevice call already sees false.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_IS_FIRST_LOGIN, isFirstLogin).apply();
    }

}
