/*
 * Base AsyncTask that shows a non-cancelable ProgressDialog before the background work and
 * dismisses it once that work finishes; subclasses supply doInBackground. The dialog is held
 * weakly, so the task does not keep it alive, and both steps are skipped once it has been
 * collected.
 */
package com.zalvono.moments.widget;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zalvono.moments.App;
import com.zalvono.moments.R;

import java.lang.ref.WeakReference;

/**
 * 不可暫停的 AsyncTask 
 */
@Deprecated
public abstract class UnCancelableAsyncTask extends AsyncTask<Void, Void, Void> {
	/**
	 * When the referenced dialog has been garbage-collected, get() returns null and the show and
	 * dismiss steps silently do nothing.
	 */
	private WeakReference<ProgressDialog> progressDialog;
	private String loadingString;
	
	public UnCancelableAsyncTask(ProgressDialog progressDialog, String loadingString) {
		this.progressDialog = new WeakReference<>(progressDialog);
		this.loadingString = loadingString;
	}

	public UnCancelableAsyncTask(ProgressDialog progressDialog) {
		// The message defaults to the app's loading string resource.
		this(progressDialog, App.getContext().getString(R.string.loading));
	}

	protected void onPreExecute() {
		super.onPreExecute();

        ProgressDialog dialog = progressDialog.get();
        if (dialog != null) {
            dialog.setMessage(loadingString);
            // With cancelable set to false, the Back key cannot close the dialog while the task
            // runs.
            dialog.setCancelable(false);
            dialog.show();
        }
	}

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		ProgressDialog dialog = progressDialog.get();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
