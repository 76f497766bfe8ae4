/*
 * Shows a feedback web form in a WebView and posts what the page submits. onCreateView loads a URL
 * built from language, app name, platform and version. The page then calls the JavaScript bridge
 * named SYNOFeedback, which hops to the UI thread, checks connectivity, parses the JSON and starts
 * a SendCommentTask. The once flag blocks further submissions until that task reports completion
 * or an exception. A reply with a nonzero "success" closes the screen through onBackPressed.
 * onAttach must run before onCreateView, because mActivity is needed for the cache directory and
 * for composeURL.
 */
package com.zalvono.sylib.ui3.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.devspark.progressfragment.nativefragment.ProgressFragment;
import com.zalvono.sylib.net.NetworkTask;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.ui3.R;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;
import com.zalvono.sylib.util.ISOUtils;
import com.zalvono.sylib.util.NetworkUtils;
import com.zalvono.sylib.util.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends ProgressFragment implements
		IfTitleFragment {

	/**
	 * composeURL appends the four query parameters below to this base URL.
	 */
	public static final String FEEDBACK_URL = "https://forms.example/mform/feedback_form.htm";

	/**
	 * These are query parameter names for the form URL. KEY_EXTRA_APP_NAME is the exception: it is
	 * the key in the fragment's argument bundle.
	 */
	public static final String KEY_LANG = "lang";
	public static final String KEY_APP_NAME = "app_name";
	public static final String KEY_APP_VERSION = "app_version";
	public static final String KEY_PLATFORM = "platform";
	public static final String KEY_EXTRA_APP_NAME = "appName";
	public static final String KEY_DEV_INFO = "dev_info";

	/** The character encoding used in the HTTP request */
	public static final String CHARSET = "UTF-8";

	private static final String TAG = CommentFragment.class.getSimpleName();

	/**
	 * The WebView is inflated in onCreateView but only placed into the ProgressFragment frame in
	 * onActivityCreated.
	 */
	private WebView mWebview;

	/**
	 * Holds the most recent send. It is aborted when a new send replaces it or when the view is
	 * destroyed.
	 */
	private SendCommentTask mSendCommentTask;

	/**
	 * mAppName is resolved in onCreate. The other three are filled by composeURL.
	 */
	private String mLang = "";
	private String mAppName = "";
	private String mPlatform = "";
	private String mAppVersion = "";
	/**
	 * True while no submission is in progress. It becomes false when a submission is accepted, and
	 * true again in either task callback.
	 */
	private boolean once = true;

	/**
	 * Set in onAttach, and used for the cache path, URL context, dialogs and back navigation.
	 */
	private Activity mActivity;

	/**
	 * A null or empty name sets no arguments, so onCreate falls back to names derived from the
	 * package.
	 */
	public static CommentFragment newInstance(String extraAppName) {
		CommentFragment f = new CommentFragment();

		if (!TextUtils.isEmpty(extraAppName)) {
			Bundle args = new Bundle();
			args.putString(KEY_EXTRA_APP_NAME, extraAppName);
			f.setArguments(args);
		}

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
		// Gives SyHttpClient a context before any SendCommentTask creates its own client.
		SyHttpClient.setContext(activity.getBaseContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The app name is chosen in order: the argument, then getSynoAppName, then
		// getPackageLastName. For example, with no arguments mAppName stays "" and the next source
		// is tried. TextUtils.isEmpty also covers a null from getString.
		Bundle args = getArguments();
		if (args != null) {
			mAppName = args.getString(KEY_EXTRA_APP_NAME);
		}

		Context context = getActivity();

		if (TextUtils.isEmpty(mAppName)) {
			mAppName = PackageUtils.getSynoAppName(context);
		}
		if (TextUtils.isEmpty(mAppName)) {
			mAppName = PackageUtils.getPackageLastName(context);
		}
	}

	@SuppressLint({ "AddJavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// construct view
		mWebview = (WebView) inflater.inflate(R.layout.fragment_comment,
				container, false);

		WebSettings webSettings = mWebview.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// getDir with mode 0 (MODE_PRIVATE) gives a directory that only this app can read, used
		// for the WebView cache.
		String appCacheDir = mActivity.getApplicationContext()
				.getDir("cache", 0).getPath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// Links on the form page are not followed; page loads toggle the progress view.
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true also stops the WebView from loading the link itself, so the form
				// page stays shown.
				return true;// don't launch a browser app when link is clicked.
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The spinner replaces the content on each page start and is removed when that
				// page finishes.
				showProgressView();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgressView(false);
				super.onPageFinished(view, url);
			}
		});

		mWebview.setWebChromeClient(new WebChromeClient());
		// Page script reaches this object as SYNOFeedback and calls submit with the form data as a
		// JSON string.
		mWebview.addJavascriptInterface(new JavascriptHandler(
				new JavascriptHandler.Listener() {

					@Override
					public void onSubmitted(final String result) {
						// JavaScript interface calls arrive on a WebView background thread, so the
						// work is posted to the UI thread. If the fragment is detached, the
						// submission is dropped.
						final Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									checkCommentForm(activity, result);
								}
							});
						}
					}
				}), "SYNOFeedback");

		// The load starts here, before the view is attached. composeURL depends on mActivity from
		// onAttach.
		mWebview.loadUrl(composeURL());

		// Returns ProgressFragment's frame; the WebView is set as its content later.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The ProgressFragment frame exists only after onCreateView has returned it, so the
		// WebView is installed here.
		setContentView(mWebview);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels an unfinished send when the view goes away.
		if (mSendCommentTask != null && !mSendCommentTask.isCompleted()) {
			mSendCommentTask.abort();
		}
	}

	@Override
	public int getTitleResId() {
		return R.string.str_feedback;
	}

	/**
	 * Values are appended as they are, with no URL encoding. For example, lang x, app Moments and
	 * version 2.0 give FEEDBACK_URL?lang=x&app_name=Moments&platform=Android&app_version=2.0.
	 */
	private String composeURL() {
		Context context = mActivity.getBaseContext();

		mLang = ISOUtils.getLanguageString(context);

		mAppVersion = PackageUtils.getVersionName(context, this.getClass());

		mPlatform = "Android";

		// Construct the url.
		String url = FEEDBACK_URL;
		url += "?" + KEY_LANG + "=" + mLang;
		url += "&" + KEY_APP_NAME + "=" + mAppName;
		url += "&" + KEY_PLATFORM + "=" + mPlatform;
		url += "&" + KEY_APP_VERSION + "=" + mAppVersion;

		Log.d(TAG, "url: " + url);

		return url;
	}

	/**
	 * With no network, an error dialog is shown and once is left unchanged, so the user can retry.
	 * While a send is in progress (once is false), further submissions are ignored without any
	 * message.
	 */
	private void checkCommentForm(Context context, String submitInfo) {
		if (!NetworkUtils.isNetworkConnected(context)) {
			showErrorDialog(R.string.error, R.string.no_network_connection,
					null);
		} else {
			if (once) {
				// only when once is true, the following statements will be
				// executed
				synchronized (mActivity.getClass()) {
					once = false;
				}

				try {
					JSONObject json = new JSONObject(submitInfo);
					sendCommentForm(json);
				} catch (JSONException jsone) {
					Log.e(TAG, "JSONException: ", jsone);
					showErrorDialog(R.string.error, R.string.error_unknown,
							null);
				}
			}
		}
	}

	/**
	 * Aborts any unfinished task, attaches the callbacks, starts the new task and shows the
	 * spinner.
	 */
	private void sendCommentForm(JSONObject json) {
		if (mSendCommentTask != null && !mSendCommentTask.isCompleted()) {
			mSendCommentTask.abort();
		}
		mSendCommentTask = new SendCommentTask(json);
		mSendCommentTask
				.setOnGenericExceptionListener(new NetworkTask.OnExceptionListener() {

					@Override
					public void onException(Exception e) {

						// Allows another submission after a failed connection.
						synchronized (mActivity.getClass()) {
							once = true;
						}

						hideProgressView(false);
						showErrorDialog(R.string.error,
								R.string.error_conn_failed, null);
					}
				});
		mSendCommentTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<String>() {

			@Override
			public void onComplete(String result) {

				synchronized (mActivity.getClass()) {
					// Re-arms the flag whatever the server replied.
					once = true;
				}

				hideProgressView(false);
				try {
					JSONObject json = new JSONObject(result);
					// A value of 0 means the server refused the form. If "success" is missing,
					// getInt throws and the same error dialog is shown.
					if (json.getInt("success") == 0) {
						showErrorDialog(R.string.error, R.string.error_unknown,
								null);
					} else {
						mActivity.onBackPressed();
					}
				} catch (JSONException jsone) {
					Log.e(TAG, "JSONException: " + result, jsone);
					showErrorDialog(R.string.error, R.string.error_unknown,
							null);
				}
			}
		});

		// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
		// the default serial queue.
		mSendCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		showProgressView();
	}

	private void showErrorDialog(int titleResId, int messageResId,
			DialogInterface.OnClickListener listener) {
		// Skips the dialog when the fragment is no longer added, for example when a callback
		// arrives after the user has left.
		if (mActivity != null && isAdded()) {
			new AlertDialog.Builder(mActivity)
					.setTitle(titleResId)
					.setMessage(messageResId)
					.setPositiveButton(R.string.str_ok, listener)
					.show();
		}
	}

	private void showProgressView() {
		setContentShown(false);
	}

	/**
	 * Every caller passes false, so the content is shown as non-empty.
	 */
	private void hideProgressView(boolean isEmpty) {
		setContentShown(true);
		setContentEmpty(isEmpty);
	}

}
