/*
 * Object exposed to WebView JavaScript. Its single annotated method, submit, forwards the page's
 * string to a Listener and drops it when the listener is null.
 */
package com.zalvono.sylib.ui3.feedback;

import android.webkit.JavascriptInterface;

public class JavascriptHandler {

	private Listener mListener;

	public JavascriptHandler(Listener listener) {
		mListener = listener;
	}

	@JavascriptInterface
	public void submit(String result) {
		if (mListener != null) {
			mListener.onSubmitted(result);
		}
	}

	public interface Listener {
		void onSubmitted(String result);
	}
}
