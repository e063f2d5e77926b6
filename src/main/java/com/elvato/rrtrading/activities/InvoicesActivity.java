/*
 * Shows the user's invoices from the local database in a swipe-to-refresh list, along with
 * tracking numbers and an optional account balance. On creation it reads the tracking_numbers
 * table into memory and starts a cursor loader over the last 30 days of the invoices table. The
 * first load to finish also asks WorkerService to fetch 90 days of invoices from the server. When
 * the service reports result code 2, the tracking numbers are read again, the loader is restarted
 * and the balance is redrawn. Invoice PDFs open from local storage when present, or are queued
 * with FilesTextIDLoadController, whose progress callbacks refresh the list.
 */
package com.elvato.rrtrading.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovex.doubler.data.DataSourceController;
import com.syrovex.doubler.data.database.DoubleRDbAdapter;
import com.syrovex.doubler.data.database.DoubleRDbManager;
import com.syrovex.doubler.data.loader.GeneralCursorLoader;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.CoreApplication;
import com.elvato.rrtrading.core.FilesTextIDLoadController;
import com.elvato.rrtrading.models.TrackingModel;
import com.elvato.rrtrading.module.service.WorkerService;
import com.elvato.rrtrading.module.service.commands.BaseCommand;
import com.elvato.rrtrading.module.service.commands.LoadInvoicesCommand;
import com.elvato.rrtrading.module.ui.adapter.InvoicesAdapter;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.FilesUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class InvoicesActivity extends BaseReceiverActivity implements SwipeRefreshLayout.OnRefreshListener, FilesTextIDLoadController.Delegate {

    /**
     * Day count sent to the server on every refresh; the local list itself is limited to 30 days
     * in onCreateLoader.
     */
    private static final int DEFAULT_DAYS_PERIOD = 90;

    private LoaderManager mLoaderManager;

    private Context mContext;

    private InvoicesAdapter mAdapter;
    private View userBalanceContainer;
    private TextView userBalanceTv;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Tracking rows read in initLoader, which replaces this list with a new one each time, so
     * onLoadFinished hands the current list to the adapter again.
     */
    private ArrayList<TrackingModel> trackNumbers = new ArrayList<>();
    /**
     * False until the first cursor load finishes, so the server fetch and balance redraw run once
     * per activity instance rather than after every reload.
     */
    private boolean firstRequestToDb;
    /**
     * Filled by injection in onCreate and read by the adapter's filter query.
     */
    @Inject
    DoubleRDbAdapter mDbAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        // Injection happens before any view or loader work, so mDbAdapter is set by the time a
        // filter query runs.
        CoreApplication.from(this).inject(this);
        // Registered here and unregistered in onDestroy, so PDF task events reach this screen only
        // while it exists.
        FilesTextIDLoadController.getInstance().registerDelegate(this);
        mContext = this;
        // Stored before initViews, which ends by calling initLoader and needs the manager.
        mLoaderManager = getSupportLoaderManager();
        initViews();
    }

    private void initViews() {
        userBalanceContainer = findViewById(R.id.user_balance_container);
        userBalanceTv = (TextView) findViewById(R.id.user_balance_tv);
        // Initial visibility follows connectivity; redrawUserBalanceContainer later decides it
        // from the saved preference instead.
        userBalanceContainer.setVisibility(Network.isNetworkAvailable(this) ? View.VISIBLE : View.GONE);
        mAdapter = new InvoicesAdapter(this, getOnLoadInvoicesClickListener());
        mAdapter.setTrackNumbers(trackNumbers);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.invoices_refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        ListView lv = (ListView) findViewById(R.id.invoices_lv);
        lv.setAdapter(mAdapter);
        lv.setDivider(this.getResources().getDrawable(R.drawable.list_divider));
        lv.setDividerHeight(1);
        mAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // The constraint must parse as an int, or Integer.valueOf throws
                // NumberFormatException; the filter dialog passes 0 or 1.
                int periodInt = Integer.valueOf(constraint.toString());
                return mDbAdapter.getInvoicesByPeriod(periodInt);
            }
        });
        initLoader();
    }

    /**
     * Reads the balance and the show flag from shared preferences and formats the balance with an
     * explicit sign and two decimals: -12.5 becomes "-€ 12.50" in red, and 0 becomes "+€ 0.00" in
     * black, since zero counts as positive.
     */
    private void redrawUserBalanceContainer() {
        final float invoicesUserBalance = DataSourceController.getSharedPref().getInvoicesUserBalance();
        boolean userBalance = DataSourceController.getSharedPref().getShowUserBalance();
        if (userBalance) {
            userBalanceContainer.setVisibility(View.VISIBLE);
            final boolean positiveSign = invoicesUserBalance >= 0;
            final String caption = String.format("%s\u20ac %.2f", positiveSign ? "+" : "-", Math.abs(invoicesUserBalance));
            userBalanceTv.setText(caption);
            userBalanceTv.setTextColor(getResources().getColor(positiveSign ? R.color.black : R.color.holo_red_light));
        } else {
            userBalanceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the per-row callback the adapter invokes with the PDF link, the invoice number and
     * the row's button.
     */
    private InvoicesAdapter.OnLoadInvoiceListener getOnLoadInvoicesClickListener() {
        return new InvoicesAdapter.OnLoadInvoiceListener() {
            @Override
            public void loadInvoicePdf(final String link, final String invoiceNumber, final ImageButton button) {
                // Without an invoice number there is no file to name, so the tap does nothing.
                if (invoiceNumber == null) {
                    return;
                }
                // Only the part before the first underscore names the file and the task: "1234_A"
                // gives "1234". split drops trailing empty strings, so a number made only of
                // underscores yields an empty array and the whole number is used.
                String extractedInvoiceNumber = invoiceNumber.split("_").length > 0 ? invoiceNumber.split("_")[0] : invoiceNumber;
                // While a download for this number is running, repeated taps are ignored.
                if (FilesTextIDLoadController.getInstance().isTaskInProgress(extractedInvoiceNumber)) {
                    return;
                }
                File pdfFile = FilesUtils.getPdfFile(mContext, extractedInvoiceNumber);
                extractedInvoiceNumber = invoiceNumber.split("_").length > 0 ? invoiceNumber.split("_")[0] : invoiceNumber;
                // An existing local file opens directly; otherwise a download is queued only when
                // the network is available, with the full invoice number, the link and the target
                // file.
                if (FilesUtils.isPdfFileExists(mContext, extractedInvoiceNumber)) {
                    ActivityUnits.openPdfFile(mContext, pdfFile, getString(R.string.invoices));
                } else {
                    if (Network.isNetworkAvailable(mContext)) {
                        FilesTextIDLoadController.getInstance().scheduleFileLoadTask(new FilesTextIDLoadController.FileLoadTask(invoiceNumber, link, pdfFile));
                    } else {
                        Toast.makeText(mContext, R.string.pdf_network_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
                Log.e("INVOICE", "link: " + link + " number: " + invoiceNumber);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.doubler_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.doubler_action_filter) {
            showFiltersDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers two fixed period choices and filters the adapter through the provider set in
     * initViews.
     */
    private void showFiltersDialog() {
        final List<String> periodsStrings = new ArrayList<>();
        String[] periods = new String[]{getString(R.string.last_30_days), getString(R.string.last_90_days)};
        periodsStrings.addAll(Arrays.asList(periods));
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(getString(R.string.select_period));
        builder.setItems(periodsStrings.toArray(new String[periodsStrings.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the selected item index is passed on as the filter constraint
                mAdapter.getFilter().filter(String.valueOf(which));
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops controller callbacks from touching this activity's adapter after
        // destruction.
        FilesTextIDLoadController.getInstance().unregisterDelegate(this);
    }

    /**
     * Re-reads every tracking_numbers row into a fresh list, then starts or restarts the invoice
     * loader; called from initViews and after each successful server load.
     */
    private void initLoader() {
        trackNumbers = new ArrayList<>();
        Cursor c = null;
        SQLiteDatabase database = null;
        try {
            database = DoubleRDbManager.getInstance().openDatabase();
            // When openDatabase returns null, no tracking numbers are read, but the loader still
            // starts below.
            if (database != null) {
                c = database.query("tracking_numbers", new String[]{"_id", "invoice_id", "number", "link"}, null, null, null, null, null);
                // Column indexes are looked up once, then each row becomes a TrackingModel; an
                // empty table leaves the list empty.
                if (c.moveToFirst()) {
                    final int invoiceIdKey = c.getColumnIndex("invoice_id");
                    final int numberKey = c.getColumnIndex("number");
                    final int linkKey = c.getColumnIndex("link");
                    do {
                        TrackingModel trackingModel = new TrackingModel(c.getInt(invoiceIdKey), c.getString(numberKey), c.getString(linkKey));
                        trackNumbers.add(trackingModel);
                    } while (c.moveToNext());
                }
            }
        } finally {
            // Cleanup runs even if the query throws; the helper is released only when a database
            // was actually opened.
            if (database != null) {
                OpenHelperManager.releaseHelper();
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        // restartLoader is used once a loader exists, because initLoader with an existing id
        // reuses that loader and its last result instead of querying again.
        Loader loader = mLoaderManager.getLoader(R.id.invoices_loader);
        if (loader != null) {
            mLoaderManager.restartLoader(R.id.invoices_loader, null, mLoaderCallbacks);
        } else {
            mLoaderManager.initLoader(R.id.invoices_loader, null, mLoaderCallbacks);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh only asks the service for data; the spinner is stopped in
        // onAcceptResult.
        loadInvoices();
    }

    @Override
    public void onAcceptResult(int resultCode, Bundle resultData) {
        // The refresh indicator stops on any result code, not only on success.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        // Only result code 2 re-reads local data and redraws the balance.
        if (resultCode == 2) {
            initLoader();
            redrawUserBalanceContainer();
        }
    }

    private void loadInvoices() {
        Intent intent = new Intent(this, WorkerService.class);
        // Results come back through the inherited mResultReceiver to onAcceptResult.
        intent.putExtra("receiver", mResultReceiver);
        intent.putExtra("request_code", BaseCommand.Codes.LOAD_INVOICES);
        // The command carries DEFAULT_DAYS_PERIOD, 90 days.
        LoadInvoicesCommand command = new LoadInvoicesCommand(0, DEFAULT_DAYS_PERIOD);
        intent.putExtra("command", command);
        startService(intent);
    }

    @Override
    public void onTaskScheduled(String taskId, String taskInfo) {
        // Each task event redraws the list so rows can reflect the new task state.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskStarted(String taskId, String taskInfo) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskCompleted(String taskId, boolean success, String message) {
        mAdapter.notifyDataSetChanged();
        // Only failures are announced; success just redraws the list.
        if (!success) {
            Toast.makeText(mContext, R.string.could_not_load_file, Toast.LENGTH_SHORT).show();
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Builds a query for invoices dated from 30 days ago through today, newest first, with
            // both bounds passed as yyyy-MM-dd strings.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar nowCalendar = Calendar.getInstance();
            String nowDate = sdf.format(nowCalendar.getTime());
            // Calendar.add on DAY_OF_MONTH rolls back across month and year boundaries as needed.
            nowCalendar.add(Calendar.DAY_OF_MONTH, -30);
            String past30Days = sdf.format(nowCalendar.getTime());
            String selection = "date BETWEEN ? AND ?";
            String defSortOrder = "date DESC";
            String[] selectionArgs = new String[]{past30Days, nowDate};
            return new GeneralCursorLoader(
                    mContext,
                    DoubleRDbManager.getInstance().openDatabase(),
                    "invoices",
                    new String[]{"_id", "invoice_id", "invoice_number", "date", "total", "pdf_link"},
                    selection,
                    selectionArgs,
                    defSortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Only the first finished load starts the server fetch and draws the balance; later
            // loads, including those from restartLoader, skip this block.
            if (!firstRequestToDb) {
                firstRequestToDb = true;
                loadInvoices();
                redrawUserBalanceContainer();
            }
            // initLoader may have replaced trackNumbers with a new list, so the adapter gets the
            // current one before the cursor swap.
            mAdapter.setTrackNumbers(trackNumbers);
            mAdapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Dropping the cursor keeps the adapter from using one the loader is about to close.
            mAdapter.swapCursor(null);
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.activity_invoices;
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

}
