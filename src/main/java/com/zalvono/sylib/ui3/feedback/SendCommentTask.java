/*
 * Posts a feedback form to POST_URL as URL-encoded fields on a background NetworkTask and returns
 * the raw response body. The constructor reads email and app_name for the token and sets 15-second
 * connect and read timeouts. doNetworkAction copies every string-valued JSON field, appends
 * app_token and runs the call synchronously. abort cancels requests tagged with POST_URL.
 */
package com.zalvono.sylib.ui3.feedback;

import com.zalvono.sylib.net.NetworkTask;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.requestBody.SyFormEncodingBuilder;
import com.zalvono.sylib.syhttp3.requestBody.SyRequestBody;
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;
import com.zalvono.sylib.util.HashUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCommentTask extends NetworkTask<Void, Void, String> {

	private static final String KEY_EMAIL = "email";
	private static final String KEY_APP_TOKEN = "app_token";
	private static final String KEY_APP_NAME = "app_name";

	private static final int CONNECTION_TIMEOUT = 15; // seconds
	private static final int SOCKET_TIMEOUT = 15; // seconds

	private static final String POST_URL = "https://forms.example/mform/control/MobileFormHandler.php";

	private SyHttpClient mHttpClient;
	/**
	 * The caller's JSON object; it is iterated later on the worker thread.
	 */
	private final JSONObject mJson;

	/**
	 * These stay "" when a key is missing. getString reads in order, so a missing email also
	 * leaves mAppName "".
	 */
	private String mEmail = "";
	private String mAppName = "";

	public SendCommentTask(JSONObject json) {
		mJson = json;
		try {
			mEmail = mJson.getString(KEY_EMAIL);
			mAppName = mJson.getString(KEY_APP_NAME);
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}

		mHttpClient = new SyHttpClient();
		mHttpClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
		mHttpClient.setReadTimeout(SOCKET_TIMEOUT, TimeUnit.SECONDS);
	}

	@Override
	public void abort() {
		if (mHttpClient != null) {
			// Cancels by the tag that doNetworkAction sets on the request.
			mHttpClient.cancel(POST_URL);
		}
		super.abort();
	}

	@Override
	protected String doNetworkAction() throws IOException {
		List<BasicKeyValuePair> params = new ArrayList<BasicKeyValuePair>();
		Iterator<String> iterator = mJson.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			try {
				// Values that are not strings are skipped. For example, {"email":"a","rating":5}
				// sends only email, plus app_token.
				if (mJson.get(key) instanceof String) {
					String value = (String) mJson.get(key);
					params.add(new BasicKeyValuePair(key, value));
				}
			} catch (JSONException jsone) {
				jsone.printStackTrace();
			}
		}
		// This is added after the copied fields, so a string app_token already in the JSON is sent
		// twice.
		params.add(new BasicKeyValuePair(KEY_APP_TOKEN, getSecurityToken(
				mEmail, mAppName)));
		SyRequestBody requestBody = new SyFormEncodingBuilder().addAll(params)
				.build();

		Request request = new Request.Builder().url(POST_URL).tag(POST_URL)
				.post(requestBody).build();

		Response response = mHttpClient.newCall(request).execute();
		// The body is returned whatever the status code; CommentFragment parses it as JSON.
		return response.body().string();
	}

	// first 12 hex chars of md5(md5(email) + appName)
	private String getSecurityToken(String email, String appName) {
		String token;

		String tempToken = HashUtils.getMD5Hash(email);
		// appName is appended to the hex digest text, not to raw bytes, before the second hash.
		tempToken = tempToken.concat(appName);
		token = HashUtils.getMD5Hash(tempToken);
		token = token.substring(0, 12);

		return token;
	}
}
