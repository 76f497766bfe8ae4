/*
 * Shows one page of a wizard: an image, icon, title, body text and an optional clickable link.
 * newInstance packs a WizardResource into the fragment's argument Bundle, and onCreate rebuilds a
 * WizardResource from that Bundle. onCreateView then copies its values into an IntroView. Android
 * calls onAttach before onCreate and onCreateView, so the host Activity is checked for
 * FragmentListener first. Link clicks come back through onClick and are forwarded to that
 * listener.
 */
package com.zalvono.sylib.ui3.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvono.sylib.ui3.R;
import com.zalvono.sylib.uiguideline.widget.IntroView;

public class WizardFragment extends Fragment implements IntroView.LinkActionListener {
    /**
     * Implemented by the host Activity; receives the clicked link view and the action string that
     * was stored with the page.
     */
    public interface FragmentListener {
        void onLinkAction(View linkView, String linkUrl);
    }

    @SuppressWarnings("ResourceType")
    public static WizardFragment newInstance(WizardResource wizardResource) {
        WizardFragment f = new WizardFragment();
        Bundle args = new Bundle();
        args.putInt(IMG_RES_ID, wizardResource.getImgResId());
        args.putInt(ICON_RES_ID, wizardResource.getIconResId());
        args.putInt(TITLE_RES_ID, wizardResource.getTitleStrResId());
        args.putInt(CONTENT_RES_ID, wizardResource.getContentStrResId());
        args.putInt(ACTION_RES_ID, wizardResource.getActionStrResId());
        args.putBoolean(HAS_ACTION, wizardResource.hasAction());
        args.putString(ACTION, wizardResource.getAction());
        f.setArguments(args);
        return f;
    }
    public static final String IMG_RES_ID = "imgResId";
    public static final String ICON_RES_ID = "iconResId";
    public static final String TITLE_RES_ID = "titleResId";
    public static final String CONTENT_RES_ID = "contentResId";
    public static final String ACTION_RES_ID = "actionResId";
    public static final String HAS_ACTION = "hasAction";
    public static final String ACTION = "action";
    /**
     * Built in onCreate and read in onCreateView, so it is null until onCreate has run.
     */
    WizardResource mWizardResource;
    private FragmentListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        int imgResId = args.getInt(IMG_RES_ID);
        int iconResId = args.getInt(ICON_RES_ID);
        int titleStrResId = args.getInt(TITLE_RES_ID);
        int contentStrResId = args.getInt(CONTENT_RES_ID);

        // A missing int key reads back as 0, so HAS_ACTION, not a zero action id, decides whether
        // a link exists.
        boolean saveHasAction = args.getBoolean(HAS_ACTION);
        int actionStrResId = args.getInt(ACTION_RES_ID);
        String action = args.getString(ACTION);

        mWizardResource = new WizardResource(imgResId, iconResId, titleStrResId, contentStrResId);
        // setAction is the only way to turn the flag on, so skipping it leaves the rebuilt
        // resource without a link, as the constructor sets.
        if (saveHasAction) {
            mWizardResource.setAction(actionStrResId, action);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.template_wizard_fragment, container, false);
        //set intro view
        IntroView introView = (IntroView) view.findViewById(R.id.intro_view);

        introView.setMainImage(mWizardResource.getImgResId());

        introView.setSubIcon(mWizardResource.getIconResId());
        introView.setTitle(mWizardResource.getTitleStrResId());
        introView.setContent(mWizardResource.getContentStrResId());

        boolean hasAction = mWizardResource.hasAction();

        // Visibility is set on every page, but the link text and action are set only when a link
        // exists.
        introView.setLinkVisible(hasAction);
        if (hasAction) {
            introView.setLink(mWizardResource.getActionStrResId());
            introView.setLinkAction(mWizardResource.getAction());
        }
        introView.setLinkClickListener(this);
        // Per WizardUtil, this makes the link focusable and gives it a selector background only on
        // devices without a touchscreen, so a remote control can reach it.
        WizardUtil.setupTVBoxFocusable(introView.findViewById(R.id.intro_link), getActivity(), true);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement FragmentListener fails here at attach time, rather than
        // silently dropping link clicks later.
        if (activity instanceof FragmentListener) {
            mListener = (FragmentListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implemenet WizardFragment.FragmentListener");
        }
    }

    @Override
    public void onClick(View view, String action) {
        // Clicks are dropped if no listener has been set.
        if (mListener != null) {
            mListener.onLinkAction(view, action);
        }
    }
}
