/*
 * Shows a tweet feed fetched from the URL passed as a fragment argument, refreshing it on a timer
 * while the view exists. When the network is available, onCreateView reads the hashtag colour and
 * posts a runnable on the main looper. The runnable polls every 10 ms until onActivityCreated has
 * built the adapter and set isActivityCreated. It then starts GetTwitterTask and reschedules
 * itself at the configured interval. The task parses the response off the UI thread, and
 * onPostExecute replaces the contents of the shared twitterList. onDestroyView clears the flag and
 * removes the callbacks, which stops further fetches and view updates.
 */
package com.elvato.rrtrading.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.adapters.TwitterAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.LooknFeelModel;
import com.elvato.rrtrading.models.mainmodels.TwitterModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;
import com.elvato.rrtrading.tasks.BaseAsyncTask;
import com.elvato.rrtrading.utils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterFeedFragment extends BaseFragment {

    /**
     * newInstance stores the URL under the literal "URL", which is the same key.
     */
    private static final String ARG_TWITTER_URL = "URL";
    private ListView tweetsListView;
    private ProgressBar progress;
    private View emptyText;
    private TwitterAdapter adapter;
    /**
     * The adapter holds this exact list, so results are copied into it in place rather than by
     * replacing the field.
     */
    private ArrayList<TwitterModel> twitterList = new ArrayList<>();
    /**
     * Set in onActivityCreated and cleared in onDestroyView. It guards both the fetch loop and
     * onPostExecute from touching views or the adapter before they exist or after they are gone.
     */
    private boolean isActivityCreated;
    private Runnable mGetTweetsRunnable;
    private Handler mUiHandler;

    private int hashTagColor;
    private TextView hashTag;


    public static TwitterFeedFragment newInstance(String url) {
        TwitterFeedFragment fragment = new TwitterFeedFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.twitter_feed, container, false);

        progress = (ProgressBar) view.findViewById(R.id.progress);
        emptyText = view.findViewById(R.id.empty_view);
        tweetsListView = (ListView) view.findViewById(R.id.tweets_list_view);
        hashTag = (TextView) view.findViewById(R.id.hash_tag);


        // Without a network, no fetch loop is scheduled; the list stays empty and nothing here
        // retries later.
        if (!Network.isNetworkAvailable(activity)) {
            Toast.makeText(activity, getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
        } else {
            SQLiteDataHelper dbHelper = getHelperInternal();
            try {
                // If this lookup throws, hashTagColor stays at its default of 0, and every task is
                // built with that colour.
                hashTagColor = dbHelper.getPreparedQueries().getLooknFeelColor(String.valueOf(LooknFeelModel.MODULE_TWITTER), 5);

            } catch (Exception exz) {
                exz.printStackTrace();
            } finally {
                if (dbHelper != null) {
                    releaseHelperInternal();
                }
            }

            mUiHandler = new Handler(Looper.getMainLooper());
            mGetTweetsRunnable = new Runnable() {
                @Override
                public void run() {
                    // Polls every 10 ms until onActivityCreated has created the adapter that
                    // onPostExecute updates.
                    if (isActivityCreated) {
                        new GetTwitterTask(getArguments().getString(ARG_TWITTER_URL), hashTagColor).execute();
                        // The delay comes from the activity config and is read again on each run.
                        mUiHandler.postDelayed(this, activity.getConfig().getTwitterUpdateInterval());
                    } else
                        mUiHandler.postDelayed(this, 10L);
                }
            };
            mUiHandler.post(mGetTweetsRunnable);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;

        // The adapter is created here, after the view exists, and bound to the shared twitterList.
        adapter = new TwitterAdapter(twitterList, getActivity());
        tweetsListView.setAdapter(adapter);

        String hash = ((BaseActivity)getActivity()).getConfig().getHashTag();
        hashTag.setText(hash);
        ViewUtils.setVisible(hashTag, hash);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag also makes an in-flight task's onPostExecute skip all view updates.
        isActivityCreated = false;

        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(mGetTweetsRunnable);
            mUiHandler = null;
        }
        mGetTweetsRunnable = null;
    }



    /**
     * A non-static inner class, so onPostExecute can reach the fragment's views, list and flag.
     */
    public class GetTwitterTask extends BaseAsyncTask<ArrayList<TwitterModel>> {

        private final HashMap<String, String> httpHeaders = new HashMap<>();
        private String tweetUrl;
        private int hashTagColor;


        public GetTwitterTask(String tweetUrl, int hashTagColor) {
            httpHeaders.put("Accept", "json");
            httpHeaders.put("EO-Event-Code", "843");
            this.tweetUrl = tweetUrl;
            this.hashTagColor = hashTagColor;
        }

        @Override
        protected ArrayList<TwitterModel> doInBackground(Void... params) {
            ArrayList<TwitterModel> tweets = new ArrayList<>();
            // An empty or null URL skips the request and returns an empty list, so the empty view
            // is shown.
            if (!TextUtils.isEmpty(tweetUrl))
                try {
                    // get all tweets from the feed url
                    NetworkRequest request = new NetworkRequest(tweetUrl, null, NetworkRequest.Method.GET, httpHeaders);
                    String response = Network.doRequest(request).readResponse();
                    JSONObject responseAsJson = new JSONObject(response);
                    JSONArray tweetsJsonArray = responseAsJson.getJSONArray("tweets");

                    // One malformed element aborts the whole fetch with null, so the error toast
                    // appears and the previously shown tweets remain.
                    for (int i = 0; i < tweetsJsonArray.length(); i++)
                        try {
                            TwitterModel item = parseJsonTweet(tweetsJsonArray.getJSONObject(i));
                            item.getPreparedMessage();
                            tweets.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            return tweets;
        }

        /**
         * optString returns an empty string for any missing key, so absent fields do not throw.
         * Every item gets the same fixed status id.
         */
        public TwitterModel parseJsonTweet(JSONObject json) throws JSONException{

            TwitterModel item = new TwitterModel(hashTagColor);

            item.setAgo(json.optString("createdate"));
            item.setAtUsername(json.optString("user_name"));
            item.setMessage(json.optString("message_text"));
            item.setStatusId("620887434776211456");
            item.setUsername(json.optString("display_name"));
            item.setPictureUrl(json.optString("profile_img"));

            return item;
        }

        @Override
        protected void onPostExecute(ArrayList<TwitterModel> data) {
            // Runs on the UI thread. null means failure, an empty list clears the feed, and any
            // other result replaces it; all three hide the progress bar.
            if (isActivityCreated) {
                progress.setVisibility(View.INVISIBLE);
                if (data == null) {
                    Toast.makeText(getActivity(), getString(R.string.info_fetch_error), Toast.LENGTH_SHORT).show();
                    emptyText.setVisibility(View.VISIBLE);
                } else if(data.isEmpty()){
                    twitterList.clear();
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(View.VISIBLE);
                }else{
                    emptyText.setVisibility(View.INVISIBLE);
                    twitterList.clear();
                    twitterList.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
