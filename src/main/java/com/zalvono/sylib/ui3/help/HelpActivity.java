package com.zalvono.sylib.ui3.help;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Shows a bundled document: the one named by the "type" extra (a DocumentType name), else what's
 * new. The page in the device's language is shown, else the English one. The splash hands it the
 * intent of the next screen as "nextActivityIntent", which is started when the page is left.
 */
public class HelpActivity extends AppCompatActivity {
    public static final String KEY_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DocumentType type = DocumentType.getType(getIntent().getStringExtra(KEY_TYPE));
        // A missing or unrecognised type shows what's new.
        if (type == DocumentType.Unknown) {
            type = DocumentType.WhatsNew;
        }
        setTitle(type.getTitleId());
        WebView webView = new WebView(this);
        setContentView(webView);
        // Locale.toString gives a form like "en_US" or "zh_TW"; only that exact page is tried
        // before the English one.
        String url = type.getLocalUrlTemplate().replace("[LOCALE]", Locale.getDefault().toString());
        if (!DocumentType.checkUrlExist(this, url)) {
            url = type.getLocalUrlTemplate().replace("[LOCALE]", "en");
        }
        webView.loadUrl(url);
    }

    @Override
    public void finish() {
        // Runs for every way of leaving, back included, so the next screen always follows this
        // one.
        Intent next = getIntent().getParcelableExtra("nextActivityIntent");
        if (next != null) {
            startActivity(next);
        }
        super.finish();
    }
}
