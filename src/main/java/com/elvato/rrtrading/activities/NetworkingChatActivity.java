/*
 * Displays a private two-way chat with one subscriber, whose id comes from the ARG_USER_ID intent
 * extra, and it always shows messages as they are stored in the local database. A
 * FetchNetworkingMessagesTask runs in several places: a Handler loop every 8 seconds between
 * onResume and onPause, pull-to-refresh, after a successful send, and onPerformDiffUpdatedResult.
 * When a task reports true, updateMessageList rebuilds the adapter from getMessages, and most
 * callers also run getUserData to refresh the title and logo. Each database access acquires the
 * helper and releases it in a finally block.
 */
package com.elvato.rrtrading.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.NetworkingChatAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.RequestResult;
import com.elvato.rrtrading.models.mainmodels.MMChatModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.FetchNetworkingMessagesTask;
import com.elvato.rrtrading.tasks.SendPrivateMessageTask;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkingChatActivity extends BaseActivity {

    /**
     * The other participant's id, 0 when the extra is missing. It is the recipient for sends, the
     * filter for both query directions in getMessages, and the key for the user lookup in
     * getUserData.
     */
    private int mSubscriberId;

    public static final int REQUEST_CHAT = 1701;
    public static final String ARG_USER_ID = "user_id";
    private ListView mList;
    private EditText mEdit;
    private ImageButton mSend;
    private NetworkingChatAdapter mAdapter;
    /**
     * The send button is hidden when the text is empty or longer than this, so only 1 to 500
     * characters can be sent through it.
     */
    private static final int MAX_CHARS = 500;
    private Handler mHandler;
    /**
     * Delay in milliseconds between the starts of two polls, because each run posts the next one
     * right away.
     */
    private final int mInterval = 8000; // 8 seconds
    // Polls for new messages and reschedules itself
    private Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            // The fetch is started but not awaited, so polls run on a fixed cadence even while an
            // earlier task is still pending. The list is rebuilt only when the task reports true.
            new FetchNetworkingMessagesTask(NetworkingChatActivity.this, false) {
                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (aBoolean) {
                        updateMessageList();
                    }
                }
            }.execute();
            // Re-posting from inside run keeps the loop alive until stopRepeatingTask removes the
            // pending callback.
            mHandler.postDelayed(mStatusChecker, mInterval);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the chat opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String title = getIntent().getStringExtra("title");
        mSubscriberId = getIntent().getIntExtra(ARG_USER_ID, 0);

        // The helper is released in the finally block, so every title, color and adapter setup
        // that reads from it must stay inside this try.
        SQLiteDataHelper dataHelper = getHelperInternal(this);
        try {
            if (TextUtils.isEmpty(title)) {
                title = LFUtils.getTitle(12, dataHelper);
            }
            setTitle(title);

            mHandler = new Handler();

            mList = (ListView) findViewById(android.R.id.list);
            // Normal transcript mode with stacking from the bottom keeps the newest messages at
            // the bottom. The list auto-scrolls only when the user is already at the end.
            mList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            mList.setStackFromBottom(true);
            final SwipeRefreshLayout refresh = (SwipeRefreshLayout) findViewById(R.id.networking_list_refresh);
            refresh.setColorScheme(R.color.holo_red_light, R.color.holo_green_light,
                    R.color.holo_blue_light, R.color.holo_orange_light);
            refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A manual refresh runs the same fetch as the poll, and on success it also
                    // refreshes the subscriber's name and logo.
                    new FetchNetworkingMessagesTask(NetworkingChatActivity.this, false) {
                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            if (aBoolean) {
                                getUserData();
                                updateMessageList();
                            }
                            // The indicator is cleared on completion and on cancellation, so it
                            // cannot spin forever after a finished task.
                            refresh.setRefreshing(false);
                        }

                        @Override
                        protected void onCancelled() {
                            refresh.setRefreshing(false);
                        }
                    }.execute();
                    // As a fallback, the spinner is cleared after 3 seconds even if the task is
                    // still running.
                    refresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh.setRefreshing(false);
                        }
                    }, 3000);
                }
            });

            mSend = (ImageButton) findViewById(R.id.networking_chat_send);
            mSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a network the text stays in the field and a toast is shown, so the
                    // user can retry later.
                    if (!Network.isNetworkAvailable(NetworkingChatActivity.this)) {
                        Toast.makeText(NetworkingChatActivity.this, R.string.network_unavailable,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The input is cleared only when the status is OK, so a failed send keeps the
                    // typed message. On success, a fetch with flag true reloads the conversation.
                    new SendPrivateMessageTask(NetworkingChatActivity.this, mEdit.getText().toString(),
                            mSubscriberId) {
                        @Override
                        protected void onPostExecute(RequestResult result) {
                            super.onPostExecute(result);
                            if (result.getStatus() == RequestResult.Status.OK) {
                                new FetchNetworkingMessagesTask(NetworkingChatActivity.this, true) {
                                    @Override
                                    protected void onPostExecute(Boolean aBoolean) {
                                        super.onPostExecute(aBoolean);
                                        if (aBoolean) {
                                            getUserData();
                                            updateMessageList();
                                        }
                                    }
                                }.execute();
                                // Clearing the text fires the watcher, which hides the send button
                                // because the length becomes 0.
                                mEdit.getText().clear();
                            }
                        }
                    }.execute();
                }
            });

            // The button background must be a GradientDrawable for this cast. It is tinted with
            // the action bar color from the helper.
            GradientDrawable drawable = (GradientDrawable) mSend.getBackground();
            drawable.setColor(LFUtils.getActionBarColor(dataHelper));

            mAdapter = new NetworkingChatAdapter(this, mSubscriberId,
                    LFUtils.getInteractiveTextColor(dataHelper), getConfig().getEventsTimeZone());
            mList.setAdapter(mAdapter);
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }

        // mEdit is assigned after the send listener is registered, which works because the
        // listener reads mEdit only when clicked.
        mEdit = (EditText) findViewById(R.id.messageText);
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // For example, 0 characters hides the button, 1 to 500 show it, and 501 hides it
                // again.
                int len = mEdit.getText().length();
                if (len == 0 || len > MAX_CHARS) {
                    mSend.setVisibility(View.GONE);
                } else {
                    mSend.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Setting empty text triggers the watcher once, so the send button starts hidden.
        mEdit.setText("");
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isAcceptingText()) {
                    // While the keyboard is accepting text, tapping the field jumps to the last
                    // message so it stays visible.
                    if (mList != null && mList.getCount() != 0) {
                        mList.setSelection(mList.getCount() - 1);
                    }
                }
            }
        });

        // The first display comes from the database before any fetch has run.
        getUserData();
        updateMessageList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts immediately on resume and is removed on pause, so no fetches run while
        // the chat is off screen.
        startRepeatingTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRepeatingTask();
    }

    @Override
    public boolean hideKeyboard() {
        return false;
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    public void updateMessageList() {
        // The old count and scroll position are captured before the adapter is cleared, because
        // clearing loses them.
        int count = mAdapter.getCount();
        int index = mList.getFirstVisiblePosition();
        View v = mList.getChildAt(0);

        // Pixel offset of the first visible row below the list padding, or 0 when no row is laid
        // out.
        int top = (v == null) ? 0 : (v.getTop() - mList.getPaddingTop());
        mAdapter.clear();
        mAdapter.addAll(getMessages());
        mAdapter.notifyDataSetChanged();

        // Only the count is compared. For example, 10 before and 12 after jumps to item 11, while
        // 10 and 10 restores the saved index and offset even if message contents changed.
        if (count != mAdapter.getCount()) {
            mList.setSelection(mAdapter.getCount() - 1);
        } else {
            mList.setSelectionFromTop(index, top);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.networking_chat;
    }

    private void getUserData() {
        SQLiteDataHelper dataHelper = getHelperInternal(this);
        MMUserModel user;
        try {
            // The helper is released before the user's fields are read, so only the returned model
            // is used afterwards.
            user = dataHelper.getMMUserDAO().queryForId(mSubscriberId);
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }
        // An unknown subscriber leaves the title set in onCreate and adds no logo.
        if (user != null) {
            int pictureId = user.getImageId();
            setTitleWithoutChanges(user.getCurrentName(true));
            if (pictureId != -1) {
                try {
                    TypedValue tv = new TypedValue();
                    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                        // The icon height is the action bar height minus two half-margins. For
                        // example, a 112 px bar with an 8 px half-margin gives 96 px.
                        int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                                getResources().getDisplayMetrics()) - 2 *
                                ((int) getResources().getDimension(R.dimen.base_margin_half));
                        Bitmap bitmap = ImageUtils.getResizeBitmapFromUrl(
                                ImageUtils.getImageFile(pictureId).getAbsolutePath(), actionBarHeight);
                        final ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            // here we set top icon and title for current content
                            actionBar.setHomeButtonEnabled(true);
                            actionBar.setDisplayShowHomeEnabled(true);
                            actionBar.setDisplayUseLogoEnabled(true);
                            // The resized image is cropped and used as the action bar logo next to
                            // the subscriber's current name.
                            actionBar.setLogo(new BitmapDrawable(getResources(),
                                    ImageUtils.getCroppedBitmap(bitmap)));
                            actionBar.setDisplayShowTitleEnabled(true);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Messages in both directions with the subscriber, marked as read and sorted
    private List<MMChatModel> getMessages() {
        // If any step throws, whatever has been collected so far is returned, which may be an
        // empty list.
        List<MMChatModel> array = new ArrayList<MMChatModel>();
        SQLiteDataHelper dataHelper = getHelperInternal(this);
        try {

            // Makes sure a local self user exists and uses its id for both query directions.
            int selfId = NetworkingUtils.ensureSelfUserExist(dataHelper);

            // Each direction is queried separately and the results are concatenated, so the
            // per-query ordering by created does not decide the final order.
            List<MMChatModel> mine = dataHelper.getMessageChatDAO().queryBuilder().orderBy("created", true)
                    .where().eq("author_id", selfId).and().eq("recipient_id", mSubscriberId).query();
            List<MMChatModel> his = dataHelper.getMessageChatDAO().queryBuilder().orderBy("created", true)
                    .where().eq("author_id", mSubscriberId).and().eq("recipient_id", selfId).query();
            array.addAll(mine);
            array.addAll(his);
            // Every shown message is marked read and written back one row at a time, on each
            // rebuild including polls.
            for (MMChatModel obj: array) {
                obj.setAlreadyRead(true);
                dataHelper.getMessageChatDAO().update(obj);
            }
            // The final order comes from the natural ordering of MMChatModel, applied after both
            // directions are merged.
            Collections.sort(array);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }
        return array;
    }

    void startRepeatingTask() {
        // The first poll runs synchronously, and the runnable then schedules itself.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        // mHandler is created inside onCreate, so this check avoids a call on null if no handler
        // exists.
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();
        getUserData();
        updateMessageList();
    }
}
