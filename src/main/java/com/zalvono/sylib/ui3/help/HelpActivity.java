package com.zalvono.sylib.ui3.help;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Shows what's new from the bundled documents; the splash hands it the intent of the next screen
 * as "nextActivityIntent", which is started when the page is left.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DocumentType type = DocumentType.WhatsNew;
        setTitle(type.getTitleId());
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(type.getLocalUrlTemplate().replace("[LOCALE]", Locale.getDefault().toString()));
    }

    @Override
    public void finish() {
        Intent next = getIntent().getParcelableExtra("nextActivityIntent");
        if (next != null) {
            startActivity(next);
        }
        super.finish();
    }
}
