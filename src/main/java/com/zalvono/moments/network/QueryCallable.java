/*
 * Asks one server URL for its list of available web APIs and returns that URL paired with the
 * parsed answer, so the caller can tell which URL replied. call runs the POST synchronously on the
 * calling thread. getCall exposes the in-flight OkHttp call so another thread can reach it while
 * it blocks.
 */
package com.zalvono.moments.network;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.zalvono.moments.network.vo.QueryVo;
import com.zalvono.sylib.syhttp3.SyHttpClient;

import io.reactivex.exceptions.Exceptions;

import java.net.URL;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class QueryCallable implements Callable<Pair<URL, QueryVo>> {
    private static final String TAG = "QueryCallable";

    private final URL mUrl;
    private final SyHttpClient mClient;
    private long mDelay = -1;
    private Call mCall;

    public QueryCallable(URL url, boolean verifyCertificate) {
        mUrl = url;
        mClient = ConnectionManager.createStandardHttpClient(120, null);
    }

    @Override
    public Pair<URL, QueryVo> call() {
        // The query path is appended to the URL's string form; HttpUrl.parse yields null for
        // anything that is not an http or https URL.
        HttpUrl queryUrl = HttpUrl.parse(mUrl.toString() + "/webapi/query.cgi");
        FormBody formBody = new FormBody.Builder()
                .add("api", "SYNO.API.Info")
                .add("method", "query")
                .add("version", Integer.toString(1))
                .add("query", "all")
                .build();

        Request request = new Request.Builder()
                .url(queryUrl)
                .post(formBody)
                .build();

        Call call = mClient.newCall(request);
        // Stored before execute so getCall can return the call while it blocks; before call runs,
        // getCall returns null.
        mCall = call;
        QueryVo result;
        try {
            Response response = call.execute();
            String string = response.body().string();
            result = new Gson().fromJson(string, QueryVo.class);
        } catch (Exception e) {
            // Network and parse failures are rethrown unchecked, because this call method declares
            // no checked exceptions.
            throw Exceptions.propagate(e);
        }
        // An empty body parses to null, and a reply with success false is refused too; both
        // surface as ApiException with code -2.
        if (result == null || !result.getSuccess()) {
            throw new ApiException(-2);
        }
        return new Pair<>(mUrl, result);
    }

    public Call getCall() {
        return mCall;
    }
}
