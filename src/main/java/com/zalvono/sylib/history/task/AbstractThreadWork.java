package com.zalvono.sylib.history.task;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public abstract class AbstractThreadWork {

	private static final String TAG = "ThreadWork";
	private transient boolean forceEnd = false;
	private Handler msgHandler = null;

	private ProgressDialog mDialog = null;
	private Thread mWork = null;
	private DialogInterface.OnCancelListener mCancelListener = null;
	
	public abstract void onWorking();

	private static final int WORK_COMPLETED = 1;
	
	public AbstractThreadWork() {
		// The Handler binds to the looper of the constructing thread, so completion callbacks run
		// there; construct on the UI thread when onComplete touches views.
		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (WORK_COMPLETED == msg.what) {
					postWork();
					
					// postWork always runs, but onComplete is skipped once endThread has set
					// forceEnd.
					if (!forceEnd)
						onComplete();
					
					try {
						// The dialog may already be dismissed or its window gone, so failures here
						// are swallowed; clearing mDialog keeps a later run from reusing it.
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;
						}
					} catch (Exception e) { }
				}
			}
		};
	}
	
	/* 
	 * \fn public final void startWork()
	 * \brief Start work with ProgressDialog
	 *        In onWorking:
	 *            1. Don't touch to UI. Use "onComplete" function to do things.
	 *            2. Check "isForceEnd" for the "end" attribute. 
	 *        Override "preWork" and "postWork" to implement your need.
	 *        use "setOnCancelListener" to set your cancel process.  
	 *
	 * \param -
	 * \return -	 
	 */
	public final void startWork() {
		// Without a cancel listener the dialog cannot be cancelled by the user at all.
		if (mDialog != null) {
			if (mCancelListener == null)
				mDialog.setCancelable(false);
			else
				mDialog.setOnCancelListener(mCancelListener);
			try {
				mDialog.show();
			} catch (Exception e) { }	
		}
		// preWork runs on the caller's thread before the worker starts, so anything it sets up is
		// ready when onWorking begins.
		preWork();
		
		// Start the work thread
		mWork = new Thread() {	
			public void run() {
				onWorking();												
				// Completion is posted even when onWorking returned early because of endThread.
				msgHandler.sendMessage(Message.obtain(msgHandler, WORK_COMPLETED)); 	     			
			}
		};		
		mWork.start();					
	}
	/* 
	 * \fn public void endThread()
	 * \brief End the current thread  
	 * \param -
	 * \return -	 
	 */	
	public void endThread() {
		forceEnd = true;
		// Throws NullPointerException if startWork has not run yet; interrupting only wakes a
		// blocking call, so onWorking must still check isForceEnd.
		mWork.interrupt();	// this will throw an exception out of thread when we sleep.
	}
	/* 
	 * \fn public boolean isForceEnd()
	 * \brief return true when AbstractThreadWork wants to end current work 
	 * \param -
	 * \return -	 
	 */
	public boolean isForceEnd() {
		return forceEnd;
	}
	/* 
	 * \fn public void onComplete()
	 * \brief work after onWorking and postWork. Override it if you need.
	 * \param -
	 * \return -	 
	 */
	public void onComplete() {
		
	}
	/* 
	 * \fn public void preWork()
	 * \brief work before onWorking. Override it if you need.
	 * \param -
	 * \return -	 
	 */
	public void preWork() {
		
	}
	/* 
	 * \fn public void postWork()
	 * \brief work after onWorking. Override it if you need.
	 * \param -
	 * \return -	 
	 */
	public void postWork() {
		
	}
	/* 
	 * \fn public void sleep(long time)
	 * \brief use this method to let current thread sleep
	 * \param The period that current thread sleeps.
	 * \return -	 
	 */	
	public void sleep(long time) {
		try {
			// An interrupt is logged and swallowed here, so callers cannot see it and must poll
			// isForceEnd.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			Log.d(TAG, e.toString());
		}
	}
	/* 
	 * \fn public void setProgressDialog (ProgressDialog)
	 * \brief set up a progress dialog for this thread
	 * \param your progress dialog
	 * \return -	 
	 */		
	public void setProgressDialog (ProgressDialog dialog) {
		mDialog = dialog;
	}
	/* 
	 * \fn public void setOnCancelListener (OnCancelListener)
	 * \brief set up the interface OnCancelListener with your progress dialog
	 * \param your OnCancelListener
	 * \return -	 
	 */	
	public void setOnCancelListener (DialogInterface.OnCancelListener listener) {
		mCancelListener = listener;
	}	
}
