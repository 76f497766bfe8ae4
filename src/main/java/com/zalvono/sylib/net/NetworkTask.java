/*
 * Wraps AsyncTask so that subclasses supply only doNetworkAction and callers attach a listener for
 * each stage. onPreExecute resets the completion and abort flags on the UI thread. doInBackground
 * runs the action on a worker thread and stores any thrown exception instead of letting it escape.
 * onPostExecute, back on the UI thread, turns that stored state into one outcome: an IOException,
 * another exception, or success. Subclass hooks run before the matching listeners, and the finish
 * listener fires after any outcome unless the task was cancelled or aborted.
 */
package com.zalvono.sylib.net;

import android.os.AsyncTask;

import java.io.IOException;

// abstract
public abstract class NetworkTask <Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public interface OnPreExecuteListener {
        void onPreExecute();
    }

    public interface OnProgressUpdateListener<Progress> {
        void onProgressUpdate(Progress... values);
    }

    public interface OnCompleteListener<Result> {
        void onComplete(Result result);
    }

    public interface OnExceptionListener {
        void onException(Exception e);
    }

    public interface OnIOExceptionListener {
        void onIOException(IOException e);
    }

    public interface OnFinishListener {
        void onFinish();
    }

    // abstract
    protected abstract Result doNetworkAction() throws IOException;

    // can be overridden
    protected void onPostSuccess(Result result){}

    // can be overridden
    protected void onPostFault(Exception e){}

    private OnPreExecuteListener mPreExecuteListener;
    private OnProgressUpdateListener<Progress> mProgressUpdateListener;
    private OnCompleteListener<Result> mCompleteListener;
    private OnExceptionListener mExceptionListener;
    /**
     * Notified for both IOException and other exceptions, after the specific listener for that
     * kind.
     */
    private OnExceptionListener mGenericExceptionListener;
    private OnIOExceptionListener mIOExceptionListener;
    private OnFinishListener mFinishListener;
    private boolean mIsCompleted = false;
    private boolean mIsAborted = false;
    /**
     * Written on the worker thread and read in onPostExecute on the UI thread, after AsyncTask has
     * finished the background step.
     */
    private IOException mIOException;
    private Exception mException;

    public boolean isCompleted() {
        return mIsCompleted;
    }

    public boolean isAborted() {
        return mIsAborted;
    }

    public void setOnPreExecuteListener(OnPreExecuteListener listener) {
        mPreExecuteListener = listener;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener<Progress> listener) {
        mProgressUpdateListener = listener;
    }

    public void setOnCompleteListener(OnCompleteListener<Result> listener) {
        mCompleteListener = listener;
    }

    public void setOnExceptionListener(OnExceptionListener listener) {
        mExceptionListener = listener;
    }

    public void setOnGenericExceptionListener(OnExceptionListener listener) {
        mGenericExceptionListener = listener;
    }

    public void setOnIOExceptionListener(OnIOExceptionListener listener) {
        mIOExceptionListener = listener;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mFinishListener = listener;
    }

    /**
     * Marks the task aborted before cancelling it, with interruption of the worker thread allowed,
     * so the outcome hooks and listeners are skipped.
     */
    public void abort() {
        mIsAborted = true;
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mIsCompleted = false;
        mIsAborted = false;
        if (mPreExecuteListener != null) {
            mPreExecuteListener.onPreExecute();
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        // A task cancelled before its background step starts never runs the network action and
        // yields null.
        if (isCancelled()) {
            return null;
        }
        try {
            return doNetworkAction();
        }
        catch (IOException e) {
            // IOException is caught first so it goes into its own field and reaches the
            // IO-specific listener; every other exception falls to the next catch.
            e.printStackTrace();
            mIOException = e;
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            mException = e;
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
        if (mProgressUpdateListener != null) {
            mProgressUpdateListener.onProgressUpdate(values);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // Set even when the outcome dispatch below is skipped.
        mIsCompleted = true;
        if (!isCancelled() && !isAborted()) {
            // An IOException takes priority when present. Both exception fields stay null after a
            // normal return, so a null result from doNetworkAction still counts as success.
            if (mIOException != null) {
                onPostFault(mIOException);
                if (mIOExceptionListener != null) {
                    mIOExceptionListener.onIOException(mIOException);
                }
                if (mGenericExceptionListener != null) {
                    mGenericExceptionListener.onException(mIOException);
                }
            }
            else if (mException != null) {
                onPostFault(mException);
                if (mExceptionListener != null) {
                    mExceptionListener.onException(mException);
                }
                if (mGenericExceptionListener != null) {
                    mGenericExceptionListener.onException(mException);
                }
            }
            else {
                onPostSuccess(result);
                if (mCompleteListener != null) {
                    mCompleteListener.onComplete(result);
                }
            }

            if (mFinishListener != null) {
                mFinishListener.onFinish();
            }
        }
    }
}
