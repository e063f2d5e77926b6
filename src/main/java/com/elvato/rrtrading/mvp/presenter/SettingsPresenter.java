/*
 * Drives the settings screen: it loads the push, invoice-monitoring, all-orders-monitoring and
 * auto-shipment settings together, shows them through the attached view, and sends each switch
 * change to the REST backend. Network calls run on the IO scheduler and their results are handled
 * on the main thread, and every subscription made here goes into the shared compositeSubscription.
 * A failed call generally puts the matching switch back to its previous state and shows a toast.
 * The startTime field is shared between the code that sets the automatic switch and
 * automaticShipmentListener, so that a switch set from code does not open the value dialog.
 */
package com.elvato.rrtrading.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.syrovex.doubler.data.DataSourceController;
import com.syrovex.doubler.rest.RestClient;
import com.syrovex.doubler.rest.model.AllOrdersMonitored;
import com.syrovex.doubler.rest.model.AutoShip;
import com.syrovex.doubler.rest.model.CompositeSettings;
import com.syrovex.doubler.rest.model.GeneralRestResponse;
import com.syrovex.doubler.rest.model.InvoicesMonitored;
import com.syrovex.doubler.rest.request.MonitorAllOrdersRequest;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.base.BasePresenter;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.mvp.view.SettingsActivity;
import com.elvato.rrtrading.mvp.view.SettingsView;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.utils.LFUtils;

import java.util.Locale;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func4;
import rx.schedulers.Schedulers;

public class SettingsPresenter extends BasePresenter<SettingsView> {

    /**
     * Must be the SettingsActivity this presenter serves: setTitleView casts it to read the
     * launching intent and to borrow the database helper, and it also supplies the toast strings.
     */
    private Context context;

    public SettingsPresenter(Context context) {
        this.context = context;
        // Stamping startTime here means a checked event on the automatic switch within the first
        // 1000 ms after construction skips the value dialog.
        init();
    }

    private void init(){
        startTime = System.currentTimeMillis();
    }

    public void loadPreset(){
        // Expects the view to be attached already, since each step calls getMvpView() straight
        // away. initShipmentValue shows the locally stored value at once, and getAllPresets later
        // overwrites it with the server value when that call succeeds.
        getAllPresets();
        initShipmentValue();
        setTitleView();
    }

    private void setTitleView() {
        String name = ((SettingsActivity) context).getIntent().getStringExtra("title");
        SQLiteDataHelper sqLiteDataHelper = ((SettingsActivity) context).getHelperInternal(context);
        try {
            // A missing or empty "title" extra falls back to LFUtils.getTitle(50, helper); the
            // finally block gives the helper back even if the view call throws, but only when one
            // was obtained.
            getMvpView().setTitleView(TextUtils.isEmpty(name)? LFUtils.getTitle(50,sqLiteDataHelper):name);
        } finally {
            if (sqLiteDataHelper != null)
                ((SettingsActivity) context).releaseHelperInternal();
        }
    }

    private void initShipmentValue(){
        float val = DataSourceController.getSharedPref().getCurrentShipValue();
        // Hides the whole value row when the stored preference does not allow auto shipment;
        // otherwise the stored value is formatted with no decimals, e.g. 25.4f gives "€ 25,-" and
        // 25.5f rounds half up to "€ 26,-".
        if (!DataSourceController.getSharedPref().isAllowAutoShip()){
            getMvpView().setAutoShipmentValueContainerVisibility(View.GONE);
        }else {
            String title = String.format("\u20ac %.0f,-", val);
            getMvpView().setAutoShipmentValue(title);
        }
    }

    private void getAllPresets(){
        getMvpView().showProgressDialog();
        // combineLatest emits only after all four sources have produced a value; each source here
        // emits once, so the map below runs once with all four results. The three REST calls are
        // subscribed on the IO scheduler and run side by side, while the push flag comes straight
        // from preferences. A failure in any source reaches onError instead of the map.
        compositeSubscription.add(
        Observable.combineLatest(isPushNotificationsEnabled(), getInvoicesStatus(), loadAutoShipment(), getAllOrdersMonitored(),
                new Func4<Boolean, InvoicesMonitored, AutoShip, AllOrdersMonitored, CompositeSettings>() {
                    @Override
                    public CompositeSettings call(Boolean pushEnabled, InvoicesMonitored invoicesMonitored, AutoShip shipment, AllOrdersMonitored allOrders) {
                        return new CompositeSettings(pushEnabled, invoicesMonitored, shipment, allOrders);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CompositeSettings, Boolean>() {
                    @Override
                    public Boolean call(CompositeSettings settings) {
                        // setChecked on the activity's switches calls their checked listeners when
                        // the state changes, so these updates also run the presenter's matching
                        // listener methods.
                        getMvpView().setPushNotificationsCheckBoxState(settings.isPushEnabled());
                        // Each part is applied only if its own response reports success, so one
                        // failed part leaves that switch as it was while the others are still
                        // updated.
                        if (settings.getInvoicesMonitored().success){
                            getMvpView().setInvoicesCheckBoxState(settings.getInvoicesMonitored().isMonitored);
                        }
                        if (settings.getAutoShip().success && settings.getAutoShip().body != null) {
                            String title = String.format("\u20ac %.0f,-", settings.getAutoShip().body.currentShipValue);
                            getMvpView().setAutoShipmentValue(title);
                            // startTime is reset just before setAutomaticSwitch so that, if this
                            // turns the switch on, automaticShipmentListener sees less than 1000
                            // ms elapsed and does not open the value dialog. A value above 0 means
                            // the switch is on; 0 or below turns it off.
                            startTime = System.currentTimeMillis();
                            getMvpView().setAutomaticSwitch(settings.getAutoShip().body.currentShipValue > 0 ? true : false);
                        }
                        if (settings.getAllOrdersMonitored().success){
                            getMvpView().setAllOrdersMonitored(settings.getAllOrdersMonitored().isData());
                        }

                        // The Boolean is ignored by onNext; the work of this step is done as side
                        // effects on the view.
                        return true;
                    }
                })
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // The progress dialog closes on completion or, below, on error, whichever
                        // ends the stream.
                        getMvpView().dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getMvpView().showToast(context.getString(R.string.network_error_settings));
                        getMvpView().dismissProgressDialog();
                    }

                    @Override
                    public void onNext(Boolean b) {

                    }
                })
        );
    }

    /**
     * Each REST helper here subscribes on the IO scheduler, so callers only choose where the
     * results are observed.
     */
    private Observable<InvoicesMonitored> getInvoicesStatus(){
        return RestClient.getInstance().isInvoicesMonitored().subscribeOn(Schedulers.io());
    }

    private Observable<Boolean> isPushNotificationsEnabled(){
        // The preference is read when getAllPresets builds the chain, not at subscription, because
        // Observable.just takes an already computed value.
        return Observable.just(DataSourceController.getSharedPref().isPushEnabled());
    }

    private Observable<GeneralRestResponse> monitorInvoices(boolean monitor){
        return RestClient.getInstance().monitorInvoices(monitor).subscribeOn(Schedulers.io());
    }

    private Observable<AllOrdersMonitored> getAllOrdersMonitored(){
        return RestClient.getInstance().getMonitorAllOrders().subscribeOn(Schedulers.io());
    }

    private Observable<AutoShip> loadAutoShipment(){
        return RestClient.getInstance().loadAutoShipment().subscribeOn(Schedulers.io());
    }

    public Observable<GeneralRestResponse> setNewAutoShipmentValue(double val) {
        return RestClient.getInstance().setAutoShipment(val, 0).subscribeOn(Schedulers.io());
    }

    public void shipmentLogic(){
        // Connectivity is checked locally before the dialog opens, so no dialog appears offline;
        // the chosen value is sent later by setAutoValueDialog.
        if (!Network.isNetworkAvailable(context)){
            getMvpView().showToast(context.getString(R.string.network_error_settings));
        }else {
            getMvpView().initAutoShipmentDialog();
        }
    }

    private String getLocaleTitle(String locale){
        Locale loc = new Locale(locale);
        Locale loc1 = new Locale(locale);
        String str = loc.getDisplayName(loc1);
        return String.format("%s%s",str.substring(0, 1).toUpperCase(),str.substring(1).toLowerCase());
    }

    public void pushNotificationListener(boolean isChecked){
        // Only switching push off reaches the server: it turns invoice monitoring off, then
        // all-orders monitoring through ordersCompleteListener(false). Switching on only updates
        // the stored flags below.
        if (!isChecked){
            getMvpView().showProgressDialog();
            compositeSubscription.add(
                    monitorInvoices(false)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<GeneralRestResponse>() {
                                @Override
                                public void onCompleted() {
                                    getMvpView().dismissProgressDialog();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    getMvpView().showToast(context.getString(R.string.network_error_settings));
                                    // !isChecked is true here, so the switch goes back on; that
                                    // runs this method again with true, which stores true over the
                                    // false written earlier.
                                    getMvpView().setPushNotificationsCheckBoxState(!isChecked);
                                    getMvpView().dismissProgressDialog();
                                }

                                @Override
                                public void onNext(GeneralRestResponse response) {
                                    getMvpView().setInvoicesCheckBoxState(false);
                                    // disable monitor all orders
                                    ordersCompleteListener(false);
                                    getMvpView().setAllOrdersMonitored(false);
                                }
                            })
            );
        }
        // Both stores are written at once, before the server answers, for either state of the
        // switch.
        DataSourceController.getSharedPref().setPushEnabled(isChecked);
        SettingsController.getInstance().setPushNotificationEnabled(isChecked);
    }

    public void invoicesListener(boolean isChecked){
        // The switch is set again from onNext; a failed request puts it back to the opposite
        // state. The progress dialog closed in onCompleted may have been opened by
        // pushNotificationListener.
        compositeSubscription.add(
                monitorInvoices(isChecked)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GeneralRestResponse>() {
                            @Override
                            public void onCompleted() {
                                getMvpView().dismissProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                getMvpView().showToast(context.getString(R.string.network_error_settings));
                                getMvpView().setInvoicesCheckBoxState(!isChecked);
                                getMvpView().dismissProgressDialog();
                            }

                            @Override
                            public void onNext(GeneralRestResponse generalRestResponse) {
                                getMvpView().setInvoicesCheckBoxState(isChecked);
                            }
                        })
        );
    }

    /**
     * Set in init() and again before the automatic switch is set from code; read by
     * automaticShipmentListener.
     */
    private long startTime;

    public void ordersCompleteListener(boolean isChecked){
        // The request carries the stored auth token together with the new flag.
        MonitorAllOrdersRequest request = new MonitorAllOrdersRequest(DataSourceController.getAuthToken(), isChecked);
        compositeSubscription.add(
                RestClient.getInstance()
                        .setMonitorAllOrders(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GeneralRestResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A network error reverts the switch and shows the
                                // network_unavailable string rather than the settings error used
                                // elsewhere.
                                getMvpView().setAllOrdersMonitored(!isChecked);
                                getMvpView().showToast(context.getString(R.string.network_unavailable));
                            }

                            @Override
                            public void onNext(GeneralRestResponse generalRestResponse) {
                                // A response reporting failure unchecks the switch only when it
                                // carries a first API error with a user message, which is shown;
                                // any other failure leaves the switch as the user set it.
                                if (!generalRestResponse.success){
                                    if (generalRestResponse.apiErrors != null && generalRestResponse.apiErrors[0].userMessage != null){
                                        getMvpView().showToast(generalRestResponse.apiErrors[0].userMessage);
                                        getMvpView().setAllOrdersMonitored(false);
                                    }
                                }
                            }
                        })
        );
    }

    public void automaticShipmentListener(boolean isChecked){
        if (isChecked){
            // ignore the switch being set while the screen is still loading
            if(System.currentTimeMillis()-startTime>1000)
                shipmentLogic();
        }else {
            // On error the switch is put back on. The stored ship value is not changed in this branch.
            compositeSubscription.add(
                    setNewAutoShipmentValue(0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralRestResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            getMvpView().showToast(context.getString(R.string.network_error_settings));
                            // Resetting startTime first keeps the checked event from
                            // setAutomaticSwitch(true) inside the 1000 ms window, so putting the
                            // switch back does not open the value dialog.
                            startTime = System.currentTimeMillis();
                            getMvpView().setAutomaticSwitch(true);
                        }

                        @Override
                        public void onNext(GeneralRestResponse generalRestResponse) {
                            // Shows "€ 0,-"; the float cast is needed because %.0f accepts only a
                            // floating-point argument and String.format would throw on an int.
                            String title = String.format("\u20ac %.0f,-", (float) 0);
                            getMvpView().setAutoShipmentValue(title);
                        }
                    })
            );
        }
    }

    /**
     * Called from the dialog's OK button with the value already raised to the minimum.
     */
    public void setAutoValueDialog(double value){
        getMvpView().showProgressDialog();
        compositeSubscription.add(setNewAutoShipmentValue(value)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GeneralRestResponse>() {
                    @Override
                    public void onCompleted() {
                        getMvpView().dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getMvpView().dismissProgressDialog();
                    }

                    @Override
                    public void onNext(GeneralRestResponse generalRestResponse) {
                        // Only a successful response updates the stored value and the label, e.g.
                        // 120.0 shows "€ 120,-"; a failed response or an error leaves both
                        // unchanged and only closes the progress dialog.
                        if (generalRestResponse.success){
                            DataSourceController.getSharedPref().setCurrentShipValue((float)value);
                            String title = String.format("\u20ac %.0f,-", value);
                            getMvpView().setAutoShipmentValue(title);
                        }
                    }
                }));
    }
}
