/*
 * Checks the dealer screens reached after login (order status, invoices and settings) against the
 * webshop server of StandInServers. What a screen shows is compared with a GET the test makes with
 * the same token, and what a tap sends is read back from the server's log of requests. setUp logs
 * in through LoginDoubleRActivity before any screen opens, which gives api the token it reads from
 * DataSourceController. open builds a screen with Robolectric, records its controller and lets it
 * settle, and tearDown destroys every recorded screen.
 */
package com.elvato.rrtrading.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvato.rrtrading.AppHost;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.StandInServers;
import com.elvato.rrtrading.mvp.view.SettingsActivity;
import com.syrovex.doubler.data.DataSourceController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dealer screens after login, each checked against what the webshop stand-in serves or records. */
@RunWith(RobolectricTestRunner.class)
public class DealerScreensTest {

    /** Screens opened by a test; destroyed after it so their database helper is not left to the next test. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.prepareDevice();
        // Every test begins logged in as the same dealer.
        LoginDoubleRActivityTest.logIn(open(LoginDoubleRActivity.class), "berg", "berg-4711");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Each screen goes through pause, stop and destroy in that order, the lifecycle a
            // closing activity follows.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void orderStatusListsTheServersLinesAndTotalAndFiltersByStatus() throws Exception {
        JSONObject orders = api("orders", "").getJSONObject("data");
        JSONArray lines = orders.getJSONArray("order_lines");
        ListView list = open(OrderStatusActivity.class).findViewById(R.id.orders_status_lv);
        // rows subtracts the footer views from the adapter count, so only order lines are compared
        // with the server's lines.
        assertEquals(lines.length(), rows(list));
        // The total is shown as the euro sign, a space and two decimals, so a total of 12.5 reads
        // € 12.50 in a locale with a decimal point.
        assertEquals(String.format("\u20ac %.2f", orders.getDouble("order_total")),
                ((TextView) list.findViewById(R.id.order_total_value_tv)).getText().toString());

        // The first line's status is the filter used; withStatus counts the lines sharing it, that
        // first line included, so it is at least 1.
        String status = lines.getJSONObject(0).getString("status_text");
        int withStatus = 0;
        for (int i = 0; i < lines.length(); i++) {
            withStatus += status.equals(lines.getJSONObject(i).getString("status_text")) ? 1 : 0;
        }
        shadowOf((Activity) list.getContext()).clickMenuItem(R.id.doubler_action_filter);
        // The filter menu shows a dialog listing statuses, and the entry equal to the chosen
        // status is clicked by its position.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            if (status.equals(choices.getItemAtPosition(i))) {
                choices.performItemClick(null, i, i);
            }
        }
        AppHost.settle(1000);
        // After filtering, only the lines with that status remain.
        assertEquals(withStatus, rows(list));
    }

    @Test
    public void theNotifyButtonMonitorsThePartOnTheServerAndFlipsTheRow() throws Exception {
        ListView list = open(OrderStatusActivity.class).findViewById(R.id.orders_status_lv);
        // The cursor row at the first visible position is the one shown by child 0, whose notify
        // button is clicked below.
        int shown = list.getFirstVisiblePosition();
        Cursor row = (Cursor) list.getItemAtPosition(shown);
        String part = row.getString(row.getColumnIndex("part_number"));
        // is_monitored holds 1 for a monitored part.
        boolean monitored = row.getInt(row.getColumnIndex("is_monitored")) == 1;
        list.getChildAt(0).findViewById(R.id.order_notify_btn).performClick();
        AppHost.settle(1000);

        JSONObject sent = lastRequest("monitorpart");
        assertEquals(part, sent.getString("partnumber"));
        // The request carries the row's part number and the opposite of its former flag.
        assertEquals(!monitored, sent.getBoolean("isMonitored"));
        // The row is read again at the same position, and it must show the flipped flag.
        row = (Cursor) list.getItemAtPosition(shown);
        assertEquals(!monitored, row.getInt(row.getColumnIndex("is_monitored")) == 1);
    }

    @Test
    public void invoicesShowsTheLast30DaysTheServerReturned() throws Exception {
        // The same 30-day window is asked for here with &days=30.
        JSONArray invoices = api("invoices", "&days=30").getJSONObject("data").getJSONArray("invoice_lines");
        ListView list = open(InvoicesActivity.class).findViewById(R.id.invoices_lv);
        assertEquals(invoices.length(), rows(list));
        for (int i = 0; i < invoices.length(); i++) {
            // Rows follow the server's order and are matched by invoice number.
            Cursor row = (Cursor) list.getItemAtPosition(i);
            assertEquals(invoices.getJSONObject(i).getString("invoice_number"), row.getString(row.getColumnIndex("invoice_number")));
        }
    }

    @Test
    public void settingsShowTheServersMonitorFlagsAndPostASwitchedOne() throws Exception {
        // Both flags are read from the server before the screen opens, and each switch must show
        // its flag.
        boolean invoices = api("invoicesmonitored", "").getBoolean("data");
        boolean allOrders = api("allordersmonitored", "").getBoolean("data");
        SettingsActivity screen = open(SettingsActivity.class);
        assertEquals(invoices, ((SwitchCompat) screen.findViewById(R.id.invoices_notifications_switcher)).isChecked());
        SwitchCompat ordersSwitch = screen.findViewById(R.id.orders_complete_switcher);
        assertEquals(allOrders, ordersSwitch.isChecked());

        ordersSwitch.performClick();
        AppHost.settle(1000);
        // The switch posts the flipped value, and the server then reports that value too.
        assertEquals(!allOrders, lastRequest("monitorallorders").getBoolean("isMonitored"));
        assertEquals(!allOrders, api("allordersmonitored", "").getBoolean("data"));
    }

    @Test
    public void aShipmentValueTypedDigitByDigitIsSentToTheServer() throws Exception {
        SettingsActivity screen = open(SettingsActivity.class);
        screen.findViewById(R.id.choose_shipment_value_btn).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = dialog.findViewById(R.id.input_auto_ship_et);
        // The digits 1, 5 and 0 are added one at a time, giving 150.
        for (String digit : new String[]{"1", "5", "0"}) {
            // As a keyboard commits it: at the cursor, through the field's input filters.
            field.getText().insert(field.getSelectionEnd(), digit);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(1000);
        // The value is compared as a double with a tolerance of 0.
        assertEquals(150, lastRequest("setautoshipping").getDouble("value"), 0);
    }

    @Test
    public void shipNowShipsWithTheChosenCompanyAndShowsTheServersReply() throws Exception {
        // The first shipping company the server lists for the user is the one chosen below.
        JSONObject company = api("orders", "").getJSONObject("data").getJSONArray("user_shippping_companies").getJSONObject(0);
        OrderStatusActivity screen = open(OrderStatusActivity.class);
        View shipNow = screen.findViewById(R.id.orders_ship_now_btn);
        // Once the orders have loaded, the ship now button is enabled.
        assertTrue(shipNow.isEnabled());

        shipNow.performClick();
        ListView companies = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The choice dialog lists companies by name, in the server's order.
        assertEquals(company.getString("name"), companies.getItemAtPosition(0));
        companies.performItemClick(null, 0, 0);
        AppHost.settle(1000);

        assertEquals(company.getInt("id"), lastRequest("shipnow").getInt("shippingCompany"));
        // The reply dialog must name both the company and the first invoice number of a one-day
        // invoice query.
        JSONArray invoices = api("invoices", "&days=1").getJSONObject("data").getJSONArray("invoice_lines");
        String reply = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(reply, reply.contains(company.getString("name")) && reply.contains(invoices.getJSONObject(0).getString("invoice_number")));
        // After shipping, the button is disabled.
        assertFalse(shipNow.isEnabled());
    }

    @Test
    public void shipNowTappedBeforeTheOrdersArriveIsIgnored() throws Exception {
        // There is no settle after setup, so the tap comes before the screen has had time to
        // settle.
        ActivityController<OrderStatusActivity> screen = Robolectric.buildActivity(OrderStatusActivity.class).setup();
        screens.add(screen);
        screen.get().findViewById(R.id.orders_ship_now_btn).performClick();
        AppHost.settle(1500);
        // The tap must not finish the screen.
        assertFalse(screen.get().isFinishing());
    }

    /**
     * Every screen opened here is recorded for tearDown and then settled for 1500 before it is
     * returned.
     */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        AppHost.settle(1500);
        return screen.get();
    }

    /**
     * Footer views are counted by the adapter but are not rows of data.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The webshop's own answer (its envelope) to a GET for the logged-in user, as the app asks for it. */
    private static JSONObject api(String endpoint, String query) throws Exception {
        // The token is sent as a query parameter, and any extra query text follows it.
        return new JSONObject(StandInServers.webshop("GET", "/mobileservice.svc/" + endpoint + "?token="
                + DataSourceController.getAuthToken() + query, null));
    }

    private static JSONObject lastRequest(String endpoint) throws Exception {
        // The server's request log is filtered by endpoint, and the body of its last entry is
        // returned; an empty log gives index -1, and getJSONObject throws.
        JSONArray requests = new JSONObject(StandInServers.webshop("GET", "/_requests?endpoint=" + endpoint, null)).getJSONArray("requests");
        return requests.getJSONObject(requests.length() - 1).getJSONObject("body");
    }
}
