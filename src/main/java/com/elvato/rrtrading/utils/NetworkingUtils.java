/*
 * Static helpers for the networking and timeline screens, built on the ORMLite helper from
 * OpenHelperManager and on the SharedPreferences file named after the package. Nearly every method
 * gets the helper and releases it in a finally block, so each getHelper call is paired with one
 * releaseHelper. The local user lives in users row 0. ensureSelfUserExist fills that row with user
 * id "-1" when it is missing, and the other methods compare that id with item authors or use it to
 * spot an anonymous user. Timeline and bucket actions first run a network task, then copy a
 * successful result into the local tables and notify the caller's callback.
 */
package com.elvato.rrtrading.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ExternalLoginDialogFragment;
import com.elvato.rrtrading.interfaces.TimeLineMenuInterface;
import com.elvato.rrtrading.interfaces.UpdateInterface;
import com.elvato.rrtrading.models.mainmodels.BucketModel;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.MMOtherModel;
import com.elvato.rrtrading.models.mainmodels.MMUserMatchesModel;
import com.elvato.rrtrading.models.mainmodels.MMUserRatingsModel;
import com.elvato.rrtrading.models.mainmodels.MMmodel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageReactionModel;
import com.elvato.rrtrading.models.mainmodels.UserModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.DeleteBucketListItemTask;
import com.elvato.rrtrading.tasks.DeleteTimeLineItemTask;
import com.elvato.rrtrading.tasks.GetTimeLineMessagesTask;
import com.elvato.rrtrading.tasks.SendTimeLineFlagTask;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class NetworkingUtils {

    /**
     * Keys for isUserFieldEditable, which finds them with a substring test on the configured list,
     * so a key also matches when it appears inside a longer entry.
     */
    public static final String KEY_USER_FIRST_NAME_EDITABLE = "firstname";
    public static final String KEY_USER_LAST_NAME_EDITABLE = "lastname";
    public static final String KEY_USER_POSITION_EDITABLE = "position";
    public static final String KEY_USER_COMPANY_EDITABLE = "company";
    public static final String KEY_USER_INSERTION_EDITABLE = "insertion";

    /**
     * The caller owns the helper and must release it. The result is -1 when no user has logged in,
     * because the placeholder row is created with "-1". A stored user id that is not numeric makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static int ensureSelfUserExist(SQLiteDataHelper helper) {

        UserModel u = helper.getUsersDAO().queryForId(0);

        if (u == null) {
            u = new UserModel();
            u.setId(0);
            u.setUserID("-1");
            helper.getUsersDAO().createOrUpdate(u);
        }

        return Integer.valueOf(u.getUserID());
    }

    /**
     * The result starts as true and turns false only when the one-id filtered query returns no
     * rows. An exception from the query still passes through the finally block, which releases the
     * helper and closes the cursor before the exception propagates.
     */
    public static boolean checkIfNetworkingUserExist(Context context, int userId) {

        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

        Cursor cursor = null;
        boolean exist = true;

        try {

            // The query takes a set of ids, so the single id is wrapped in a one-element set.
            Set<Integer> tmpUsersIds = new HashSet<>();
            tmpUsersIds.add(userId);

            cursor = helper.getPreparedQueries().getNetworkingUsers(
                    -1, false, true, tmpUsersIds, null, null, null, null, null, null,
                    true, false, BaseColumns._ID);

            if (cursor.getCount() == 0) {
                exist = false;
            }
        } finally {

            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return exist;
    }

    /**
     * Logs the local user out on the device by resetting the login preferences, deleting users row
     * 0 and clearing the data kept for that user. All steps share one try, so the first exception
     * skips the rest and is only printed. Steps already done stay done, including the preference
     * edits.
     */
    public static void deleteCurrentUserData(Context context, int userId) {

        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

        try {

            // The config row is read first so its fields can be reset below and written back in
            // one createOrUpdate. If row 0 is missing, the first setter throws
            // NullPointerException, which the catch prints.
            ConfigModel configModel = helper.getConfigDAO().queryForId(0);

            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Each line opens its own editor, and apply writes it to disk asynchronously.
            prefs.edit().putBoolean("externallyLoggedIn", false).apply();
            prefs.edit().putBoolean("loggedInToApp", false).apply();
            prefs.edit().putBoolean("favoritesSent", false).apply();
            prefs.edit().putString("mm_private_version", "0").apply();
            prefs.edit().remove("time_line_messages_timestamp").apply();
            prefs.edit().remove("user_token").apply();
            prefs.edit().remove("user_attach_in_beacon_device").apply();

            // After this delete, the next ensureSelfUserExist call recreates the row with the "-1"
            // placeholder.
            helper.getUsersDAO().deleteById(0);

            RuntimeExceptionDao<MMmodel, Integer> messagesMbModels = helper.getMessageMbDAO();
            // Only top-level favorites (parent_msg_id == -1) are unmarked. Favorite replies keep
            // their flag.
            List<MMmodel> tmpMMmodels = messagesMbModels.queryBuilder().where()
                    .eq("favorite", true).and().eq("parent_msg_id", -1).query();

            for (MMmodel m : tmpMMmodels) {
                m.setFavorite(false);
                messagesMbModels.createOrUpdate(m);
            }

            RuntimeExceptionDao<MMOtherModel, Integer> messagesOtherModels = helper.getMessageOtherDAO();
            List<MMOtherModel> tmpMMOtherModels = messagesOtherModels.queryBuilder().where()
                    .eq("favorite", true).and().eq("parent_msg_id", -1).query();

            for (MMOtherModel o : tmpMMOtherModels) {
                o.setFavorite(false);
                messagesOtherModels.createOrUpdate(o);
            }

            // These resets change only the object in memory; they are saved by the createOrUpdate
            // further down.
            configModel.setConnectUnreadPrivateMessages(0);
            configModel.setConnectLastPrivateMessageId(0);
            configModel.setMbUserPassword(null);
            configModel.setCurrentVersionNotificationsForUser(0);
            helper.deleteNotificationsForUser();
            helper.getMessageChatDAO().deleteBuilder().delete();

            // Ratings and matches are deleted only where this_user equals userId, so rows for
            // other users stay. Chats, invitations and meetings, by contrast, are emptied
            // completely.
            DeleteBuilder<MMUserRatingsModel, String> deleteUserRatingsBuilder = helper.getMMUserRatingsDAO().deleteBuilder();
            deleteUserRatingsBuilder.where().eq("this_user", userId);
            deleteUserRatingsBuilder.delete();

            DeleteBuilder<MMUserMatchesModel, String> deleteUserMatchesBuilder = helper.getMMUserMatchesDAO().deleteBuilder();
            deleteUserMatchesBuilder.where().eq("this_user", userId);
            deleteUserMatchesBuilder.delete();

            helper.getInvitationsDao().deleteBuilder().delete();

            helper.getMeetingsDao().deleteBuilder().delete();

            // Only programs marked usedForMeetings are deleted. Regular programs stay, so the
            // favorites loop below can still unmark them.
            DeleteBuilder<ProgramModel, Integer> deleteMeetingsUsedProgramsBuilder = helper.getProgramsDAO().deleteBuilder();
            deleteMeetingsUsedProgramsBuilder.where().eq("usedForMeetings", true);
            deleteMeetingsUsedProgramsBuilder.delete();

            // Program favorites are cleared only when external favorites are on and a login URL is
            // set. Otherwise the local favorites survive logout.
            if (configModel.isExternalFavoritesEnabled() && !TextUtils.isEmpty(configModel.getExternalLoginUrl())) {

                RuntimeExceptionDao<ProgramModel, Integer> eventModels = helper.getProgramsDAO();
                List<ProgramModel> EventModels = eventModels.queryBuilder().where().eq("favorite", true).query();
                for (ProgramModel e : EventModels) {
                    e.setFavorite(false);
                    eventModels.createOrUpdate(e);
                }
            }

            helper.releaseAllPolls();

            // Saves the counter, password and notification-version resets made above.
            helper.getConfigDAO().createOrUpdate(configModel);

            // Only buckets whose user_id equals the given userId are deleted.
            DeleteBuilder<BucketModel, Integer> deleteBucketsBuilder = helper.getBucketsDAO().deleteBuilder();
            deleteBucketsBuilder.where().eq("user_id", userId);
            deleteBucketsBuilder.delete();

            // All four timeline tables are emptied whatever the author. This matches the timestamp
            // preference removed above.
            helper.getTimeLineMessagesDAO().deleteBuilder().delete();
            helper.getTimeLineMessageLocalizationDAO().deleteBuilder().delete();
            helper.getTimeLineMessageLikesDAO().deleteBuilder().delete();
            helper.getTimeLineMessageReactiesDAO().deleteBuilder().delete();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * Returns true only when the config string is non-empty and contains the field. For example,
     * "lastname,company" with field "company" gives true. A missing config row throws
     * NullPointerException after the finally block releases the helper.
     */
    public static boolean isUserFieldEditable(Context context, String field) {

        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

        boolean isUserFieldEditable = false;

        try {
            RuntimeExceptionDao<ConfigModel, Integer> configModels = helper.getConfigDAO();
            ConfigModel config = configModels.queryForId(0);

            String editableFields = config.getNetworkingEditableFields();

            if (!TextUtils.isEmpty(editableFields) && editableFields.contains(field)) {
                isUserFieldEditable = true;
            }
        } finally {

            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        return isUserFieldEditable;
    }

    /**
     * The item id comes from the view's tag, which must hold an Integer or the cast throws. The
     * item is loaded to learn its author and flag state, and then the popup is built. The flag
     * option is shown only for unflagged items by other users; the edit and delete options are
     * shown only for the user's own items.
     */
    public static void showTimeLineItemMenu(final Context context, View mMenuView, final boolean isMessage,
                                            final TimeLineMenuInterface menuInterface, final UpdateInterface userLoggedInListener) {

        final int itemId = (int) mMenuView.getTag();
        boolean isFlagged;
        boolean isOwn;
        final int currentUserId;
        final int userId;

        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

        try {

            // With no logged-in user this is -1, so isOwn is false for any real author. Such a
            // user sees at most the flag option.
            currentUserId = ensureSelfUserExist(helper);


            // isFlagged holds whether the item can still be flagged; userId is the item's author
            if (isMessage) {
                // queryForId returns null for a missing row, and reading it then throws
                // NullPointerException.
                TimeLineMessageModel tmpMessage = helper.getTimeLineMessagesDAO().queryForId(itemId);
                isFlagged = !tmpMessage.isFlagged();
                userId = tmpMessage.getUserId();
            } else {
                TimeLineMessageReactionModel tmpMessage = helper.getTimeLineMessageReactiesDAO().queryForId(itemId);
                isFlagged = !tmpMessage.isFlagged();
                userId = tmpMessage.getUserId();
            }
            // Example: current user 42 and author 42 give isOwn true, so options 2 and 3 are
            // visible and option 1 is hidden.
            isOwn = currentUserId == userId;
        } finally {

            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        // The popup is built after the helper is released. The click handler uses only the
        // captured final values.
        PopupMenu popup = new PopupMenu(context, mMenuView);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.timeline_item_menu, popup.getMenu());
        // isFlagged actually means "not flagged yet". An author other than the user plus an item
        // never flagged makes the option visible.
        popup.getMenu().findItem(R.id.action_menu_option_1).setVisible(isFlagged && !isOwn);
        popup.getMenu().findItem(R.id.action_menu_option_2).setVisible(isOwn);
        popup.getMenu().findItem(R.id.action_menu_option_3).setVisible(isOwn);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_menu_option_1: {

                        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

                        try {

                            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                            // Flagging needs an external login. Without one, the login dialog runs
                            // first and the flag is sent only after it succeeds.
                            boolean isExternallyLoggedIn = prefs.getBoolean("externallyLoggedIn", false);

                            if (!isExternallyLoggedIn) {
                                ExternalLoginDialogFragment dialog = ExternalLoginDialogFragment.newInstance(true, true);
                                dialog.setListener(new ExternalLoginDialogFragment.OnLoginListener() {
                                    @Override
                                    public void onSuccess(int userId) {

                                        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                                        // commit writes synchronously, while apply on the next
                                        // line writes asynchronously. Removing the timestamp comes
                                        // just before the reload task.
                                        prefs.edit().putBoolean("externallyLoggedIn", true).commit();
                                        prefs.edit().remove("time_line_messages_timestamp").apply();

                                        // The flag is sent inside onPostExecute, after the
                                        // timeline reload finishes, whatever the reload's success
                                        // value.
                                        new GetTimeLineMessagesTask(context, true, false) {

                                            @Override
                                            protected void onPostExecute(Boolean success) {
                                                super.onPostExecute(success);

                                                if (userLoggedInListener != null) {
                                                    userLoggedInListener.update();
                                                }

                                                flagTimeLineMessage(context, itemId, isMessage, menuInterface);
                                            }

                                        }.execute();
                                    }

                                    // Cancelling the login leaves the item unflagged and sends
                                    // nothing.
                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                // The context must be a BaseActivity, or the cast throws
                                // ClassCastException.
                                dialog.show(((BaseActivity) context).getSupportFragmentManager(), "LOGIN_DIALOG");
                            } else {
                                flagTimeLineMessage(context, itemId, isMessage, menuInterface);
                            }

                        } finally {

                            if (helper != null) {
                                OpenHelperManager.releaseHelper();
                            }
                        }

                        break;
                    }
                    case R.id.action_menu_option_2: {

                        // Edit is handed to the callback only when the network is available;
                        // otherwise a toast is shown.
                        if (Network.isNetworkAvailable(context)) {
                            if (menuInterface != null) {
                                menuInterface.edit(itemId);
                            }
                        } else {
                            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    case R.id.action_menu_option_3: {

                        if (Network.isNetworkAvailable(context)) {

                            // userId is the item's author. Because option 3 appears only when
                            // isOwn is true, it equals the current user.
                            new DeleteTimeLineItemTask(context, itemId, userId, isMessage) {

                                @Override
                                protected void onPostExecute(Boolean success) {
                                    super.onPostExecute(success);

                                    // The local row is removed only after the server delete
                                    // succeeds. On failure, local data and the callback are left
                                    // untouched.
                                    if (success) {

                                        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

                                        try {
                                            if (isMessage) {
                                                DeleteBuilder<TimeLineMessageModel, Integer> deleteBuilder = helper.getTimeLineMessagesDAO().deleteBuilder();
                                                deleteBuilder.where().eq(BaseColumns._ID, itemId);
                                                deleteBuilder.delete();
                                            } else {
                                                DeleteBuilder<TimeLineMessageReactionModel, Integer> deleteBuilder = helper.getTimeLineMessageReactiesDAO().deleteBuilder();
                                                deleteBuilder.where().eq(BaseColumns._ID, itemId);
                                                deleteBuilder.delete();
                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        } finally {

                                            if (helper != null) {
                                                OpenHelperManager.releaseHelper();
                                            }
                                        }

                                        if (menuInterface != null) {
                                            menuInterface.delete();
                                        }
                                    }
                                }

                            }.execute();
                        } else {
                            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_LONG).show();
                        }

                        break;
                    }
                    default:
                        break;
                }

                // Returning true marks every click as handled, including ids not matched above.
                return true;
            }
        });
        popup.show();
    }

    /**
     * After a successful server flag, the local row is marked flagged. The next
     * showTimeLineItemMenu then computes isFlagged as false and hides the flag option.
     */
    private static void flagTimeLineMessage(final Context context, final int itemId, final boolean isMessage, final TimeLineMenuInterface menuInterface) {
        if (Network.isNetworkAvailable(context)) {

            new SendTimeLineFlagTask(context, itemId, true, isMessage) {

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    // A failed flag task changes nothing locally and does not notify the callback.
                    if (result) {

                        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

                        try {

                            if (isMessage) {
                                TimeLineMessageModel tmpModel = helper.getTimeLineMessagesDAO().queryForId(itemId);
                                tmpModel.setFlagged(true);
                                helper.getTimeLineMessagesDAO().createOrUpdate(tmpModel);
                            } else {
                                TimeLineMessageReactionModel tmpModel = helper.getTimeLineMessageReactiesDAO().queryForId(itemId);
                                tmpModel.setFlagged(true);
                                helper.getTimeLineMessageReactiesDAO().createOrUpdate(tmpModel);
                            }
                        } finally {

                            if (helper != null) {
                                OpenHelperManager.releaseHelper();
                            }
                        }

                        if (menuInterface != null) {
                            menuInterface.flag();
                        }

                    }
                }
            }.execute();

        } else {
            // Without network no task starts; only a toast is shown.
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * userId is resolved before the dialog so the helper can be released right away. The chain is
     * confirm, then server delete, then local delete, then updateInterface.update().
     */
    public static void deleteBucketListItem(final Context context, final int itemId, final UpdateInterface updateInterface) {

        final int userId;

        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

        try {

            userId = ensureSelfUserExist(helper);
        } finally {

            if (helper != null) {
                OpenHelperManager.releaseHelper();
            }
        }

        // Because the dialog is not cancelable, only its buttons close it. The negative button has
        // a null listener, so it just dismisses.
        new AlertDialog.Builder(context).setTitle(R.string.event_remove_dialog_title)
                .setNegativeButton(R.string.cancel, null).setCancelable(false)
                .setPositiveButton(R.string.event_remove_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new DeleteBucketListItemTask(context, itemId, userId) {


                            @Override
                            protected void onPostExecute(Boolean success) {
                                super.onPostExecute(success);

                                if (success) {

                                    // The local delete runs only when a callback is given. With a
                                    // null updateInterface, the server delete happens but the
                                    // local row stays.
                                    if (updateInterface != null) {

                                        SQLiteDataHelper helper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

                                        try {

                                            // Anonymous users (-1) are matched by their local token instead of the user id
                                            DeleteBuilder<BucketModel, Integer> deleteBucketsBuilder = helper.getBucketsDAO().deleteBuilder();
                                            if (userId != -1) {
                                                // in() with a single value acts as equality. For
                                                // example, itemId 7 and userId 42 delete only the
                                                // row with _ID 7 and user_id 42.
                                                deleteBucketsBuilder.where().in(BaseColumns._ID, itemId).
                                                        and().in("user_id", userId);
                                            } else {
                                                // getUserToken creates and stores a new token when
                                                // none exists. In that case no bucket row matches,
                                                // and nothing is deleted.
                                                deleteBucketsBuilder.where().in(BaseColumns._ID, itemId).
                                                        and().in("userToken", getUserToken(context));
                                            }
                                            deleteBucketsBuilder.delete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {

                                            if (helper != null) {
                                                OpenHelperManager.releaseHelper();
                                            }
                                        }

                                        // update() runs even when the local delete threw, because
                                        // the catch only prints the exception.
                                        updateInterface.update();
                                    }

                                }
                            }
                        }.execute();
                    }
                }).show();
    }

    /**
     * Creates a random UUID token on first use, or after deleteCurrentUserData removes it. The
     * value is returned at once, even though apply saves it asynchronously.
     */
    public static String getUserToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String userToken = prefs.getString("user_token", null);

        if (TextUtils.isEmpty(userToken)) {
            userToken = UUID.randomUUID().toString();
            prefs.edit().putString("user_token", userToken).apply();
        }

        return userToken;
    }
}
