package com.zalvono.sylib.ui3.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.sylib.ui3.help.HelpActivity;
import com.zalvono.sylib.ui3.help.HelpPreferences;

/**
 * <p>
 * Splash screen that waits for a while and then opens the next activity. If
 * {@link #isSupportWhatsNew()} returns true and the release version changed,
 * the intent of {@link #getWhatsNewIntent()} is opened first.
 */
public abstract class AbsSplashActivity extends FragmentActivity {

    /**
     * Milliseconds the splash stays up by default.
     */
    private static final int SPLASH_DISPLAY_LENGHT = 1000;
    private AsyncThreadWork<Void, Void, Object> mWork = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int viewId = getBackgroundLayoutId();
        setContentView(viewId);

        mWork = new AsyncThreadWork<Void, Void, Object>() {

            @Override
            protected Object doThreadWork() throws Exception {
                // Runs on the background thread; an interrupt or other exception is swallowed by
                // doInBackground, which then finishes early with a null result.
                Thread.sleep(AbsSplashActivity.this.getSplashDisplayTime());
                return null;
            }
        };

        mWork.setOnCompleteListener(new AsyncThreadWork.OnCompleteListener<Object>() {

            @Override
            public void onComplete(Object result) {
                // FLAG_ACTIVITY_CLEAR_TOP lets the next activity replace an existing instance in
                // the task rather than stacking another copy.
                Intent intent = new Intent(getEmptyGuardActivityName()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String redirectUri = AbsSplashActivity.this.getIntent().getStringExtra("redirect");
                if (redirectUri != null) {
                    intent.putExtra("redirect", redirectUri);
                }

                checkLoginFromIntent(intent);

                final FragmentActivity  activity = AbsSplashActivity.this;
                // When the wizard is shown, the current build version is marked as seen here, so
                // what's new is skipped now and on later launches.
                if (needShowWizard()) {
                    HelpPreferences.setReleaseVersion(activity,
                            HelpPreferences.getReleaseVersionInBuild( activity ));
                }
                boolean isDisplayWhatsNew = isSupportWhatsNew() &&
                        !HelpPreferences.getReleaseVersion( activity )
                                .equals( HelpPreferences.getReleaseVersionInBuild( activity ) );
                final Intent nextActivityIntent = intent;
                if ( ! needShowWizard() && isDisplayWhatsNew ){
                    final Intent whatsNewInt = getWhatsNewIntent();
                    // What's new receives the real next intent and is expected to start it itself.
                    whatsNewInt.putExtra( "nextActivityIntent", nextActivityIntent );
                    final String releaseVerInBuild = HelpPreferences.getReleaseVersionInBuild( activity );
                    startActivity(whatsNewInt);
                    // The version is stored only after the what's new screen is started, so it
                    // appears once per release.
                    HelpPreferences.setReleaseVersion(activity, releaseVerInBuild);
                } else
                {
                    startActivity(nextActivityIntent);
                }

                // Not reached when the activity is destroyed first, because onDestroy cancels the
                // work and onPostExecute then skips the listener.
                finish();
            }
        });

        mWork.execute();
    }

    /**
     * If this activity is started via a link, this method will be called for checking if the link can open the login activity, also you can add extra data to the intent.
     *
     * @param intent the intent of the next activity, receives the login data of the link
     * @return if a login activity will be opened by the given link.
     */
    protected boolean checkLoginFromIntent(Intent intent)
    {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return false;
        }

        // A link with no host opens no login; the port is added only when present, for example
        // "nas.local:5001".
        String address = uri.getHost();
        if (address == null || "".equals(address)) {
            return false;
        }

        boolean useHTTPS = checkLoginForHttps(uri.getScheme());
        int port = uri.getPort();
        if (port > 0) {
            address = address + ":" + port;
        }

        String user = null;
        String pass = null;
        String userInfo = uri.getUserInfo();

        if (userInfo != null && !"".equals(userInfo)) {
            // Splits once so a password may itself contain ':'; with no ':' the password stays
            // null.
            String[] up = userInfo.split(":", 2);
            user = up[0];
            if (up.length > 1) {
                pass = up[1];
            }
        }

        intent.putExtra("address", address);
        intent.putExtra("user", user);
        intent.putExtra("pass", pass);
        intent.putExtra("useHTTPS", useHTTPS);
        return true;
    }

    /**
     * If this activity is started via a link, this method will be called for checking if the login should use HTTPS.
     *
     * @param scheme uri's scheme
     * @return if the login of the given link uses HTTPS.
     */
    public abstract boolean checkLoginForHttps(String scheme);

    /**
     * Provide the id of your background layout
     *
     * @return The layout resource ID
     */
    public abstract int getBackgroundLayoutId();

    /**
     * Route to other Activity (HelpActivity)
     *
     * @return Intent that opens the what's new screen, the next activity's
     * intent is passed to it as extra.
     */
    protected Intent getWhatsNewIntent() {
        return new Intent(AbsSplashActivity.this, HelpActivity.class);
    }

    /**
     * Provide the action of the activity that is opened after the splash.
     *
     * @return The intent action of the next activity
     */
    public abstract String getEmptyGuardActivityName();

    /**
     * Override this if you want WhatsNew
     *
     * @return use whatsnew or not
     */
    protected boolean isSupportWhatsNew() {
        return false;
    }

    /**
     * Assign whether the Splash needs to skip showing the what's new and mark the current release version as seen
     */
    protected boolean needShowWizard() {
        return false;
    }

    protected long getSplashDisplayTime() {
        return SPLASH_DISPLAY_LENGHT;
    }

    public abstract static class AsyncThreadWork<Params, Progress, Result>
            extends
            AsyncTask<Params, Progress, Result> {

        private boolean isComplete = false;
        private OnCompleteListener<Result> completeListener = null;

        public void setOnCompleteListener(
                OnCompleteListener<Result> completeListener) {
            this.completeListener = completeListener;
        }

        public boolean isComplete() {
            return isComplete;
        }

        @Override
        protected Result doInBackground(Params... params) {
            Result result = null;
            try {
                result = doThreadWork();
            } catch (Exception e) {
            }
            return result;
        }

        public void execute() {
            // The two null parameters fill the varargs array of AsyncTask.execute.
            execute(null, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isComplete = false;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Set even when cancelled, so isComplete means the task has ended rather than that the
            // listener ran.
            isComplete = true;
            if (isCancelled()) {
                return;
            }
            if (completeListener != null) {
                completeListener.onComplete(result);
            }
        }

        protected abstract Result doThreadWork() throws Exception;

        public interface OnCompleteListener<Result> {
            void onComplete(Result result);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reloads the layout so resources for the new configuration are used.
        int viewId = getBackgroundLayoutId();
        setContentView(viewId);
    }

    @Override
    public void onDestroy() {
        if (mWork != null && !mWork.isCancelled()) {
            // Cancelling interrupts the sleep and stops the listener from starting another
            // activity after this one is gone.
            mWork.cancel(true);
        }
        super.onDestroy();
    }

}
