/*
 * Lets the user pick which external folders to back up, plus a DCIM switch, and returns the choice
 * to the caller. onCreate reads the INITIAL_EXTERNAL extra and starts InitializeItemsTask. The
 * task scans folders off the main thread and marks each scanned folder unchecked and each initial
 * folder checked. It then posts its result as a sticky bus event. onInitializeItemsTask receives
 * that event while the activity is registered and builds the adapter. done() keeps only the
 * checked folders, requires at least one source, saves every scanned folder and returns RESULT_OK
 * with UPDATED_DCIM and UPDATED_EXTERNAL; cancel() returns RESULT_CANCELED.
 */
package com.zalvono.moments.photobackup.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.moments.App;
import com.zalvono.moments.R;
import com.zalvono.moments.photobackup.PBConfig;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.PermissionUtil;
import com.zalvono.moments.util.SnackbarHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.ToolbarActivity;
import com.zalvono.syphotobackup.util.PBUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PBChooseSourceActivity extends ToolbarActivity {
  /**
   * The INITIAL_* keys are read from the launching intent, and the UPDATED_* keys are written into
   * the result intent by done().
   */
  public static final String INITIAL_DCIM = "initial_dcim";
  public static final String INITIAL_EXTERNAL = "initial_external";
  public static final String UPDATED_DCIM = "updated_dcim";
  public static final String UPDATED_EXTERNAL = "updated_external";

  public static final String LOG_TAG = PBChooseSourceActivity.class.getSimpleName();

  @BindView(android.R.id.list) RecyclerView recyclerView;

  /**
   * Holds the scanned external folders plus the initial ones; it stays empty until the scan result
   * arrives, and done() iterates it.
   */
  private Set<String> setExternalUnion = new HashSet<>();
  /**
   * Every category from the scan; storeAllSrc() merges them all into one set.
   */
  List<Set<String>> mCategorizedFolders;
  private Set<String> initialCustomFolderSetExternal;
  private boolean initialDCIMSelected;

  private PBChooseSourceAdapter adapter;

  private ProgressDialog progressDialog;

  private RecyclerView.LayoutManager layoutManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photo_backup_choose_source);

    ButterKnife.bind(this);

    // init toolbar
    setToolBar(R.id.toolbar);
    setTitle(R.string.choose_folder);
    setDisplayHomeAsUpEnabled(true);

    setupViews();
    initializeItems();

    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.loading));
    progressDialog.setCancelable(false);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registering here lets a sticky result that was posted while the activity was stopped be
    // delivered as soon as it starts again.
    EventBusHelper.register(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // leave when the storage permission is no longer granted
    if (!PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
      finish();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    EventBusHelper.unregister(this);
    // The dialog is dismissed on stop so that it does not stay attached to a stopped activity.
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  private void setupViews() {
    recyclerView.setHasFixedSize(false);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
  }

  private void initializeItems() {
    // The task checks for a null set, so an absent extra simply means no folder starts checked.
    initialCustomFolderSetExternal = PBConfig.StringToSet(getIntent().getStringExtra(INITIAL_EXTERNAL));
    new InitializeItemsTask().execute(initialCustomFolderSetExternal);
  }

  private static class InitializeItemsTask
      extends AsyncTask<Set<String>, Void, InitializeItemsResult> {

    @Override
    protected InitializeItemsResult doInBackground(Set<String>... params) {
      boolean hasException = false;
      try {
        // get folders
        List<Set<String>> categorizedFolders = PBUtils.categorizeAllFolders(App.getContext());

        // External
        Set<String> setExternalUnion = categorizedFolders.get(1);
        Map<String, Boolean> mapCheckedExternal = new HashMap<>();
        // Every scanned folder starts unchecked.
        for (String folder : setExternalUnion) {
          mapCheckedExternal.put(folder, false);
        }

        // apply initial CustomFolder
        if (params[0] != null) {
          // Initial folders are checked and added to the union even when the scan did not find
          // them: scanning {A,B} with initial {B,C} gives A=false, B=true, C=true and union
          // {A,B,C}. The union is the same object as categorizedFolders.get(1), so C also reaches
          // storeAllSrc().
          for (String initFolder : params[0]) {
            mapCheckedExternal.put(initFolder, true);
            setExternalUnion.add(initFolder);
          }
        }

        // return result
        return new InitializeItemsResult(categorizedFolders, setExternalUnion, mapCheckedExternal, hasException);
      } catch (SecurityException e) {
        SynoLog.e(LOG_TAG, "error", e);
        hasException = true;
        return new InitializeItemsResult(null, null, null, hasException);
      }
    }

    @Override
    protected void onPostExecute(InitializeItemsResult result) {
      // The result goes through the bus instead of touching the activity directly, so the static
      // task keeps no reference to it. The result is kept as a sticky event and delivered once
      // the activity is registered, between onStart and onStop.
      EventBus.getDefault().postSticky(result);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onInitializeItemsTask(InitializeItemsResult result) {
    // The sticky event is removed so that it is not delivered again the next time the activity
    // registers in onStart.
    EventBus.getDefault().removeStickyEvent(result);
    if (result.hasException) {
      finish();
    }
    mCategorizedFolders = result.categorizedFolders;
    setExternalUnion = result.setExternalUnion;
    // DCIM counts as selected when the caller passed no value.
    initialDCIMSelected = getIntent().getBooleanExtra(INITIAL_DCIM, true);
    adapter = new PBChooseSourceAdapter(result.setExternalUnion, result.mapCheckedExternal, initialDCIMSelected, false, -1, null);
    recyclerView.setAdapter(adapter);
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * Carries the scan output from the task to the subscriber through the bus; the collection fields
   * are null when hasException is true.
   */
  private static class InitializeItemsResult {
    public final List<Set<String>> categorizedFolders;
    public final Set<String> setExternalUnion;
    public final Map<String, Boolean> mapCheckedExternal;
    public final boolean hasException;

    public InitializeItemsResult(List<Set<String>> categorizedFolders, Set<String> setExternalUnion,
                                 Map<String, Boolean> mapCheckedExternal, boolean hasException) {
      this.categorizedFolders = categorizedFolders;
      this.setExternalUnion = setExternalUnion;
      this.mapCheckedExternal = mapCheckedExternal;
      this.hasException = hasException;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_pb_init, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        cancel();
        break;
      case R.id.action_done:
        done();
        break;
    }
    // Returns false for every item, including the two it handles.
    return false;
  }

  public void cancel() {
    setResult(RESULT_CANCELED);
    this.finish();
  }

  public void done() {
    // The union is copied so that removing unchecked paths below leaves the field unchanged.
    Set<String> checkedExternal = new HashSet<>();
    checkedExternal.addAll(setExternalUnion);

    boolean checkedDCIM = adapter.isDcimChecked();

    Iterator<String> iterator = checkedExternal.iterator();
    while (iterator.hasNext()) {
      String itemPath = iterator.next();
      // Only the paths the adapter reports as checked are kept: with union {A,B,C} and only B
      // checked, the result is {B}.
      if (!adapter.getExternalItemChecked(itemPath)) {
        iterator.remove();
      }
    }

    // At least one source must be chosen; otherwise a warning is shown and the activity stays
    // open.
    if (!checkedDCIM && checkedExternal.size() == 0) {
      SnackbarHelper.show(getString(R.string.warn_nothing_chosen));
      return;
    }

    // All scanned folders are saved before the result is returned, whatever the user checked.
    storeAllSrc();
    Intent data = new Intent();
    data.putExtra(UPDATED_DCIM, adapter.isDcimChecked());
    // The set is serialized with SetToString, the counterpart of the StringToSet call used on the
    // input extra.
    data.putExtra(UPDATED_EXTERNAL, PBConfig.SetToString(checkedExternal));
    setResult(RESULT_OK, data);
    finish();
  }

  // save every scanned source folder to preferences
  private void storeAllSrc() {
      // Flattens all categories into one set: {X} and {A,B} become {X,A,B}.
      Set<String> allSourceSet = new HashSet<>();
      for (Set<String> folderCatecory : mCategorizedFolders) {
        allSourceSet.addAll(folderCatecory);
      }
      PBConfig.setAllExternalSourceSet(allSourceSet);
  }

}
