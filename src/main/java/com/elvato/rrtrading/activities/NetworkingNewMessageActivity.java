/*
 * Lets the user write a message of up to 500 characters, tag it, and post it, optionally as a
 * reply to a parent message id passed in the intent. onCreate wires both the create button and the
 * send image button to sendMessage. It also adds a text watcher that keeps the counter and button
 * states in step with the length, and loads the local tags into a checkable list. sendMessage
 * checks the text and the network, gathers the checked tags from allTags, and runs
 * SendMessageTask; on success it fetches the networking messages again before returning RESULT_OK.
 * A diff update checks in the background that the self user still exists and closes the screen if
 * not.
 */
package com.elvato.rrtrading.activities;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.TagsAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.RequestResult;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.tasks.FetchNetworkingMessagesTask;
import com.elvato.rrtrading.tasks.SendMessageTask;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.LocalizationUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.widgets.DrawableAlignedButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkingNewMessageActivity extends BaseActivity {

    public static final String ARG_PARENT_MESSAGE_ID = "parentMessageId";
    /**
     * Upper bound compared against the raw EditText length in the watcher; going over it disables
     * creating but does not cut the text.
     */
    private final int MAX_CHARS = 500;
    private DrawableAlignedButton btCreateMessage;
    private ImageButton btSendMessage;
    private EditText etMessageText;
    private TextView tvMessageCharCount;
    private ListView tagsListView;
    private int mParentMessageId;
    /**
     * sendMessage reads isChecked from these same objects, so the list handed to TagsAdapter is
     * the one whose checked states get sent.
     */
    private List<TagModel> allTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");

        // The helper is obtained here and released in the finally block, so every database read
        // for the title and the tags must happen inside the try.
        SQLiteDataHelper dataHelper = getHelperInternal(this);
        try {

            // With no "title" extra, the title comes from LFUtils.getTitle using the database
            // helper.
            if (TextUtils.isEmpty(title)) {
                title = LFUtils.getTitle(12, dataHelper);
            }
            setTitle(title);

            btCreateMessage = (DrawableAlignedButton) findViewById(R.id.createMessageBtn);
            btCreateMessage.setTextColor(getResources().getColor(R.color.black));
            btCreateMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
            btSendMessage = (ImageButton) findViewById(R.id.send);
            // The send button background is cast to GradientDrawable so it can be tinted with the
            // action bar colour; if the layout gives it another drawable type, this cast throws.
            GradientDrawable drawable = (GradientDrawable)btSendMessage.getBackground();
            drawable.setColor(LFUtils.getActionBarColor(dataHelper));
            btSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
            etMessageText = (EditText) findViewById(R.id.messageText);
            tvMessageCharCount = (TextView) findViewById(R.id.messageCharCount);
            etMessageText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the full field length rather than the change counts, so pastes and
                    // deletions are handled the same way. For example, 501 characters show "501 /
                    // 500" as real text and disable creating. 120 characters show "120 / 500" as a
                    // hint, enable creating and show the send button. 0 characters hide the send
                    // button.
                    int currentLen = etMessageText.getText().length();
                    String message = String.format("%d / %d", currentLen, MAX_CHARS);
                    if (currentLen > MAX_CHARS) {
                        btCreateMessage.setEnabled(false);
                        btSendMessage.setVisibility(View.GONE);
                        tvMessageCharCount.setText(message);
                        tvMessageCharCount.setHint("");
                    } else {
                        btCreateMessage.setEnabled(true);
                        btSendMessage.setVisibility(currentLen > 0 ? View.VISIBLE : View.GONE);
                        tvMessageCharCount.setText("");
                        tvMessageCharCount.setHint(message);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Setting empty text fires the watcher once, so the counter hint starts at "0 / 500"
            // and the send button starts hidden before the user types.
            etMessageText.setText("");


            // -1 is used when the activity is opened without a parent message id; the value goes
            // unchanged to SendMessageTask.
            mParentMessageId = getIntent().getIntExtra(ARG_PARENT_MESSAGE_ID, -1);

            tagsListView = (ListView) findViewById(R.id.create_message_tags);
            allTags = dataHelper.getTagsDAO().queryForAll();
            // Tags are filtered by LocalizationUtils and then sorted in place by TagModel's
            // natural ordering before display, which is also the order in which sendMessage
            // gathers their ids.
            LocalizationUtils.filter(allTags);
            Collections.sort(allTags);

            if (!allTags.isEmpty()) {
                final TagsAdapter tagAdapter = new TagsAdapter(this, allTags, false);
                tagsListView.setAdapter(tagAdapter);
                tagsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        tagAdapter.clickOnItem(view);
                    }
                });
            } else {
                // With no tags, the list's parent container is hidden, which removes the whole
                // tags section rather than leaving an empty list.
                View tagsLayout = (View) tagsListView.getParent();
                tagsLayout.setVisibility(View.GONE);
            }
        } finally {
            if (dataHelper != null) {
                releaseHelperInternal();
            }
        }
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.networking_new_message;
    }

    @Override
    protected void onPerformDiffUpdatedResult() {
        super.onPerformDiffUpdatedResult();

        // Marks that a diff update check is running; onPostExecute acts only while the flag is
        // still set.
        diffUpdateRun = true;
        new BaseAsyncTask<Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean ok = true;
                SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(NetworkingNewMessageActivity.this, SQLiteDataHelper.class);
                try {
                    // A result of -1 from ensureSelfUserExist means no self user could be set up,
                    // and the task then reports failure.
                    int selfUserId = NetworkingUtils.ensureSelfUserExist(dataHelper);
                    if (selfUserId == -1) {
                        ok = false;
                    }
                } finally {
                    if (dataHelper != null) {
                        OpenHelperManager.releaseHelper();
                    }
                }
                return ok;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                super.onPostExecute(ok);

                // Closes the screen only on failure and only while the flag is still set; a
                // passing check leaves the screen as it is.
                if (diffUpdateRun) {
                    if (!ok) {
                        finish();
                    }
                }
            }
        }.execute();
    }

    /**
     * Called from both buttons. The text is trimmed first, so a message of only spaces gets the
     * empty-body error on the field. Without a network, a toast is shown and nothing is sent.
     */
    private void sendMessage() {
        String msg = etMessageText.getText().toString().trim();
        if (msg.length() == 0) {
            etMessageText.setError(getResources().getString(R.string.message_body_empty));
        } else if (!Network.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
        } else {
            List<Integer> selectedTagIds = new ArrayList<Integer>();

            for (TagModel model : allTags) {
                if (model.isChecked()) {
                    selectedTagIds.add(model.getId());
                }
            }

            // The task takes a primitive int array, so the boxed ids are copied over in order;
            // with no tags checked, this is an empty array.
            int[] arrayTagIds = new int[selectedTagIds.size()];
            for (int i = 0; i < selectedTagIds.size(); i++) {
                arrayTagIds[i] = selectedTagIds.get(i);
            }

            new SendMessageTask(NetworkingNewMessageActivity.this, msg, mParentMessageId, arrayTagIds) {
                @Override
                protected void onPostExecute(RequestResult result) {
                    super.onPostExecute(result);
                    // After a successful send, the message list is fetched again, and the result
                    // is set and the screen finished only once that fetch completes, whatever its
                    // outcome.
                    if (result.getStatus() == RequestResult.Status.OK) {
                        new FetchNetworkingMessagesTask(NetworkingNewMessageActivity.this, true) {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                setResult(RESULT_OK, getResultIntent());
                                finish();
                            }
                        }.execute();
                    } else if (result.getStatus() == RequestResult.Status.NEED_AUTH) {
                        // On NEED_AUTH, all stored users are deleted before finishing; any other
                        // status leaves the activity open with the typed text kept.
                        SQLiteDataHelper dataHelper = getHelperInternal(NetworkingNewMessageActivity.this);
                        try {
                            // Clear Users database (i.e. log user out).
                            dataHelper.getUsersDAO().delete(dataHelper
                                    .getUsersDAO().queryForAll());
                        } finally {
                            if (dataHelper != null) {
                                releaseHelperInternal();
                            }
                        }
                        finish();
                    }
                }
            }.execute();
        }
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
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }
}
