/*
 * Shows one networking message with its replies, lets the user mark it as a favourite, and opens
 * the reply and profile screens. onCreate loads the message from one of two message tables, fills
 * the header views and starts FetchAndUpdateContentTask. That task can sync messages from the
 * server, reads the replies in the background and builds their rows through populateComments. The
 * task reference in mFetchAndUpdateContentTask is cleared when the task ends, so a later reply
 * result or diff update can start a new one. A diff update checks in the background whether the
 * message still exists, then either reloads the replies or closes the screen with a removed
 * result.
 */
package com.elvato.rrtrading.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ExternalLoginDialogFragment;
import com.elvato.rrtrading.fragments.NetworkingListFragment;
import com.elvato.rrtrading.models.mainmodels.MMBasemodel;
import com.elvato.rrtrading.models.mainmodels.MMOtherModel;
import com.elvato.rrtrading.models.mainmodels.MMmodel;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.tasks.FetchNetworkingMessagesTask;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.widgets.CustomProgressDialog;
import com.elvato.rrtrading.widgets.StarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NetworkingMessageDetails extends BaseActivity {

    /**
     * Running reply-loading task, or null when none runs; onActivityResult starts a new reload
     * only while this is null.
     */
    private FetchAndUpdateContentTask mFetchAndUpdateContentTask;

    /**
     * Taken from the "NewMessage" extra; when set, the reply screen opens once the first reply
     * load finishes, and the flag is then cleared so this happens once.
     */
    private boolean mToNewMessageActivity;

    private TextView vText;
    private TextView vAuthor;
    private TextView vDate;
    private ImageView vLogo;
    private StarView vFavoriteAdd;
    private StarView vFavoriteRemove;
    private LinearLayout vCommentsContainer;
    private Button vReply;

    private static final int REQUEST_REPLY = 376;
    public static final String ARG_MESSAGE_ID = "message_id";
    public static final String ARG_MESSAGE_TYPE = "message_type";
    public static final String ARG_USER_ID = "user_id";

    /**
     * Loaded in onCreate from the table chosen by mMessageType; it is assumed non-null everywhere
     * after onCreate, because onCreate finishes the activity when it stays null.
     */
    private MMBasemodel mMessage;
    private int mMessageId;
    private int mMessageType;

    private String timeZoneID;
    private int currentUserId;

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public int getContentViewId() {
        return R.layout.networking_message_details;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SQLiteDataHelper db = getHelperInternal(NetworkingMessageDetails.this);
        try {
            String title = getIntent().getStringExtra("title");
            // The "title" extra wins; when it is missing or empty, a title is read from the
            // database instead.
            setTitle(TextUtils.isEmpty(title) ? LFUtils.getTitle(12, db) : title);

            timeZoneID = getConfig().getEventsTimeZone();
            vLogo = (ImageView) findViewById(R.id.networking_message_logo);
            vLogo.setOnClickListener(mProfileClickListener);
            vText = (TextView) findViewById(R.id.networking_message_text);
            vAuthor = (TextView) findViewById(R.id.networking_message_author);
            vDate = (TextView) findViewById(R.id.networking_message_date);

            vFavoriteAdd = (StarView) findViewById(R.id.networking_message_favorite_add);
            vFavoriteRemove = (StarView) findViewById(R.id.networking_message_favorite_remove);
            vCommentsContainer = (LinearLayout) findViewById(R.id.networking_message_replies);
            vReply = (Button) findViewById(R.id.networking_message_reply);
            vReply.setTextColor(getResources().getColor(R.color.black));
            vFavoriteAdd.setColor(LFUtils.getFavoriteListColor(false, db, this));
            vFavoriteRemove.setColor(LFUtils.getFavoriteListColor(true, db, this));

            // The two star views act as one toggle, and exactly one of them is visible at a time;
            // each click saves the new flag, then swaps which star is shown.
            vFavoriteAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMessage.setFavorite(true);
                    SQLiteDataHelper db = getHelperInternal(NetworkingMessageDetails.this);
                    try {
                        // The runtime type of the message picks its DAO, so the flag is written
                        // back to the same table it was read from.
                        if (mMessage instanceof MMmodel) {
                            db.getMessageMbDAO().createOrUpdate((MMmodel) mMessage);
                        }
                        if (mMessage instanceof MMOtherModel) {
                            db.getMessageOtherDAO().createOrUpdate((MMOtherModel) mMessage);
                        }
                    } finally {
                        if (db != null) releaseHelperInternal();
                    }
                    v.setVisibility(View.GONE);
                    vFavoriteRemove.setVisibility(View.VISIBLE);
                }
            });

            vFavoriteRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMessage.setFavorite(false);
                    SQLiteDataHelper db = getHelperInternal(NetworkingMessageDetails.this);
                    try {
                        if (mMessage instanceof MMmodel) {
                            db.getMessageMbDAO().createOrUpdate((MMmodel) mMessage);
                        }
                        if (mMessage instanceof MMOtherModel) {
                            db.getMessageOtherDAO().createOrUpdate((MMOtherModel) mMessage);
                        }
                    } finally {
                        if (db != null) releaseHelperInternal();
                    }

                    v.setVisibility(View.GONE);
                    vFavoriteAdd.setVisibility(View.VISIBLE);
                }
            });

            vReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user id of -1 is handled as not logged in: the login dialog runs first,
                    // and the reply screen opens only after a successful login.
                    if (currentUserId == -1) {
                        ExternalLoginDialogFragment externalLoginDialogFragment = ExternalLoginDialogFragment.newInstance(true, true);
                        externalLoginDialogFragment.setListener(new ExternalLoginDialogFragment.OnLoginListener() {
                            @Override
                            public void onSuccess(int userId) {
                                currentUserId = userId;
                                // Records the external login in the app's shared preferences
                                // before opening the reply screen.
                                getSharedPreferences(getPackageName(), 0).edit().putBoolean("externallyLoggedIn", true).commit();
                                startNewMessageActivity();
                            }

                            @Override
                            public void onCancel() {
                                // NOP
                            }
                        });
                        externalLoginDialogFragment.show(getSupportFragmentManager(), "LOGIN_DIALOG");
                    } else {
                        startNewMessageActivity();
                    }
                }
            });
            // The reply button reads this value, which is set here before any click can happen.
            currentUserId = NetworkingUtils.ensureSelfUserExist(db);

            mMessageId = getIntent().getIntExtra(ARG_MESSAGE_ID, 0);
            mMessageType = getIntent().getIntExtra(ARG_MESSAGE_TYPE, 0);
            mToNewMessageActivity = getIntent().getBooleanExtra("NewMessage", false);
            // Type 2 reads from the other-message table; any other value, including the default 0
            // when the extra is missing, reads from the MB table.
            if (mMessageType == 2) {
                mMessage = db.getMessageOtherDAO().queryForId(mMessageId);
            } else {
                mMessage = db.getMessageMbDAO().queryForId(mMessageId);
            }
            // If queryForId found nothing, mMessage is null and this call throws; the catch below
            // logs it, and the null check after the finally closes the screen.
            if (mMessage.getImage() != null) {
                AsyncImageLoader.displayImage(vLogo, mMessage.getImage().getId());
            }
            String author = !TextUtils.isEmpty(mMessage.getAuthorname()) ? mMessage.getAuthorname() : mMessage.getForeignauthor();
            Date dt = new Date(mMessage.getCreated());
            // The formatted date is lower-cased and every period is removed, so for example a
            // "P.M." marker would show as "pm".
            vDate.setText(DateUtils.getNetworkingWithTimeZone(timeZoneID, Global.currentLanguage).format(dt).toLowerCase().replaceAll("\\.", ""));
            vText.setText(mMessage.getText());
            vAuthor.setText(author);
            vFavoriteAdd.setVisibility(mMessage.isFavorite() ? View.GONE : View.VISIBLE);
            vFavoriteRemove.setVisibility(mMessage.isFavorite() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) releaseHelperInternal();
        }

        if (mMessage == null) {
            finish();
            return;
        }

        // The first load syncs messages from the server, and with finishOnCancel set to true,
        // cancelling the progress dialog also closes the screen.
        mFetchAndUpdateContentTask = new FetchAndUpdateContentTask(NetworkingMessageDetails.this, mMessage.getId(), true, true);
        mFetchAndUpdateContentTask.safeExecute();
    }

    private void startNewMessageActivity(){
        Intent activityIntent = new Intent(NetworkingMessageDetails.this, NetworkingNewMessageActivity.class);
        // The reply screen gets this message's id as its parent, and REQUEST_REPLY lets
        // onActivityResult know the result came from a reply.
        activityIntent.putExtra("parentMessageId", mMessage.getId());
        activityIntent.putExtra("title", getIntent().getStringExtra("title"));
        startActivityForResult(activityIntent, REQUEST_REPLY);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A diff-update result takes priority. Otherwise a successful reply reloads the replies
        // from the local database only, without a server sync and without closing the screen on
        // cancel, and only if no load is already running.
        if (isResultUpdated(data)) {
            onPerformDiffUpdatedResult();
        } else if ((requestCode == REQUEST_REPLY) && (resultCode == RESULT_OK)){
            if (mFetchAndUpdateContentTask == null) {
                mFetchAndUpdateContentTask = new FetchAndUpdateContentTask(NetworkingMessageDetails.this, mMessage.getId(), false, false);
                mFetchAndUpdateContentTask.safeExecute();
            }
        }
    }

    /**
     * Loads the replies of one message behind a cancellable progress dialog and hands them to
     * populateComments on the UI thread. needFetchMessages decides whether a server sync runs
     * first, and finishActivityOnCancel decides whether cancelling also closes the activity.
     */
    private class FetchAndUpdateContentTask extends AsyncTaskCompat<Void, Void, List<MMBasemodel>> {

        private CustomProgressDialog progress;
        private Context mContext;
        private int messageId;
        private boolean needFetchMessages;
        private boolean finishActivityOnCancel;

        public FetchAndUpdateContentTask(Context context, int id, boolean fetchMessasges, boolean finishOnCancel) {
            mContext = context;
            messageId = id;
            needFetchMessages = fetchMessasges;
            finishActivityOnCancel = finishOnCancel;
        }

        @Override
        protected void onPreExecute() {
            progress = new CustomProgressDialog(mContext);
            // Cancelling the dialog cancels the task. The dialog reference is cleared here, so
            // onCancelled does not dismiss it a second time.
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    progress = null;
                    // The same check runs in onCancelled; the isFinishing guard lets whichever
                    // runs first close the activity.
                    if (finishActivityOnCancel && !isFinishing()) {
                        finish();
                    }
                }
            });
            progress.show();
        }

        @Override
        protected List<MMBasemodel> doInBackground(Void... params) {
            // A separate helper is taken from OpenHelperManager for this worker thread and
            // released in the finally block, whatever path the method takes.
            SQLiteDataHelper db = OpenHelperManager.getHelper(mContext, SQLiteDataHelper.class);
            try {
                if (needFetchMessages) {
                    FetchNetworkingMessagesTask.fetchMessagesSync(mContext, db);
                }
                 try {
                    // A short 300 ms pause before reading the tables; if the thread is
                    // interrupted, the pause just ends early and the read still runs.
                    Thread.sleep(300);
                 } catch (InterruptedException e) {
                 }
                List<MMBasemodel> data = new ArrayList<>();
                try {
                    // Replies are rows whose parent_msg_id equals this message's id. Both tables
                    // are queried, merged and ordered by MMBasemodel's natural ordering.
                    List<MMmodel> mbData = db.getMessageMbDAO().queryBuilder().where().eq("parent_msg_id", messageId).query();
                    List<MMOtherModel> otherData = db.getMessageOtherDAO().queryBuilder().where().eq("parent_msg_id", messageId).query();
                    // The lists are added only after both queries succeed, so an SQLException
                    // leaves the list empty and the reply section is cleared instead of half
                    // filled.
                    data.addAll(mbData);
                    data.addAll(otherData);
                    Collections.sort(data);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return data;
            } finally {
                if (db != null) OpenHelperManager.releaseHelper();
            }
        }

        @Override
        protected void onPostExecute(List<MMBasemodel> result) {
            populateComments(result);
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }

            // A reply requested through the "NewMessage" extra opens only after the replies are
            // shown, and the flag is cleared first so it cannot open twice.
            if (mToNewMessageActivity) {
                mToNewMessageActivity = false;
                startNewMessageActivity();
            }

            // Clearing the reference lets onActivityResult start another reload later.
            mFetchAndUpdateContentTask = null;
        }

        @Override
        protected void onCancelled(List<MMBasemodel> result) {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }

            mFetchAndUpdateContentTask = null;

            if (finishActivityOnCancel && !isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Rebuilds the whole reply list on each call, so calling it twice shows no duplicates. An
     * empty list hides the header divider and adds no rows.
     */
    private void populateComments(List<MMBasemodel> data) {
        vCommentsContainer.removeAllViews();
        findViewById(R.id.divider).setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
        for (MMBasemodel message : data) {
            View view = getLayoutInflater().inflate(R.layout.networking_message_row, vCommentsContainer, false);
            ImageView vImage = (ImageView) view.findViewById(R.id.image);
            TextView vAuthor = (TextView) view.findViewById(R.id.networking_row_author);
            TextView vDate = (TextView) view.findViewById(R.id.networking_row_date);
            TextView vText = (TextView) view.findViewById(R.id.networking_row_text);

            // Reply rows never show favourite stars; those appear only on the main message.
            view.findViewById(R.id.networking_row_favorite_add).setVisibility(View.GONE);
            view.findViewById(R.id.networking_row_favorite_remove).setVisibility(View.GONE);

            // Images are loaded only for messages of a type other than 2 that have an image; the
            // others keep the layout's default image.
            if ((message.getMessageType() != 2) && (message.getImage() != null)) {
                AsyncImageLoader.displayImage(vImage, message.getImage().getId());
            }

            String author = !TextUtils.isEmpty(message.getAuthorname()) ? message.getAuthorname() : message.getForeignauthor();
            vAuthor.setText(author);
            vDate.setText(DateUtils.getNetworkingWithTimeZone(timeZoneID, Global.currentLanguage).format(message.getCreated()).toLowerCase().replaceAll("\\.", ""));
            vText.setText(message.getText());

            // The row keeps its own message as a tag, so the shared click handler reads the right
            // message from the clicked view.
            view.setTag(message);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MMBasemodel m = (MMBasemodel) v.getTag();
                    int id = m.getAuthorId();
                    // An author id of 0 skips the existence check. Any other id must belong to a
                    // known networking user, or the click does nothing.
                    if (id != 0 && !NetworkingUtils.checkIfNetworkingUserExist(NetworkingMessageDetails.this, id))
                        return;
                    Intent i = new Intent(NetworkingMessageDetails.this, NetworkingProfileActivity.class);
                    i.putExtra(ARG_MESSAGE_ID, m.getId());
                    i.putExtra(ARG_MESSAGE_TYPE, m.getMessageType());
                    i.putExtra("title", getIntent().getStringExtra("title"));
                    startActivityForResult(i, 0);

                }
            });
            vCommentsContainer.addView(view);
            // A one-pixel grey line follows every row, including the last one.
            View divider = new View(this);
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(getResources().getColor(R.color.grey));
            vCommentsContainer.addView(divider);
        }
    }

    private final View.OnClickListener mProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The user id comes from the activity's own extras, defaulting to -1, and that default
            // is still checked because only 0 skips the check.
            int id = getIntent().getIntExtra(ARG_USER_ID, -1);
            if (id != 0 && !NetworkingUtils.checkIfNetworkingUserExist(NetworkingMessageDetails.this, id))
                return;
            Intent i = new Intent(NetworkingMessageDetails.this, NetworkingProfileActivity.class);
            // All extras this screen was opened with are passed on to the profile screen.
            i.putExtras(getIntent());
            i.putExtra("title", getIntent().getStringExtra("title"));
            startActivityForResult(i, 0);
        }
    };

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        // Re-fetch messages; reload the replies if this message still exists, otherwise close the screen
        // Set before the task starts and cleared by onBackPressed; onPostExecute acts only when it is set.
        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SQLiteDataHelper db = OpenHelperManager.getHelper(NetworkingMessageDetails.this, SQLiteDataHelper.class);
                Cursor mbMessages = null;
                Cursor otheMessages = null;
                try {
                    // The self-user id is refreshed here, because a sync can change it before the
                    // reply button is used again.
                    currentUserId = NetworkingUtils.ensureSelfUserExist(db);
                    FetchNetworkingMessagesTask.fetchMessagesSync(NetworkingMessageDetails.this, db);
                    final Set<Integer> set = new HashSet<>();
                    set.add(mMessageId);
                    // Both queries are limited to a set holding only this message's id, so a
                    // non-zero combined count means the message still exists in either table.
                    mbMessages = db.getPreparedQueries().getNetworkingPublicMessages("messages_mb", NetworkingListFragment.NetworkingListType.ALL, currentUserId, set, null, false, "_id");
                    otheMessages = db.getPreparedQueries().getNetworkingPublicMessages("messages_other", NetworkingListFragment.NetworkingListType.ALL, currentUserId, set, null, false, "_id");
                    // The MergeCursor count is the sum of both cursors, for example 0 + 1 = 1,
                    // which returns true. The cursors are closed in the finally block after the
                    // count is read.
                    return new MergeCursor(new Cursor[]{mbMessages, otheMessages}).getCount() != 0;
                } finally {
                    if (db != null) OpenHelperManager.releaseHelper();
                    if (mbMessages != null && !mbMessages.isClosed()) mbMessages.close();
                    if (otheMessages != null && !otheMessages.isClosed()) otheMessages.close();
                }
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (diffUpdateRun) {
                    // If the message still exists, the replies are reloaded from local data
                    // without a second sync, and cancelling closes the screen. If it is gone, the
                    // caller is told it was removed and the screen closes.
                    if (result) {
                        mFetchAndUpdateContentTask = null;
                        mFetchAndUpdateContentTask = new FetchAndUpdateContentTask(NetworkingMessageDetails.this, mMessage.getId(), false, true);
                        mFetchAndUpdateContentTask.safeExecute();
                    } else {
                        setResultRemoved();
                        finish();
                    }
                }
            }
        }.execute();
    }
}
