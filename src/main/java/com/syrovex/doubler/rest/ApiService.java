/*
 * Declares the server endpoints as a Retrofit interface; RestClient builds the implementation, and
 * each path is resolved against its base URL. Methods that return Call send nothing until the
 * caller executes or enqueues the call. Methods that return Observable go through the RxJava
 * adapter and send the request on subscription. Authenticated endpoints take the auth token either
 * as a token query parameter on GET or inside the request body on POST.
 */
package com.syrovex.doubler.rest;

import com.syrovex.doubler.rest.model.AllOrdersMonitored;
import com.syrovex.doubler.rest.model.AutoShip;
import com.syrovex.doubler.rest.model.GeneralRestResponse;
import com.syrovex.doubler.rest.model.Invoices;
import com.syrovex.doubler.rest.model.InvoicesMonitored;
import com.syrovex.doubler.rest.model.Orders;
import com.syrovex.doubler.rest.model.ShipNowResponse;
import com.syrovex.doubler.rest.model.User;
import com.syrovex.doubler.rest.request.AutoShipRequest;
import com.syrovex.doubler.rest.request.LoginRequest;
import com.syrovex.doubler.rest.request.MonitorAllOrdersRequest;
import com.syrovex.doubler.rest.request.MonitorInvoicesRequest;
import com.syrovex.doubler.rest.request.MonitorPartRequest;
import com.syrovex.doubler.rest.request.SetLanguageRequest;
import com.syrovex.doubler.rest.request.ShipNowRequest;
import com.syrovex.doubler.rest.request.SubscribeForNotificationsRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {

    /**
     * The response body is parsed into User, whose data field carries the token that the other
     * endpoints take.
     */
    @POST("login")
    Call<User> login(@Body LoginRequest request);

    /**
     * A null seconds value makes Retrofit leave addTokenLifeSeconds out of the query string.
     */
    @GET("orders")
    Call<Orders> getOrders(@Query("token") String token, @Query("addTokenLifeSeconds") Integer seconds);

    /**
     * Null handling is the same for days and seconds; for example, days 90 with seconds null gives
     * invoices?token=...&days=90.
     */
    @GET("invoices")
    Call<Invoices> getInvoices(@Query("token") String token,
                               @Query("days") Integer days,
                               @Query("addTokenLifeSeconds") Integer seconds);

    @POST("monitorpart")
    Call<GeneralRestResponse> monitorPart(@Body MonitorPartRequest request);

    @POST("shipnow")
    Call<ShipNowResponse> shipNow(@Body ShipNowRequest shipNowRequest);

    @POST("monitorinvoices")
    Observable<GeneralRestResponse> monitorInvoices(@Body MonitorInvoicesRequest request);

    @GET("invoicesmonitored")
    Observable<InvoicesMonitored> isInvoicesMonitored(@Query("token") String token);

    @POST("updatedevicetoken")
    Call<GeneralRestResponse> subscribeForNotifications(@Body SubscribeForNotificationsRequest request);

    @GET("getautoshipping")
    Observable<AutoShip> getAutoShipment(@Query("token") String token);

    @POST("setautoshipping")
    Observable<GeneralRestResponse> setAutoShipment(@Body AutoShipRequest request);

    @POST("monitorallorders")
    Observable<GeneralRestResponse> setMonitorAllOrders(@Body MonitorAllOrdersRequest monitorAllOrdersRequest);

    @GET("allordersmonitored")
    Observable<AllOrdersMonitored> getMonitoredAllOrders(@Query("token") String token);

    /**
     * The response is parsed into the request type.
     */
    @POST("setlanguage")
    Call<SetLanguageRequest> setLanguage(@Body SetLanguageRequest setLanguageRequest);
}
