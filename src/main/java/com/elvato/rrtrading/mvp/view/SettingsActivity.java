/*
 * Hosts the settings screen and implements SettingsView for SettingsPresenter: the presenter
 * pushes values into the switches, labels and dialogs here, and the switch and button listeners
 * hand user actions back to it. Because the listeners are attached before the presenter loads the
 * settings, switches set from code also run the presenter's handlers. The activity itself also
 * reads visible user groups and favourite devices through the SQLite helper, lets the user pick a
 * group from a single-choice dialog, and removes devices from the favourites, borrowing and
 * releasing the helper around each database use.
 */
package com.elvato.rrtrading.mvp.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovex.doubler.data.AppSharedPreferences;
import com.syrovex.doubler.data.DataSourceController;
import com.syrovex.doubler.util.AutoShipmentInputFilter;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.BaseActivity;
import com.elvato.rrtrading.adapters.SettingsDeviceAdapter;
import com.elvato.rrtrading.core.SettingsController;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.DeviceModel;
import com.elvato.rrtrading.models.mainmodels.UserGroupModel;
import com.elvato.rrtrading.mvp.presenter.SettingsPresenter;
import com.elvato.rrtrading.utils.ActivityUnits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsActivity extends BaseActivity implements SettingsView {

    private SettingsPresenter presenter;
    private SwitchCompat vNotifSwitch, vMonitorInvoicesSwitch, switchOrdersComplete, automaticSwitch;
    private TextView currentShipmentValueTV;
    private ImageButton chooseShipmentValueBtn;
    private View autoShipmentValueContainer;
    private ProgressDialog mTaskDialog;
    private AlertDialog setAutoShipmentValueDialog;
    private EditText inputAutoShipValueET;
    private TextView currentUserGroupTV;
    private ViewGroup favoriteDevicesContainer;
    private SettingsDeviceAdapter devicesAdapter;
    /**
     * Kept in step with userGroupTitles: index i in the title array names userGroups.get(i), which
     * the selection dialog and onUserGroupChosen rely on.
     */
    private List<UserGroupModel> userGroups;
    private String[] userGroupTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before the presenter is created and attached, since initListeners
        // and loadPreset use them at once; listeners go on before loadPreset, so loaded values
        // also reach the presenter's handlers.
        initUI();
        presenter = new SettingsPresenter(this);
        presenter.attachView(this);
        initListeners();
        presenter.loadPreset();
        initUserGroupAndDevices();
    }

    private void initUI(){
        switchOrdersComplete = (SwitchCompat)findViewById(R.id.orders_complete_switcher);
        automaticSwitch = (SwitchCompat)findViewById(R.id.automatic_notifications_switcher);
        vNotifSwitch = (SwitchCompat) findViewById(R.id.pref_notifications_switcher);
        vMonitorInvoicesSwitch = (SwitchCompat) findViewById(R.id.invoices_notifications_switcher);
        autoShipmentValueContainer = findViewById(R.id.auto_shipment_container);
        currentShipmentValueTV = (TextView)findViewById(R.id.current_shipment_value_tv);
        chooseShipmentValueBtn = (ImageButton)findViewById(R.id.choose_shipment_value_btn);
    }

    private void initListeners(){
        vNotifSwitch.setOnCheckedChangeListener(pushNotificationListener);
        vMonitorInvoicesSwitch.setOnCheckedChangeListener(invoicesListener);
        chooseShipmentValueBtn.setOnClickListener(chooseShipmentValueListener);
        switchOrdersComplete.setOnCheckedChangeListener(ordersCompleteListener);
        automaticSwitch.setOnCheckedChangeListener(automaticShipmentListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.regular_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_settings_main_page_header;
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showError() {

    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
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
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void setTitleView(String name) {
        setTitle(name);
    }

    @Override
    public void showProgressDialog() {
        // The dialog is built once, cannot be cancelled by the user, and is shown only when not
        // already showing, so overlapping calls from several requests leave a single dialog.
        if (mTaskDialog == null) {
            mTaskDialog = new ProgressDialog(this);
            mTaskDialog.setMessage(getString(R.string.please_wait));
            mTaskDialog.setCancelable(false);
        }
        if (!mTaskDialog.isShowing())
            mTaskDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already closed, so handlers may
        // call it without having shown one.
        if (mTaskDialog != null && mTaskDialog.isShowing()) {
            mTaskDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setPushNotificationsCheckBoxState(boolean enable) {
        // setChecked fires the switch's listener only when the state actually changes, and so do
        // the other switch setters below.
        vNotifSwitch.setChecked(enable);
    }

    @Override
    public void setInvoicesCheckBoxState(boolean enable) {
        vMonitorInvoicesSwitch.setChecked(enable);
    }

    @Override
    public void setAutoShipmentValue(String value) {
        currentShipmentValueTV.setText(value);
    }

    @Override
    public void setAllOrdersMonitored(boolean b) {
        switchOrdersComplete.setChecked(b);
    }

    @Override
    public void initAutoShipmentDialog() {
        // Built once and reused; the minimum and maximum are read from preferences only on that
        // first build.
        if (setAutoShipmentValueDialog == null) {
            View viewInflated = LayoutInflater.from(this).inflate(R.layout.input_automatic_shipment_value_layout, null);
            inputAutoShipValueET = (EditText) viewInflated.findViewById(R.id.input_auto_ship_et);
            AppSharedPreferences prefs = DataSourceController.getSharedPref();
            float y = prefs.getMinShipValue();
            float x = prefs.getMaxShipValue();
            // The filter gets the stored minimum and maximum; Math.min(y, x) below takes the
            // smaller of the two as the floor, whichever order they arrive in.
            inputAutoShipValueET.setFilters(new InputFilter[]{new AutoShipmentInputFilter(y, x)});
            setAutoShipmentValueDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.settings_automatic_shipment_value_title))
                    .setView(viewInflated)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String value = inputAutoShipValueET.getText().toString();
                            // Empty input counts as 0. Any other text must parse as a double; a value
                            // below the minimum (the filter lets it be typed on the way) is raised to it.
                            double am = TextUtils.isEmpty(value) ? 0d : Math.max(Math.min(y, x), Double.parseDouble(value));
                            // E.g. with bounds 50 and 500, "20" becomes 50 and "120" stays 120
                            // before it reaches the presenter.
                            presenter.setAutoValueDialog(am);
                            // Clearing the field makes the reused dialog open empty next time;
                            // cancelling clears it the same way.
                            inputAutoShipValueET.setText("");
                            if (!automaticSwitch.isChecked())
                                automaticSwitch.setChecked(true);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            inputAutoShipValueET.setText("");
                        }
                    })
                    .create();
        }
        // Asks for the keyboard each time the dialog opens and focuses the field, so typing can
        // start at once.
        setAutoShipmentValueDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        inputAutoShipValueET.requestFocus();
        setAutoShipmentValueDialog.show();
    }

    @Override
    public void setAutoShipmentValueContainerVisibility(int visibility) {
        autoShipmentValueContainer.setVisibility(visibility);
    }

    @Override
    public void setAutomaticSwitch(boolean b) {
        automaticSwitch.setChecked(b);
    }

    public CompoundButton.OnCheckedChangeListener pushNotificationListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            presenter.pushNotificationListener(isChecked);
        }
    };

    public CompoundButton.OnCheckedChangeListener invoicesListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            presenter.invoicesListener(isChecked);
            // Turning invoice monitoring on also turns the push switch on, which runs
            // pushNotificationListener(true) and stores the flag; turning it off leaves push as it
            // is.
            if (isChecked && !vNotifSwitch.isChecked())
                vNotifSwitch.setChecked(true);
        }
    };

    public CompoundButton.OnCheckedChangeListener ordersCompleteListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            presenter.ordersCompleteListener(isChecked);
            // Same rule as for invoices: checking all-orders monitoring turns push on if it is
            // off.
            if (isChecked && !vNotifSwitch.isChecked())
                vNotifSwitch.setChecked(true);
        }
    };

    public View.OnClickListener chooseShipmentValueListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.shipmentLogic();
        }
    };

    public CompoundButton.OnCheckedChangeListener automaticShipmentListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            presenter.automaticShipmentListener(isChecked);
        }
    };

    /**
     * The user group, chosen from the visible groups of the UserGroups table in the current
     * language, and the favourite devices, each of which can be removed from the favourites here.
     */
    private void initUserGroupAndDevices() {
        currentUserGroupTV = (TextView) findViewById(R.id.current_user_group_tv);
        favoriteDevicesContainer = (ViewGroup) findViewById(R.id.favorite_devices_container);
        findViewById(R.id.choose_user_group_btn).setOnClickListener(chooseUserGroupListener);
        userGroups = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<DeviceModel> devices;
        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            // Only visible groups are kept, sorted by UserGroupModel's natural order, and the
            // titles are taken from the sorted list.
            for (UserGroupModel group : helper.getUserGroupDao().queryForAll()) {
                if (group.isVisible()) {
                    userGroups.add(group);
                }
            }
            Collections.sort(userGroups);
            for (UserGroupModel group : userGroups) {
                titles.add(group.getTitle());
            }
            // Favourite devices are the rows whose FAVORITE_COLUMN equals true, sorted by
            // DeviceModel's natural order.
            devices = helper.getDeviceDao().queryForEq(DeviceModel.FAVORITE_COLUMN, true);
            Collections.sort(devices);
        } finally {
            // The helper is given back even if a query throws; the collected lists are used only
            // after it is released.
            if (helper != null) {
                releaseHelperInternal();
            }
        }
        userGroupTitles = titles.toArray(new String[titles.size()]);
        int selected = getSelectedUserGroupIndex();
        // With no stored group among the visible ones the label stays empty.
        currentUserGroupTV.setText(selected >= 0 ? userGroupTitles[selected] : "");

        devicesAdapter = new SettingsDeviceAdapter(this, devices, removeDeviceListener, devicesNumberListener);
        // Any change the adapter reports rebuilds all favourite rows.
        devicesAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showFavoriteDevices();
            }
        });
        showFavoriteDevices();
        // Called once by hand so the "my devices" title is hidden from the start when there are no
        // favourites.
        devicesNumberListener.onItemsNumberChanged(devicesAdapter.getCount());
    }

    /** Position of the stored user group among the listed ones, -1 when none of them is stored. */
    private int getSelectedUserGroupIndex() {
        int userGroup = SettingsController.getInstance().getUserGroup();
        // Compares the stored group id with each listed group's id; a stored group that is hidden
        // or missing gives -1.
        for (int i = 0; i < userGroups.size(); i++) {
            if (userGroups.get(i).getId() == userGroup) {
                return i;
            }
        }
        return -1;
    }

    private void showFavoriteDevices() {
        // Every row is rebuilt from scratch, with no convertView, each time this runs.
        favoriteDevicesContainer.removeAllViews();
        for (int i = 0; i < devicesAdapter.getCount(); i++) {
            favoriteDevicesContainer.addView(devicesAdapter.getView(i, null, favoriteDevicesContainer));
        }
    }

    /**
     * Stores the chosen group. Opened from a module that needs a group (the "targetActionType"
     * and "goToModuleAfterAddingToFavorites" extras), it then goes on to that module, which sends
     * a user without favourite devices to pick one first.
     */
    private void onUserGroupChosen(int position) {
        // The group's id is stored, not its position, so reordering the list does not change the
        // choice.
        SettingsController.getInstance().setPrefUserGroup(userGroups.get(position).getId());
        currentUserGroupTV.setText(userGroupTitles[position]);
        Intent intent = getIntent();
        // The action type defaults to -1 when the extra is absent, and the module gets the same
        // "title" extra this screen was opened with.
        if (intent.getBooleanExtra("goToModuleAfterAddingToFavorites", false)) {
            finish();
            ActivityUnits.goToModuleByActionType(intent.getIntExtra("targetActionType", -1), this, getConfig(),
                    intent.getStringExtra("title"));
        }
    }

    public View.OnClickListener chooseUserGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle(R.string.settings_user_group)
                    .setSingleChoiceItems(userGroupTitles, getSelectedUserGroupIndex(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onUserGroupChosen(which);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    };

    public View.OnClickListener removeDeviceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row's remove button carries the device it shows.
            DeviceModel device = (DeviceModel) view.getTag();
            // The device is unmarked and written to the database before it leaves the adapter, so
            // it stays out of the list when the screen is built again.
            device.setFavorite(false);
            SQLiteDataHelper helper = getHelperInternal(SettingsActivity.this);
            try {
                helper.getDeviceDao().update(device);
            } finally {
                if (helper != null) {
                    releaseHelperInternal();
                }
            }
            devicesAdapter.removeItemById(device.getId());
        }
    };

    public SettingsDeviceAdapter.OnItemsNumberChangedListener devicesNumberListener = new SettingsDeviceAdapter.OnItemsNumberChangedListener() {
        @Override
        public void onItemsNumberChanged(int itemNumbers) {
            // The "my devices" header is hidden when the count is zero and shown otherwise.
            findViewById(R.id.my_devices_title).setVisibility(itemNumbers > 0 ? View.VISIBLE : View.GONE);
        }
    };
}
