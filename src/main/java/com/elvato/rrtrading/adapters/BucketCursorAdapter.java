/*
 * Shows bucket-list entries from a cursor, one recycled row per item. Each row has a title, plus
 * either a formatted achieved date in COMPLETED mode or, in other modes, a status icon whose
 * drawable level comes from the row's status column. A remove button appears only for the user's
 * own list. Tapping it sends a delete request for that row's id through NetworkingUtils and, when
 * the request calls back through UpdateInterface, asks the hosting activity to refresh its
 * fragments. The Context passed in must implement UpdateFragmentsInterface, and this is checked at
 * construction.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.fragments.BucketsFragment;
import com.elvato.rrtrading.interfaces.UpdateFragmentsInterface;
import com.elvato.rrtrading.interfaces.UpdateInterface;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;

public class BucketCursorAdapter extends CursorAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String timeZoneId;
    private boolean isMyBuckets;
    private BucketsFragment.Mode mode = BucketsFragment.Mode.ON_GOING;
    private UpdateFragmentsInterface updateFragmentsInterface;

    /**
     * The third super argument turns on CursorAdapter's auto-requery behaviour for the given
     * cursor.
     */
    public BucketCursorAdapter(Context context, Cursor c, BucketsFragment.Mode mode, String timeZoneId, boolean isMyBuckets) {
        super(context, c, true);
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        this.timeZoneId = timeZoneId;
        this.isMyBuckets = isMyBuckets;
        this.context = context;
        // Fails fast with IllegalArgumentException, so the delete callback always has a refresh
        // target once construction succeeds.
        if (context instanceof UpdateFragmentsInterface) {
            updateFragmentsInterface = (UpdateFragmentsInterface) context;
        } else {
            throw new IllegalArgumentException("Activity must implement UpdateFragmentsInterface interface");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.bucket_list_row, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.achievedDate = (TextView) view.findViewById(R.id.sub_title);
        holder.status = (ImageView) view.findViewById(R.id.status);
        holder.remove = (ImageView) view.findViewById(R.id.btn_remove);
        // One shared listener serves every row; it learns which item to delete from the button's
        // view id, which bindView sets.
        holder.remove.setOnClickListener(onClickListener);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final int idPos = cursor.getColumnIndex("_id");
        holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));

        // In COMPLETED mode the achievedDate column is parsed as an SQL date and reformatted in
        // timeZoneId; any parse or format failure hides the line instead of showing raw text.
        if (mode == BucketsFragment.Mode.COMPLETED) {
            try {
                holder.achievedDate.setText(DateUtils.getBucketWithTimeZone(timeZoneId).format(DateUtils.parseSqlDate(cursor.getString(cursor.getColumnIndex("achievedDate")))));
                holder.achievedDate.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                holder.achievedDate.setVisibility(View.GONE);
            }
        } else {
            final int status = cursor.getInt(cursor.getColumnIndex("status"));
            // The status integer is used directly as the background drawable's level, so it
            // selects which level state the icon shows.
            holder.status.getBackground().setLevel(status);
            holder.status.setVisibility(View.VISIBLE);
        }
        holder.remove.setTag(holder);
        // The button's view id is overwritten with the row's _id so the click listener can read it
        // back with getId(); it is reset on every bind because views are recycled between rows.
        holder.remove.setId(cursor.getInt(idPos));
        holder.remove.setVisibility(isMyBuckets ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The UpdateInterface is used only for its update callback; its Parcelable methods
            // write nothing and describe no special contents.
            NetworkingUtils.deleteBucketListItem(context, v.getId(), new UpdateInterface() {
                @Override
                public void update() {
                    updateFragmentsInterface.updateFragments();
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int i) {

                }
            });

        }
    };

    private class ViewHolder {
        TextView title;
        TextView achievedDate;
        ImageView status;
        ImageView remove;
    }

}
