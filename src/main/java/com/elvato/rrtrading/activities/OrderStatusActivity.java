/*
 * Shows the user's orders from the local "orders" table in a filterable list and keeps them in
 * step with the server by sending commands to WorkerService. onStart starts or restarts a cursor
 * loader. Its first delivery sends a LOAD_ORDERS request and shows cached totals. Replies come
 * back through onAcceptResult, keyed by "response_request_code"; successful ones requery the
 * loader and, for loads, apply the ship-now data. That data is prices, ship companies and a
 * countdown timer. Ship now works only after a successful load has set shipNowModel; it then runs
 * an optional confirm dialog and a company picker before sending SHIP_NOW.
 */
package com.elvato.rrtrading.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovex.doubler.data.DataSourceController;
import com.syrovex.doubler.data.database.DoubleRDbAdapter;
import com.syrovex.doubler.data.database.DoubleRDbManager;
import com.syrovex.doubler.data.loader.GeneralCursorLoader;
import com.syrovex.doubler.rest.model.ShipCompany;
import com.syrovex.doubler.rest.model.ShipNowModel;
import com.syrovex.doubler.util.ShipmentCountDownTimer;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.CoreApplication;
import com.elvato.rrtrading.module.service.WorkerService;
import com.elvato.rrtrading.module.service.commands.BaseCommand;
import com.elvato.rrtrading.module.service.commands.LoadOrdersCommand;
import com.elvato.rrtrading.module.service.commands.MonitorPartCommand;
import com.elvato.rrtrading.module.service.commands.ShipNowCommand;
import com.elvato.rrtrading.module.ui.adapter.OrdersStatusAdapter;
import com.elvato.rrtrading.network.Network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class OrderStatusActivity extends BaseReceiverActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ShipmentCountDownTimer.OnShipmentTimerListener {

    /**
     * Bundle key under which a SHIP_NOW result carries the message shown in a dialog on result
     * code 2.
     */
    public static final String RESPONSE_MESSAGE_KEY = "response_message_key";
    private ListView ordersLV;
    private OrdersStatusAdapter adapter;
    /**
     * True from monitorPart() until the MONITOR_PART result arrives; while set, further toggles
     * are dropped, so only one monitor request is in flight at a time.
     */
    private boolean isMonitorPartRequestPerforming;
    private Context context;
    private ProgressDialog mDialog;
    private SwipeRefreshLayout refreshLayout;
    private LoaderManager loaderManager;
    private TextView totalPriceTv, inWarehousePriceTv;
    private Button shipNowBtn;
    private View footerOrdersView;
    /**
     * monitorPart holds the isMonitored flag of the pending request so a successful reply knows
     * whether to enable push. firstRequestToDb turns true on the first loader delivery, so the
     * network load and cached prices run once per activity instance.
     */
    private boolean monitorPart, firstRequestToDb;
    /**
     * Set only by handleShipNowResponse; while null, performShipNow returns without doing
     * anything.
     */
    private ShipNowModel shipNowModel;
    private ShipmentCountDownTimer shipmentTimer;
    private TextView shipmentCounterTv;
    /**
     * Same order as the items of the company dialog, so the tapped index picks the company id
     * directly.
     */
    private ShipCompany[] shipCompanies;


    /**
     * Filled in onCreate through CoreApplication; the filter query provider reads it whenever a
     * status filter runs.
     */
    @Inject
    DoubleRDbAdapter mDbAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getIntent().getStringExtra("title"));
        CoreApplication.from(this).inject(this);
        context = this;
        loaderManager = getSupportLoaderManager();

        initViews();
    }

    private void initViews() {
        shipmentCounterTv = (TextView) findViewById(R.id.shipment_counter_tv);
        shipNowBtn = (Button) findViewById(R.id.orders_ship_now_btn);
        shipNowBtn.setOnClickListener(this);

        adapter = new OrdersStatusAdapter(this, getOrdersMotorPartListener());
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.orders_refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        ordersLV = (ListView) findViewById(R.id.orders_status_lv);
        ordersLV.setAdapter(adapter);
        // The constraint is a status text, or "" for all statuses as sent by showFiltersDialog;
        // the returned cursor replaces the adapter's current one.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                String constraintString = constraint.toString();
                return mDbAdapter.getOrdersByStatus(constraintString);
            }
        });
        footerOrdersView = LayoutInflater.from(this).inflate(R.layout.item_order_total_footer_view, null);
        // When offline the footer is not added here; handleShipNowResponse adds it after the first
        // successful load, checking the footer count so it is never added twice.
        if (Network.isNetworkAvailable(this)) {
            ordersLV.addFooterView(footerOrdersView);
        }
        totalPriceTv = (TextView) footerOrdersView.findViewById(R.id.order_total_value_tv);
        inWarehousePriceTv = (TextView) footerOrdersView.findViewById(R.id.order_in_warehouse_value_tv);

        mDialog = new ProgressDialog(context);
        mDialog.setMessage(getString(R.string.please_wait));
        mDialog.setCancelable(false);
    }

    private OrdersStatusAdapter.OnMonitorPartListener getOrdersMotorPartListener() {
        return new OrdersStatusAdapter.OnMonitorPartListener() {
            @Override
            public void onMonitorPartPerform(String partNumber, int orderId, boolean isMonitored) {
                // Offline taps show a toast and send nothing; taps while a request is pending are
                // ignored silently.
                if (!Network.isNetworkAvailable(OrderStatusActivity.this)) {
                    Toast.makeText(OrderStatusActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
                    return;
                }
                if (isMonitorPartRequestPerforming) {
                    return;
                }
                monitorPart(partNumber, orderId, isMonitored);
            }

            @Override
            public void onOrderClick(int position) {
                adapter.setOpenedItemPosition(position);
            }
        };
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_order_status;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.doubler_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.doubler_action_filter) {
            showFiltersDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.orders_ship_now_btn) {
            performShipNow();
        }
    }

    private void showProgressDialog() {
        mDialog.show();
    }

    private void dismissProgressDialog() {
        mDialog.dismiss();
    }

    private void showFiltersDialog() {
        Set<String> orderStatusFilters = DataSourceController.getSharedPref().getOrderStatusFilters();
        // With no stored status filters the menu item opens nothing.
        if (orderStatusFilters.size() == 0) { //If no filters return
            return;
        }
        // "All" goes first and the stored statuses follow, so dialog indexes map straight back
        // into this list. For filters {A, B} the items are [All, A, B], and tapping index 1
        // filters by "A".
        final List<String> fullStatusList = new ArrayList<>();
        fullStatusList.add(getString(R.string.all));
        fullStatusList.addAll(orderStatusFilters);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.choose_status));
        builder.setItems(fullStatusList.toArray(new String[orderStatusFilters.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectedFilter = fullStatusList.get(which);
                // "All" becomes the empty constraint, which the query provider receives in place
                // of a status.
                String selectedFilterTransformed = selectedFilter.equals(getString(R.string.all)) ? "" : selectedFilter;
                adapter.getFilter().filter(selectedFilterTransformed, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                    }
                });
            }
        });
        builder.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so rows changed while it was hidden are
        // reloaded.
        initLoader();
    }

    private void initLoader() {
        // An existing loader is restarted so a fresh query runs instead of redelivering the old
        // cursor. onAcceptResult also calls this after successful replies to requery the table.
        Loader<Cursor> loader = loaderManager.getLoader(R.id.invoices_loader);
        if (loader != null) {
            loaderManager.restartLoader(R.id.invoices_loader, null, mLoaderCallbacks);
        } else {
            loaderManager.initLoader(R.id.invoices_loader, null, mLoaderCallbacks);
        }
    }

    private android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks =
            new android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>() {


                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // Reads the listed columns from the "orders" table; "_id" is included because
                    // Android cursor adapters need it.
                    return new GeneralCursorLoader(context, DoubleRDbManager.getInstance().openDatabase(), "orders", new String[]{
                            "_id",
                            "description",
                            "is_monitored",
                            "part_number",
                            "price",
                            "quantity",
                            "status_id",
                            "status_text",
                            "in_warehouse",
                            "delivery_speed",
                            "notes",
                            "statusEn",
                            "statusNl",
                            "statusDe",
                            "statusFr",
                            "statusEs"

                    });
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // Only the first delivery sends the network load and shows cached totals, and
                    // only if rows exist. Later deliveries, caused by restarts after replies, just
                    // swap the cursor, so a load never triggers another load.
                    if (!firstRequestToDb) {
                        firstRequestToDb = true;
                        loadOrders();
                        if (data.getCount() > 0) {
                            setDefaultPriceValues();
                        }
                    }
                    // swapCursor does not close the old cursor; the loader owns and closes the
                    // cursors it delivers.
                    adapter.swapCursor(data);
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    // Drops the cursor so the adapter does not keep one the loader is about to
                    // close.
                    adapter.swapCursor(null);
                }
            };

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadOrders();
    }

    private void loadOrders() {
        // Each request carries the result receiver, a request code and a command object. The
        // service reply arrives in onAcceptResult tagged with "response_request_code".
        Intent orderStatusIntend = new Intent(this, WorkerService.class);
        orderStatusIntend.putExtra("receiver", mResultReceiver);
        orderStatusIntend.putExtra("request_code", BaseCommand.Codes.LOAD_ORDERS);
        orderStatusIntend.putExtra("command", new LoadOrdersCommand(0));
        startService(orderStatusIntend);
    }

    private void monitorPart(String partNumber, int orderId, boolean isMonitored) {
        // Set before the service starts, so quick repeated taps are already blocked.
        isMonitorPartRequestPerforming = true;
        monitorPart = isMonitored;
        Intent monitorPartIntend = new Intent(this, WorkerService.class);
        monitorPartIntend.putExtra("receiver", mResultReceiver);
        monitorPartIntend.putExtra("request_code", BaseCommand.Codes.MONITOR_PART);
        monitorPartIntend.putExtra("command", new MonitorPartCommand(partNumber, orderId, isMonitored));
        startService(monitorPartIntend);
    }

    private void startShipNowService(int companyId) {
        Intent shipNowIntent = new Intent(this, WorkerService.class);
        shipNowIntent.putExtra("receiver", mResultReceiver);
        shipNowIntent.putExtra("request_code", BaseCommand.Codes.SHIP_NOW);
        // The company id from the picker is sent with the note from the latest load response.
        shipNowIntent.putExtra("command", new ShipNowCommand(companyId, shipNowModel.noteForConfirmShip));
        startService(shipNowIntent);
    }

    @Override
    public void onAcceptResult(int resultCode, Bundle resultData) {
        // Any reply stops the pull-to-refresh spinner, including monitor and ship replies.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        int requestCode = resultData.getInt("response_request_code");
        AlertDialog.Builder builder;
        switch (requestCode) {
            case BaseCommand.Codes.LOAD_ORDERS:
                // Only result code 2 requeries and applies ship data; any other code leaves the
                // list and prices unchanged.
                if (resultCode == 2) {
                    initLoader();
                    handleShipNowResponse(resultData);
                }
                break;
            case BaseCommand.Codes.MONITOR_PART:
                // Cleared whatever the outcome, so the next toggle can be sent.
                isMonitorPartRequestPerforming = false;
                if (resultCode == 2) {
                    initLoader();
                    if (monitorPart) { //If the user monitored a part, enable push notifications
                        DataSourceController.getSharedPref().setPushEnabled(true);
                        monitorPart = false;
                    }
                } else {
                    String errorMessage = resultData.getString("error_message");
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
                break;
            case BaseCommand.Codes.SHIP_NOW:
                if (resultCode == 2) {
                    builder = new AlertDialog.Builder(context);
                    String message = resultData.getString(RESPONSE_MESSAGE_KEY);
                    builder.setMessage(message);
                    builder.create().show();
                    // Stays disabled until a later load applies isShipAvailable again.
                    shipNowBtn.setEnabled(false);
                } else {
                    String errorMessage = resultData.getString("error_message");
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Applies the ship now data from the orders response: prices, ship companies and shipment timer
     */
    private void handleShipNowResponse(Bundle resultData) {
        shipNowModel = resultData.getParcelable("ship_now_model");
        shipCompanies = (ShipCompany[]) resultData.getParcelableArray("ship_companies");

        // Runs on every successful load, so the button follows the server's latest availability.
        shipNowBtn.setEnabled(shipNowModel.isShipAvailable);

        // Euro sign and two decimals in the default locale; 12.5 becomes "€ 12.50", or "€ 12,50"
        // in a locale that uses decimal commas.
        String totalPrice = String.format("\u20ac %.2f", shipNowModel.totalOrdersPrice);
        String inWarehousePrice = String.format("\u20ac %.2f", shipNowModel.totalReadyOrdersPrice);

        totalPriceTv.setText(totalPrice);
        inWarehousePriceTv.setText(inWarehousePrice);
        if (ordersLV.getFooterViewsCount() == 0) {
            ordersLV.addFooterView(footerOrdersView);
        }
        /**
         * Start ship timer counter (delivery counter)
         */
        if (shipNowModel != null) {
            startShipmentTimer(shipNowModel.secondsTillEndOfShipment, shipNowModel.secondsForNextShipmentPeriod);
        }
    }

    private void startShipmentTimer(double millisTillFinish, double countDownInterval) {
        // Only the first call creates a timer; later loads do not reset it, and onFinish chains
        // further timers.
        if (shipmentTimer == null) {
            shipmentTimer = new ShipmentCountDownTimer((long) millisTillFinish, (long) countDownInterval, this);
            shipmentTimer.start();
            shipmentCounterTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows totals stored in shared preferences until the first load reply replaces them.
     */
    private void setDefaultPriceValues() {
        float totalOrdersPrice = DataSourceController.getSharedPref().getTotalOrdersPrice();
        float inWarehouseOrdersPrice = DataSourceController.getSharedPref().getInWarehouseOrdersPrice();

        String totalPrice = String.format("\u20ac %.2f", totalOrdersPrice);
        String inWarehousePrice = String.format("\u20ac %.2f", inWarehouseOrdersPrice);

        totalPriceTv.setText(totalPrice);
        inWarehousePriceTv.setText(inWarehousePrice);
    }

    /**
     * Check if network available then:
     * if the ship must be confirmed show the confirmation dialog,
     * else the ship company selection dialog
     */
    private void performShipNow() {
        if (!Network.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
            return;
        }

        // A successful load must have arrived first, because the confirm flag, message and note
        // come from it.
        if (shipNowModel == null) {
            return;
        }
        // When confirmation is required, the company picker opens only after OK; Cancel ends the
        // flow with nothing sent.
        if (shipNowModel.confirmShip) {
            showConfirmShipDialog();
        } else {
            showChooseShipCompanyDialog();
        }
    }

    private void showConfirmShipDialog() {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle("Warning!")
                .setMessage(shipNowModel.confirmShipMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showChooseShipCompanyDialog();
                    }
                }).setNegativeButton(getString(R.string.cancel), null)
                .create();
        dialog.show();
    }

    private void showChooseShipCompanyDialog() {
        // With no companies from the last load, no dialog appears and no request is sent.
        if (shipCompanies != null && shipCompanies.length > 0) {
            String[] shippingCompanies = new String[shipCompanies.length];
            for (int i = 0, length = shipCompanies.length; i < length; i++) {
                shippingCompanies[i] = shipCompanies[i].name;
            }

            Dialog shoppingCompaniesDialog = new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.choose_shopping_company)).setItems(shippingCompanies, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startShipNowService(shipCompanies[which].id);
                        }
                    }).setNegativeButton(getString(R.string.login_dialog_cancel), null).create();
            shoppingCompaniesDialog.show();
        }
    }

    @Override
    public void onTick(long timeLeftInMillis) {
        // Converts the value as seconds into hours, minutes and seconds. For 3725: toHours gives
        // 1, toMinutes gives 62, and 62 % 60 gives 2; 3725 % 60 gives 5, so the pattern is filled
        // with 1, 2, 5.
        String counter = String.format(
                getString(R.string.time_till_next_shipment_pattern),
                TimeUnit.SECONDS.toHours(timeLeftInMillis),
                TimeUnit.SECONDS.toMinutes(timeLeftInMillis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.SECONDS.toSeconds(timeLeftInMillis) % TimeUnit.MINUTES.toSeconds(1));

        shipmentCounterTv.setText(counter);
    }

    @Override
    protected void onDestroy() {
        // Cancelled so no further ticks write to the views of a destroyed activity.
        if (shipmentTimer != null) {
            shipmentTimer.cancel();
            shipmentTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFinish(long timeLeftInMillis) {
        // A nonzero remainder starts a new timer with interval 0. Zero ends the countdown, and the
        // counter keeps its last text.
        if (timeLeftInMillis != 0) {
            shipmentTimer = new ShipmentCountDownTimer(timeLeftInMillis, 0, this);
            shipmentTimer.start();
        }
    }
}
