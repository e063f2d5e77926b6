/*
 * Sets up long-lived process state at startup: multidex support, a Dagger service component, the
 * database singletons, a static application context and the initial network-availability flag. It
 * then registers broadcast receivers on the application for the app's own alarm and location
 * actions, screen on/off and connectivity changes. Other code reaches the component through from()
 * and the shared state through the static accessors.
 */
package com.elvato.rrtrading.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.syrovex.doubler.data.DataSourceController;
import com.syrovex.doubler.data.database.DoubleRDbManager;
import com.elvato.rrtrading.module.service.component.DaggerServiceComponent;
import com.elvato.rrtrading.module.service.component.ServiceComponent;
import com.elvato.rrtrading.module.service.module.ExecutorModule;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.service.LocationNotificationReceiver;
import com.elvato.rrtrading.service.LocationTrackingAlarmReceiver;
import com.elvato.rrtrading.service.NetworkStateBroadcastReceiver;
import com.elvato.rrtrading.service.ScreenOnOffReceiver;
import com.elvato.rrtrading.service.UploadSuggestAndSwipeAlarmReceiver;
import com.elvato.rrtrading.utils.ActivityUnits;

/**
 * Basic application to init long living components.
 */
public class CoreApplication extends MultiDexApplication {
    private ServiceComponent serviceComponent;
    /**
     * Set in onCreate, so getStaticAppContext returns null if it is called before the application
     * has been created.
     */
    private static volatile Context sContext;

    private BroadcastReceiver mScreenStateReceiver;
    private NetworkStateBroadcastReceiver mNetworkStateBroadcastReceiver;
    private BroadcastReceiver mLocationTrackingAlarmReceiver;
    private BroadcastReceiver mUploadSuggestAndSwipeAlarmReceiver;
    private BroadcastReceiver mLocationNotificationReceiver;

    /**
     * Seeded in onCreate with the network state at startup, then read and replaced through the
     * static getter and setter.
     */
    private static boolean prevNetworkAvailableState;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        // The component is built once per process, and from() returns this same instance to every
        // caller.
        serviceComponent = DaggerServiceComponent.builder()
                // list of modules that are part of this component need to be created here too
                .executorModule(new ExecutorModule(this))
                .build();

        sContext = this;

        // database managers
        DoubleRDbManager.initSingleton(this);
        DataSourceController.initSingleton(this);

        prevNetworkAvailableState = Network.isNetworkAvailable(getApplicationContext());

        mLocationTrackingAlarmReceiver = new LocationTrackingAlarmReceiver();
        // Action names are passed through buildCustomIntentAction, so these receivers match the
        // app's own custom broadcasts rather than bare strings.
        registerReceiverBuildAction(mLocationTrackingAlarmReceiver,
                new String[]{"ACTION_LOCATION_TRACKING_ALARM"});

        mLocationNotificationReceiver = new LocationNotificationReceiver();
        registerReceiverBuildAction(mLocationNotificationReceiver,
                new String[]{"ACTION_LOCATION_UPDATE", "ACTION_APPLICATION_WAS_STARTED"});

        mUploadSuggestAndSwipeAlarmReceiver = new UploadSuggestAndSwipeAlarmReceiver();
        registerReceiverBuildAction(mUploadSuggestAndSwipeAlarmReceiver,
                new String[]{"ACTION_UPLOAD_SUGGEST_AND_SWIPE_ALARM"});

        mScreenStateReceiver = new ScreenOnOffReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on/off are standard system actions, so they are registered directly instead of
        // through the custom-action helper.
        registerReceiver(mScreenStateReceiver, filter);

        mNetworkStateBroadcastReceiver = new NetworkStateBroadcastReceiver();
        // The receiver is registered on the application, so it stays active for the life of the
        // process.
        registerReceiver(mNetworkStateBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Called for its side effect with the application context; the returned instance is not
        // kept.
        SettingsController.getInstance(getApplicationContext());

    }

    public static Context getStaticAppContext() {
        return sContext;
    }

    /**
     * Get the Main Component (it's a long-lived core component)
     */
    public static ServiceComponent from(Context context) {
        // The cast requires that the process's Application class is CoreApplication; any other
        // class throws ClassCastException.
        return ((CoreApplication) context.getApplicationContext()).serviceComponent;
    }

    public static boolean getPrevNetworkAvailableState() {
        return prevNetworkAvailableState;
    }

    public static void setPrevNetworkAvailableState(boolean prevNetworkAvailableState) {
        CoreApplication.prevNetworkAvailableState = prevNetworkAvailableState;
    }

    /**
     * Builds one filter holding every listed action, so a single receiver handles all of them. For
     * example, the location notification receiver gets both the location update and the
     * application-started broadcasts.
     */
    private void registerReceiverBuildAction(final BroadcastReceiver receiver, final String[] actions) {
        final IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(ActivityUnits.buildCustomIntentAction(getApplicationContext(), action));
        }
        registerReceiver(receiver, filter);
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
    }
}
