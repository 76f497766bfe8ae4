/*
 * Shows a bottom share panel that lists the custom targets passed in the launching intent's three
 * extras, followed by every other app's activity that handles the same action and MIME type, and
 * starts whichever one is tapped. onCreate gathers both lists, createView lays them out in rows of
 * four inside a panel sized to fit the window, and animateEnter slides the panel up while fading
 * in a dimmed backdrop. Pressing back, tapping the backdrop and returning from a started target
 * all go through dismiss, which reverses the animation and finishes the activity only when the
 * panel slide ends.
 */
package com.zalvono.moments.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.legacy.widget.Space;

import com.zalvono.moments.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleShareActivity extends Activity {

    private static final String TAG = "SimpleShareActivity";

    public static final String EXTRA_ICONS = "simple_share_activity_extra_icons";
    public static final String EXTRA_NAMES = "simple_share_activity_extra_names";
    public static final String EXTRA_INTENTS = "simple_share_activity_extra_intents";

    /**
     * Panel size caps in dp; createView converts them to pixels and shrinks each one to the window
     * size when the window is smaller.
     */
    private static final int MAX_PANEL_WIDTH = 500;
    private static final int MAX_PANEL_HEIGHT = 300;
    private static final int TARGET_WIDTH = 80;
    private static final int COLUMN_COUNT = 4;
    private static final Interpolator fastOutSlowIn = new FastOutSlowInInterpolator();

    /**
     * Views and panel sizes are set by createView and read later by animateEnter and dismiss, so
     * they stay null until onCreate has run createView.
     */
    ScrollView panel = null;
    LinearLayout rows = null;
    View emptySpace = null;
    int panelWidth, panelHeight;
    Intent sourceIntent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sourceIntent = getIntent();

        // Custom targets are added first, so they fill the top of the grid ahead of the sorted app
        // targets.
        List<ShareTarget> shareTargets = new ArrayList<>();
        shareTargets.addAll(getCustomShareTargets(getResources(), sourceIntent));
        shareTargets.addAll(getShareTargets(getPackageManager(), sourceIntent, getPackageName()));


        createView(shareTargets);
        // When the activity is recreated with saved state, the view is rebuilt without replaying
        // the slide-in.
        if (savedInstanceState == null) { // first time
            animateEnter();
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    private static List<ShareTarget> getCustomShareTargets(Resources res, Intent intent) {
        List<ShareTarget> targets = new ArrayList<>();

        int[] icons = intent.getIntArrayExtra(EXTRA_ICONS);
        String[] names = intent.getStringArrayExtra(EXTRA_NAMES);
        Parcelable[] intents = intent.getParcelableArrayExtra(EXTRA_INTENTS);

        // All three extras must be present; if any one is missing, no custom targets are shown at
        // all.
        if (icons == null || names == null || intents == null) {
            return targets;
        }

        // Each Parcelable is cast to Intent, so an element of any other type throws
        // ClassCastException.
        Intent[] intentsArray = new Intent[intents.length];
        for (int i = 0; i < intents.length; i++) {
            intentsArray[i] = (Intent) intents[i];
        }
        // The loop length comes from icons, so names and intents must have at least as many
        // entries as icons.
        int length = icons.length;
        for (int i = 0; i < length; i++) {
            Drawable icon = res.getDrawable(icons[i], null);
            CharSequence name = names[i];
            Intent o = intentsArray[i];
            targets.add(new ShareTarget(icon, name, o));
        }

        return targets;
    }

    private static List<ShareTarget> getShareTargets(PackageManager pm, Intent intent, String selfPackageName) {
        // The copy drops the three custom extras, so they are not forwarded to other apps, but it
        // keeps every other extra for the real share.
        Intent target = new Intent(intent);
        target.removeExtra(EXTRA_ICONS);
        target.removeExtra(EXTRA_NAMES);
        target.removeExtra(EXTRA_INTENTS);

        // The query intent carries only the action, the type and the remaining extras, with no
        // component or data, so resolution matches any activity that declares that action and MIME
        // type.
        Intent queer = new Intent(intent.getAction(), null);
        queer.setType(intent.getType());
        queer.putExtras(target);

        // MATCH_DEFAULT_ONLY limits results to activities that accept implicit launches, and the
        // predicate drops activities in this app's own package so the panel never lists itself.
        List<ResolveInfo> riList =
                Utils.filter(pm.queryIntentActivities(queer, PackageManager.MATCH_DEFAULT_ONLY),
                        ri -> !ri.activityInfo.packageName.equals(selfPackageName));
        // Sorted by each activity's display label so the app targets appear in label order.
        Collections.sort(riList, new ResolveInfo.DisplayNameComparator(pm));
        List<ShareTarget> targets = new ArrayList<>();
        for (ResolveInfo ri : riList) {
            Intent realIntent = new Intent();
            realIntent.setAction(intent.getAction());
            realIntent.setType(intent.getType());
            // An explicit component makes the launch go straight to the chosen activity with no
            // system chooser.
            realIntent.setComponent(new ComponentName(ri.activityInfo.applicationInfo.packageName,
                    ri.activityInfo.name));
            realIntent.putExtras(target);

            ShareTarget shareTarget = new ShareTarget
                    (ri.loadIcon(pm), ri.loadLabel(pm), realIntent);
            targets.add(shareTarget);
        }
        return targets;
    }

    private void createView(List<ShareTarget> targets) {
        setContentView(R.layout.activity_simple_share);

        ConstraintLayout root = findViewById(R.id.simple_share_root);
        Size windowSize = Utils.getWindowSize(this);

        // Example: if 500 dp converts to 1000 px and the window is 1080 px wide, panelWidth is
        // 1000; with targets of 160 px, space is 1000 - 640 = 360 and spaceInBetween is 360 / 5 =
        // 72.
        panelWidth = Math.min(Utils.dp2px(MAX_PANEL_WIDTH, this), windowSize.getWidth());
        panelHeight = Math.min(Utils.dp2px(MAX_PANEL_HEIGHT, this), windowSize.getHeight());
        // The leftover width is split into five shares, but each target is preceded by only one
        // gap, so the fifth share stays unused at the right end of the row.
        int space = panelWidth - Utils.dp2px(TARGET_WIDTH, this) * COLUMN_COUNT;
        int spaceInBetween = space / (COLUMN_COUNT + 1);

        // construct layout
        panel = findViewById(R.id.panel);
        // The constraints fix the panel size, centre it horizontally and pin its bottom to the
        // root's bottom, giving a bottom sheet.
        ConstraintSet set = new ConstraintSet();
        set.constrainWidth(R.id.panel, panelWidth);
        set.constrainHeight(R.id.panel, panelHeight);
        set.centerHorizontally(R.id.panel, R.id.simple_share_root);
        set.connect(
                R.id.panel, ConstraintSet.BOTTOM, R.id.simple_share_root, ConstraintSet.BOTTOM);
        set.applyTo(root);

        rows = findViewById(R.id.rows);
        LinearLayout row = null;
        for (int i = 0; i < targets.size(); i++) {
            // A new row starts at every multiple of COLUMN_COUNT; with 10 targets, rows begin at
            // 0, 4 and 8, and the last row holds 2.
            int n = i % COLUMN_COUNT;
            if (n == 0) {
                row = new LinearLayout(this);
                row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setOrientation(LinearLayout.HORIZONTAL);
                rows.addView(row);
            }
            ShareTarget st = targets.get(i);

            Space spaceH = new Space(this);
            spaceH.setLayoutParams(new LinearLayout.LayoutParams(spaceInBetween, 0));
            row.addView(spaceH);

            // Inflated with attachToRoot false so the item takes layout params from the row, then
            // added explicitly after its gap.
            View v = (View) getLayoutInflater().inflate(R.layout.share_target, row, false);
            ImageView icon = v.findViewById(R.id.imageView);
            icon.setImageDrawable(st.icon);
            TextView label = v.findViewById(R.id.textView);
            label.setText(st.name);
            // Starting for a result makes onActivityResult run when the target returns, which
            // dismisses this panel.
            v.setOnClickListener(view -> startActivityForResult(st.intent, 0));
            row.addView(v);
        }

        // create dismiss-action
        emptySpace = findViewById(R.id.empty_space);
        // Black at alpha 128 of 255 dims the screen behind the panel, and tapping it closes the
        // panel.
        emptySpace.setBackgroundColor(Color.argb(128, 0, 0, 0));
        emptySpace.setOnClickListener(view -> dismiss());
    }

    private void animateEnter() {
        // initialize start position
        panel.setY(1000);
        emptySpace.setAlpha(0);

        // start animations
        panel.animate().translationY(0).setInterpolator(fastOutSlowIn).setDuration(200);
        emptySpace.animate().alpha(1).setInterpolator(fastOutSlowIn).setDuration(200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // startActivityForResult() with this activity as parent
        // will return results directly to this activity
        dismiss();
    }

    private void dismiss() {
        // The backdrop fade and the panel slide run together for 200 ms, but only the panel
        // animation has the listener that ends the activity.
        ViewPropertyAnimator dismissAlphaAnimator = findViewById(R.id.empty_space).animate().alpha(0).setDuration(200);
        dismissAlphaAnimator.setInterpolator(fastOutSlowIn);
        panel.animate().translationY(1000).setInterpolator(fastOutSlowIn).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // finish waits for the slide to end so it stays visible, and
                        // overridePendingTransition(0, 0) stops a system exit transition from
                        // playing after it.
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
    }

    /**
     * Holds one tappable entry; toString returns the label, so name must not be null.
     */
    static class ShareTarget {
        final Drawable icon;
        final CharSequence name;
        final Intent intent;

        public ShareTarget(Drawable icon, CharSequence name, Intent intent) {
            this.icon = icon;
            this.name = name;
            this.intent = intent;
        }

        @Override
        public String toString() {
            return name.toString();
        }
    }
}
