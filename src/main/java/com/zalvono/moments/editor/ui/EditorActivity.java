/*
 * Activity that hosts EditorFragment. The static builders pack the photo, list subject id and
 * optional album id into intent extras. When the fragment attaches, these extras are read back and
 * handed to it through setImageItem.
 */
package com.zalvono.moments.editor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.moments.R;
import com.zalvono.moments.model.item.ImageItem;
import com.zalvono.moments.view.BaseActivity;

public class EditorActivity extends BaseActivity {
    /**
     * Extra keys shared by the builders and onAttachFragment; the photo uses the literal key
     * "item".
     */
    private static final String LIST_SUBJECT_ID = "list_subject_id";
    private static final String ALBUM_ID = "album_id";

    @BindView(R.id.content_fragment)
    View rootLayout;

    /**
     * Puts no album id, so onAttachFragment falls back to -1.
     */
    public static Intent getStartIntent(Context context, ImageItem photo, int listSubjectId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", photo);
        bundle.putInt(LIST_SUBJECT_ID, listSubjectId);
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent getStartAlbumIntent(Context context, ImageItem photo, int listSubjectId, int albumId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", photo);
        bundle.putInt(LIST_SUBJECT_ID, listSubjectId);
        bundle.putInt(ALBUM_ID, albumId);
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Binding runs after setContentView, so the content_fragment view already exists in the
        // layout.
        ButterKnife.bind(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof EditorFragment) {
            // Assumes the intent carries extras, as intents built by the two builders do.
            ImageItem photo = getIntent().getExtras().getParcelable("item");
            int listSubjectId = getIntent().getExtras().getInt(LIST_SUBJECT_ID, 0);
            int albumId = getIntent().getExtras().getInt(ALBUM_ID, -1);
            // Without a photo, the fragment is left without an item.
            if (photo != null) {
                ((EditorFragment) fragment).setImageItem(photo, listSubjectId, albumId);
            }
        }
    }
}
