package com.zalvono.moments.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.moments.R;
import com.zalvono.moments.adapter.AlbumAdapter;
import com.zalvono.moments.model.AlbumModel;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.item.AlbumItem;
import com.zalvono.moments.network.ConnectionManager;
import com.zalvono.moments.util.DateUtilities;
import com.zalvono.moments.util.DialogHelper;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SnackbarHelper;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the manual albums; the items given as "id_list" are added to the album tapped, or to a new
 * album made from the menu. Every caller passes "mode" 1, adding, which is the only mode there is.
 */
public class AlbumChooserActivity extends BaseActivity implements AlbumAdapter.AlbumItemClickedListener {

    private static final int REQUEST_ALBUM_NAME_DIALOG = 3;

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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_create_album, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            DialogHelper.showAlbumNameDialog(this, getString(R.string.str_album_name), "",
                    DateUtilities.getDateStringWithYear(new Date(), true), REQUEST_ALBUM_NAME_DIALOG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogResult(int id, int result, Bundle params) {
        if (id == REQUEST_ALBUM_NAME_DIALOG && result == SimpleAlertDialog.RESULT_POSITIVE && params != null) {
            final String name = params.getString(SimpleAlertDialog.EXTRA_INPUT_TEXT);
            final ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra("id_list");
            Single.defer(() -> ConnectionManager.getInstance().createAlbum(name, ids))
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .subscribe(newAlbum -> {
                        AlbumModel.getInstance().mergeAlbumItems(newAlbum);
                        finish();
                    }, throwable -> SnackbarHelper.showError(this, throwable));
        }
        super.onDialogResult(id, result, params);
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
