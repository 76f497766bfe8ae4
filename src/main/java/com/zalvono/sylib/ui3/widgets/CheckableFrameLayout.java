/*
 * A FrameLayout that keeps a checked state, flips it on click, shows it as the checked drawable
 * state, and passes each change on to child views named by id in XML attributes. The constructor
 * collects those ids from related_checkable and from the array that related_checkables refers to.
 * onFinishInflate turns them into Checkable children, after which setChecked updates those
 * children, refreshes the drawable state and calls up to two listeners. The checked flag is kept
 * across saved instance state through SavedState.
 */
package com.zalvono.sylib.ui3.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.zalvono.sylib.ui3.R;

import java.util.ArrayList;
import java.util.List;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * Ids from XML, resolved to views only in onFinishInflate.
     */
    private List<Integer> mCheckableIdList = new ArrayList<>();
    /**
     * Only ids that were found and whose views implement Checkable end up here.
     */
    private List<Checkable> mCheckableList = new ArrayList<>();

    private boolean mChecked;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Set through the package-private setter and called after the public listener.
     */
    private OnCheckedChangeListener mOnCheckedChangeWidgetListener;

    /**
     * Taken from android:background; its state follows this view's drawable state in
     * drawableStateChanged.
     */
    private Drawable mDrawable;

    public CheckableFrameLayout(Context context) {
        this(context, null);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads android:background so it can also be tracked as mDrawable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.background});
        Drawable drawable = typedArray.getDrawable(0);
        if (drawable != null) {
            setDrawable(drawable);
        }
        typedArray.recycle();

        typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SynoCheckable, 0, 0);
        if (typedArray.hasValue(R.styleable.SynoCheckable_related_checkable)) {
            mCheckableIdList.add(typedArray.getResourceId(R.styleable.SynoCheckable_related_checkable, 0));
        }

        if (typedArray.hasValue(R.styleable.SynoCheckable_related_checkables)) {
            int id = typedArray.getResourceId(R.styleable.SynoCheckable_related_checkables, 0);
            // related_checkables names an array resource whose entries are view ids; an entry that
            // is not a resource gives 0.
            TypedArray ta = getResources().obtainTypedArray(id);

            for (int i = 0; i < ta.length(); i++) {
                id = ta.getResourceId(i, 0);
                mCheckableIdList.add(id);
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Cleared first so that a second call does not add the same children twice.
        mCheckableList.clear();

        for (int id : mCheckableIdList) {
            // findViewById searches this view and its descendants; ids that are not found or whose
            // views are not Checkable are skipped without error.
            View view = findViewById(id);
            if (view != null && view instanceof Checkable) {
                mCheckableList.add((Checkable) view);
            }
        }
    }

    @Override
    public boolean performClick() {
        // Toggles before super.performClick, so a click listener already sees the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value does nothing: children are not updated and no listener is
        // called.
        if (mChecked != checked) {
            mChecked = checked;

            for (Checkable checkable : mCheckableList) {
                checkable.setChecked(checked);
            }

            // Rebuilds the drawable state via onCreateDrawableState, so state_checked appears or
            // disappears.
            refreshDrawableState();

            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }

            if (mOnCheckedChangeWidgetListener != null) {
                mOnCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeWidgetListener = onCheckedChangeListener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, which mergeDrawableStates fills with state_checked when
        // checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (mDrawable != null) {
            int[] myDrawableState = getDrawableState();
            // Set the state of the Drawable
            mDrawable.setState(myDrawableState);

            // Redraws so the drawable's new state becomes visible.
            invalidate();
        }
    }

    /**
     * A null drawable keeps the current one, but the drawable state is still refreshed.
     */
    public void setDrawable(Drawable drawable) {
        if (drawable != null) {
            if (mDrawable != null) {
                // Detaches the old drawable so it no longer calls back into this view.
                mDrawable.setCallback(null);
                unscheduleDrawable(mDrawable);
            }
            drawable.setCallback(this);
            drawable.setState(getDrawableState());
            drawable.setVisible(getVisibility() == VISIBLE, false);
            mDrawable = drawable;
            mDrawable.setState(null);
        }
        refreshDrawableState();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting mDrawable lets it invalidate and schedule on this view through the callback
        // set in setDrawable.
        return super.verifyDrawable(who) || (who == mDrawable);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.checked = isChecked();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from this class's onSaveInstanceState; any other Parcelable
        // throws ClassCastException.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through setChecked, so children and listeners are updated if the restored value
        // differs from the current one.
        setChecked(ss.checked);
        requestLayout();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableFrameLayout checkableView, boolean isChecked);
    }

    static class SavedState extends BaseSavedState {
        boolean checked;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads back the Boolean boxed by writeValue in writeToParcel; fields must be read in
            // the order they were written.
            checked = (Boolean) in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        @Override
        public String toString() {
            return "CheckableLinearLayout.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " checked=" + checked + "}";
        }

        @SuppressWarnings("UnusedDeclaration")
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
