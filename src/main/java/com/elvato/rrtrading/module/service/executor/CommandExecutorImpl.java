/*
 * Runs each command as a blocking Retrofit call against RestClient, stores parts of the response
 * in the local database or shared preferences, and reports back through the caller's
 * ResultReceiver. Every method starts a Bundle tagged with the request code, then sends result
 * code 2 when the response body reports success and 1 for a missing body, a server-reported
 * failure or an IOException, putting the server's first error message under "error_message" where
 * one exists. Because execute() blocks, these methods must be called off the main thread. The
 * methods that touch the DB adapter close it in a finally block, so it is closed on every exit
 * path.
 */
package com.elvato.rrtrading.module.service.executor;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.syrovex.doubler.data.DataSourceController;
import com.syrovex.doubler.data.database.DoubleRDbAdapter;
import com.syrovex.doubler.rest.RestClient;
import com.syrovex.doubler.rest.model.GeneralRestResponse;
import com.syrovex.doubler.rest.model.Invoices;
import com.syrovex.doubler.rest.model.Orders;
import com.syrovex.doubler.rest.model.ShipCompany;
import com.syrovex.doubler.rest.model.ShipNowModel;
import com.syrovex.doubler.rest.model.ShipNowResponse;
import com.syrovex.doubler.rest.model.StatusTextLocalization;
import com.syrovex.doubler.rest.model.User;
import com.syrovex.doubler.service.AppResultReceiver;
import com.syrovex.doubler.util.AppUtils;
import com.elvato.rrtrading.core.CoreApplication;
import com.elvato.rrtrading.core.Session;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import retrofit2.Call;

public class CommandExecutorImpl implements CommandExecutor {
    private static final String TAG = "CommandExecutorImpl";

    /**
     * Package-visible rather than private so the members injector in this package can assign it;
     * null until the constructor's inject call returns.
     */
    @Inject DoubleRDbAdapter mDbAdapter;
    @Inject RestClient mRestClient;
    private Context mContext;

    public CommandExecutorImpl(Context context) {
        mContext = context;
        // Fills mDbAdapter and mRestClient before any command can run; each command uses
        // mRestClient.
        CoreApplication.from(context).inject(this);
    }

    @Override
    public void login(String username, String password, String code, long sessionExpirationDate, ResultReceiver resultReceiver, int requestCode) {
        Bundle bundle = new Bundle();
        AppResultReceiver.addRequestCodeToBundle(requestCode, bundle);
        String deviceId = AppUtils.getDeviceId(mContext);
        // Without a device id the server call is skipped and failure is reported with a generic
        // message.
        if (deviceId == null) {
            bundle.putString("error_message",
                    "Undefined error, please try again.");
            resultReceiver.send(1, bundle);
            return;
        }
        try {
            // Sends the credentials together with the device id, the default locale string and the
            // expiration as an int.
            Call<User> call = mRestClient.login(username, password, deviceId, code,
                    Locale.getDefault().toString(), (int) sessionExpirationDate);

            User user = call.execute().body();

            if (user == null) {
                resultReceiver.send(1, bundle);
            } else if (user.success) {
                String token = user.token;

                // The local session starts one minute before now and ends 24 hours after that
                // start, so 23 hours 59 minutes from now; the last argument is the current time.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, -1);
                Date startDate = cal.getTime();

                cal.add(Calendar.HOUR, 24);

                Session.create(deviceId, token, startDate, cal.getTime(), new Date());

                Log.e(TAG, "LOGIN successful");

                // The token and credentials are saved only after a successful login, so a failed
                // attempt leaves the previously saved ones in place.
                DataSourceController.getSharedPref().setToken(token);
                DataSourceController.getSharedPref().setLogin(username);
                DataSourceController.getSharedPref().setPassword(password);
                resultReceiver.send(2, bundle);
            } else {
                // Only the first entry of apiErrors is read and passed back to the caller.
                String errorMessage = user.apiErrors[0].userMessage;
                Log.e(TAG, "LOGIN error, token: " + errorMessage);
                bundle.putString("error_message", errorMessage);
                resultReceiver.send(1, bundle);
            }

        } catch (IOException e) {
            e.printStackTrace();
            resultReceiver.send(1, bundle);
        }
    }

    @Override
    public void loadOrders(ResultReceiver resultReceiver, int requestCode) {
        Bundle bundle = new Bundle();
        AppResultReceiver.addRequestCodeToBundle(requestCode, bundle);
        try {
            // Requests with argument 0 and, on success, replaces the stored orders with the
            // received lines.
            Call<Orders> call = mRestClient.loadOrders(0);
            Orders orders = call.execute().body();

            if (orders == null) {
                resultReceiver.send(1, bundle);
            } else if (orders.success) {
                mDbAdapter.clearOrders();
                // The filters are emptied before the insert and set again from the new lines
                // afterwards, so an exception between the two leaves no statuses from the previous
                // load.
                DataSourceController.getSharedPref().setOrderStatusFilters(new HashSet<String>());
                mDbAdapter.insertOrders(orders.body.orderLines);
                //fetch unique order statuses
                Set<String> uniqueOrderStatuses = fetchUniqueOrderStatuses(orders.body.orderLines);
                DataSourceController.getSharedPref().setOrderStatusFilters(uniqueOrderStatuses);
                Orders.Data data = orders.body;
                DataSourceController.getSharedPref().setTotalOrdersPrice((float) data.totalPrice);
                DataSourceController.getSharedPref().setInWarehouseOrdersPrice((float) data.totalPriceInWarehouse);
                // Bundles the totals, ship availability and timing fields for the caller as a
                // Parcelable, with the shipping companies as a Parcelable array.
                ShipNowModel shipNowModel = new ShipNowModel(data.totalPrice, data.totalPriceInWarehouse,
                        data.noShipReason, data.noteForConfirmShip, data.confirmShipMessage, data.сonfirmShip,
                        data.isShipAvailable, data.secondsTillEndOfShipment, data.secondsOfNextShipmentPeriod);

                ShipCompany[] shipCompanies = data.companies;
                bundle.putParcelable("ship_now_model", shipNowModel);
                bundle.putParcelableArray("ship_companies", shipCompanies);
                resultReceiver.send(2, bundle);
            } else {
                String errorMessage = orders.apiErrors[0].userMessage;
                Log.e(TAG, "Load orders error: " + errorMessage);
                bundle.putString("error_message", errorMessage);
                resultReceiver.send(1, bundle);
            }
        } catch (IOException e) {
            e.printStackTrace();
            resultReceiver.send(1, bundle);
        } finally {
            // Runs on success, failure and exception alike, including the paths that never touched
            // the database.
            mDbAdapter.closeDb();
        }
    }

    /**
     * Collects one status label per order into a set, so orders sharing a label count once. For
     * each order it takes the localization matching the device language, falls back to the English
     * localization, and finally to the plain statusText. Example: with device language "de" and
     * localizations en "Shipped" and fr "Expédié", the order adds "Shipped"; with no localizations
     * it adds statusText.
     */
    private Set<String> fetchUniqueOrderStatuses(Orders.Order[] orders) {
        Set<String> uniqueOrderStatuses = new HashSet<>();
        for (Orders.Order order : orders) {
            boolean isDefaultLanguage = false;
            // An empty array skips this search and goes straight to the fallbacks.
            if (order.statusTextLocalizations != null && order.statusTextLocalizations.length != 0) {
                for (StatusTextLocalization statusTextLocalization : order.statusTextLocalizations) {
                    if (TextUtils.equals(statusTextLocalization.lang, Locale.getDefault().getLanguage())) {
                        isDefaultLanguage = true;
                        uniqueOrderStatuses.add(statusTextLocalization.value);
                        break;
                    }
                }
            }
            if (!isDefaultLanguage) { //if statuses localization array is null or doesn't have default language - add default status
                boolean isEnglish = false;
                // Reached also when the array is empty; the loop then finds nothing and statusText
                // is used.
                if (order.statusTextLocalizations != null) {
                    for (StatusTextLocalization statusTextLocalisation : order.statusTextLocalizations) {
                        if (TextUtils.equals(statusTextLocalisation.lang, Locale.ENGLISH.getLanguage())) { //add english status
                            isEnglish = true;
                            uniqueOrderStatuses.add(statusTextLocalisation.value);
                            break;
                        }
                    }
                }
                if (!isEnglish) {
                    uniqueOrderStatuses.add(order.statusText);
                }
            }
        }
        return uniqueOrderStatuses;
    }


    @Override
    public void loadInvoices(int paymentId, int page, ResultReceiver resultReceiver, int requestCode) {
        Bundle bundle = new Bundle();
        AppResultReceiver.addRequestCodeToBundle(requestCode, bundle);
        try {
            // Asks for one page of invoices for the given payment id; on success the stored
            // invoices are cleared before this page's are inserted.
            Call<Invoices> call = mRestClient.loadInvoices(paymentId, page);
            Invoices invoices = call.execute().body();

            if (invoices == null) {
                resultReceiver.send(1, bundle);
            } else if (invoices.success) {
                mDbAdapter.clearInvoices();
                mDbAdapter.insertInvoices(invoices.body.invoices);
                // Stores the balance flag and the balance, as float, in shared preferences.
                DataSourceController.getSharedPref().setShowUserBalance(invoices.body.showBalance);
                DataSourceController.getSharedPref().setInvoicesUserBalance((float) invoices.body.balance);
                resultReceiver.send(2, bundle);
            } else {
                String errorMessage = invoices.apiErrors[0].userMessage;
                Log.e(TAG, "Load invoices error: " + errorMessage);
                bundle.putString("error_message", errorMessage);
                resultReceiver.send(1, bundle);
            }

        } catch (IOException e) {
            e.printStackTrace();
            resultReceiver.send(1, bundle);
        } finally {
            mDbAdapter.closeDb();
        }
    }

    @Override
    public void monitorPart(String orderNumber, int lineId, boolean monitor, ResultReceiver resultReceiver, int requestCode) {
        Bundle bundle = new Bundle();
        AppResultReceiver.addRequestCodeToBundle(requestCode, bundle);
        try {
            // The server call carries order number, line id and flag, but the local update below
            // is keyed by order number alone.
            Call<GeneralRestResponse> call = mRestClient.monitorPart(orderNumber, lineId, monitor);
            GeneralRestResponse response = call.execute().body();

            if (response == null) {
                resultReceiver.send(1, bundle);
            } else if (response.success) {
                // Only after the server accepts the change is the monitored flag written locally,
                // so the stored state follows the server.
                mDbAdapter.updateOrderMonitoredStatus(orderNumber, monitor);
                resultReceiver.send(2, bundle);
            } else {
                String errorMessage = response.apiErrors[0].userMessage;
                Log.e(TAG, "Monitor part error: " + errorMessage);
                bundle.putString("error_message", errorMessage);
                resultReceiver.send(1, bundle);
            }
        } catch (IOException e) {
            e.printStackTrace();
            resultReceiver.send(1, bundle);
        } finally {
            mDbAdapter.closeDb();
        }
    }

    @Override
    public void shipNow(int latestOrderId, String shipToCode, ResultReceiver resultReceiver, int requestCode) {
        Bundle bundle = new Bundle();
        AppResultReceiver.addRequestCodeToBundle(requestCode, bundle);
        try {
            // No database work here, so unlike the order and invoice commands there is no finally
            // block closing the adapter.
            ShipNowResponse shipNowResponse = mRestClient.shipNow(latestOrderId, shipToCode).execute().body();
            if (shipNowResponse == null) {
                resultReceiver.send(1, bundle);
            } else if (shipNowResponse.success) {
                // The server's confirmation text is handed back under "response_message_key".
                bundle.putString("response_message_key", shipNowResponse.data.text);
                resultReceiver.send(2, bundle);
            } else {
                String errorMessage = shipNowResponse.apiErrors[0].userMessage;
                Log.e(TAG, "Ship now error: " + errorMessage);
                bundle.putString("error_message", errorMessage);
                resultReceiver.send(1, bundle);
            }
        } catch (IOException e) {
            e.printStackTrace();
            resultReceiver.send(1, bundle);
        }

    }

    @Override
    public void updateDeviceToken(String token, ResultReceiver resultReceiver, int requestCode) {
        Bundle bundle = new Bundle();
        AppResultReceiver.addRequestCodeToBundle(requestCode, bundle);
        try {
            // Registers the given token with the server for notifications; nothing is stored
            // locally, so only the result code tells the caller whether it worked.
            Call<GeneralRestResponse> call = mRestClient.subscribeForNotifications(token);
            GeneralRestResponse response = call.execute().body();

            if (response == null) {
                resultReceiver.send(1, bundle);
            } else if (response.success) {
                resultReceiver.send(2, bundle);
            } else {
                String errorMessage = response.apiErrors[0].userMessage;
                Log.e(TAG, "Subscribe for notifications: " + errorMessage);
                bundle.putString("error_message", errorMessage);
                resultReceiver.send(1, bundle);
            }

        } catch (IOException e) {
            e.printStackTrace();
            resultReceiver.send(1, bundle);
        }
    }
}
