/*
 * Shows a dialog in which the user walks the device's directories, starting at the root, and picks
 * one. Tapping a row calls select, which updates the path label, asks a Finder to list the
 * directory, records mCurrentDir and enables OK by writability; the Finder's callback lands in
 * setCurrentDirAndChildren, which rewrites restricted-storage entries through updateStorage and
 * refills the list shared with the adapter. OK either opens the permission dialog, warns that the
 * folder is not writable, or reports mCurrentDir through Callbacks and closes. The add-folder icon
 * asks for a name, checks it, creates the folder and lists the directory again.
 */
package com.zalvono.sylib.ui3.folderbrowser.support;

import android.app.Activity;
import android.content.DialogInterface;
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
import androidx.fragment.app.DialogFragment;

import com.zalvono.sylib.ui3.R;
import com.zalvono.sylib.ui3.folderbrowser.FolderListAdapter;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FolderBrowserDialogFragment extends DialogFragment{

    private static final String TAG = "FolderBrowserDialogFragment";
    private static final String THEME_ID = "theme_id";
    private static final String TITLE = "title";

    /**
     * Backing list handed to mAdapter; it is cleared and refilled in place, so assigning a new
     * list here would leave the adapter showing the old one.
     */
    private List<FolderEntry> mFiles;
    private FolderListAdapter mAdapter;
    /**
     * Last directory accepted by select; null until the first successful select, and read by OK,
     * refresh and createFolder.
     */
    private File mCurrentDir;
    /**
     * Starts empty, so updateStorage changes nothing until onCreateView loads the real list.
     */
    private List<ExternalStorageUtils.ExternalStorageInfo> mStorageInfoList = new ArrayList<>();
    private Callbacks mCallbacks;

    //UI components
    private View mView;
    private Toolbar mToolbar;
    private ListView mListView;
    private LinearLayout mEmptyView;
    private TextView mCurrentPathView;
    private ImageView mCreateFolderView;
    private Button mOk;
    private Button mCancel;
    private String mTitle;

    /**
     * Starting directory for every new view, and the one directory where createFolder skips the
     * permission prompt.
     */
    private static final File ROOT_DIR = new File("/");

    public static FolderBrowserDialogFragment newInstance() {
        return new FolderBrowserDialogFragment();
    }

    /**
     * theme_id is passed to setStyle as a style resource; the plain newInstance() sets no
     * arguments, so onCreate falls back to its default theme.
     */
    public static FolderBrowserDialogFragment newInstance(String title, int theme_id) {
        FolderBrowserDialogFragment frag = new FolderBrowserDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putInt(THEME_ID, theme_id);
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Set in onAttach; onCreate and the dialog builders depend on it being present.
     */
    private Activity mActivity;
    private boolean mIsLightTheme = true;

    /**
     * onFolderSelected receives mCurrentDir when OK succeeds; onGrainPermission is forwarded from
     * the permission dialog's listener. With no callbacks set, both are silently skipped.
     */
    public interface Callbacks {
        void onFolderSelected(File chosenFolder);
        void onGrainPermission();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only when there are no arguments; with arguments, a missing theme key reads as 0.
        int theme = R.style.Theme_AppCompat_Light_DialogWhenLarge;
        Bundle bundle = getArguments();
        if(bundle != null) {
            theme = bundle.getInt(THEME_ID);
            mTitle = bundle.getString(TITLE);
        }
        // No window title, as the toolbar shows mTitle.
        setStyle(DialogFragment.STYLE_NO_TITLE, theme);

        TypedValue typedValue = new TypedValue();
        // Reads the activity's theme, not the dialog's style; resolveAttribute returns false when
        // the attribute is absent, so the result is true only for a present, non-zero
        // isLightTheme.
        mIsLightTheme = mActivity.getTheme().resolveAttribute(R.attr.isLightTheme, typedValue, true) && (typedValue.data != 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dialog_folder_browser, container, false);
        mToolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        mListView = (ListView) mView.findViewById(R.id.list);
        mEmptyView = (LinearLayout) mView.findViewById(R.id.empty_view);
        mCurrentPathView = (TextView) mView.findViewById(R.id.path);
        mCreateFolderView = (ImageView) mView.findViewById(R.id.createfolder);
        mOk = (Button) mView.findViewById(R.id.ok);
        mCancel = (Button) mView.findViewById(R.id.cancel);

        mListView.setEmptyView(mEmptyView);
        // The navigation icon acts like the back key by sending a down and an up event to the root
        // view, so the dialog's normal back handling runs.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View rootView = v.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        if(mTitle != null) {
            mToolbar.setTitle(mTitle);
        }

        mFiles = new ArrayList<>();
        mAdapter = new FolderListAdapter(mActivity, mFiles);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Rows are ignored while the list is not clickable.
                if(mListView.isClickable()) {
                    FolderEntry file = (FolderEntry) mAdapter.getItem(position);
                    // The path may have been rewritten by updateStorage, so parent and
                    // restricted-storage rows navigate to the rewritten location.
                    select(file.getPath());
                    // On KitKat, entering restricted storage also shows the path to the user.
                    if ( file.isRestrictedStorage() == true && VersionUtil.isKitkat() ){
                        ExternalStorageUtils.showCurrentPathToUser(mActivity, file.getPath().getPath());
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
            public void onClick(View v) {
                createFolder();
            }
        });
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: permission needed opens the permission dialog, a non-writable
                // directory shows an error, and only the last branch reports a folder; the first
                // two leave this dialog open.
                if (FileUtils.isNeedGrantPermission(getActivity(), mCurrentDir)) {
                    DialogFragment fragment = GrainPermissionDialogFragment.newInstance();
                    ((GrainPermissionDialogFragment)fragment).setGrainPermissionListener(new GrainPermissionDialogFragment.GrainPermissionListener() {
                        @Override
                        public void onGrainPermission() {
                            if(mCallbacks != null) {
                                mCallbacks.onGrainPermission();
                            }
                        }
                    });
                    fragment.show(getFragmentManager(), "GrainPermissionDialog");
                } else if (!FileUtils.isWritableNormalOrSaf(getActivity(), mCurrentDir)) {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.new_folder_title)
                            .setMessage(R.string.no_write_permission)
                            .setPositiveButton(R.string.str_ok, null)
                            .show();
                } else {
                    if(mCallbacks != null) {
                        mCallbacks.onFolderSelected(mCurrentDir);
                    }
                    dismiss();
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Loaded before the first listing so updateStorage can match entries against it.
        mStorageInfoList = ExternalStorageUtils.getSDCardInfoList(mActivity);
        setChosenDir(ROOT_DIR);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // DialogFragment registers itself as the dialog's dismiss listener; clearing it for a
        // retained instance keeps the view teardown from counting as a dismissal.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }
    
    /**
     * Set the chosenDir, will display its contents if it exists.
     * @param chosenDir The directory to set to, ignored if null.
     */
    private void setChosenDir(File chosenDir) {
        if(chosenDir != null && chosenDir.exists()) {
            select(chosenDir);
        }
    }

    /**
     * Refresh a new list.
     */
    private void refresh() {
        listContents(mCurrentDir);
    }

    /**
     * Try to move to a given directory. Nothing happens unless it is an
     * existing directory.
     * @param newDir The new directory to attempt to move to.
     */
    private void select(File newDir) {

        // Null, missing or non-directory files are ignored, leaving the current directory, list
        // and OK state unchanged.
        if (newDir != null && newDir.exists()) {
            if (newDir.isDirectory()) {
                updateCurrentPath(newDir.getAbsolutePath());

                // Listing starts before mCurrentDir changes; its results arrive through
                // setCurrentDirAndChildren, not as a return value.
                listContents(newDir);
                mCurrentDir = newDir;

                // Before API 21 the external SD card check is skipped, so only canWrite decides.
                boolean onLollipop = VersionUtil.isAtLeastVersion(21);
                boolean isOnExtSdCard = onLollipop && FileUtils.isOnExtSdCard(getActivity(), mCurrentDir);

                // For example, a directory whose canWrite is false is enabled on API 21 and later
                // only when it lies on the external SD card.
                mOk.setEnabled(mCurrentDir.canWrite() || isOnExtSdCard);
            }
        }
    }

    private void updateCurrentPath(String newDir) {
        if (mCurrentPathView != null) {
            mCurrentPathView.setText(newDir);
        }
    }


    /**
     * Populates the list view with whatever is in the given directory.
     */
    private void listContents(File dir) {
        // Files that are not directories produce no listing and no change to the list.
        if (!dir.isDirectory()) {
            return;
        }

        // The callback's currentDir argument is ignored; only the children are used.
        new Finder(getActivity(), new Finder.CallbackListener() {
            @Override
            public void setCurrentDirAndChildren(File currentDir, FolderList children) {
                FolderBrowserDialogFragment.this.setCurrentDirAndChildren(children);
            }
        }).execute(dir);
    }

    /**
     * synchronized makes each delivery run whole before another starts; entries are rewritten by
     * updateStorage before being copied into mFiles, and the adapter is told afterwards.
     */
    private synchronized void setCurrentDirAndChildren(FolderList children) {
        updateStorage(children);
        List<FolderEntry> fileEntries = children.getChildren();
        mFiles.clear();
        mFiles.addAll(fileEntries);
        mAdapter.notifyDataSetChanged();
    }

    private void createFolder() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.new_folder_title)
                .setView(View.inflate(mActivity, R.layout.dialog_create_folder, null))
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The EditText with id title comes from the inflated dialog_create_folder
                        // layout.
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        EditText editText = (EditText) alertDialog.findViewById(R.id.title);
                        String title = editText.getText().toString();
                        String path = mCurrentDir.getPath();

                        // Line breaks are removed before trimming, so a name typed over two lines
                        // joins into one and surrounding spaces go.
                        title = title.replace("\n", "");
                        title = title.replace("\r", "");
                        title = title.trim();
                        // A non-empty result is the error text; it is shown and the handler stops
                        // without touching the file system.
                        String invalid = checkInvalidChar(title);
                        if (!TextUtils.isEmpty(invalid)) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.new_folder_title)
                                    .setMessage(invalid)
                                    .setPositiveButton(R.string.str_ok, null)
                                    .show();
                            return;
                        } else {
                            // Adds a separator only when needed: at the root, / plus a gives /a;
                            // in /x it gives /x/a.
                            if (!path.endsWith("/"))
                                path += "/";
                            path += title;
                        }

                        File newFolder = new File(path);
                        // 0 means no error; any error sets a string resource id, which the check
                        // below treats as positive.
                        int message = 0;
                        if (newFolder.exists()) {
                            message = R.string.error_folder_in_destination_exist;
                        } else {
                            boolean needGrantPermission = FileUtils.isNeedGrantPermission(getActivity(), mCurrentDir);
                            // At the root the permission prompt is skipped even when needed, and
                            // creation is tried directly.
                            if (needGrantPermission && !ROOT_DIR.equals(mCurrentDir)) {
                                DialogFragment fragment = GrainPermissionDialogFragment.newInstance();
                                ((GrainPermissionDialogFragment)fragment).setGrainPermissionListener(new GrainPermissionDialogFragment.GrainPermissionListener() {
                                    @Override
                                    public void onGrainPermission() {
                                        if(mCallbacks != null) {
                                            mCallbacks.onGrainPermission();
                                        }
                                    }
                                });
                                fragment.show(getFragmentManager(), "GrainPermissionDialogFragment");
                                // Nothing is created and the list is not refreshed.
                                return;
                            }
                            // create folder
                            if (!FileUtils.mkdir(getActivity(), newFolder)) {
                                message = R.string.error_privilege_not_enough;
                            }
                        }
                        if (message > 0) {
                            new AlertDialog.Builder(mActivity)
                                    .setTitle(R.string.new_folder_title)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.str_ok, null)
                                    .show();
                        } else {
                            refresh();
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, null).show();
    }


    /**
     * Returns an error message for an unusable folder name, or an empty string when the name
     * passes; checks run in order and the first failure wins.
     */
    private String checkInvalidChar(String name) {
        if (name.length() == 0){
            return getString(R.string.error_empty_name);
        }

        // Matches names that start with ._ or contain a backslash, slash, double quote, colon,
        // asterisk, question mark, angle bracket, pipe, carriage return or line feed; matches()
        // tests the whole name, so a:b is rejected.
        String str = "(^(\\._.*)|.*[\\\\/\\\":\\*\\?\\>\\<\\|\\r\\n].*)";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(name);

        if (matcher.matches()){
            return getString(R.string.symbol_warn);
        }
        // The exact names . and .., and @eadir in any letter case, are rejected too.
        if((".".compareTo(name) == 0) || ("..".compareTo(name) == 0) ||
                ("@eadir".compareTo(name.toLowerCase(Locale.ENGLISH)) == 0)){
            return getString(R.string.symbol_warn);
        }
        if (name.startsWith("._")) {
            return getString(R.string.error_reserved_name);
        }
        return "";
    }


    // On KitKat and later, point restricted storage entries to their package path
    // and their parent entries to the parent of the storage path.
    private void updateStorage(FolderList files){

        // Every entry is compared with every storage info using case-insensitive absolute paths;
        // both checks require the storage to be restricted.
        if(VersionUtil.isKitkat()) {
            for(FolderEntry entry : files.getChildren()) {
                File file = entry.getPath();
                for(ExternalStorageUtils.ExternalStorageInfo info : mStorageInfoList) {
                    String path = info.getPath();
                    String packPath = info.getPackagePath();
                    if ( file.getAbsolutePath().equalsIgnoreCase(path) && info.isRestricted() ){
                        // With storage path P and package path Q: an entry at P is moved to Q and
                        // marked restricted, so tapping it selects Q.
                        entry.setPath(new File(info.getPackagePath()));
                        entry.setRestrictedStorage();
                    }
                    // An entry at Q's parent is moved to P's parent; if Q has no parent, getParent
                    // is null and equalsIgnoreCase fails.
                    if ( file.getAbsolutePath().equalsIgnoreCase (new File(packPath).getParent()) && info.isRestricted() ){
                        entry.setPath(new File(path).getParentFile());
                    }
                }
            }
        }
    }
}
