/*
 * Sends a support request to POST_URL as a multipart form, with protocol_ver=1 in the query and
 * the session as a PHPSESSID cookie. On the worker thread it first writes device build info as
 * indented JSON to deviceInfo.txt in the cache directory. It then adds the string JSON fields and
 * app_token as parts, attaches the device file as upload_file_1, and attaches the log as
 * upload_file_2 when with_debuginfo is true and the file exists. onPostExecute deletes the device
 * file afterwards. abort cancels by the POST_URL tag.
 */
package com.zalvono.sylib.ui3.feedback;

import android.content.Context;
import android.text.TextUtils;

import com.zalvono.sylib.net.NetworkTask;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.requestBody.SyMultipartBuilder;
import com.zalvono.sylib.util.HashUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSupportTask extends NetworkTask<Void, Void, String> {

	private static final String KEY_PROTOCOL_VERSION = "protocol_ver";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_APP_TOKEN = "app_token";
	private static final String KEY_APP_NAME = "app_name";
	private static final String KEY_SESSION = "session_id";
	private static final String KEY_WITH_DEBUGINFO = "with_debuginfo";

	private static final int CONNECTION_TIMEOUT = 15; // seconds
	private static final int SOCKET_TIMEOUT = 15; // seconds

	private static final String POST_URL = "https://forms.example/mform/control/MobileFormHandler.php";

	private SyHttpClient mHttpClient;
	/**
	 * Used only to find the cache directory.
	 */
	private final Context mContext;
	private final JSONObject mJson;
	/**
	 * May be null or empty, in which case no log is attached.
	 */
	private final String mLogPath;

	/**
	 * composeURL turns this into POST_URL?protocol_ver=1.
	 */
	private String mProtocolVersion = "1";
	/**
	 * These are read in order; a missing email leaves all three as "". A missing session alone
	 * sends the cookie "PHPSESSID=" with an empty value.
	 */
	private String mEmail = "";
	private String mAppName = "";
	private String mSession = "";
	/**
	 * Written in doNetworkAction and deleted in onPostExecute. It is null when the file could not
	 * be written.
	 */
	private File mDeviceInfo = null;

	public SendSupportTask(Context context, JSONObject postJSon, String logPath) {
		mContext = context;
		mJson = postJSon;
		mLogPath = logPath;
		try {
			mEmail = mJson.getString(KEY_EMAIL);
			mAppName = mJson.getString(KEY_APP_NAME);
			mSession = mJson.getString(KEY_SESSION);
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
			mHttpClient.cancel(POST_URL);
		}
		super.abort();
	}

	@Override
	protected String doNetworkAction() throws IOException {
		// Written before the body is built, because it becomes one of the parts.
		mDeviceInfo = getDeviceInfoFile();

		File attachedFile = null;
		if (!TextUtils.isEmpty(mLogPath)) {
			attachedFile = new File(mLogPath);
		}

		SyMultipartBuilder builder = new SyMultipartBuilder().type(SyMultipartBuilder.FORM);
		Iterator<String> iterator = mJson.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			try {
				// Only string values become parts. A boolean with_debuginfo is therefore not sent,
				// but it is still read below.
				if (mJson.get(key) instanceof String) {
					String value = (String) mJson.get(key);
					builder.addPart(
							Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
							RequestBody.create(null, value));
				}
			} catch (JSONException jsone) {
				jsone.printStackTrace();
			}
		}
		builder.addPart(
				Headers.of("Content-Disposition", "form-data; name=\"" + KEY_APP_TOKEN + "\""),
				RequestBody.create(null, getSecurityToken(mEmail, mAppName)));
		// Null here means getDeviceInfoFile hit an IOException, so the request is sent without
		// upload_file_1.
		if (mDeviceInfo != null) {
			builder.addFormDataPart("upload_file_1", mDeviceInfo.getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), mDeviceInfo));
		}
		try {
			// getBoolean also accepts the strings "true" and "false". A missing key throws, is
			// caught and only skips the log; the rest of the request is still sent.
			if (mJson.getBoolean(KEY_WITH_DEBUGINFO)
					&& attachedFile != null
					&& attachedFile.exists()) {
				builder.addFormDataPart("upload_file_2", attachedFile.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), attachedFile));
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}
		RequestBody requestBody = builder.build();

		// The tag is POST_URL without the query, which is what abort cancels by.
		Request request = new Request.Builder().url(composeURL()).tag(POST_URL)
				.header("Cookie", "PHPSESSID=" + mSession).post(requestBody).build();

		Response response = mHttpClient.newCall(request).execute();
		return response.body().string();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (mDeviceInfo != null && mDeviceInfo.exists()) {
			mDeviceInfo.delete();
		}
	}

	private String composeURL() {
		String url = POST_URL;
		url += "?" + KEY_PROTOCOL_VERSION + "=";
		url += mProtocolVersion;
		return url;
	}

	// first 12 hex chars of md5(md5(email) + appName)
	private String getSecurityToken(String email, String appName) {
		String token;

		String tempToken = HashUtils.getMD5Hash(email);
		tempToken = tempToken.concat(appName);
		token = HashUtils.getMD5Hash(tempToken);
		token = token.substring(0, 12);

		return token;
	}

	/**
	 * Uses a fixed file name, so each call replaces the previous file. It returns null on
	 * IOException. A JSONException is only logged, and the file is still returned.
	 */
	private File getDeviceInfoFile() {
		File cacheFile = null;
		try {
			String cacheDir = mContext.getCacheDir().getAbsolutePath();
			cacheFile = new File(cacheDir + "/deviceInfo.txt");
			// Deleting and then creating the file leaves an empty file before the new write.
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
			cacheFile.createNewFile();
			FileWriter fileWriter = new FileWriter(cacheFile);
			BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
			try {
				// toString(4) indents the JSON by four spaces per level.
				bufferedWriter.write(getDeviceInfo().toString(4));
			} catch (JSONException jsone) {
				jsone.printStackTrace();
			}
			bufferedWriter.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			cacheFile = null;
		}

		return cacheFile;
	}

	/**
	 * Any field that fails is only logged, and the object built so far is still returned.
	 */
	public static JSONObject getDeviceInfo() {
		JSONObject deviceJson = new JSONObject();

		try {
			deviceJson.put("CODENAME", android.os.Build.VERSION.CODENAME);
			deviceJson.put("INCREMENTAL", android.os.Build.VERSION.INCREMENTAL);
			deviceJson.put("RELEASE", android.os.Build.VERSION.RELEASE);
			// SDK_INT and TIME are stored as numbers, the rest as strings.
			deviceJson.put("SDK_INT", android.os.Build.VERSION.SDK_INT);
			deviceJson.put("BOARD", android.os.Build.BOARD);
			deviceJson.put("CPU_ABI", android.os.Build.CPU_ABI);
			deviceJson.put("DISPLAY", android.os.Build.DISPLAY);
			deviceJson.put("FINGERPRINT", android.os.Build.FINGERPRINT);
			deviceJson.put("HOST", android.os.Build.HOST);
			deviceJson.put("ID", android.os.Build.ID);
			deviceJson.put("MANUFACTURER", android.os.Build.MANUFACTURER);
			deviceJson.put("MODEL", android.os.Build.MODEL);
			deviceJson.put("PRODUCT", android.os.Build.PRODUCT);
			deviceJson.put("TAGS", android.os.Build.TAGS);
			deviceJson.put("TIME", android.os.Build.TIME);
			deviceJson.put("TYPE", android.os.Build.TYPE);
			deviceJson.put("USER", android.os.Build.USER);

			// BOOTLOADER, CPU_ABI2 and HARDWARE first appeared at API level 8, so older releases
			// skip them.
			if (android.os.Build.VERSION.SDK_INT >= 8) {
				deviceJson.put("BOOTLOADER",
						android.os.Build.BOOTLOADER);
				deviceJson.put("CPU_ABI2", android.os.Build.CPU_ABI2);
				deviceJson.put("HARDWARE", android.os.Build.HARDWARE);
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}

		return deviceJson;
	}
}
