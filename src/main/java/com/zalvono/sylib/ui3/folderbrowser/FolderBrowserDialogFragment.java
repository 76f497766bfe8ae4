/*
 * Shows a dialog for browsing directories, starting at the filesystem root, where the user can
 * create folders and pick a writable one. Tapping a row calls select. select updates the path
 * label, asks a Finder for the directory's children, records the directory as mCurrentDir and
 * enables OK according to writability. The Finder's callback refills the adapter's shared mFiles
 * list, after updateStorage has redirected restricted external-storage entries. OK opens a
 * storage-grant prompt, hands mCurrentDir to Callbacks and dismisses, or shows a
 * no-write-permission alert, in that order of checks.
 */
package com.zalvono.sylib.ui3.folderbrowser;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zalvono.sylib.ui3.R;
import com.zalvono.sylib.ui3.folderbrowser.models.FolderEntry;
import com.zalvono.sylib.ui3.folderbrowser.models.FolderList;
import com.zalvono.sylib.ui3.folderbrowser.workers.Finder;
import com.zalvono.sylib.util.ExternalStorageUtils;
import com.zalvono.sylib.util.FileUtils;
import com.zalvono.sylib.util.VersionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FolderBrowserDialogFragment extends DialogFragment {
    private static final String TAG = FolderBrowserDialogFragment.class.getSimpleName();
    private static final String THEME_ID = "theme_id";

    /**
     * Every dialog starts here, because onCreateView selects it. createFolder also compares
     * against it to skip the grant prompt at the root.
     */
    private static final File ROOT_DIR = new File("/");

    private Activity mActivity;
    private List<FolderEntry> mFiles;
    private FolderListAdapter mAdapter;

    private ImageView mCreateFolderView;
    private LinearLayout mEmptyView;
    private File mCurrentDir;
    /**
     * Starts empty, so updateStorage loops over nothing until onCreateView loads the real storage
     * list.
     */
    private List<ExternalStorageUtils.ExternalStorageInfo> mStorageInfoList = new ArrayList<>();

    private ListView mListView;
    private TextView mCurrentPathView;
    private Button mOk;
    private Button mCancel;
    private Toolbar mToolbar;

    private Callbacks mCallbacks;

    private View mView;
    /**
     * Overwritten in onCreate from the activity theme. It only chooses which create-folder icon is
     * shown.
     */
    private boolean mIsLightTheme = true;
    private String mTitle;
    private static final String TITLE = "title";

    /**
     * No arguments bundle is set, so onCreate keeps the default Light DialogWhenLarge theme and
     * the toolbar keeps the title from its layout.
     */
    public static FolderBrowserDialogFragment newInstance() {
        return new FolderBrowserDialogFragment();
    }

    /**
     * The theme id is later passed straight to setStyle, and the title, when not null, replaces
     * the toolbar title.
     */
    public static FolderBrowserDialogFragment newInstance(String title, int themeId) {
        FolderBrowserDialogFragment fragment = new FolderBrowserDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putInt(THEME_ID, themeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This default applies only when no arguments bundle exists. With a bundle, a missing
        // THEME_ID reads as 0 rather than this value.
        int themeId = R.style.Theme_AppCompat_Light_DialogWhenLarge;
        Bundle args = getArguments();
        if (args != null) {
            themeId = args.getInt(THEME_ID);
            mTitle = args.getString(TITLE);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, themeId);

        TypedValue typedValue = new TypedValue();

        // Resolved against the hosting activity's theme, not the dialog theme chosen above. It is
        // false when the attribute is absent or zero, and it depends on onAttach having set
        // mActivity first.
        mIsLightTheme = (mActivity.getTheme().resolveAttribute(R.attr.isLightTheme, typedValue, true)
                && typedValue.data != 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for the dialog
        mView = inflater.inflate(R.layout.fragment_dialog_folder_browser, container, false);

        mToolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        mListView = (ListView) mView.findViewById(R.id.list);
        mEmptyView = (LinearLayout) mView.findViewById(R.id.empty_view);
        mCurrentPathView = (TextView) mView.findViewById(R.id.path);
        mCreateFolderView = (ImageView) mView.findViewById(R.id.createfolder);
        mOk = (Button) mView.findViewById(R.id.ok);
        mCancel = (Button) mView.findViewById(R.id.cancel);

        // The empty view shows whenever the adapter has no rows, for example before the first
        // Finder result arrives or for a directory with no subfolders.
        mListView.setEmptyView(mEmptyView);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Fake back
                View root = v.getRootView();
                // The navigation button fakes a back press by dispatching a down/up key pair to
                // the root view, so the dialog's normal back handling runs instead of custom close
                // logic.
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        if (mTitle != null) {
            mToolbar.setTitle(mTitle);
        }

        // The adapter holds this same list object. setCurrentDirAndChildren mutates it in place
        // and notifies, so reassigning the field would detach it from the adapter.
        mFiles = new ArrayList<FolderEntry>();
        mAdapter = new FolderListAdapter(mActivity, mFiles);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.isClickable()) {
                    FolderEntry e = (FolderEntry) mAdapter.getItem(position);
                    select(e.getPath());
                    // The entry is selected first. Only on KitKat, and only for entries that
                    // updateStorage marked restricted, the resulting path is also shown to the
                    // user.
                    if (e.isRestrictedStorage() && VersionUtil.isKitkat()) {
                        ExternalStorageUtils.showCurrentPathToUser(mActivity, e.getPath().getPath());
                    }
                }
            }
        });
        if (mIsLightTheme) {
            mCreateFolderView.setImageResource(R.drawable.tool_add_folder2);
        } else {
            mCreateFolderView.setImageResource(R.drawable.tool_add_folder);
        }
        mCreateFolderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createFolder();
            }
        });
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grant check runs before the writability check. When a grant is needed, the
                // dialog stays open and the grant result is only forwarded to
                // Callbacks.onGrainPermission.
                if (FileUtils.isNeedGrantPermission(getActivity(), mCurrentDir)) {
                    GrainPermissionDialogFragment dialogFragment = GrainPermissionDialogFragment.newInstance();
                    dialogFragment.setGrainPermissionListener(new GrainPermissionDialogFragment.GrainPermissionListener() {
                        @Override
                        public void onGrainPermission() {
                            if (mCallbacks != null) {
                                mCallbacks.onGrainPermission();
                            }
                        }
                    });
                    dialogFragment.show(getFragmentManager(), "GrainPermissionDialog");
                    return;
                }
                // When writable, the folder is reported and the dialog dismissed. With no
                // callbacks set, it just dismisses.
                if (FileUtils.isWritableNormalOrSaf(getActivity(), mCurrentDir)) {
                    if (mCallbacks != null) {
                        mCallbacks.onFolderSelected(mCurrentDir);
                    }
                    dismiss();
                } else {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.new_folder_title)
                            .setMessage(R.string.no_write_permission)
                            .setPositiveButton(R.string.str_ok, null)
                            .show();
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The storage list must be loaded before the first listing so that updateStorage can match
        // the root's children against storage roots.
        mStorageInfoList = ExternalStorageUtils.getSDCardInfoList(mActivity);

        setChosenDir(ROOT_DIR);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);

        // The fragment is kept across configuration changes, so fields such as mCurrentDir and
        // mCallbacks survive activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // DialogFragment registers itself as the dialog's dismiss listener. Clearing it keeps a
        // retained fragment from being dismissed when its dialog is torn down during recreation.
        if (getDialog() != null && getRetainInstance()) {
            try {
                getDialog().setOnDismissListener(null);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    private void setChosenDir(File dir) {
        // Null or missing directories are ignored, leaving the current listing unchanged.
        if (dir != null && dir.exists()) {
            select(dir);
        }
    }

    /**
     * Only re-lists the children. The path label and OK state stay as they were set by the last
     * select.
     */
    private void refresh() {
        listContents(mCurrentDir);
    }

    /**
     * Paths that are not existing directories are ignored, so the previous directory and OK state
     * remain. The listing is asynchronous: the path label updates at once and rows arrive later
     * through the Finder callback.
     */
    private void select(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            updateCurrentPath(dir.getAbsolutePath());
            listContents(dir);
            mCurrentDir = dir;
            // mCurrentDir is assigned just above because isOnExtSdCard reads it. A directory
            // counts as writable if File.canWrite is true, or on Lollipop and later when it lies
            // on the external SD card.
            boolean isWriteEnabled = dir.canWrite()
                    || (VersionUtil.isAtLeastVersion(Build.VERSION_CODES.LOLLIPOP)
                    && FileUtils.isOnExtSdCard(getActivity(), mCurrentDir));
            mOk.setEnabled(isWriteEnabled);
        }
    }

    private void updateCurrentPath(String path) {
        if (mCurrentPathView != null) {
            mCurrentPathView.setText(path);
        }
    }

    /**
     * A non-directory produces no listing request. Otherwise the Finder delivers the directory and
     * its FolderList back through the callback.
     */
    private void listContents(File path) {
        // Check if "path" is a directory
        if (!path.isDirectory()) {
            return;
        }

        Finder finder = new Finder(getActivity(),
                new Finder.CallbackListener() {
                    @Override
                    public void setCurrentDirAndChildren(File dir, FolderList folderList) {
                        FolderBrowserDialogFragment.this.setCurrentDirAndChildren(folderList);
                    }
                });
        finder.execute(path);
    }

    /**
     * updateStorage runs before the copy so that the redirected paths and restricted flags are
     * what the adapter shows.
     */
    private synchronized void setCurrentDirAndChildren(FolderList folderList) {
        updateStorage(folderList);
        List<FolderEntry> childList = folderList.getChildren();
        mFiles.clear();
        mFiles.addAll(childList);
        mAdapter.notifyDataSetChanged();
    }

    private void createFolder() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.new_folder_title)
                .setView(View.inflate(mActivity, R.layout.dialog_create_folder, null))
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The EditText comes from the dialog_create_folder layout inflated into
                        // this AlertDialog, which is why it is looked up through the dialog.
                        EditText editText = (EditText) ((AlertDialog) dialog).findViewById(R.id.title);

                        String title = editText.getText().toString();
                        String basePath = mCurrentDir.getPath();
                        // Line breaks are removed and the name trimmed before validation, so "
                        // docs\n" becomes "docs".
                        title = title.replace("\n", "");
                        title = title.replace("\r", "");
                        title = title.trim();
                        String invalidStr = checkInvalidChar(title);
                        if (!TextUtils.isEmpty(invalidStr)) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.new_folder_title)
                                    .setMessage(invalidStr)
                                    .setPositiveButton(R.string.str_ok, null)
                                    .show();
                            return;
                        }
                        // Avoids a double slash: base "/" with "x" gives "/x", while "/sdcard"
                        // with "x" gives "/sdcard/x".
                        String path = basePath.endsWith("/") ? basePath + title : basePath + "/" + title;
                        File createdFolder = new File(path);

                        // Zero means no error, because a real string resource id is positive.
                        int errMessageId = 0;
                        if (createdFolder.exists()) {
                            errMessageId = R.string.error_folder_in_destination_exist;
                        } else {
                            // At the root no grant prompt is shown. Elsewhere the prompt returns
                            // without creating anything, so the user has to retry after granting.
                            if (FileUtils.isNeedGrantPermission(getActivity(), mCurrentDir)
                                    && !ROOT_DIR.equals(mCurrentDir)) {
                                GrainPermissionDialogFragment dialogFragment = GrainPermissionDialogFragment.newInstance();
                                dialogFragment.setGrainPermissionListener(new GrainPermissionDialogFragment.GrainPermissionListener() {
                                    @Override
                                    public void onGrainPermission() {
                                        if (mCallbacks != null) {
                                            mCallbacks.onGrainPermission();
                                        }
                                    }
                                });
                                dialogFragment.show(getFragmentManager(), "GrainPermissionDialogFragment");
                                return;
                            } else if (!FileUtils.mkdir(getActivity(), createdFolder)) {
                                errMessageId = R.string.error_privilege_not_enough;
                            }
                        }

                        if (errMessageId > 0) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.new_folder_title)
                                    .setMessage(errMessageId)
                                    .setPositiveButton(R.string.str_ok, null)
                                    .show();
                        } else {
                            // Re-lists mCurrentDir so the new folder appears. The selection itself
                            // does not move into it.
                            refresh();
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /*
        Return an error message if the name is not allowed, or an empty string otherwise.
     */
    private String checkInvalidChar(String name) {
        // Names that were empty after trimming are rejected here.
        if (name.length() == 0) {
            return getString(R.string.error_empty_name);
        }
        // Matches a name that starts with "._", or contains any of \ / " : * ? > < | or a line
        // break. For example "a:b" returns symbol_warn.
        if (name.matches("(^(\\._.*)|.*[\\\\/\\\":\\*\\?\\>\\<\\|\\r\\n].*)")) {
            // leading ._ or any of \/":*?><| and line breaks not allowed
            return getString(R.string.symbol_warn);
        }
        // These names must match exactly. "@eaDir" is compared case-insensitively, so "@EADIR" is
        // also rejected.
        if (".".compareTo(name) == 0
                || "..".compareTo(name) == 0
                || "@eadir".compareTo(name.toLowerCase(Locale.ENGLISH)) == 0) {
            // '.', '..' and '@eaDir' not allowed
            return getString(R.string.symbol_warn);
        }
        if (name.startsWith("._")) {
            // ._ is not allowed
            return getString(R.string.error_reserved_name);
        }
        // An empty string means the name is valid. createFolder tests the result with
        // TextUtils.isEmpty.
        return "";
    }

    private void updateStorage(FolderList folderList) {
        // only done on kitkat and up
        if (!VersionUtil.isKitkat()) {
            return;
        }
        List<FolderEntry> folders = folderList.getChildren();

        for (FolderEntry folder : folders) {
            File f = folder.getPath();
            for (ExternalStorageUtils.ExternalStorageInfo info : mStorageInfoList) {
                String root = info.getPath();
                String sdPath = info.getPackagePath();
                // A child whose path equals a restricted storage root, ignoring case, is
                // redirected to that storage's package path and flagged restricted. Tapping it
                // then opens the package directory and shows the path to the user.
                if (f.getAbsolutePath().equalsIgnoreCase(root) && info.isRestricted()) {
                    folder.setPath(new File(info.getPackagePath()));
                    folder.setRestrictedStorage();
                }
                // The comparison uses f, captured before any redirect above. With root "/mnt/x"
                // and package path "/mnt/x/p/q", a child at "/mnt/x/p" is redirected to "/mnt".
                if (f.getAbsolutePath().equalsIgnoreCase(new File(sdPath).getParent()) && info.isRestricted()) {
                    folder.setPath(new File(root).getParentFile());
                }
            }
        }
    }

    /**
     * onFolderSelected receives mCurrentDir when OK finds it writable. onGrainPermission fires
     * when the user accepts a grant prompt opened from either OK or folder creation.
     */
    public interface Callbacks {
        void onFolderSelected(File file);

        void onGrainPermission();
    }
}
