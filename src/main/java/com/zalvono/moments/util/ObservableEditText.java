/*
 * Edit field that mirrors its focus state and selection range into two observable properties, so
 * other code can subscribe to them instead of adding listeners. The properties start at false and
 * (0, 0) and are updated from the framework's focus and selection callbacks.
 */
package com.zalvono.moments.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatEditText;

public class ObservableEditText extends AppCompatEditText {

    public ObservableProperty<Boolean> hasFocus;
    public ObservableProperty<Pair<Integer, Integer>> selection;

    public ObservableEditText(Context context) {
        super(context);
        init();
    }

    public ObservableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ObservableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        hasFocus = new ObservableProperty<>(false);
        selection = new ObservableProperty<>(Pair.create(0, 0));
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Selection callbacks can run while the superclass constructor is still executing, before
        // init has created the properties, hence the null checks.
        if (selection != null) {
            // The pair holds (start, end); a plain cursor has start equal to end, e.g. (3, 3).
            selection.set(Pair.create(selStart, selEnd));
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (hasFocus != null) {
            hasFocus.set(focused);
        }
    }
}
