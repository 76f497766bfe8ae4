/*
 * Maps a document kind name to an enum constant and gives, for each constant, a URL template for a
 * page bundled in the app's assets, an online URL template for two kinds, and a title string
 * resource. The templates keep their square-bracket placeholders as written; nothing here fills
 * them in. checkUrlExist tells whether an asset-based URL names a real asset by cutting off the
 * scheme prefix and trying to open what remains.
 */
package com.zalvono.sylib.ui3.help;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalvono.sylib.ui3.R;

import java.io.IOException;

public enum DocumentType {
    Unknown,
    Help,
    About,
    WhatsNew,
    Faq;

    public static final String HELP = "Help";
    public static final String ABOUT = "About";
    public static final String WHATS_NEW = "WhatsNew";
    public static final String FAQ = "FAQ";

    private static final String ONLINE_WHATS_NEW_URL = "https://mobile.zalvono.com/mnews/[VERSION]/Android-[APP_NAME]/[LOCALE]/whats_new.html";
    private static final String ONLINE_FAQ_URL = "https://mobile.zalvono.com/mfaq/Android-[APP_NAME]/[LOCALE]/faq.html";
    private static final String DEFAULT_URL = "file:///android_asset/";
    private static final String DEFAULT_WHATS_NEW_URL = "file:///android_asset/data/[LOCALE]/whats_new.html";
    private static final String DEFAULT_ABOUT_URL = "file:///android_asset/data/[LOCALE]/about.html";
    private static final String DEFAULT_HELP_URL = "file:///android_asset/data/[LOCALE]/help.html";
    private static final String DEFAULT_FAQ_URL = "file:///android_asset/data/[LOCALE]/faq.html";

    /**
     * True only for WhatsNew and Faq, the same two constants that get a non-empty template from
     * getOnlineUrlTemplate.
     */
    public boolean hasOnline() {
        return WhatsNew.equals(this)
                || DocumentType.Faq.equals(this);
    }

    /**
     * Help, About and Unknown get an empty string.
     */
    public String getOnlineUrlTemplate() {
        return WhatsNew.equals(this)
                ? ONLINE_WHATS_NEW_URL
                : DocumentType.Faq.equals(this)
                ? ONLINE_FAQ_URL
                : "";
    }

    /**
     * Unknown falls through to the bare asset root, which names no page.
     */
    public String getLocalUrlTemplate() {
        return WhatsNew.equals(this)
                ? DEFAULT_WHATS_NEW_URL
                : Help.equals(this)
                ? DEFAULT_HELP_URL
                : About.equals(this)
                ? DEFAULT_ABOUT_URL
                : Faq.equals(this) ? DEFAULT_FAQ_URL
                : DEFAULT_URL;
    }

    /**
     * Unknown gets 0, the Android value meaning no resource.
     */
    public int getTitleId() {
        return WhatsNew.equals(this)
                ? R.string.str_whatsnew
                : Help.equals(this)
                ? R.string.str_help
                : About.equals(this)
                ? R.string.str_about
                : DocumentType.Faq.equals(this)
                ? R.string.str_faq
                : 0;
    }

    /**
     * Matching ignores case, so "faq", "FAQ" and "Faq" all give Faq; null or any other text gives
     * Unknown, since equalsIgnoreCase returns false for null.
     */
    public static DocumentType getType(final String type) {
        DocumentType documentType = Unknown;

        if (HELP.equalsIgnoreCase(type)) {
            documentType = Help;
        } else if (ABOUT.equalsIgnoreCase(type)) {
            documentType = About;
        } else if (WHATS_NEW.equalsIgnoreCase(type)) {
            documentType = WhatsNew;
        } else if (FAQ.equalsIgnoreCase(type)) {
            documentType = DocumentType.Faq;
        }

        return documentType;
    }

    public static boolean checkUrlExist(Context context, final String urlString) {
        AssetManager assExist = context.getAssets();
        String urlStr  = urlString.substring(22);
        try {
            // Only whether open succeeds matters here; an IOException is read as the asset not
            // existing.
            assExist.open(urlStr);
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
