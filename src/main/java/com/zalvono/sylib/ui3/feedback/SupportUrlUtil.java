package com.zalvono.sylib.ui3.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvono.sylib.util.ISOUtils;
import com.zalvono.sylib.util.PackageUtils;

/**
 * Builds the intent that opens the support form in a browser, with the same query as the
 * feedback form: language, app name, platform and app version.
 */
public class SupportUrlUtil {
    public static final String SUPPORT_URL = "https://forms.example/mform/support_form.htm";

    public static Intent getSupportIntent(Context context) {
        // Uses the same keys as CommentFragment, so the support form reads this query as the
        // feedback form does. The language is the three-letter code from ISOUtils.
        String url = SUPPORT_URL
                + "?" + CommentFragment.KEY_LANG + "=" + ISOUtils.getLanguageString(context)
                + "&" + CommentFragment.KEY_APP_NAME + "=" + PackageUtils.getPackageLastName(context)
                + "&" + CommentFragment.KEY_PLATFORM + "=Android"
                + "&" + CommentFragment.KEY_APP_VERSION + "=" + PackageUtils.getVersionName(context, SupportUrlUtil.class);
        // ACTION_VIEW on a web uri lets the system choose a browser; startActivity throws if none
        // can handle it.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
