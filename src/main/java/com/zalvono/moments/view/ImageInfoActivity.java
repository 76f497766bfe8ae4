/*
 * Shows the information screen for one image. The screen is started either by a numeric id or by a
 * parcelled ImageInfoItem, and both come with an image type. A ImageInfoVM built from the intent
 * extras holds the data and feeds the tag list, the people list and the map. The activity reacts
 * to PersonEvent messages from the event bus: it reloads people, shows a name toast beneath a
 * tapped person, or opens SmartContentActivity. While the activity is paused, tap and open events
 * are ignored.
 */
package com.zalvono.moments.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cunoraz.tagview.TagView;
import com.zalvono.moments.R;
import com.zalvono.moments.databinding.ActivityImageInfoBinding;
import com.zalvono.moments.model.item.ImageGroupItem;
import com.zalvono.moments.model.item.ImageInfoItem;
import com.zalvono.moments.mvvm.activity.ViewModelActivity;
import com.zalvono.moments.mvvm.viewmodel.ViewModel;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.MapUtil;
import com.zalvono.moments.viewmodel.ImageInfoVM;
import com.zalvono.moments.viewmodel.event.PersonEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageInfoActivity extends ViewModelActivity implements
        View.OnTouchListener,
        ImageInfoVM.OnImageInfoReadyCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tag_group)
    TagView tagGroup;
    @BindView(R.id.people_recycler)
    RecyclerView mPeopleRecyclerView;
    @BindView(R.id.coordinator_layout)
    ViewGroup mCoordinatorLayout;
    @BindView(R.id.nested_scroll_view)
    ViewGroup mScrollView;

    ImageInfoVM mVM;

    private Toast mToast;
    private boolean mPaused;

    /**
     * Builds an intent that identifies the image by its numeric id under "id". ImageInfoVM reads
     * these extras through createViewModel.
     */
    public static Intent getStartIntent(@NonNull Context context, int utilityId, int imageType) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", utilityId);
        bundle.putInt("image_type", imageType);

        Intent intent = new Intent(context, ImageInfoActivity.class);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Builds an intent that carries the whole ImageInfoItem under "image_info" in place of an id.
     */
    public static Intent getStartIntentInSharedWithMe(@NonNull Context context,
                                                      @NonNull ImageInfoItem imageInfoItem,
                                                      int imageType) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("image_info", imageInfoItem);
        bundle.putInt("image_type", imageType);

        Intent intent = new Intent(context, ImageInfoActivity.class);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mVM must already be assigned once super.onCreate returns, because the binding and the
        // setup calls below use it directly.
        super.onCreate(savedInstanceState);
        ActivityImageInfoBinding binding = DataBindingUtil.setContentView(this,
                R.layout.activity_image_info);
        binding.setViewModel(mVM);

        // The views are bound here, so tagGroup and the other view fields stay null before this
        // line.
        ButterKnife.bind(this);

        toolbar.setTitle(R.string.information);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_cancel);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        mVM.setupPeopleRecyclerView(mPeopleRecyclerView);

        tagGroup.setOnTagClickListener((tag, position) -> mVM.onTagClick(position));
        // Fills the tags from whatever the view model has now. onImageInfoReady fills them again
        // once the data arrives.
        refreshTagGroup();

        EventBusHelper.register(this);
    }

    @Override
    protected ViewModel createViewModel(ViewModel.State savedViewModelState) {
        Bundle bundle = getIntent().getExtras();

        // Gives the view model the start extras and passes this activity as its ready callback.
        mVM = new ImageInfoVM(savedViewModelState, this, bundle, this);
        return mVM;
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared first so the view model cannot call onImageInfoReady on an
        // activity that is being destroyed.
        mVM.setOnImageInfoReadyCallback(null);
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Taps and opens in onPersonUpdateEvent check this flag, so events that arrive in the
        // background do nothing.
        mPaused = true;
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersonUpdateEvent(PersonEvent event) {
        // Actions 0 and 1 reload the people list, 2 shows a name toast, and 3 opens or expands an
        // entry. Any other value is ignored.
        switch (event.action()) {
            case 0:
            case 1:
                mVM.getImagePersonList();
                break;
            case 2:
                if (!mPaused) {
                    View view = event.getView();
                    ImageGroupItem item = event.getItem();
                    // Type -1 marks the "show more" entry rather than a real person.
                    if (item.getType() == -1) {
                        // do nothing because show more has no name.
                    } else {
                        // Any earlier toast is cancelled first, so quick taps replace each other
                        // instead of queuing up.
                        if (mToast != null) {
                            mToast.cancel();
                        }
                        if (!TextUtils.isEmpty(item.getName())) {
                            showPersonToast(view, item.getName());
                        }
                    }
                }
                break;
            case 3:
                if (!mPaused) {
                    ImageGroupItem item = event.getItem();
                    if (item.getType() == -1) {
                        // Tapping "show more" sets the view model's show-more flag to false.
                        mVM.setShowMorePeople(false);
                    } else if (!mVM.isFromSharedWithMe()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("list_category", item.getType());
                        bundle.putInt("id", item.getId());
                        bundle.putString("name", item.getName());
                        Intent intent = new Intent(this, SmartContentActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent, bundle);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onImageInfoReady() {
        MapUtil mapUtil = MapUtil.getInstance();
        mapUtil.setMapFragment(getSupportFragmentManager());
        refreshTagGroup();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On a press, parents are told not to intercept until release. This stops the coordinator
        // and scroll view from taking drags meant for the touched view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mCoordinatorLayout != null) {
                    mCoordinatorLayout.requestDisallowInterceptTouchEvent(true);
                }
                if (mScrollView != null) {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mCoordinatorLayout != null) {
                    mCoordinatorLayout.requestDisallowInterceptTouchEvent(false);
                }
                if (mScrollView != null) {
                    mScrollView.requestDisallowInterceptTouchEvent(false);
                }
                return true;
        }

        // Every event is consumed, including the ones neither case handles.
        return true;
    }

    private void showPersonToast(View view, String name) {
        View layout = LayoutInflater.from(this)
                .inflate(R.layout.toast_person_info, null);
        TextView personTextView = (TextView) layout.findViewById(R.id.person_name);
        personTextView.setText(name);
        mToast = new Toast(this);
        mToast.setView(layout);
        mToast.setDuration(Toast.LENGTH_SHORT);

        Rect rect = new Rect();
        // The visible frame's left and top are subtracted from the window position, which gives
        // the offset used with TOP|LEFT gravity.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        int x = viewLocation[0] - rect.left;
        int y = viewLocation[1] - rect.top;

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The layout is measured with UNSPECIFIED specs to get its natural width before it is
        // shown, which the centring needs.
        layout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(screenHeight,
                View.MeasureSpec.UNSPECIFIED));
        int width = layout.getMeasuredWidth();

        // Center the toast horizontally just below the touched view
        mToast.setGravity(Gravity.TOP | Gravity.LEFT, x + (view.getWidth() - width) / 2,
                y + view.getHeight());
        mToast.show();
    }

    /**
     * The old tags are cleared before new ones are added, so calling this again does not duplicate
     * them. The null check covers any time the views are not bound.
     */
    private void refreshTagGroup() {
        if (tagGroup != null) {
            tagGroup.removeAll();
            tagGroup.addTags(mVM.getTagList());
        }
    }
}
