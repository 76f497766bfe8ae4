/*
 * Data-binding adapters that hand a view from a layout to a view model, which then configures it
 * through its own setup method. The binding library picks each static method by the layout
 * attribute name together with the parameter types. No adapter checks its arguments, so a null
 * view model bound to one of these attributes throws a NullPointerException when the adapter runs.
 */
package com.zalvono.moments.mvvm.viewmodel;

import androidx.databinding.BindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.viewmodel.AlbumListFragmentVM;
import com.zalvono.moments.viewmodel.SearchVM;
import com.zalvono.moments.viewmodel.SinglePhotoVM;
import com.zalvono.moments.viewmodel.SmartContentVM;
import com.zalvono.moments.widget.HackyViewPager;

/*
 * All of the Binding Adapters used in data binding are collected here
 */
public class ViewModelBindings {

    @BindingAdapter("manualAlbumRecyclerView")
    public static void setManualAlbumRecyclerViewViewModel(RecyclerView manualAlbumRecyclerView, AlbumListFragmentVM albumListFragmentVM) {
        albumListFragmentVM.setupManualAlbumRecyclerView(manualAlbumRecyclerView);
    }

    /**
     * Both this attribute and imageGroupListViewModel accept any RecyclerViewViewModel and do the
     * same thing: call setupRecyclerView on the bound view.
     */
    @BindingAdapter("recyclerViewViewModel")
    public static void setRecyclerViewViewModel(RecyclerView recyclerView, RecyclerViewViewModel groupActivityVM) {
        groupActivityVM.setupRecyclerView(recyclerView);
    }

    @BindingAdapter("viewPagerViewModel")
    public static void setViewPagerViewModel(HackyViewPager viewPager, SinglePhotoVM singlePhotoVM) {
        singlePhotoVM.setupViewPager(viewPager);
    }

    @BindingAdapter("imageGroupListViewModel")
    public static void setImageGroupListViewModel(RecyclerView recyclerView, RecyclerViewViewModel recyclerViewViewModel) {
        recyclerViewViewModel.setupRecyclerView(recyclerView);
    }

    @BindingAdapter("albumRecyclerView")
    public static void setAlbumRecyclerViewViewModel(RecyclerView recyclerView, SmartContentVM smartContentVM) {
        smartContentVM.setupAlbumRecyclerView(recyclerView);
    }

    /**
     * The attribute timelineAlbumRecyclerView is declared twice. The binding library chooses
     * between the two overloads by the bound value's type: a SmartContentVM uses this method, and
     * a SearchVM uses the next one.
     */
    @BindingAdapter("timelineAlbumRecyclerView")
    public static void setTimelineAlbumRecyclerViewViewModel(RecyclerView recyclerView, SmartContentVM smartContentVM) {
        smartContentVM.setupTimelineRecyclerView(recyclerView);
    }

    @BindingAdapter("timelineAlbumRecyclerView")
    public static void setTimelineAlbumRecyclerViewViewModel(RecyclerView recyclerView, SearchVM searchVM) {
        searchVM.setupTimelineRecyclerView(recyclerView);
    }

    /**
     * Uses the same setupRecyclerView name as RecyclerViewViewModel, but here it is called on
     * SearchVM, so layouts must bind a SearchVM to this attribute.
     */
    @BindingAdapter("searchRecyclerView")
    public static void setSearchRecyclerViewViewModel(RecyclerView recyclerView, SearchVM searchVM) {
        searchVM.setupRecyclerView(recyclerView);
    }
}
