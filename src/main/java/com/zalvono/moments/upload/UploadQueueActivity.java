/*
 * Shows the upload queue as a list split under two headers, completed and in process, and turns
 * the actions that rows and headers report through their listener interfaces into calls on the
 * shared UploadTaskManager. Each refresh reads the task list from the manager, wraps it with
 * headers in transfer and hands it to the adapter. Two broadcast receivers, registered in onStart
 * and removed in onStop, trigger a full rebuild on status changes and a redraw on progress
 * changes. Every action runs the manager call on an IO thread and then refreshes on the main
 * thread: a full rebuild after removals, a redraw after pause or resume, and resume also starts
 * UploadService.
 */
package com.zalvono.moments.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.moments.R;
import com.zalvono.moments.util.EventBusHelper;
import com.zalvono.moments.util.SynoLog;
import com.zalvono.moments.view.ToolbarActivity;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Set as the listener on every item and on both headers in transfer, so each row or header action
 * comes back to one of the overridden methods below.
 */
public class UploadQueueActivity extends ToolbarActivity implements UploadItem.onDataChangeListener, UploadHeaderItem.onDataChangeListener {
    private static String LOG_TAG = "UploadQueueActivity";

    /**
     * Bound by ButterKnife.bind in onCreate and null until then, so setupViews must run after
     * binding.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Created in setupViews with no items; its content is replaced as a whole by updateContent.
     */
    UploadQueueAdapter mAdapter;
    /**
     * Process-wide manager from getInstance; it holds the tasks and the completed and uncompleted
     * counts that transfer reads.
     */
    private UploadTaskManager taskMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SynoLog.i(LOG_TAG, " onCreate ");

        setContentView(R.layout.activity_upload_queue);
        // Must run after setContentView, which creates the views it binds, and before setupViews
        // touches mRecyclerView.
        ButterKnife.bind(this);

        setToolBar(R.id.toolbar);
        setTitle(R.string.navigation_drawer_upload_queue);
        setDisplayHomeAsUpEnabled(true);

        taskMgr = UploadTaskManager.getInstance();

        setupViews();
    }

    private void setupViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; the items arrive through updateDataSet in the updateContent call just
        // below.
        mAdapter = new UploadQueueAdapter(null, null);
        mRecyclerView.setAdapter(mAdapter);
        // Headers are shown from the first bind and stick to the top while their section scrolls.
        mAdapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);

        updateContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(statusListener,
                new IntentFilter("com.zalvono.moments.upload.UploadService.ACTION_UPDATE_STATUS"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalvono.moments.upload.UploadService.ACTION_UPDATE_UPLOAD_PROGRESS");
        registerReceiver(progressListener, filter);

        // The receivers only listen between onStart and onStop, so status changes made while
        // stopped were not received; this rebuild reads the current state from the manager to
        // catch up.
        updateContent();
        EventBusHelper.register(this);
    }

    @Override
    public void onStop() {
        // Each unregister must match the registration in onStart; Android throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(statusListener);
        unregisterReceiver(progressListener);
        super.onStop();
        EventBusHelper.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; any other item falls through, and false is returned in both
        // cases.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    /**
     * A status change can move a task between sections or add and remove rows, so this receiver
     * rebuilds the whole list instead of only redrawing.
     */
    private final BroadcastReceiver statusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SynoLog.i(LOG_TAG, "onReceive : action = " + action);

            if (action.equals("com.zalvono.moments.upload.UploadService.ACTION_UPDATE_STATUS")) {
                updateContent();
            }
        }
    };

    /**
     * Progress updates only redraw the current rows; the list and headers are not rebuilt, so a
     * row keeps its section until the next status broadcast or other rebuild.
     */
    private final BroadcastReceiver progressListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zalvono.moments.upload.UploadService.ACTION_UPDATE_UPLOAD_PROGRESS")) {
                UploadItem uploadItem = intent.getParcelableExtra("UploadItem");

                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Rebuilds the list from the manager's current tasks; the false passed to updateDataSet turns
     * off the adapter's animations for the swap.
     */
    private void updateContent() {
        SynoLog.d(LOG_TAG, " updateContent ");

        ArrayList<UploadItem> tasks = taskMgr.getTasks();
        mAdapter.updateDataSet(transfer(tasks), false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the adapter list: the tasks in the manager's order, each linked to a newly made
     * header for its section, plus standalone headers for sections that have no tasks.
     */
    private List<AbstractFlexibleItem> transfer(ArrayList<UploadItem> tasks) {
        List<AbstractFlexibleItem> list = new ArrayList<>();
        list.addAll(tasks);

        // initialize header
        UploadHeaderItem completedHeader = new UploadHeaderItem("header_id_completed");
        completedHeader.setTitle(getString(R.string.completed));
        UploadHeaderItem uncompletedHeader = new UploadHeaderItem("header_id_uncompleted");
        uncompletedHeader.setTitle(getString(R.string.in_process));

        completedHeader.setOnDataChangeListener(this);
        uncompletedHeader.setOnDataChangeListener(this);

        // Makes setHasWaiting run at most once, on the first uncompleted task that is waiting or
        // uploading; if no uncompleted task is in either state, the header's flag is never set
        // here.
        boolean waitingFlag = false;
        for (UploadItem uploadItem : tasks) {
            uploadItem.setOnDataChangeListener(this);
            // A task in a section is reached through its header link; the header itself is not
            // added to the list in this loop.
            if (uploadItem.getStatus().isCompleted()) {
                uploadItem.setHeader(completedHeader);
            } else {
                uploadItem.setHeader(uncompletedHeader);
                if (!waitingFlag && (uploadItem.getStatus().isWaiting() || uploadItem.getStatus().isUploading())) {
                    // still have the waiting items
                    waitingFlag = true;
                    uncompletedHeader.setHasWaiting(true);
                }
            }
        }

        // Counts come from the manager, not from tasks; a section with zero tasks has no item
        // pointing at its header, so that header is inserted directly to keep it visible. Example:
        // two uploads in progress and none completed gives [task, task, completed header]; an
        // empty queue gives [in-process header, completed header].
        int unCompleteNum = taskMgr.getUnCompleteNum();
        int completeNum = taskMgr.getCompleteNum();
        if (unCompleteNum == 0) {
            // Index 0 keeps the in-process header above the completed section when the queue holds
            // only completed tasks.
            list.add(0, uncompletedHeader);
        }
        if (completeNum == 0) {
            list.add(completedHeader);
        }
        return list;
    }

    @Override
    public void deleteTask(final UploadItem item) {
        SynoLog.d(LOG_TAG, " action_delete_task ");
        // subscribeOn runs the manager call on an IO thread and observeOn moves the completion
        // callback to the main thread, where the adapter may be touched; every action below
        // follows this pattern.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                SynoLog.d(LOG_TAG, " action_delete_task subscribe");
                taskMgr.removeTask(item);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        SynoLog.d(LOG_TAG, " removeTask accept ");
                        updateContent();
                    }
                });
    }

    @Override
    public void pausedTask(final UploadItem item) {
        SynoLog.d(LOG_TAG, " action_pause_task ");
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                SynoLog.d(LOG_TAG, " action_pause_task subscribe");
                taskMgr.pausedTask(item);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        SynoLog.d(LOG_TAG, " pausedTask accept ");
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void resumeTask(final UploadItem item) {
        SynoLog.d(LOG_TAG, " action_resume_task ");

        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                SynoLog.d(LOG_TAG, " action_resume_task subscribe");
                taskMgr.resumeTask(item);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        SynoLog.d(LOG_TAG, " resumeTask accept ");
                        mAdapter.notifyDataSetChanged();

                        // make sure service is running
                        Intent intent = new Intent(UploadQueueActivity.this, UploadService.class);
                        startService(intent);
                    }
                });
    }

    @Override
    public void clearAll() {
        SynoLog.d(LOG_TAG, " action clearAll ");

        new AlertDialog.Builder(this)
                .setTitle(R.string.action_clear_all_task)
                .setMessage(R.string.description_clear_all_task)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Completable.create(new CompletableOnSubscribe() {
                            @Override
                            public void subscribe(CompletableEmitter e) throws Exception {
                                SynoLog.d(LOG_TAG, " clearAll subscribe");
                                taskMgr.clearCompleteTasks();
                                e.onComplete();
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        SynoLog.d(LOG_TAG, " clearAll accept ");
                                        updateContent();
                                    }
                                });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Do nothing
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //Do nothing
                    }
                })
                .create().show();
    }

    @Override
    public void pauseAll() {
        SynoLog.d(LOG_TAG, " action pauseAll ");

        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                SynoLog.d(LOG_TAG, " pauseAll subscribe");
                taskMgr.pauseAllJobTasks();
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        SynoLog.d(LOG_TAG, " pauseAll accept ");
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void resumeAll() {
        SynoLog.d(LOG_TAG, " action resumeAll ");

        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                SynoLog.d(LOG_TAG, " resumeAll subscribe");
                taskMgr.resumeAllJobTasks();
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        SynoLog.d(LOG_TAG, " resumeAll accept ");
                        mAdapter.notifyDataSetChanged();

                        // make sure service is running
                        Intent intent = new Intent(UploadQueueActivity.this, UploadService.class);
                        startService(intent);
                    }
                });
    }

    @Override
    public void deleteAll() {
        SynoLog.d(LOG_TAG, " action deleteAll ");

        new AlertDialog.Builder(this)
                .setTitle(R.string.action_delete_all_task)
                .setMessage(R.string.description_delete_all_task)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Completable.create(new CompletableOnSubscribe() {
                            @Override
                            public void subscribe(CompletableEmitter e) throws Exception {
                                SynoLog.d(LOG_TAG, " deleteAll subscribe");
                                taskMgr.clearJobTasks();
                                e.onComplete();
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        SynoLog.d(LOG_TAG, " deleteAll accept ");
                                        updateContent();
                                    }
                                });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Do nothing
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //Do nothing
                    }
                })
                .create().show();
    }

}
