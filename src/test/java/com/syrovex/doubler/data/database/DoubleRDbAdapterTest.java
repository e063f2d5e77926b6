package com.syrovex.doubler.data.database;

import android.database.Cursor;

import com.google.gson.Gson;
import com.syrovex.doubler.rest.model.Orders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DoubleRDbAdapterTest {

    private static final String ORDERS = "{\"success\":true,\"data\":{\"order_lines\":["
            + "{\"part_number\":\"P-1\",\"status_text\":\"Shipped\",\"status_id\":2,\"localizations\":["
            + "{\"lang\":\"en\",\"value\":\"Shipped\"},{\"lang\":\"de\",\"value\":\"Versandt\"}]},"
            + "{\"part_number\":\"P-2\",\"status_text\":\"Ordered\",\"status_id\":1},"
            + "{\"part_number\":\"P-3\",\"status_text\":\"Shipped\",\"status_id\":2},"
            + "{\"part_number\":\"P-4\",\"status_text\":\"Backorder\",\"status_id\":3,\"localizations\":["
            + "{\"lang\":\"en\",\"value\":\"Backorder\"},{\"lang\":\"fr\",\"value\":\"En reliquat\"},"
            + "{\"lang\":\"es\",\"value\":\"Pendiente de entrega\"}]}]}}";

    private DoubleRDbAdapter adapter;

    @Before
    public void setUp() {
        adapter = new DoubleRDbAdapter();
        adapter.clearOrders();
        adapter.insertOrders(new Gson().fromJson(ORDERS, Orders.class).body.orderLines);
    }

    @Test
    public void ordersAreFilteredByTheStatusOfTheDeviceLanguage() {
        Locale.setDefault(Locale.ENGLISH);
        assertEquals(4, count(adapter.getOrdersByStatus(null)));
        assertEquals(2, count(adapter.getOrdersByStatus("Shipped")));
        Locale.setDefault(Locale.GERMANY);
        assertEquals(1, count(adapter.getOrdersByStatus("Versandt")));
        Locale.setDefault(Locale.FRANCE);
        assertEquals(1, count(adapter.getOrdersByStatus("En reliquat")));
        Locale.setDefault(new Locale("es", "ES"));
        assertEquals(1, count(adapter.getOrdersByStatus("Pendiente de entrega")));
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void monitoringAPartUpdatesItsRows() {
        adapter.updateOrderMonitoredStatus("P-2", true);
        Cursor cursor = adapter.getOrdersByStatus("Ordered");
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("is_monitored")));
        cursor.close();
    }

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
