package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.utils.AsyncImageLoader;

/**
 * Auction rows: title, description and the image of the owning exhibitor, or of the facility when
 * the auction has no exhibitor.
 */
public class AuctionsAdapter extends CursorAdapter {

    private LayoutInflater inflater;

    public AuctionsAdapter(Context context, Cursor c) {
        super(context, c, true);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.auctions_list_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndex("localizedAuctionTitle")));
        TextView subTitle = (TextView) view.findViewById(R.id.sub_title);
        String description = cursor.getString(cursor.getColumnIndex("localizedAuctionDescription"));
        subTitle.setText(description);
        subTitle.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        int exhibitorImage = cursor.getColumnIndex("exhibitorImage");
        int imageColumn = cursor.isNull(exhibitorImage) ? cursor.getColumnIndex("facilityImage") : exhibitorImage;
        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setImageBitmap(null);
        AsyncImageLoader.displayImage(image, cursor.getInt(imageColumn));
    }
}
