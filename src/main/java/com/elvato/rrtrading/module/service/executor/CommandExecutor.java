/*
 * Declares the server commands the worker side can run; each method takes a ResultReceiver and a
 * request code, and reports its outcome through that receiver instead of a return value.
 */
package com.elvato.rrtrading.module.service.executor;

import android.os.ResultReceiver;

public interface CommandExecutor {
    void login(String username, String password, String accountCode, long sessionExpirationDate,
               ResultReceiver resultReceiver, int requestCode);

    void loadOrders(ResultReceiver resultReceiver, int requestCode);

    void loadInvoices(int paymentId, int page, ResultReceiver resultReceiver, int requestCode);

    void monitorPart(String orderId, int lineNumber, boolean monitor, ResultReceiver resultReceiver, int requestCode);

    void shipNow(int latestOrderId, String shipToCode, ResultReceiver resultReceiver, int requestCode);

    void updateDeviceToken(String token, ResultReceiver resultReceiver, int requestCode);
}
