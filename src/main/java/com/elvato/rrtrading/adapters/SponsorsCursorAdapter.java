/*
 * Binds sponsor rows with a title and an asynchronously loaded logo, plus a comma-joined list of
 * the sponsor's locations. The location list is resolved off the main thread per sponsor. Each
 * bind without a cached value starts a thread that queries the locations and posts the result to a
 * Handler. The Handler writes it into the row only if that row still shows the same sponsor, and
 * caches it by sponsor id so later binds fill the row straight away.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.utils.AsyncImageLoader;

public class SponsorsCursorAdapter extends CursorAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Maps sponsor id to its joined locations, and is only touched from the handler's thread. An
     * empty string means the sponsor has no locations, and the row is hidden. A missing key means
     * the sponsor is not resolved yet.
     */
    private final SparseArrayCompat<String> locationCache = new SparseArrayCompat<String>();

    /**
     * Created without an explicit looper, so messages are handled on the thread that built the
     * adapter. The message obj carries the text view, the location string and the sponsor id, and
     * what carries the id again as the cache key.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Object[] o = (Object[]) msg.obj;

            TextView tv = (TextView) o[0];
            String location = (String) o[1];
            Integer id = (Integer) o[2];

            // Only apply if the row still shows the same sponsor
            if (id.equals(tv.getTag())) {
                if (TextUtils.isEmpty(location)) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(location);
                }
                // The cache is filled only when the row still matches. If the row was recycled
                // before the result arrived, nothing is cached, and a later bind starts a new
                // lookup.
                locationCache.put(msg.what, location);
            }
        }
    };

    public SponsorsCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, true);

        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View v = inflater.inflate(R.layout.sponsors_list_row, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.title);
        holder.locations = (TextView) v.findViewById(R.id.sub_title);
        holder.image = (ImageView) v.findViewById(R.id.image);

        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // Reads by fixed position, so the cursor's columns must be title at 0, sponsor id at 1 and
        // image id at 2.
        holder.title.setText(cursor.getString(0));

        int sponsorId = cursor.getInt(1);

        // Tags the location view with the sponsor id so the handler can tell whether the row has
        // since been rebound to another sponsor.
        holder.locations.setTag(sponsorId);
        holder.image.setImageBitmap(null);
        AsyncImageLoader.displayImage(holder.image, cursor.getInt(2));

        String location = locationCache.get(sponsorId);
        if (location != null) {
            if (TextUtils.isEmpty(location)) {
                holder.locations.setVisibility(View.GONE);
            } else {
                holder.locations.setVisibility(View.VISIBLE);
                holder.locations.setText(location);
            }
        } else {
            // Clears stale text from the recycled row before starting one resolver thread for this
            // bind.
            holder.locations.setText("");
            new SmoothLocationResolver(holder.locations, sponsorId).start();
        }
    }

    /**
     * Runs on a worker thread and joins every localizedLocationTitle for the sponsor with ", ".
     * For example two rows "Hall A" and "Hall B" give "Hall A, Hall B". No rows give "". On an
     * exception the trace is printed and the part built so far is returned. The cursor and helper
     * are released in finally.
     */
    private String getLocations(int sponsorId) {

        StringBuilder sb = new StringBuilder();

        String[] cols = {
                String.format("SLOC.%s", "localizedSponsorTitle"),
                String.format("L.%s", "_id"),
                String.format("LLOC.%s", "localizedLocationTitle"),
                String.format("FLOC.%s", "localizedFloorTitle")};

        Cursor cursor = null;

        SQLiteDataHelper databaseHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);

        try {
            cursor = databaseHelper.getPreparedQueries().getLocationsForSponsor(Global.currentLanguage, sponsorId, -1, false, cols);
            if (cursor.moveToFirst()) {
                int c = cursor.getColumnIndex("localizedLocationTitle");
                do {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(cursor.getString(c));
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (databaseHelper != null) OpenHelperManager.releaseHelper();
        }
        return sb.toString();
    }

    private class SmoothLocationResolver extends Thread {

        private TextView tv;
        private int id;

        private SmoothLocationResolver(TextView tv, int id) {
            this.tv = tv;
            this.id = id;
        }

        @Override
        public void run() {
            String location = getLocations(id);
            handler.sendMessage(handler.obtainMessage(id, new Object[]{tv, location, id}));
        }

    }

    private class ViewHolder {
        TextView title;
        TextView locations;
        ImageView image;
    }

}
