package com.zalvono.moments.view;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.R;
import com.zalvono.moments.adapter.AlbumAdapter;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SnackbarHelper;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Lists the manual albums; the items given as "id_list" are added to the album tapped. Every
 * caller passes "mode" 1, adding, which is the only mode there is.
 */
public class AlbumChooserActivity extends BaseActivity implements AlbumAdapter.AlbumItemClickedListener {

    private AlbumAdapter mAdapter;
    private Disposable mAlbumsDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.album_chooser_title);

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AlbumAdapter(this, this);
        recyclerView.setAdapter(mAdapter);
        setContentView(recyclerView);

        mAlbumsDisposable = AlbumModel.getInstance().getManualAlbumObservable()
                .observeOn(SchedulerProvider.ui())
                .subscribe(albums -> {
                    mAdapter.setItems(new ArrayList<>(albums));
                    mAdapter.notifyDataSetChanged();
                });
        AlbumModel.getInstance().listManualAlbum(false, true, null);
    }

    @Override
    protected void onDestroy() {
        mAlbumsDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onAlbumItemClicked(AlbumItem item) {
        final ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra("id_list");
        Completable.defer(() -> ImageModel.getInstance().addImageToAlbumCompletable(item.getId(), ids))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(() -> {
                    // Fetches the album again so its count and cover follow the addition.
                    AlbumModel.getInstance().getManualAlbumItem(item.getId());
                    finish();
                }, throwable -> SnackbarHelper.showError(this, throwable));
    }
}
