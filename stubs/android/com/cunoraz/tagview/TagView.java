// Stand-in for com.cunoraz.tagview.TagView of the TagView library (not served by a Maven registry):
// lays its tags out as rounded labels, row after row.
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TagView extends ViewGroup {
    public interface OnTagClickListener {
        void onTagClick(Tag tag, int position);
    }

    private OnTagClickListener mClickListener;

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mClickListener = listener;
    }

    public void addTags(String[] texts) {
        for (String text : texts) {
            addTag(new Tag(text));
        }
    }

    public void addTags(List<Tag> tags) {
        for (Tag tag : tags) {
            addTag(tag);
        }
    }

    public void removeAll() {
        removeAllViews();
    }

    private void addTag(Tag tag) {
        final int position = getChildCount();
        final int pad = (int) (8 * getResources().getDisplayMetrics().density);
        GradientDrawable background = new GradientDrawable();
        // A Tag built from a bare string keeps layoutColor 0 in this stub, giving a transparent
        // background behind white text; the library's Tag starts with a default layout colour.
        background.setColor(tag.layoutColor);
        background.setCornerRadius(tag.radius);
        TextView label = new TextView(getContext());
        label.setText(tag.text);
        label.setTextColor(Color.WHITE);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        label.setBackground(background);
        label.setOnClickListener(v -> {
            if (mClickListener != null) {
                mClickListener.onTagClick(tag, position);
            }
        });
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, resolveSize(placeChildren(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l, true);
    }

    // Returns the total height of the rows.
    private int placeChildren(int width, boolean layout) {
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > width) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight;
    }
}
