/*
 * Builds its whole child tree in code as a vertical LinearLayout centred horizontally. The
 * children are an image, an icon and a title, each hidden until set, then the content inside a
 * SynoScrollView that takes the remaining height, then two link labels. Callers configure the view
 * through setters. A click on either link goes to the one LinkActionListener together with that
 * link's action string, and scroll queries and paging are passed through to the scroll view.
 */
package com.zalvono.sylib.uiguideline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.uiguideline.R;

/**
 * Introduction page: an image, an icon, a title and a scrollable content text, with one or two
 * links under it whose actions go to the link listener.
 */
public class IntroView extends LinearLayout {

    public interface LinkActionListener {
        void onClick(View view, String action);
    }

    private final ImageView mMainImage;
    private final ImageView mSubIcon;
    private final TextView mTitle;
    private final TextView mContent;
    private final SynoScrollView mScrollView;
    private final TextView mLink;
    private final TextView mLink2;
    /**
     * The actions are read when a link is clicked, so changing them after setup needs no new click
     * listeners.
     */
    private String mLinkAction;
    private String mLinkAction2;
    private LinkActionListener mLinkListener;

    public IntroView(Context context) {
        this(context, null);
    }

    public IntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mMainImage = new ImageView(context);
        mSubIcon = new ImageView(context);
        mTitle = new TextView(context);
        mContent = new TextView(context);
        mScrollView = new SynoScrollView(context);
        mScrollView.addView(mContent);
        mLink = new TextView(context);
        // Only the first link gets a fixed id, so it can be found with findViewById; the second
        // link has none.
        mLink.setId(R.id.intro_link);
        mLink2 = new TextView(context);
        for (View v : new View[]{mMainImage, mSubIcon, mTitle}) {
            v.setVisibility(GONE);
            addView(v);
        }
        // Height 0 with weight 1 makes the scroll view fill whatever height the other children
        // leave, which keeps the links below it on screen.
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mLink);
        addView(mLink2);
        // The second link starts hidden and shows only after setIsMultiLink(true); the first link
        // starts visible.
        mLink2.setVisibility(GONE);
        mLink.setOnClickListener(v -> onLinkClick(v, mLinkAction));
        mLink2.setOnClickListener(v -> onLinkClick(v, mLinkAction2));
    }

    private void onLinkClick(View view, String action) {
        // A click does nothing when there is no listener or when that link has no action set yet.
        if (mLinkListener != null && action != null) {
            mLinkListener.onClick(view, action);
        }
    }

    public void setMainImage(int resId) {
        mMainImage.setImageResource(resId);
        // Resource id 0 both clears the image and hides the view, so no empty gap is left.
        mMainImage.setVisibility(resId != 0 ? VISIBLE : GONE);
    }

    public void setSubIcon(int resId) {
        mSubIcon.setImageResource(resId);
        mSubIcon.setVisibility(resId != 0 ? VISIBLE : GONE);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
        // Unlike the two images, the title has no setter that hides it again once it is shown.
        mTitle.setVisibility(VISIBLE);
    }

    public void setContent(int resId) {
        mContent.setText(resId);
    }

    public void setContent(CharSequence content) {
        mContent.setText(content);
    }

    public void setLinkVisible(boolean visible) {
        mLink.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIsMultiLink(boolean isMultiLink) {
        mLink2.setVisibility(isMultiLink ? VISIBLE : GONE);
    }

    public void setLink(int resId) {
        mLink.setText(resId);
    }

    public void setLinkAction(String action) {
        mLinkAction = action;
    }

    public void setLink2(int resId) {
        mLink2.setText(resId);
    }

    public void setLinkAction2(String action) {
        mLinkAction2 = action;
    }

    public void setLinkClickListener(LinkActionListener listener) {
        mLinkListener = listener;
    }

    public void setContentScrollListener(SynoScrollView.OnScrollListener listener) {
        // Scroll events come from the scroll view that wraps the content, not from this layout.
        mScrollView.setOnScrollListener(listener);
    }

    public SynoScrollView getSynoScrollView() {
        return mScrollView;
    }

    public boolean isContentReachBottom() {
        return mScrollView.isReached(SynoScrollView.Direction.BOTTOM);
    }

    public void scrollDownContent() {
        mScrollView.scrollOnePage(SynoScrollView.ScrollDirection.DOWN);
    }
}
