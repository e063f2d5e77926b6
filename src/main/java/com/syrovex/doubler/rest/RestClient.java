/*
 * Wraps ApiService with methods that build request objects and fill in the current auth token. A
 * static initializer configures OkHttp, Gson and the RxJava call adapter once, when the class is
 * loaded. It stores the generated ApiService in a static field that every instance shares, and
 * getInstance creates a RestClient on its first call and returns that same one afterwards. Each
 * method only builds and returns a Call or Observable, so no network traffic happens until the
 * caller executes, enqueues or subscribes. loadOrders and loadInvoices turn a 0 argument into
 * null, so Retrofit omits that query parameter.
 */
package com.syrovex.doubler.rest;

import com.syrovex.doubler.data.DataSourceController;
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

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;

import rx.Observable;

/**
 * Client for receiving data from server.
 */
public class RestClient {

    public static final String BASE_URL = "https://webshop.example/mobileservice.svc/";

    public static final String BASE_URL_DEV = "http://dev.webshop.example/MobileService.svc/";

    /**
     * Created on the first getInstance call; the instance holds no state of its own, and all work
     * goes through sApiService.
     */
    private static RestClient sRestClient;

    /**
     * Shared Retrofit implementation that every request method goes through.
     */
    private static ApiService sApiService;


    public static RestClient getInstance() {
        if (sRestClient == null) {
            sRestClient = new RestClient();
        }

        return sRestClient;
    }

    static {
        // Runs once during class initialization, which completes before any static method or
        // constructor of this class runs, so sApiService is set before first use.
        setupRestClient();
    }


    private static void setupRestClient() {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Connect, read and write each give up after 20 seconds, and the failure reaches the
        // caller through the Call or Observable error path.
        httpClient.connectTimeout(20, TimeUnit.SECONDS);
        httpClient.readTimeout(20, TimeUnit.SECONDS);
        httpClient.writeTimeout(20, TimeUnit.SECONDS);

        // requests carry passwords and auth tokens, so nothing is logged
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClient.addInterceptor(httpLoggingInterceptor);

        OkHttpClient client = httpClient.build();

        // Gson maps JSON to the models through @SerializedName, or through field names where there
        // is none.
        // System property rrtrading.webshop.url (ending in "/") points the client at another server.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("rrtrading.webshop.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();

        // create returns a proxy that turns each ApiService method call into an HTTP request; the
        // RxJava adapter factory added above is what lets the Observable-returning methods work.
        sApiService = retrofit.create(ApiService.class);
    }


    /**
     * Unlike the other methods, login sends no stored token; the token comes back in the User
     * response.
     */
    public Call<User> login(String login, String password, String deviceId, String deviceToken, String language,
                            int platformCode) {
        return sApiService.login(new LoginRequest(login, password, deviceId, deviceToken, language, platformCode));
    }

    /**
     * The token is read when this method is called, not when the Call runs; loadOrders(0) sends
     * only the token, while loadOrders(60) also sends addTokenLifeSeconds=60.
     */
    public Call<Orders> loadOrders(int seconds) {
        return sApiService.getOrders(DataSourceController.getAuthToken(),
                (seconds != 0) ? seconds : null);
    }

    /**
     * For example, loadInvoices(30, 0) sends days=30 and omits addTokenLifeSeconds, while
     * loadInvoices(0, 0) sends the token alone.
     */
    public Call<Invoices> loadInvoices(int days, int seconds) {
        return sApiService.getInvoices(DataSourceController.getAuthToken(),
                (days != 0) ? days : null,
                (seconds != 0) ? seconds : null);
    }

    public Call<GeneralRestResponse> monitorPart(String partNumber, int days, boolean needMonitor) {
        return sApiService.monitorPart(new MonitorPartRequest(DataSourceController.getAuthToken(), partNumber,
                days, needMonitor));
    }

    public Call<ShipNowResponse> shipNow(int companyId, String shipNote) {
        return sApiService.shipNow(new ShipNowRequest(DataSourceController.getAuthToken(), companyId, shipNote));
    }

    /**
     * The token is captured now, but the request goes out only when the Observable is subscribed.
     */
    public Observable<GeneralRestResponse> monitorInvoices(boolean needMonitor) {
        return sApiService.monitorInvoices(new MonitorInvoicesRequest(DataSourceController.getAuthToken(),
                needMonitor));
    }

    public Observable<InvoicesMonitored> isInvoicesMonitored() {
        return sApiService.isInvoicesMonitored(DataSourceController.getAuthToken());
    }

    public Call<GeneralRestResponse> subscribeForNotifications(String deviceToken) {
        return sApiService.subscribeForNotifications(
                new SubscribeForNotificationsRequest(DataSourceController.getAuthToken(), deviceToken));
    }

    public Observable<AutoShip> loadAutoShipment() {
        return sApiService.getAutoShipment(DataSourceController.getAuthToken());
    }

    public Observable<GeneralRestResponse> setAutoShipment(double value, int companyId) {
        return sApiService.setAutoShipment(new AutoShipRequest(DataSourceController.getAuthToken(), value,
                companyId));
    }

    /**
     * The caller builds the whole request, including any token, and it is passed through
     * unchanged.
     */
    public Observable<GeneralRestResponse> setMonitorAllOrders(@Body MonitorAllOrdersRequest monitorAllOrdersRequest) {
        return sApiService.setMonitorAllOrders(monitorAllOrdersRequest);
    }

    public Observable<AllOrdersMonitored> getMonitorAllOrders() {
        return sApiService.getMonitoredAllOrders(DataSourceController.getAuthToken());
    }

    /**
     * Uses the token given by the caller rather than the stored one.
     */
    public Call<SetLanguageRequest> setLanguage(String token, String language) {
        return sApiService.setLanguage(new SetLanguageRequest(token, language));
    }

}
