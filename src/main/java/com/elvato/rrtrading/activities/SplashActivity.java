/*
 * Startup screen that prepares local data and then opens the main screen or the login screen,
 * chosen by Session.isLiveToken. When Global.isDBInitialization is set, it deletes the database
 * file and image folder and chains a diff update, a decor fetch and a public events fetch.
 * Otherwise, after a one second delay, it copies the bundled database and images, runs a diff
 * update, sends statistics and fetches decor. Both paths end in loadAutoShipment, which opens the
 * next screen whether that request succeeds or fails. The login dialog methods chain local login,
 * then external login, then runApp.
 */
package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.syrovex.doubler.data.DataSourceController;
import com.syrovex.doubler.rest.RestClient;
import com.syrovex.doubler.rest.model.AutoShip;
import com.syrovex.doubler.rest.model.GeneralRestResponse;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.core.Session;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.fragments.ExternalLoginDialogFragment;
import com.elvato.rrtrading.fragments.LocalLoginDialogFragment;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.notifications.FavoritesSendService;
import com.elvato.rrtrading.service.UploadSuggestAndSwipeService;
import com.elvato.rrtrading.tasks.DiffUpdateTask;
import com.elvato.rrtrading.tasks.GetDecorTask;
import com.elvato.rrtrading.tasks.GetPublicEventsTask;
import com.elvato.rrtrading.tasks.StatisticTask;
import com.elvato.rrtrading.utils.ActivityUnits;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.FilesUtils;
import com.elvato.rrtrading.utils.ImageUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.ViewUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";

    /**
     * Used to post the delayed startup runnable so that onDestroy can remove it.
     */
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above the status bar color only takes effect once the window draws system
        // bar backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        setContentView(R.layout.splash_activity);

        // Image helpers are set up before any step that copies images or reads the image folder.
        ImageUtils.init(this);
        AsyncImageLoader.init(this);

        // The broadcast action is built per application by ActivityUnits, so only receivers of
        // this app's action see it.
        Intent broadcastIntent = new Intent(ActivityUnits.buildCustomIntentAction(
                getApplicationContext(), "ACTION_APPLICATION_WAS_STARTED"
        ));
        sendBroadcast(broadcastIntent);

        // Two startup paths: rebuild everything from the server, or copy bundled data and update
        // it.
        if (Global.isDBInitialization) {
            initDBAndRun();
        } else {
            // The device is registered at once, and data copying starts 1000 ms later.
            splashHandler.postDelayed(splashDelayedRunnable, 1000);
            ViewUtils.registerDevice(this);
        }
    }

    private void initDBAndRun() {
        // The existing database and downloaded images are removed before the rebuild fills them
        // again.
        FilesUtils.removeDBFromFS(this);
        FilesUtils.recursivelyRemoveFile(new File(ImageUtils.getImageFolder()));

        // Each task starts in the previous task's onPostExecute, so they run strictly one after
        // another; no result is checked, so a failed step still moves on to the next.
        new DiffUpdateTask(this, DiffUpdateTask.Mode.DIFF_UPDATE, "", null, false, false) {
            @Override
            protected void onPostExecute(DiffUpdateTask.UpdateResult result) {
                super.onPostExecute(result);

                new GetDecorTask(SplashActivity.this, true) {
                    @Override
                    protected void onPostExecute(Map<String, Object> map) {
                        super.onPostExecute(map);

                        new GetPublicEventsTask(SplashActivity.this) {
                            @Override
                            protected void onPostExecute(Boolean success) {
                                super.onPostExecute(success);

                                loadAutoShipment();
                            }
                        }.execute();
                    }
                }.execute();
            }
        }.execute();
    }

    /**
     * Shared entry into the copy-and-update path, reached from the delayed post in onCreate and
     * from both callbacks in subscribeForNotifications.
     */
    private Runnable splashDelayedRunnable = new Runnable() {
        @Override
        public void run() {
            copyDataAndRun();
        }
    };

    private void subscribeForNotifications(String regId) {
        // Both the response and the failure callbacks continue startup; they post through a new
        // Handler rather than splashHandler, so removeCallbacks in onDestroy does not cover those
        // posts.
        RestClient.getInstance()
                .subscribeForNotifications(regId)
                .enqueue(new Callback<GeneralRestResponse>() {
                    @Override
                    public void onResponse(Call<GeneralRestResponse> call, Response<GeneralRestResponse> response) {
                        GeneralRestResponse rsp = response.body();
                        if (rsp != null) {
                            Log.e(TAG, "Gcm subscribing result: " + rsp.success);
                        }
                        new Handler().post(splashDelayedRunnable);
                    }

                    @Override
                    public void onFailure(Call<GeneralRestResponse> call, Throwable t) {
                        Log.e(TAG, "Gcm subscribing failure");
                        new Handler().post(splashDelayedRunnable);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed start so a destroyed activity does not go on to copy data and
        // launch screens.
        splashHandler.removeCallbacks(splashDelayedRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Both login dialogs are shown with the tag LOGIN_DIALOG, so Back is ignored while either
        // one is open.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(
                "LOGIN_DIALOG");
        if (fragment != null) {
            return;
        }
        super.onBackPressed();
    }

    private void copyDataAndRun() {
        // Images are copied only when the bundled database was copied; an exception while copying
        // images is printed and startup continues.
        if (FilesUtils.copyDBToFS(this)) {
            SQLiteDataHelper helper = OpenHelperManager.getHelper(this, SQLiteDataHelper.class);
            try {
                FilesUtils.copyImagesToFS(this,
                        helper.getRuntimeExceptionDao(LooknFeelImage.class).queryForAll(),
                        LFUtils.getScreenDpi(this));
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if (helper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }

        // The update result is ignored: statistics are sent and runApp runs in every case.
        new DiffUpdateTask(this, DiffUpdateTask.Mode.DIFF_UPDATE, "", null, true, false) {
            @Override
            protected void onPostExecute(DiffUpdateTask.UpdateResult result) {
                super.onPostExecute(result);

                sendStatistics();

                runApp();
            }
        }.execute();
    }

    private void showExternalLoginDialog() {
        SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(this, SQLiteDataHelper.class);
        try {
            List<ConfigModel> configModels = dataHelper.getConfigDAO().queryForAll();

            // Reads the first config row; an empty config table makes get(0) throw.
            boolean isDisplayExternalLoginOnStartUp =
                    configModels.get(0).isDisplayExternalLoginOnStartUp();

            if (isDisplayExternalLoginOnStartUp) {
                // The flag is stored only after a successful external login, so the dialog is
                // shown again on each start until one succeeds.
                if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean(
                        "externallyLoggedIn", false) == false) {

                    // The window resizes when the keyboard opens, so the dialog's input fields
                    // stay visible.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    ExternalLoginDialogFragment externalLoginDialogFragment = ExternalLoginDialogFragment
                            .newInstance(true, false);
                    externalLoginDialogFragment.setListener(new ExternalLoginDialogFragment.OnLoginListener() {
                        @Override
                        public void onSuccess(int requestId) {
                            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(
                                    "externallyLoggedIn", true).apply();

                            runApp();
                        }

                        @Override
                        public void onCancel() {
                            // Just cancel, not quit approach
                            runApp();
                        }
                    });
                    externalLoginDialogFragment.show(getSupportFragmentManager(), "LOGIN_DIALOG");
                } else {
                    runApp();
                }
            } else {
                runApp();
            }
        } finally {
            if (dataHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    private void showLocalLoginDialog(boolean isRetry) {
        SQLiteDataHelper dataHelper = OpenHelperManager.getHelper(this, SQLiteDataHelper.class);
        try {
            List<ConfigModel> configModels = dataHelper.getConfigDAO().queryForAll();

            String password = configModels.get(0).getAppPassword();

            // An empty app password skips the local login; the check uses the presence of the
            // loggedIn key, not its value.
            if (TextUtils.isEmpty(password) == false) {
                if (getSharedPreferences(getPackageName(), MODE_PRIVATE).contains("loggedIn") == false) {
                    LocalLoginDialogFragment localLoginDialogFragment = LocalLoginDialogFragment
                            .newInstance(isRetry);
                    localLoginDialogFragment.setListener(new LocalLoginDialogFragment.OnLoginListener() {
                        @Override
                        public void onSuccess() {
                            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean(
                                    "loggedIn", true).apply();
                            showExternalLoginDialog();
                        }

                        @Override
                        public void onFailure() {
                            // A wrong password reopens the dialog in retry mode, and cancelling
                            // closes the splash screen.
                            showLocalLoginDialog(true);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                    localLoginDialogFragment.show(getSupportFragmentManager(), "LOGIN_DIALOG");
                } else {
                    showExternalLoginDialog();
                }
            } else {
                showExternalLoginDialog();
            }
        } finally {
            if (dataHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * The request runs on the io scheduler and its callbacks run on the main thread; an Observable
     * ends with one onCompleted or one onError, so launchDoubleR runs once.
     */
    private void loadAutoShipment() {
        RestClient.getInstance()
                .loadAutoShipment()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AutoShip>() {
                    @Override
                    public void onCompleted() {
                        launchDoubleR();
                    }

                    @Override
                    public void onError(Throwable e) {
                        launchDoubleR();
                    }

                    @Override
                    public void onNext(AutoShip autoShip) {
                        // The auto shipment data is saved only when the response reports success;
                        // either way the next screen still opens.
                        if (autoShip != null && autoShip.success) {
                            DataSourceController.getSharedPref().saveAutoShip(autoShip.body);
                        }
                    }
                });
    }

    private void launchDoubleR() {
        // A live session token opens MainActivity; otherwise the login screen opens.
        Class nextActivity = Session.isLiveToken() ? MainActivity.class : LoginDoubleRActivity.class;
        Intent intent = new Intent(this, nextActivity);
        startActivity(intent);
        finish();
    }

    /**
     * The decor map is not used: auto shipment loading starts as soon as the decor task finishes.
     */
    private void runApp() {
        new GetDecorTask(this, false) {
            @Override
            protected void onPostExecute(Map<String, Object> map) {
                loadAutoShipment();
            }
        }.execute();
    }

    private void goToMain() {
        // Both services are started before the main screen opens, and the second service is told
        // the start came from application start.
        startService(new Intent(this, FavoritesSendService.class));
        startService(new Intent(this, UploadSuggestAndSwipeService.class).putExtra("start_source", "application_start"));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void sendStatistics() {
        // Nothing is sent when the database is being initialized.
        if (Global.isDBInitialization) {
            return;
        }

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The key is per version: for versionName 2.1 it is statistic_send2.1, and after a
            // successful send it blocks further sends for that version, while a failed send leaves
            // it unset so the next launch with network tries again.
            final String key = "statistic_send" + pi.versionName;
            final SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            if (Network.isNetworkAvailable(this) && !preferences.contains(key)) {
                new StatisticTask(this) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (result) {
                            preferences.edit().putBoolean(key, true).commit();
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            // Errors here, such as a failed package lookup, are printed and do not stop startup.
            e.printStackTrace();
        }
    }
}
