/*
 * Lists the push notifications stored in the local database and opens the one the user taps. When
 * the activity is created, it marks every notification as read and broadcasts badge-reset and
 * menu-refresh actions. It then runs a notification diff update, followed by a second one when a
 * self user exists, before it starts the cursor loader; the progress bar stays visible until then.
 * A receiver for NOTIFICATION_BROADCAST restarts the loader, so new pushes show up while the list
 * is open. A tap re-queries that row and either shows a NotificationDialog for data types or
 * starts a content intent.
 */
package com.elvato.rrtrading.notifications;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.adapters.NotificationsAdapter;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.BaseFragment;
import com.elvato.rrtrading.models.mainmodels.ActionModel;
import com.elvato.rrtrading.models.mainmodels.ContentPageModel;
import com.elvato.rrtrading.models.mainmodels.LabelsModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.tasks.DiffUpdateTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.utils.NotificationsUnits;
import com.elvato.rrtrading.widgets.NotificationDialog;

import java.util.HashSet;
import java.util.Set;

public class NotificationsFragment extends BaseFragment {
    private NotificationsAdapter adapter;

    private BroadcastReceiver notificationsBroadcast;

    /**
     * The projection for both the list loader and the tap query. Any column that onItemClick reads
     * by name must be listed here.
     */
    public static final String[] COLUMNS = {"_id", "title", "message", "data", "type", "content_data", "content_type", "localizedTitle", "localizedMessage"};

    private ListView notificationsListView;
    /**
     * The event filter passed to getPushNotifications. setData must set it before a loader is
     * created, because each MyCursorLoader copies it once.
     */
    private int eventId = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.notifications_fragment, container, false);

        notificationsListView = (ListView) root.findViewById(R.id.notifications_list_view);
        // The empty view stays visible until the first cursor arrives with rows.
        notificationsListView.setEmptyView(root.findViewById(R.id.empty_view));
        notificationsListView.setOnItemClickListener(onItemClickListener);

        return root;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SQLiteDataHelper dbHelper = getHelperInternal();
        try {
            ((BaseActivity) getActivity()).updateProgressBarVisibility(true);
            // The adapter starts with no cursor. onLoadFinished gives it one after the update
            // chain has run.
            adapter = new NotificationsAdapter(getActivity(), null, LFUtils.getInteractiveTextColor(dbHelper));
            notificationsListView.setAdapter(adapter);

            //mark all notifications as read and reset badges
            dbHelper.readAllNotifications();

            // Tells listeners to clear the badges of the notification modules, now that all are
            // marked read.
            Intent intent = new Intent(ActivityUnits.buildCustomIntentAction(activity, "reset_badges.receiver.action"));
            intent.putExtra("contentTypes", LooknFeelModel.NOTIFICATION_MODULES);
            activity.sendBroadcast(intent);

            //refresh the hamburger menu
            activity.sendBroadcast(new Intent(ActivityUnits.buildCustomIntentAction(activity, "hamburger_menu.receiver.action")));

            // Loading starts only after this update and, when a self user exists, the second
            // update (its last flag true) have finished, so the first cursor already holds the
            // server changes.
            new DiffUpdateTask(getActivity(), null, null, DiffUpdateTask.UPDATE_NOTIFICATIONS, false, false) {
                @Override
                protected void onPostExecute(UpdateResult result) {
                    super.onPostExecute(result);
                    // When the fragment is detached by the time the task ends, nothing is loaded
                    // and the progress bar stays as it is.
                    if (NotificationsFragment.this.getActivity() != null) {
                        if (NetworkingUtils.ensureSelfUserExist(dbHelper) != -1) {
                            new DiffUpdateTask(NotificationsFragment.this.getActivity(), null, null, DiffUpdateTask.UPDATE_NOTIFICATIONS, false, true) {
                                @Override
                                protected void onPostExecute(UpdateResult result) {
                                    super.onPostExecute(result);
                                    if (NotificationsFragment.this.getActivity() != null) {
                                        ((BaseActivity) NotificationsFragment.this.getActivity()).updateProgressBarVisibility(false);
                                        // Both branches end by hiding the progress bar and calling
                                        // initLoader. Calling initLoader again reuses the existing
                                        // loader instead of querying again.
                                        getLoaderManager().initLoader(0, null, mLoaderCallbacks);
                                    }
                                }
                            }.execute();
                        } else {
                            ((BaseActivity) NotificationsFragment.this.getActivity()).updateProgressBarVisibility(false);
                            getLoaderManager().initLoader(0, null, mLoaderCallbacks);

                        }
                    }
                }
            }.execute();

            // Unregisters the receiver from a previous onActivityCreated, so that only one
            // receiver stays registered.
            if (notificationsBroadcast != null) {
                getActivity().unregisterReceiver(notificationsBroadcast);
            }
            notificationsBroadcast = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    update();
                }
            };
            getActivity().registerReceiver(notificationsBroadcast,
                    new IntentFilter(ActivityUnits.buildCustomIntentAction(getActivity(), DoubleRGcmIntentService.NOTIFICATION_BROADCAST)));
        } finally {
            if (dbHelper != null) {
                releaseHelperInternal();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is the only place that unregisters the receiver, and it must pair with the
        // registration above.
        if (notificationsBroadcast != null) {
            getActivity().unregisterReceiver(notificationsBroadcast);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            Cursor cursor = null;
            SQLiteDataHelper helper = getHelperInternal();
            try {
                Set<Integer> set = new HashSet<>();
                // The row id comes from the cursor's "_id" column, cast to int. A one-element set
                // limits the query to that notification.
                set.add((int) id);
                cursor = helper.getPreparedQueries().getPushNotifications(Global.currentLanguage, set, 0, COLUMNS);
                if (cursor.moveToFirst()) {
                    String actionTypeString = cursor.getString(cursor.getColumnIndex("type"));

                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    // An empty title falls back to the localized title.
                    if (TextUtils.isEmpty(title)) {
                        title = cursor.getString(cursor.getColumnIndex("localizedTitle"));
                    }
                    int contentCode = cursor.getInt(cursor.getColumnIndex("content_type"));
                    // A row with a type follows the action path. A row without a type falls
                    // through to the content-code path.
                    if (!TextUtils.isEmpty(actionTypeString)) {
                        // The type must match an ActionType constant name. Otherwise the click
                        // does nothing, and the finally block still closes the cursor.
                        ActionModel.ActionType actionType;
                        try {
                            actionType = ActionModel.ActionType.valueOf(actionTypeString);
                        } catch (IllegalArgumentException e) {
                            return;
                        }
                        // Action types that are not data notifications do nothing on a tap.
                        if (NotificationsUnits.isDataNotification(actionType)) {
                            // dialog types: 1001 image, 1002 video, 1003 url, 1004 content page
                            int dialogType = -1;
                            switch (actionType) {
                                case ACTION_SHOW_IMAGE:
                                    dialogType = NotificationDialog.MODE_IMAGE;
                                    break;
                                case ACTION_PLAY_VIDEO:
                                    dialogType = NotificationDialog.MODE_VIDEO;
                                    break;
                                case ACTION_LOAD_URL:
                                    dialogType = NotificationDialog.MODE_URL;
                                    break;
                                case ACTION_SHOW_CONTENT_PAGE:
                                    dialogType = NotificationDialog.MODE_CONTENT_PAGE;
                                    break;
                            }
                            String data = cursor.getString(cursor.getColumnIndex("data"));
                            int eventId = -1;
                            if (dialogType == NotificationDialog.MODE_CONTENT_PAGE) {
                                // For a content page, "data" holds the page id. Text that is not a
                                // number throws from valueOf and is not caught here, though the
                                // finally block still closes the cursor.
                                ContentPageModel contentPageModel = helper.getContentPagesDAO().queryForId(Integer.valueOf(data));
                                // A page that is missing or hidden shows a "no data" alert with
                                // the notification title instead of the dialog.
                                if (contentPageModel == null || !contentPageModel.isVisible()) {
                                    String noDataMessage = LabelsModel.getLabel(helper, "deep_linking_notification_no_data");
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(title)
                                            .setMessage(TextUtils.isEmpty(noDataMessage) ? getString(R.string.nothing_to_show) : noDataMessage)
                                            .setCancelable(true)
                                            .setPositiveButton(getString(R.string.ok), null)
                                            .create()
                                            .show();
                                    return;
                                }
                                // This local variable hides the field of the same name. It is a
                                // page id only for content pages and stays -1 for the other dialog
                                // types.
                                eventId = Integer.valueOf(data);
                            }
                            NotificationDialog.showInfo(getActivity(), dialogType, title, data, eventId, null);
                        }
                    } else {
                        // Content codes 0 and -1 both mean there is no content, so the tap does
                        // nothing.
                        if (contentCode != -1 && contentCode != 0) {
                            Intent intent = NotificationsUnits.buildContentIntent(getActivity(), title, contentCode, cursor.getString(cursor.getColumnIndex("content_data")));
                            // When no intent can be built from the content data, a "no data" alert
                            // is shown instead.
                            if (intent != null) {
                                startActivity(intent);
                            } else {
                                String noDataMessage = LabelsModel.getLabel(helper, "deep_linking_notification_no_data");
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(TextUtils.isEmpty(noDataMessage) ? getString(R.string.nothing_to_show) : noDataMessage)
                                        .setCancelable(true)
                                        .setPositiveButton(R.string.button_yes, null)
                                        .create()
                                        .show();
                            }
                        }
                    }
                }
            } finally {
                // The cursor is closed on every path, including the early returns above.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (helper != null) {

                    releaseHelperInternal();
                }
            }
        }
    };

    /**
     * Returns this fragment so the call can be chained. Call it before the fragment is attached,
     * or follow it with update.
     */
    public NotificationsFragment setData(int eventId) {
        this.eventId = eventId;
        return this;
    }

    /**
     * restartLoader drops the current loader and creates a new MyCursorLoader that reads the
     * current eventId, which re-runs the query.
     */
    public void update() {
        getLoaderManager().restartLoader(0, null, mLoaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            SQLiteDataHelper helper = getHelperInternal();
            try {
                // The loader keeps this helper reference and the eventId as it is at this moment.
                return new MyCursorLoader(getActivity(), helper, eventId);
            } finally {
                if (helper != null) {
                    releaseHelperInternal();
                }
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
            // changeCursor closes the cursor it replaces, so only the newest result stays open.
            adapter.changeCursor(data);

        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // Lets go of the cursor before the loader closes it.
            adapter.changeCursor(null);
        }
    };


    /**
     * Static, so it holds no reference to the fragment. loadInBackground runs on a loader worker
     * thread.
     */
    private static class MyCursorLoader extends CursorLoader {

        protected SQLiteDataHelper dbHelper;
        private int eventId;

        public MyCursorLoader(Context context, SQLiteDataHelper dbHelper, int eventId) {
            super(context);
            this.dbHelper = dbHelper;
            this.eventId = eventId;
        }

        @Override
        public Cursor loadInBackground() {
            // A null id set means no id filter, so every notification for eventId in the current
            // language is returned.
            return dbHelper.getPreparedQueries().getPushNotifications(Global.currentLanguage, null, eventId, COLUMNS);
        }
    }

}
