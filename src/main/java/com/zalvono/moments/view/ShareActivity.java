/*
 * Reads the items from its intent, shows a progress dialog, asks ImageModel for shareable URIs on
 * the io scheduler, and on success opens the send chooser and finishes; on failure it shows the
 * error and finishes.
 */
package com.zalvono.moments.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvono.moments.R;
import com.zalvono.moments.model.ImageModel;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.network.ExceptionInterpreter;
import com.zalvono.moments.util.SchedulerProvider;
import com.zalvono.moments.util.SimpleAlertDialog;
import com.zalvono.moments.util.SnackbarHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * Fetches the given items into the cache, showing a progress dialog meanwhile, then hands them to
 * another app through the system's send chooser and closes.
 */
public class ShareActivity extends BaseActivity {

    private static final String EXTRA_ITEMS = "items";

    private Disposable mDisposable;

    /**
     * ownLibrary is false for items shared with the user; fetching and sending them works the
     * same way, so it does not change anything here.
     */
    public static Intent getIntent(Context context, ArrayList<ImageItem> items, boolean ownLibrary) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_ITEMS, items);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<ImageItem> items = getIntent().getParcelableArrayListExtra(EXTRA_ITEMS);
        final SimpleAlertDialog progressDialog = SimpleAlertDialog.createProgressDialog(0,
                getString(R.string.download_photo_progress), false);
        progressDialog.showIfNotShowing(getFragmentManager());

        // toList waits for every URI, so one failed item ends the whole share without a chooser.
        mDisposable = ImageModel.getInstance().getSharePhotoUris(items)
                .toList()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(uris -> {
                    // Copied into an ArrayList because putParcelableArrayListExtra takes only that
                    // type.
                    send(new ArrayList<>(uris), items);
                    finish();
                }, throwable -> {
                    // The application context keeps the toast showing after this activity
                    // finishes.
                    Toast.makeText(getApplicationContext(),
                            ExceptionInterpreter.interpretException(this, throwable), Toast.LENGTH_LONG).show();
                    // Still forces a logout on session errors.
                    SnackbarHelper.showError(this, throwable);
                    finish();
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a fetch still running when the activity closes early; mDisposable is
        // always set in onCreate.
        mDisposable.dispose();
        super.onDestroy();
    }

    private void send(ArrayList<Uri> uris, ArrayList<ImageItem> items) {
        boolean hasVideo = false;
        for (ImageItem item : items) {
            hasVideo |= item.isVideo();
        }

        Intent intent;
        // One URI goes as a single EXTRA_STREAM with ACTION_SEND; any other count, none included,
        // uses ACTION_SEND_MULTIPLE.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(hasVideo ? "*/*" : "image/*");
        // Lets the receiving app read the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, null));
    }
}
