/*
 * Styles a URL link in the library's primary color, without underline, while keeping URLSpan's own
 * click handling, which opens the stored URL.
 */
package com.zalvono.sylib.sycertificatemanager.ui.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zalvono.sylib.sycertificatemanager.R;

public class CertificateURLSpan extends URLSpan {
    private Context mContext;

    public CertificateURLSpan(String url, @NonNull Context context) {
        super(url);
        // Only the application context is kept, so the span holds no reference to an activity
        // passed in.
        mContext = context.getApplicationContext();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // Delegates fully to URLSpan, which sends a view Intent for the stored URL.
        super.onClick(widget);
    }
}
