/*
 * Fills order part rows from a database Cursor and lets one row at a time expand to show its
 * notes. newView caches child views and column indexes in a ViewHolder and attaches a single
 * listener to both the row and its notify button; bindView refreshes that listener's data and the
 * views for the current row. The status text comes from a per-language column chosen by the
 * default locale's language. Clicks are forwarded to OnMonitorPartListener, and
 * setOpenedItemPosition toggles which row is expanded before redrawing all rows.
 */
package com.elvato.rrtrading.module.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvato.rrtrading.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class OrdersStatusAdapter extends CursorAdapter {

    /**
     * Receives row clicks and notify-button clicks; when it is null, clicks are ignored.
     */
    private OnMonitorPartListener monitorPartListener;
    /**
     * Cursor position of the expanded row; -1 means that no row is expanded.
     */
    private int openedItemPosition = -1;

    public OrdersStatusAdapter(Context context, OnMonitorPartListener monitorPartListener) {
        // Starts with no cursor, so rows appear only once a cursor is supplied.
        super(context, null, true);
        this.monitorPartListener = monitorPartListener;
    }


    /**
     * Prefixes the symbol, shows two decimals and inserts a space after the first character; for
     * example, 12.5 with '€' gives "€ 12,50", while '$' switches to US separators.
     */
    static String doubleToPrice(final double price, final char currencySymbol) {
        String priceFormat = null;
        DecimalFormat formatter;

        Locale locale = new Locale("de", "DE");
        if (currencySymbol == '$')
            locale = new Locale("en", "US");

        DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
        dfs.setGroupingSeparator('.');
        if (currencySymbol == '$')
            dfs.setGroupingSeparator(',');

        formatter = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        formatter.applyPattern(currencySymbol + "##,##0.00");

        formatter.setDecimalFormatSymbols(dfs);
        priceFormat = formatter.format(price);
        if (priceFormat.endsWith("00")) {
            int i = priceFormat.lastIndexOf("00");
            priceFormat = new StringBuilder(priceFormat).replace(i, i + 2, "00").toString();
        }
        return priceFormat.substring(0, 1) + " " + priceFormat.substring(1, priceFormat.length());
    }

    /**
     * Toggles expansion: passing the opened position closes it, and any other position opens that
     * row and closes the previous one. For example, 3 then 3 gives -1, and 3 then 5 gives 5. All
     * rows are then rebound so the change shows.
     */
    public void setOpenedItemPosition(int position) {
        if (openedItemPosition == position)
            openedItemPosition = -1;
        else
            openedItemPosition = position;
        notifyDataSetChanged();
    }


    /**
     * Receive click events
     */
    private class OnClick implements View.OnClickListener {
        /**
         * These values are copied from the row at its last bind and read when a click arrives.
         */
        private String partNumber;
        private int statusId;
        private boolean isMonitored;
        private int position;

        public void setPartNumber(String partNumber) {
            this.partNumber = partNumber;
        }

        public void setStatusId(int statusId) {
            this.statusId = statusId;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setMonitored(boolean monitored) {
            isMonitored = monitored;
        }

        @Override
        public void onClick(View v) {
            if (monitorPartListener != null) {
                // One listener serves both the notify button and the whole row, so the view id
                // decides the action. The button requests the opposite of the current monitoring
                // state, and any other view reports the row's cursor position.
                if (v.getId() == R.id.order_notify_btn) {
                    monitorPartListener.onMonitorPartPerform(partNumber, statusId, !isMonitored);
                } else {
                    monitorPartListener.onOrderClick(position);
                }
            }
        }
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_order_status, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.onClick = new OnClick();

        // Indexes are looked up once per inflated row. Every column listed here must exist or
        // getColumnIndexOrThrow throws, and later cursors must keep the same layout for recycled
        // rows to read the right columns.
        holder.orderPartQuantityIndex = cursor.getColumnIndexOrThrow("quantity");
        holder.orderPartNumberIndex = cursor.getColumnIndexOrThrow("part_number");
        holder.orderPriceIndex = cursor.getColumnIndexOrThrow("price");
        holder.orderDescriptionIndex = cursor.getColumnIndexOrThrow("description");
        holder.orderStatusTextIndex = cursor.getColumnIndexOrThrow("status_text");
        holder.orderStatusIdIndex = cursor.getColumnIndexOrThrow("status_id");
        holder.orderIsMonitoredIndex = cursor.getColumnIndexOrThrow("is_monitored");
        holder.orderInWarehouseIndex = cursor.getColumnIndexOrThrow("in_warehouse");
        holder.orderTypeIndex = cursor.getColumnIndexOrThrow("delivery_speed");
        holder.orderRemarkIndex = cursor.getColumnIndexOrThrow("notes");

        // One status column per supported language; bindView picks among them.
        holder.statusEn = cursor.getColumnIndexOrThrow("statusEn");
        holder.statusNl = cursor.getColumnIndexOrThrow("statusNl");
        holder.statusDe = cursor.getColumnIndexOrThrow("statusDe");
        holder.statusFr = cursor.getColumnIndexOrThrow("statusFr");
        holder.statusEs = cursor.getColumnIndexOrThrow("statusEs");

        holder.enableMonitoringPartBtn.setOnClickListener(holder.onClick);
        // The row itself also forwards clicks, which OnClick reports through onOrderClick.
        view.setOnClickListener(holder.onClick);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final String partNumber = cursor.getString(holder.orderPartNumberIndex);
        // Quantity prefix; for example, a quantity of 3 gives "3 x ".
        final String partQuantity = String.format("%d x ", cursor.getInt(holder.orderPartQuantityIndex));
        // Prices are always shown in euros.
        final String partPrice = doubleToPrice(cursor.getDouble(holder.orderPriceIndex), '€');
        final String type = cursor.getString(holder.orderTypeIndex);
        final String remark = cursor.getString(holder.orderRemarkIndex);
        final int statusId = cursor.getInt(holder.orderStatusIdIndex);
        // Only a stored value of exactly 1 counts as monitored.
        final boolean isMonitored = cursor.getInt(holder.orderIsMonitoredIndex) == 1;

        String statusText = "";
        // The language is read on every bind, so a locale change shows when rows are next bound;
        // languages other than nl, de, fr and es fall back to the English column.
        String language = Locale.getDefault().getLanguage();
        switch (language) {
            case "nl":
                statusText = cursor.getString(holder.statusNl);
                break;
            case "de":
                statusText = cursor.getString(holder.statusDe);
                break;
            case "fr":
                statusText = cursor.getString(holder.statusFr);
                break;
            case "es":
                statusText = cursor.getString(holder.statusEs);
                break;
            default:
                statusText = cursor.getString(holder.statusEn);
                break;
        }

        holder.onClick.setPartNumber(partNumber);
        holder.onClick.setStatusId(statusId);
        holder.onClick.setMonitored(isMonitored);
        // The position captured here is what a row click reports.
        holder.onClick.setPosition(cursor.getPosition());

        holder.orderPartQuantityTv.setText(partQuantity);
        holder.orderPartNumberTv.setText(partNumber);
        holder.orderPriceTv.setText(partPrice);
        holder.orderDescriptionTv.setText(cursor.getString(holder.orderDescriptionIndex));
        holder.orderStatusTv.setText(statusText);
        // The background level is 1 while monitored and 0 otherwise, matching the flag that the
        // next click will invert.
        holder.enableMonitoringPartBtn.getBackground().setLevel(isMonitored ? 1 : 0);

        // Only the row whose position equals openedItemPosition shows its notes; with -1, no row
        // matches.
        boolean isOpened = cursor.getCount() > 0 && cursor.getPosition() == openedItemPosition;
        holder.orderNotesContainer.setVisibility(isOpened ? View.VISIBLE : View.GONE);
        // The remark section is hidden when the remark is null or empty.
        holder.orderRemarkContainer.setVisibility(!TextUtils.isEmpty(remark) ? View.VISIBLE : View.GONE);
        holder.orderRemarkTv.setText(remark);
        holder.orderTypeTv.setText(type);
    }

    /**
     * View Holder
     */
    static class ViewHolder {

        /**
         * Cursor column positions, set by newView.
         */
        int orderPartQuantityIndex;
        int orderPartNumberIndex;
        int orderPriceIndex;
        int orderDescriptionIndex;
        int orderStatusTextIndex;
        int orderStatusIdIndex;
        int orderInWarehouseIndex;
        int orderIsMonitoredIndex;
        int orderTypeIndex;
        int orderRemarkIndex;
        int statusEn;
        int statusNl;
        int statusDe;
        int statusFr;
        int statusEs;
        TextView orderPartQuantityTv;
        TextView orderPartNumberTv;
        TextView orderPriceTv;
        TextView orderDescriptionTv;
        TextView orderStatusTv;
        TextView orderTypeTv;
        TextView orderRemarkTv;
        OnClick onClick;
        ImageButton enableMonitoringPartBtn;
        View orderRemarkContainer;
        View orderNotesContainer;

        View orderMainContainer;

        /**
         * Child views are looked up once per inflated row.
         */
        ViewHolder(View view) {
            orderPartQuantityTv = (TextView) view.findViewById(R.id.order_part_quantity_tv);
            orderPartNumberTv = (TextView) view.findViewById(R.id.order_part_number_tv);
            orderPriceTv = (TextView) view.findViewById(R.id.order_price_tv);
            orderDescriptionTv = (TextView) view.findViewById(R.id.order_part_description_tv);
            orderStatusTv = (TextView) view.findViewById(R.id.order_status_tv);
            enableMonitoringPartBtn = (ImageButton) view.findViewById(R.id.order_notify_btn);
            orderTypeTv = (TextView) view.findViewById(R.id.order_type_value_tv);
            orderRemarkTv = (TextView) view.findViewById(R.id.order_remark_value_tv);
            orderMainContainer = view.findViewById(R.id.order_main_container);
            orderRemarkContainer = view.findViewById(R.id.order_remark_container);
            orderNotesContainer = view.findViewById(R.id.order_notes_container);
        }
    }

    /**
     * Callbacks for row clicks, which receive the cursor position, and for monitoring changes,
     * which receive the part number, its status id and the requested new monitoring state.
     */
    public interface OnMonitorPartListener {
        void onOrderClick(int position);

        void onMonitorPartPerform(String partNumber, int statusId, boolean monitor);
    }
}
