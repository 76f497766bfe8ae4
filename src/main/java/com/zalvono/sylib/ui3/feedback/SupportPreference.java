package com.zalvono.sylib.ui3.feedback;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.zalvono.sylib.ui3.R;

/**
 * Preference that shows the support title and opens the intent from SupportUrlUtil when tapped;
 * every constructor sets both through init.
 */
public class SupportPreference extends Preference {
    /**
     * Constructor to create a Preference.
     *
     * @param context  The Context in which to store Preference values.
     * @param attrs    Style attributes that supply default values for the Preference.
     * @param defStyle Default style attribute to be used for individual preference widgets.
     */
    public SupportPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init();
    }

    /**
     * Construct a Preference object.
     *
     * @param context The Context in which to store Preference values.
     * @param attrs   Style attributes that supply default values for the Preference.
     */
    public SupportPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Construct a Preference object.
     * <p/>
     * Sets the following attribute defaultValues:
     * <ul>
     * <li>android:enabled = true
     * <li>android:selectable = true
     * <li>android:persistent = true
     * <li>android:dependency = null
     * </ul>
     *
     * @param context The Context in which to store Preference values.
     * @param attrs   Style attributes that supply default values for the Preference.
     */
    public SupportPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Construct a Preference object.
     * <p/>
     * Sets the following attribute defaultValues:
     * <ul>
     * <li>android:enabled = true
     * <li>android:selectable = true
     * <li>android:persistent = true
     * <li>android:defaultValue = null
     * <li>android:dependency = null
     * <li>android:widgetLayout = null
     * </ul>
     *
     * @param context The Context in which to store Preference values.
     */
    public SupportPreference(Context context) {
        super(context);

        init();
    }

    private void init() {
        // The intent is built once, when the preference is created, not each time it is clicked.
        setIntent(SupportUrlUtil.getSupportIntent(getContext()));
        setTitle(R.string.doc_support);
    }
}
