/*
 * Holds the small icon resource and the PendingIntent to attach to a notification. Both are set in
 * the constructor and only read afterwards.
 */
package com.zalvono.sylib.sycertificatemanager.model;

import android.app.PendingIntent;

public class NotificationAttribute {
    private PendingIntent intent;
    private int smallIcon;

    public NotificationAttribute(int smallIcon, PendingIntent intent) {
        this.smallIcon = smallIcon;
        this.intent = intent;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public PendingIntent getIntent() {
        return intent;
    }
}
