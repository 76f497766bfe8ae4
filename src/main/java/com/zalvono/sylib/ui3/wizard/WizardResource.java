/*
 * Holds the resource ids for one wizard page, plus an optional link made of a text id and an
 * action string. The constructor always leaves the link off, and setAction is what turns it on.
 */
package com.zalvono.sylib.ui3.wizard;

public class WizardResource {
    private int mImgResId;
    private int mIconResId;
    private int mTitleStrResId;
    private int mContentStrResId;
    private boolean mHasAction;
    private int mActionStrResId;
    private String mAction;

    public WizardResource(int imgResId, int iconResId, int titleStrResId, int contentStrResId) {
        mImgResId = imgResId;
        mIconResId = iconResId;
        mTitleStrResId = titleStrResId;
        mContentStrResId = contentStrResId;
        // Until setAction is called, the action id stays 0 and the action string stays null.
        mHasAction = false;
    }

    /**
     * Returns this so the call can be chained onto the constructor. A later call overwrites the
     * earlier link.
     */
    public WizardResource setAction(int actionResId, String action) {
        mActionStrResId = actionResId;
        mAction = action;
        mHasAction = true;
        return this;
    }

    public int getImgResId() {
        return mImgResId;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getTitleStrResId() {
        return mTitleStrResId;
    }

    public int getContentStrResId() {
        return mContentStrResId;
    }

    public int getActionStrResId() {
        return mActionStrResId;
    }

    public String getAction() {
        return mAction;
    }

    public boolean hasAction() {
        return mHasAction;
    }
}
