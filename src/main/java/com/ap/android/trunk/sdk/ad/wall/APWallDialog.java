/*
 * Shows a modal task wall over an Activity: it fetches a task list from a remote API, keeps only
 * tasks whose app is installed, and lets the user open each task's deep link. showWall builds the
 * dialog, wires the list adapter and click handlers, then loads the tasks and registers an
 * Application lifecycle callback. handleTaskClick enforces a per-task wait period, and launchTask
 * opens the target app and stores the task in pendingTask. When the host Activity resumes, the
 * callback turns that pending task into a completion report. Task states distribute, execute and
 * complete are posted to a report API, and the listener hears of jumps, returns and closing.
 */
package com.ap.android.trunk.sdk.ad.wall;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.utils.ToastUtils;
import com.ap.android.trunk.sdk.ad.utils.VolleyTrackRequest;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.VolleyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built only through showWall, because the constructor is private.
 */
public final class APWallDialog extends Dialog {

    private static final String LOG_TAG = "APWallDialog";

    /**
     * Host Activity, or null when the dialog was built from a non-Activity context. It starts the
     * task intents, supplies the context for loading config, and is the one activity whose resume
     * counts as a return to the wall.
     */
    Activity activity;
    /**
     * Backing list for both adapters. Each load clears it, and parseTaskList refills it only with
     * tasks whose app is installed.
     */
    List<WallItem> tasks = new ArrayList<>();
    BaseAdapter adapter;
    ListView listView;
    private View closeButton;
    View loadingView;
    TextView tipsView;
    APWallListener listener;
    /**
     * The task that was launched but not yet counted as complete. launchTask sets it and
     * onActivityResumed consumes it.
     */
    WallItem pendingTask;
    String wallId;
    /**
     * Kept in a field so that unregisterLifecycle removes the same instance that registerLifecycle
     * added.
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private APWallDialog(@NonNull Context context, int themeResId, String wallId, APWallListener listener) {
        super(context, themeResId);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        // Later calls read this application context through APCore.getContext(), so it is set
        // before any adapter or request code runs.
        APCore.setContext(context.getApplicationContext());
        this.wallId = wallId;
        this.listener = listener;
    }

    public static void showWall(final Activity activity, final String wallId, final APWallListener listener) {
        // The dialog theme follows the host: a full-screen host gets the full-screen style, and
        // any other host gets the style with a bar.
        final int style = CoreUtils.isActivityFullScreen(activity)
                ? IdentifierGetter.getStyleIdentifier(activity, "appic_ad_confirmDialog_fullScreen")
                : IdentifierGetter.getStyleIdentifier(activity, "appic_ad_confirmDialog_withBar");
        final APWallDialog dialog = new APWallDialog(activity, style, wallId, listener);
        // The content view must be set before the findViewById calls below, or they would return
        // null.
        dialog.setContentView(IdentifierGetter.getLayoutIdentifier(dialog.getContext(), "appic_ad_wall"));
        dialog.listView = (ListView) dialog.findViewById(IdentifierGetter.getIDIdentifier(dialog.getContext(), "appic_ad_wall_listView"));
        dialog.closeButton = dialog.findViewById(IdentifierGetter.getIDIdentifier(dialog.getContext(), "appic_ad_wall_closeBtn"));
        dialog.loadingView = dialog.findViewById(IdentifierGetter.getIDIdentifier(dialog.getContext(), "appic_ad_wall_loadingView"));
        dialog.tipsView = (TextView) dialog.findViewById(IdentifierGetter.getIDIdentifier(dialog.getContext(), "appic_ad_wall_tipsView"));
        dialog.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.unregisterLifecycle();
                dialog.dismiss();
                dialog.listener.onWallClosed(wallId);
            }
        });

        // The adapter reads dialog.tasks directly, so every change to that list has to be followed
        // by notifyDataSetChanged.
        dialog.adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return dialog.tasks.size();
            }

            @Override
            public Object getItem(int i) {
                return dialog.tasks.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View itemView, ViewGroup viewGroup) {
                final WallItem item = (WallItem) getItem(i);
                ViewHolder vh;
                // A recycled row is reused, and only a new row is inflated from the item layout.
                if (itemView == null) {
                    itemView = dialog.getLayoutInflater().inflate(IdentifierGetter.getLayoutIdentifier(dialog.getContext(), "appic_ad_wall_item"), viewGroup, false);
                }
                vh = (ViewHolder) itemView.getTag();
                if (vh == null) {
                    vh = new ViewHolder(dialog.getContext(), itemView);
                }
                // item.title holds the package name taken from bundle_id, so the icon and label
                // come from the installed app rather than from the server data.
                vh.icon.setImageDrawable(CoreUtils.getInstalledAppIcon(APCore.getContext(), item.title));
                vh.title.setText(CoreUtils.getInstalledAppTitle(APCore.getContext(), item.title));
                vh.desc.setText(item.tag);
                vh.reward.setText(item.action);
                // The click listener is rebound on every call, because a recycled row may have
                // shown a different task before.
                vh.reward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.handleTaskClick(item);
                    }
                });
                // The reward button is enabled only once the wait period is over (remainingTime <=
                // 0). It is re-evaluated each time notifyDataSetChanged redraws the rows.
                long remainingTime = WallDoneTaskUtils.getRemainingTime(APCore.getContext(), item.itemId, item.type);
                vh.reward.setEnabled(remainingTime <= 0);
                return itemView;
            }
        };
        dialog.listView.setAdapter(dialog.adapter);
        // A tap on the row takes the same path as the reward button, including the wait check in
        // handleTaskClick.
        dialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final WallItem item = dialog.tasks.get(position);
                dialog.handleTaskClick(item);
            }
        });

        // The tips view shows when the list is empty, and a tap on it retries the load.
        dialog.tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.loadTaskList();
            }
        });
        // With cancel disabled, back presses and outside taps do nothing, so only the close button
        // dismisses the dialog and reports onWallClosed.
        dialog.setCancelable(false);
        // The dialog is shown before loading so the loading view is visible. The lifecycle
        // callback is registered last, once pendingTask can be set by user clicks.
        dialog.show();
        dialog.loadTaskList();
        dialog.registerLifecycle();
    }

    /**
     * Runs the same sequence as the end of showWall, but relies on bindViews to wire the views.
     */
    private void init() {
        setContentView(IdentifierGetter.getLayoutIdentifier(getContext(), "appic_ad_wall"));
        bindViews();
        setCancelable(false);
        show();
        loadTaskList();
        registerLifecycle();
    }

    /**
     * Called from the close button and when the host activity is destroyed. An exception here,
     * such as a null activity, is only logged.
     */
    private void unregisterLifecycle() {
        try {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, e.toString());
        }
    }

    /**
     * Registers a callback on the whole Application. Only resume and destroy events of the host
     * activity do any work.
     */
    private void registerLifecycle() {
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Proceeds only when a task is pending and the dialog is still showing. If
                // activity is null, the identity check is skipped, so any resumed activity
                // qualifies.
                if ((APWallDialog.this.activity != null && APWallDialog.this.activity != activity) ||
                        APWallDialog.this.pendingTask == null || !APWallDialog.this.isShowing()) {
                    return;
                }
                // pendingTask is cleared before the listener is called, so a later resume cannot
                // report the same task twice.
                WallItem pendingTask = APWallDialog.this.pendingTask;
                APWallDialog.this.pendingTask = null;
                APWallDialog.this.listener.onBackToWall(APWallDialog.this.wallId, pendingTask.action, pendingTask.extras);
                APWallDialog.this.reportTaskStatus(ActiveMissionStatus.STATUS_COMPLETE, pendingTask.itemId);
                // The done time saved at launch is overwritten with the return time, so the task's
                // wait period now counts from the user's return.
                WallDoneTaskUtils.saveDoneTime(APCore.getContext(), pendingTask.itemId, System.currentTimeMillis());
                // Redraws the rows so the finished task's reward button turns disabled.
                APWallDialog.this.adapter.notifyDataSetChanged();

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removes the callback once the host is gone, so the Application does not keep
                // calling into this dialog.
                if (activity == APWallDialog.this.activity) {
                    APWallDialog.this.unregisterLifecycle();
                }
            }
        };
        // A null activity makes this throw. The exception is only logged, and no return events are
        // received.
        try {
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, e.toString());
        }

    }

    /**
     * Finds the same views and installs the same close, adapter, row-click and retry wiring that
     * showWall sets up inline.
     */
    private void bindViews() {
        listView = (ListView) findViewById(IdentifierGetter.getIDIdentifier(getContext(), "appic_ad_wall_listView"));
        closeButton = findViewById(IdentifierGetter.getIDIdentifier(getContext(), "appic_ad_wall_closeBtn"));
        loadingView = findViewById(IdentifierGetter.getIDIdentifier(getContext(), "appic_ad_wall_loadingView"));
        tipsView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(getContext(), "appic_ad_wall_tipsView"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unregisterLifecycle();
                dismiss();
                listener.onWallClosed(wallId);
            }
        });

        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return tasks.size();
            }

            @Override
            public Object getItem(int i) {
                return tasks.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View itemView, ViewGroup viewGroup) {
                final WallItem item = (WallItem) getItem(i);
                ViewHolder vh;
                if (itemView == null) {
                    itemView = getLayoutInflater().inflate(IdentifierGetter.getLayoutIdentifier(getContext(), "appic_ad_wall_item"), viewGroup, false);
                }
                vh = (ViewHolder) itemView.getTag();
                if (vh == null) {
                    vh = new ViewHolder(getContext(), itemView);
                }
                vh.icon.setImageDrawable(CoreUtils.getInstalledAppIcon(APCore.getContext(), item.title));
                vh.title.setText(CoreUtils.getInstalledAppTitle(APCore.getContext(), item.title));
                vh.desc.setText(item.tag);
                vh.reward.setText(item.action);
                vh.reward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleTaskClick(item);
                    }
                });
                long remainingTime = WallDoneTaskUtils.getRemainingTime(APCore.getContext(), item.itemId, item.type);
                vh.reward.setEnabled(remainingTime <= 0);
                return itemView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final WallItem item = tasks.get(position);
                handleTaskClick(item);
            }
        });

        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTaskList();
            }
        });
    }

    /**
     * Shows a wait message while the task's wait period is still running, and otherwise launches
     * the task.
     */
    private void handleTaskClick(WallItem item) {
        if (item == null) {
            return;
        }
        long remainingTime = WallDoneTaskUtils.getRemainingTime(APCore.getContext(), item.itemId, item.type);
        if (remainingTime > 0) {
            Context context = APCore.getContext();
            StringBuilder sb = new StringBuilder();
            sb.append("请等待：");
            // Only the largest non-zero unit is shown. For example, 5,400,000 ms gives second 5400
            // and hour 1, so the toast shows "1小时". 90,000 ms gives hour 0 and minute 1, so it
            // shows "1分".
            int second = (int) (remainingTime / 1000);
            int hour = second / 60 / 60;
            // minute is total minutes, but it is shown only when hour is 0, where it is always
            // below 60.
            int minute = second / 60;
            if (hour != 0) {
                sb.append(hour).append("小时");
            } else if (minute != 0) {
                sb.append(minute).append("分");
            } else if (second != 0) {
                sb.append(second).append("秒");
            }
            sb.append("后，才能再次执行该任务");
            ToastUtils.showToast(context, sb.toString());
            return;
        }
        launchTask(item);
    }

    /**
     * Sends a request to the task's tracking URL, which parseTaskList stored in iconUrl, and
     * reports the execute status.
     */
    private void trackActiveStart(WallItem item) {
        LogUtils.i(LOG_TAG, "track active start url...");
        CoreUtils.volley(APCore.getContext(), new VolleyTrackRequest(item.iconUrl, new VolleyListener() {
            @Override
            public void before() {

            }

            @Override
            public void success(Object object) {

            }

            @Override
            public void error(String error) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public void after() {
                LogUtils.i(LOG_TAG, "active task report finished.");
            }
        }));
        // The execute report is sent right after the tracking request is dispatched. It does not
        // wait for that request's result.
        reportTaskStatus(ActiveMissionStatus.STATUS_EXE, item.itemId);
    }

    /**
     * Opens the task's jump_url and records the launch. Any failure shows a launch-failed toast
     * and leaves pendingTask unchanged.
     */
    private void launchTask(WallItem item) {
        String pkg = item.title;
        // Installation is checked again at click time, because the app may have been removed after
        // the list loaded.
        if (!CoreUtils.isAppinstalled(APCore.getContext(), pkg)) {
            ToastUtils.showToast(APCore.getContext(), "应用未安装");
            return;
        }
        try {
            Intent i = new Intent();
            i.setData(Uri.parse(item.url));
            // NEW_TASK opens the target app in its own task rather than stacking it onto the
            // host's back stack.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // startActivity throws if no app handles the URL. The catch below turns that into a
            // toast, and the jump callback, pendingTask, done time and tracking are all skipped.
            activity.startActivity(i);
            listener.onJumpToApp(wallId, item.url, item.extras);
            // Set only after the jump succeeded, so a return to the host activity reports
            // completion only for a task that was actually opened.
            pendingTask = item;
            // 点击任务执行以后就保存时间
            WallDoneTaskUtils.saveDoneTime(APCore.getContext(), pendingTask.itemId, System.currentTimeMillis());

            trackActiveStart(item);


        } catch (Exception e) {
            LogUtils.w(LOG_TAG, e.toString());
            ToastUtils.showToast(APCore.getContext(), "应用拉起失败");
        }
    }

    /**
     * Uses the same unit choice as handleTaskClick but returns only the number and unit. For
     * example, endTime 120,000 gives "2分", and endTime 0 gives an empty string.
     */
    private static String formatWaitTime(long endTime) {
        int second = (int) (endTime / 1000);
        int hour = second / 60 / 60;
        int minute = second / 60;
        StringBuilder sb = new StringBuilder();
        if (hour != 0) {
            sb.append(hour).append("小时");
        } else if (minute != 0) {
            sb.append(minute).append("分");
        } else if (second != 0) {
            sb.append(second).append("秒");
        }
        return sb.toString();
    }


    /**
     * 加载远程的 Task 列表
     */
    final void loadTaskList() {
        // Both the config load and the list request use the host activity as their context.
        Context context = activity;
        AdConfig.load(activity);
        CoreUtils.requestAPI(context, AdConfig.getActiveWallApi(), true, null, new VolleyListener() {
            @Override
            public void before() {
                // Each load starts by hiding the list and the tips and showing the loading view.
                tipsView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                // The list is cleared here, so a retry never mixes old and new tasks.
                tasks.clear();
            }

            @Override
            public void success(Object object) {
                // The response body is expected as a String holding a JSON object.
                parseTaskList((String) object);
            }

            @Override
            public void error(String error) {
                ToastUtils.showToast(APCore.getContext(), "加载应用列表失败");
            }

            @Override
            public void cancel() {

            }

            @Override
            public void after() {
                // The view is chosen by list size. An empty list, whether from an error, a non-200
                // code, a parse failure or no installed apps, shows the tapable tips view.
                loadingView.setVisibility(View.GONE);
                if (tasks.size() <= 0) {
                    tipsView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }

            // Builds WallItems from the response's data array and appends them to tasks.
            private void parseTaskList(String jsonStr) {
                try {
                    JSONObject result = new JSONObject(jsonStr);
                    int resultCode = result.getInt("code");
                    // Any other code leaves the list empty and sends no distribute report.
                    if (resultCode == 200) {
                        JSONArray tasksArray = result.getJSONArray("data");
                        for (int i = 0; i < tasksArray.length(); i++) {
                            JSONObject taskJson = tasksArray.getJSONObject(i);
                            String app = taskJson.getString("bundle_id");
                            // Tasks whose app is not installed never reach the list, so they
                            // cannot be launched and are not reported as distributed.
                            if (!CoreUtils.isAppinstalled(APCore.getContext(), app)) {
                                LogUtils.i(LOG_TAG, "app: " + app + ", is not installed on this device, skip");
                                continue;
                            }
                            String itemId = taskJson.getString("task_id");
                            // The JSON keys are stored in fields with different names:
                            // tracking_url goes to iconUrl, start_hour to sortOrder, end_hour to
                            // pageCount, interval to type and wakeup_time to rewardCount. type is
                            // the value passed to getRemainingTime.
                            String iconUrl = taskJson.getString("tracking_url");
                            int sortOrder = taskJson.getInt("start_hour");
                            int pageCount = taskJson.getInt("end_hour");
                            int waitTime = taskJson.getInt("interval");
                            int rewardCount = taskJson.getInt("wakeup_time");
                            // enabled is true only when end_process equals exactly 1.
                            boolean enabled = taskJson.getInt("end_process") == 1;
                            String tag = taskJson.getString("description");
                            String action = taskJson.getString("reward_desc");
                            String url = taskJson.getString("jump_url");
                            // A missing key or a wrong type throws. The loop then stops, tasks
                            // added so far stay in the list, and the distribute report is skipped.
                            JSONObject extras = taskJson.getJSONObject("reward_json");
                            WallItem item = new WallItem();
                            item.itemId = itemId;
                            item.title = app;
                            item.iconUrl = iconUrl;
                            item.sortOrder = sortOrder;
                            item.pageCount = pageCount;
                            item.type = waitTime;
                            item.rewardCount = rewardCount;
                            item.enabled = enabled;
                            item.tag = tag;
                            item.extras = extras;
                            item.action = action;
                            item.url = url;
                            tasks.add(item);
                        }
                        // Sent once per successful parse, covering every task that was kept.
                        reportDistributedTasks();
                    }
                } catch (Exception e) {
                    LogUtils.w(LOG_TAG, e.toString());
                }

            }
        });
    }

    /**
     * Collects the ids of all listed tasks, in list order, and reports them in one distribute
     * request.
     */
    private void reportDistributedTasks() {
        if (tasks == null || tasks.size() <= 0) {
            return;
        }
        String[] ids = new String[tasks.size()];
        for (int i = 0; i < tasks.size(); i++) {
            ids[i] = tasks.get(i).itemId;
        }
        reportTaskStatus(ActiveMissionStatus.STATUS_DISTRIBUTE, ids);
    }

    /**
     * Posts the status label and the ids to the report API. Nothing is sent for null or empty ids,
     * though the call is still logged.
     */
    private void reportTaskStatus(ActiveMissionStatus status, String... ids) {
        LogUtils.i(LOG_TAG, "activeMissionReport: " + status + ", ids: " + Arrays.toString(ids));
        if (ids == null || ids.length == 0) {
            return;
        }
        // The ids go into a JSON array so that a single request can carry one or many tasks.
        JSONArray array = new JSONArray(Arrays.asList(ids));
        Context context = APCore.getContext();
        AdConfig.load(APCore.getContext());
        // The request body has two entries: task_ids holds the array, and type holds the status
        // label.
        CoreUtils.requestAPI(context, AdConfig.getActiveWallReportApi(), true,
                CoreUtils.buildMap(new String[]{"task_ids", "type"}, new Object[]{array, status.label}),
                new VolleyListener() {
            @Override
            public void before() {

            }

            @Override
            public void success(Object object) {

            }

            @Override
            public void error(String error) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public void after() {

            }
        });
    }


    /**
     * The label is the value sent as type in the report request: distribute when a list loads,
     * execute on launch, and complete on return.
     */
    enum ActiveMissionStatus {
        STATUS_DISTRIBUTE("distribute"), STATUS_EXE("execute"), STATUS_COMPLETE("complete");
        private String label;

        ActiveMissionStatus(String label) {
            this.label = label;
        }
    }

    /**
     * Holds the four views of one row, looked up by resource name inside that row's view.
     */
    static final class ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
        TextView reward;

        public ViewHolder(Context context, View itemView) {
            icon = (ImageView) itemView.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_wall_item_iconView"));
            title = (TextView) itemView.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_wall_item_titleView"));
            desc = (TextView) itemView.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_wall_item_descView"));
            reward = (TextView) itemView.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_wall_item_rewardView"));

        }
    }
}
