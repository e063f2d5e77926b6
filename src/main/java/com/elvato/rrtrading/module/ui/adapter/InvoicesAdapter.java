/*
 * Fills invoice rows from a database Cursor. newView inflates a row, caches its child views and
 * the cursor's column indexes in a ViewHolder, and attaches one reusable click listener; bindView
 * then copies each row's values into those views. Tracking entries supplied through
 * setTrackNumbers are matched to the row by invoice id and shown as chips, which are underlined
 * and open a web page when they carry a link. The stored date is reformatted from year-month-day
 * to day-month-year, and the total is shown as a euro amount. The download button depends on two
 * helpers: a running load for the invoice replaces the button with a progress bar, and an existing
 * PDF file sets the level of the button background.
 */
package com.elvato.rrtrading.module.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.WebViewActivity;
import com.elvato.rrtrading.core.FilesTextIDLoadController;
import com.elvato.rrtrading.models.TrackingModel;
import com.elvato.rrtrading.utils.FilesUtils;
import com.elvato.rrtrading.widgets.FlowLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Invoices CursorAdapter
 */
public class InvoicesAdapter extends CursorAdapter {

    /**
     * Receives PDF load requests from the row buttons; when it is null, clicks do nothing.
     */
    private OnLoadInvoiceListener mListener;
    /**
     * Tracking entries for all invoices, filtered per row by invoice id on every bind; it starts
     * empty, so rows show no chips until a list is set.
     */
    private ArrayList<TrackingModel> trackNumbers = new ArrayList<>();
    /**
     * Parses the stored date text with the year-month-day pattern in the default locale.
     */
    private SimpleDateFormat databaseDateFormater;
    /**
     * Formats parsed dates as day-month-year for display.
     */
    private SimpleDateFormat serverDateFormater;

    /**
     * Constructor.
     *
     * @param context          application context {@link Context}
     * @param loadInvoiceListener {@link OnLoadInvoiceListener} load invoice callback
     */
    public InvoicesAdapter(Context context, OnLoadInvoiceListener loadInvoiceListener) {
        // Starts with no cursor, so the list stays empty until a cursor is supplied; CursorAdapter
        // keeps the context as mContext, which bindView later uses for the PDF file check.
        super(context, null, true);
        mListener = loadInvoiceListener;
        databaseDateFormater = new SimpleDateFormat("yyyy-MM-dd");
        serverDateFormater = new SimpleDateFormat("dd-MM-yyyy");
        currentCalendar = Calendar.getInstance();
    }

    /**
     * Replaces the list without notifying the adapter, so visible rows change only when they are
     * next bound; the list must not be null, because findTrackingNumbers iterates it.
     */
    public void setTrackNumbers(ArrayList<TrackingModel> trackNumbers) {
        this.trackNumbers = trackNumbers;
    }

    /**
     * Set once in the constructor, so it holds the time the adapter was created rather than the
     * time of each bind.
     */
    private Calendar currentCalendar;

    /**
     * Formats an amount with the symbol as a literal prefix and always two decimals, then inserts
     * a space after the first character. '$' uses US style; any other symbol uses German style
     * with '.' grouping and ',' decimals. For example, 1234.5 with '€' formats as "€1.234,50" and
     * is returned as "€ 1.234,50", and with '$' it is returned as "$ 1,234.50".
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
     * Load invoice pdf callback
     */
    public interface OnLoadInvoiceListener {
        /**
         * Load invoice
         *
         * @param invoiceLink link to pdf file
         */
        void loadInvoicePdf(String invoiceLink, String invoiceNumber, ImageButton loadBtn);
    }

    /**
     * There is one instance per row view. bindView overwrites its link and number each time the
     * view is reused, so a click reports the invoice currently shown.
     */
    private class OnClick implements View.OnClickListener {
        private String invoiceLink;
        private String invoiceNumber;

        /**
         * Setter for the invoiceNumber
         *
         * @param invoiceNumber invoiceNumber
         */
        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        /**
         * Setter for the invoice link
         *
         * @param invoiceLink invoice link
         */
        public void setInvoiceLink(String invoiceLink) {
            this.invoiceLink = invoiceLink;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The cast holds because newView attaches this listener only to the ImageButton
                // loadInvoiceBtn.
                mListener.loadInvoicePdf(invoiceLink, invoiceNumber, (ImageButton) v);
            }
        }
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_invoice, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.onClick = new OnClick();

        // Indexes are looked up once per inflated row and reused on every later bind, so every
        // cursor given to this adapter must keep the same column layout; a missing column throws
        // IllegalArgumentException here.
        holder.invoiceIdIndex = cursor.getColumnIndexOrThrow("invoice_id");
        holder.invoiceNumberIndex = cursor.getColumnIndexOrThrow("invoice_number");
        holder.invoiceDateIndex = cursor.getColumnIndexOrThrow("date");
        holder.invoicePriceIndex = cursor.getColumnIndexOrThrow("total");
        holder.invoicePdfLinkIndex = cursor.getColumnIndexOrThrow("pdf_link");

        holder.loadInvoiceBtn.setOnClickListener(holder.onClick);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The invoice id links this row to its tracking entries.
        int trackNumberInvoiceId = cursor.getInt(holder.invoiceIdIndex);

        ArrayList<TrackingModel> invoiceTrackingNumbers = findTrackingNumbers(trackNumberInvoiceId);
        // Chips are rebuilt only when matching entries exist; otherwise the whole tracking area is
        // hidden.
        if (!invoiceTrackingNumbers.isEmpty()) {
            createTags(context, holder.chipGroup, invoiceTrackingNumbers);
            holder.track.setVisibility(View.VISIBLE);
        } else {
            holder.track.setVisibility(View.GONE);
        }

        final double totalSum = cursor.getDouble(holder.invoicePriceIndex);
        final String pdfLink = cursor.getString(holder.invoicePdfLinkIndex);
        final String invoiceNumber = cursor.getString(holder.invoiceNumberIndex);
        // Keeps only the text before the first underscore, so "123_2" becomes "123"; a null or
        // empty number leaves this null, and the full value is used below.
        final String invoiceNumberShort = invoiceNumber != null && invoiceNumber.length() > 0 ? invoiceNumber.split("_")[0] : null;
        String date = cursor.getString(holder.invoiceDateIndex);

        // If parsing fails, the stored text is shown unchanged.
        try {
            Date realDate = databaseDateFormater.parse(date);
            date = serverDateFormater.format(realDate);
            Calendar realDateCalendar = Calendar.getInstance();
            realDateCalendar.setTime(realDate);

            if (currentCalendar.get(Calendar.DAY_OF_MONTH) == realDateCalendar.get(Calendar.DAY_OF_MONTH)
                    && currentCalendar.get(Calendar.MONTH) == realDateCalendar.get(Calendar.MONTH)) {
                currentCalendar.get(Calendar.YEAR);
                realDateCalendar.get(Calendar.YEAR);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.onClick.setInvoiceLink(pdfLink);
        // The listener and the label get the short number when there is one, so the PDF request
        // uses the same key as the loading and file checks below.
        holder.onClick.setInvoiceNumber(invoiceNumberShort != null ? invoiceNumberShort : invoiceNumber);
        holder.invoiceNumberTv.setText(invoiceNumberShort != null ? invoiceNumberShort : invoiceNumber);
        holder.invoiceDateTv.setText(date);
        // Totals are always shown in euros; for example, 99.9 becomes "€ 99,90".
        holder.invoicePriceTv.setText(doubleToPrice(totalSum, '€'));

        // The lookup key is the number before its first underscore; a null number counts as not
        // loading.
        boolean isInvoiceLoading = invoiceNumber != null && FilesTextIDLoadController.getInstance().isTaskInProgress(invoiceNumber.split("_").length > 0 ? invoiceNumber.split("_")[0] : invoiceNumber);
        // While a load is running, the button is swapped for the progress bar; the state shown is
        // the one read at this bind.
        if (isInvoiceLoading) {
            holder.loadInvoiceBtn.setVisibility(View.GONE);
            holder.loadInvoiceIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.loadInvoiceIndicator.setVisibility(View.GONE);
            holder.loadInvoiceBtn.setVisibility(View.VISIBLE);
            // The background level is 1 when FilesUtils finds a PDF for the key, and 0 otherwise
            // or when the number is null.
            holder.loadInvoiceBtn.getBackground().setLevel(invoiceNumber != null && FilesUtils.isPdfFileExists(mContext, invoiceNumber.split("_").length > 0 ? invoiceNumber.split("_")[0] : invoiceNumber) ? 1 : 0);
        }
    }

    /**
     * Find tracking numbers by invoice id
     *
     * @param invoiceId invoice id {@link Integer}
     * @return invoice tracking numbers by invoice id {@link ArrayList}
     */
    private ArrayList<TrackingModel> findTrackingNumbers(int invoiceId) {
        // Scans every tracking entry for each bound row and returns an empty list when none match.
        ArrayList<TrackingModel> invoiceTrackingNumbers = new ArrayList<>();
        for (TrackingModel number : trackNumbers) {
            if (number.getInvoice_id() == invoiceId) {
                invoiceTrackingNumbers.add(number);
            }
        }

        return invoiceTrackingNumbers;
    }

    /**
     * Create tracking number tag
     *
     * @param context        Context {@link Context}
     * @param trackingNumber tracking number value {@link String}
     * @param url            tracking page opened on click, if not empty {@link String}
     * @return tracking number tag {@link TextView}
     */
    private TextView createChip(final Context context, final String trackingNumber, final String url) {
        // Builds a one-line label, ellipsized at the end, whose size and padding come from
        // dimension resources.
        TextView chip = new TextView(context);
        // getDimension already returns pixels, so the size is set in PX to avoid scaling it a
        // second time.
        chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.chip_text_size));
        int textPadding = (int) context.getResources().getDimension(R.dimen.chip_text_padding);
        chip.setText(trackingNumber);
        chip.setPadding(textPadding, textPadding, textPadding, textPadding);
        chip.setMaxLines(1);
        chip.setEllipsize(TextUtils.TruncateAt.END);
        chip.setLines(1);
        // Only entries with a non-empty link are underlined and clickable; a click opens
        // WebViewActivity with the link and the invoices title.
        if (!TextUtils.isEmpty(url)) {
            final SpannableString content = new SpannableString(trackingNumber);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            chip.setText(content);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, WebViewActivity.class)
                            .putExtra("url", url)
                            .putExtra("title", context.getString(R.string.invoices)));
                }
            });
        }
        return chip;
    }

    /**
     * Create a tags and add them to flow layout
     *
     * @param context         application context {@link Context}
     * @param chipGroup       flow layout view {@link FlowLayout}
     * @param trackingNumbers tracking number value {@link ArrayList}
     */
    private void createTags(Context context, FlowLayout chipGroup, ArrayList<TrackingModel> trackingNumbers) {
        // The row view may be recycled, so chips from the previously bound invoice are cleared
        // first.
        chipGroup.removeAllViews();
        for (TrackingModel number : trackingNumbers) {
            chipGroup.addView(createChip(context, number.getNumber(), number.getLink()));
        }
    }

    /**
     * View Holder
     */
    static class ViewHolder {
        FlowLayout chipGroup;
        View track;
        TextView invoiceNumberTv;
        TextView invoiceDateTv;
        TextView invoicePriceTv;
        ImageButton loadInvoiceBtn;
        ProgressBar loadInvoiceIndicator;
        /**
         * Cursor column positions, filled in by newView rather than by the constructor.
         */
        int invoiceIdIndex;
        int invoiceNumberIndex;
        int invoiceDateIndex;
        int invoicePriceIndex;
        int invoicePdfLinkIndex;
        /**
         * Per-row click listener whose data bindView refreshes.
         */
        OnClick onClick;

        /**
         * Looks up each child view once per inflated row, so bindView avoids repeated searches.
         */
        ViewHolder(View view) {
            chipGroup = (FlowLayout) view.findViewById(R.id.chip_group);
            track = view.findViewById(R.id.track);
            invoiceNumberTv = (TextView) view.findViewById(R.id.invoice_number_tv);
            invoiceDateTv = (TextView) view.findViewById(R.id.invoice_date_tv);
            invoicePriceTv = (TextView) view.findViewById(R.id.invoice_total_price_tv);
            loadInvoiceBtn = (ImageButton) view.findViewById(R.id.load_invoice_btn);
            loadInvoiceIndicator = (ProgressBar) view.findViewById(R.id.load_invoice_indicator);
        }
    }
}
