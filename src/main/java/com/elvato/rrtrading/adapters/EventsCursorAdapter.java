/*
 * Binds event rows from a cursor in which each field comes twice, with e_ and c_ prefixes. The e_
 * value is preferred and the c_ value is used when the e_ one is empty, or -1 for the image. Each
 * row shows a title, a date-and-time subtitle in the configured events time zone, an
 * asynchronously loaded image and a star coloured by favourite state. Tapping a row opens
 * EventDetailsActivity for downloaded events and EventPreviewActivity otherwise. Tapping the star
 * toggles the stored favourite flag of public events and asks the hosting activity, which must
 * implement UpdateFragmentListener, to refresh its fragments.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.EventDetailsActivity;
import com.elvato.rrtrading.activities.EventPreviewActivity;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.EventModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.widgets.StarView;

import java.util.Date;

public class EventsCursorAdapter extends CursorAdapter {

    private Context context;
    /**
     * Used only inside the favourite click handler, to hold the event just loaded from the
     * database.
     */
    private EventModel model;
    private String timeZoneID;
    private String title;
    private LayoutInflater inflater;
    private int favoriteActive;
    private int favoriteInactive;
    private UpdateFragmentListener updateFragmentListener;

    public EventsCursorAdapter(Context context, Cursor c, String title) {
        super(context, c, true);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.title = title;
        if (context instanceof UpdateFragmentListener) {
            updateFragmentListener = (UpdateFragmentListener) context;
        } else {
            throw new IllegalArgumentException("Activity must implement UpdateFragmentListener interface");
        }
        // The helper is obtained and released as a pair; the time zone and both star colours are
        // read once here and reused for every row.
        final SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
        try {
            // The time zone comes from the config row with id 0.
            timeZoneID = dataHelper.getConfigDAO().queryForId(0).getEventsTimeZone();
            favoriteActive = LFUtils.getFavoriteListColor(true, dataHelper, context);
            favoriteInactive = LFUtils.getFavoriteListColor(false, dataHelper, context);
        } finally {
            if (dataHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final View view = inflater.inflate(R.layout.event_list_row, viewGroup, false);
        final ViewHolder holder = new ViewHolder();
        view.setTag(holder);
        view.setOnClickListener(onClickListener);
        holder.subTitle = (TextView) view.findViewById(R.id.sub_title);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.favorite = (StarView) view.findViewById(R.id.favorite);
        holder.favorite.setOnClickListener(onFavoriteClickListener);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int idPos = cursor.getColumnIndex("_id");
        final int isDownloadPos = cursor.getColumnIndex("isDownload");
        final int favoritePos = cursor.getColumnIndex("favorite");

        final int eTitlePos = cursor.getColumnIndex("e_title");
        final int eStartPos = cursor.getColumnIndex("e_start");
        final int eEndPos = cursor.getColumnIndex("e_end");
        final int eImagePos = cursor.getColumnIndex("e_image");
        final int eCodePos = cursor.getColumnIndex("e_code");
        final int cTitlePos = cursor.getColumnIndex("c_title");
        final int cStartPos = cursor.getColumnIndex("c_start");
        final int cEndPos = cursor.getColumnIndex("c_end");
        final int cImagePos = cursor.getColumnIndex("c_image");
        final int cCodePos = cursor.getColumnIndex("c_code");

        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(!TextUtils.isEmpty(cursor.getString(eTitlePos)) ? cursor.getString(eTitlePos) : cursor.getString(cTitlePos));
        final String start, end, code;
        final int image;
        // Each field falls back on its own, so title and start could come from e_ columns while
        // end comes from c_. Example: an empty e_start with a filled c_start gives start the
        // c_start value.
        start = (!TextUtils.isEmpty(cursor.getString(eStartPos))) ? cursor.getString(eStartPos) : cursor.getString(cStartPos);
        end = (!TextUtils.isEmpty(cursor.getString(eEndPos))) ? cursor.getString(eEndPos) : cursor.getString(cEndPos);
        // For the image, -1 rather than an empty value marks a missing e_ entry, and -1 after the
        // fallback means there is no image at all.
        image = cursor.getInt(eImagePos) != -1 ? cursor.getInt(eImagePos) : cursor.getInt(cImagePos);
        code = !TextUtils.isEmpty(cursor.getString(eCodePos)) ? cursor.getString(eCodePos) : cursor.getString(cCodePos);
        if (!TextUtils.isEmpty(start)) {
            try {
                final Date startDate = DateUtils.parseSqlDate(start);
                final StringBuilder sb = new StringBuilder();
                // The subtitle reads "<date>, <start time>", with the date lowercased and every
                // dot removed, so a formatted "Mon. 5" becomes "mon 5"; " - <end time>" is
                // appended only when an end exists.
                sb.append(DateUtils.getEventsWithTimeZone(timeZoneID, Global.currentLanguage).format(startDate).toLowerCase().replaceAll("\\.", "")).append(", ").append(DateUtils.getContentPagesToTimeWithTimeZone(timeZoneID).format(startDate));

                if (!TextUtils.isEmpty(end)) {
                    final Date endDate = DateUtils.parseSqlDate(end);
                    sb.append(" - ").append(DateUtils.getContentPagesToTimeWithTimeZone(timeZoneID).format(endDate));
                }

                holder.subTitle.setText(sb.toString());
                holder.subTitle.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                holder.subTitle.setVisibility(View.GONE);
            }
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }

        // Clearing the bitmap first keeps a recycled row from showing the previous event's image,
        // including when this event has none.
        holder.image.setImageBitmap(null);
        if (image != -1) {
            AsyncImageLoader.displayImage(holder.image, image);
        }
        holder.id = cursor.getInt(idPos);
        holder.code = code;
        // Only exactly 1 counts as downloaded; any other stored value opens the preview instead.
        holder.isDownload = cursor.getInt(isDownloadPos) == 1;
        holder.favorite.setTag(holder);
        // The star's view id carries the event id so the favourite handler can look the event up
        // with getId().
        holder.favorite.setId(cursor.getInt(idPos));
        holder.favorite.setColor(cursor.getInt(favoritePos) > 0 ? favoriteActive : favoriteInactive);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            if (holder.isDownload) {
                context.startActivity(new Intent(context, EventDetailsActivity.class).putExtra("title", title).putExtra("event_id", holder.id));
            } else {
                context.startActivity(new Intent(context, EventPreviewActivity.class).putExtra("event_id", holder.id));
            }
        }
    };

    private View.OnClickListener onFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(context, SQLiteDataHelper.class);
            try {
                // The event is re-read from the database rather than from the cursor, so the
                // toggle starts from the stored flag.
                model = dataHelper.getEventsDAO().queryForId(view.getId());
                // Non-public events are ignored: no colour change, no update and no refresh.
                if (model.isPublic()) {
                    final boolean favorite = model.isFavorite();
                    final ViewHolder holder = (ViewHolder) view.getTag();
                    // The star is recoloured before the database write so the tap shows at once;
                    // the fragments are refreshed only after the update.
                    holder.favorite.setColor(favorite ? favoriteInactive : favoriteActive);
                    model.setFavorite(!favorite);
                    dataHelper.getEventsDAO().update(model);
                    updateFragmentListener.updateFragments();
                }
            } finally {
                if (dataHelper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }
    };

    private class ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView image;
        StarView favorite;
        int id;
        String code;
        boolean isDownload;
    }

    public interface UpdateFragmentListener {
        void updateFragments();
    }
}
