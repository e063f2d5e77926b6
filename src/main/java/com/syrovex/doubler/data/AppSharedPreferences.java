/*
 * Keeps account details, push settings, order filters, auto-ship limits and balance totals in
 * fields that are loaded once from the private "general_pref" preferences file when the object is
 * built. Each setter changes its field and then writes the same value with apply(), so getters
 * only read the in-memory copy. Another instance does not see these later writes in its own
 * fields, because each one reads the file only in its constructor or in clearData. saveAutoShip
 * rounds the three server amounts to two decimals and writes all four auto-ship values in one
 * editor.
 */
package com.syrovex.doubler.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrovex.doubler.rest.model.AutoShip;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class AppSharedPreferences {

	private static final String GENERAL_PREFERENCE = "general_pref";
	/**
	 * Every preferences lookup and editor goes through this context, which is kept for the life of
	 * the object.
	 */
	private Context context;

	private String tokenKey = "token_key";
	private String loginKey = "login_key";
	private String passwordKey = "password_key";
	private String gcmTokenKey = "gcm_token_key";
	private String enablePushKey = "enable_push_key";
	private String monitorInvoicesKey = "monitor_invoices_key";
	private String statusFiltersKey = "status_filters_key";

	private String autoShipAllowedKey = "auto_ship_allow_key";
	private String minShipValueKey = "min_ship_value_key";
	private String maxShipValueKey = "max_ship_value_key";
	private String currentShipValueKey = "current_ship_value_key";

	private String totalOrdersPriceKey = "total_orders_price_key";
	private String inWarehouseOrdersPriceKey = "in_warehouse_orders_price_key";
	private String invoicesUserBalanceKey = "invoices_user_balance_key";
	private String showUserBalanceKey = "showUserBalanceKey";

	private String token;
	private String login;
	private String password;
	private String gcmToken;
	private boolean enablePush;
	private boolean monitorInvoices;
	private Set<String> orderStatusFilters;

	private boolean allowAutoShip;
	private float minShipValue;
	private float maxShipValue;
	private float currentShipValue;

	private float totalOrdersPrice;
	private float inWarehouseOrdersPrice;
	private float invoicesUserBalance;
	private boolean showUserBalance;

	public AppSharedPreferences (Context context) {
		this.context = context;
		initSharedPreference();
	}
	
	/**
	 * The defaults are empty strings, false flags and zero amounts, but the current ship value
	 * defaults to -1, so a value that was never stored reads as -1 and not as 0.
	 */
	private void initSharedPreference() {
		SharedPreferences shPreferences = context.getSharedPreferences(GENERAL_PREFERENCE, Context.MODE_PRIVATE);
		token = shPreferences.getString(tokenKey, "");
		login = shPreferences.getString(loginKey, "");
		password = shPreferences.getString(passwordKey, "");
		gcmToken = shPreferences.getString(gcmTokenKey, "");
		enablePush = shPreferences.getBoolean(enablePushKey, false);
		monitorInvoices = shPreferences.getBoolean(monitorInvoicesKey, false);
		orderStatusFilters = shPreferences.getStringSet(statusFiltersKey, new HashSet<String>());

		allowAutoShip = shPreferences.getBoolean(autoShipAllowedKey,false);
		minShipValue = shPreferences.getFloat(minShipValueKey,0);
		maxShipValue = shPreferences.getFloat(maxShipValueKey,0);
		currentShipValue = shPreferences.getFloat(currentShipValueKey,-1);

		totalOrdersPrice = shPreferences.getFloat(totalOrdersPriceKey, 0);
		inWarehouseOrdersPrice = shPreferences.getFloat(inWarehouseOrdersPriceKey, 0);
		invoicesUserBalance = shPreferences.getFloat(invoicesUserBalanceKey, 0);
		showUserBalance = shPreferences.getBoolean(showUserBalanceKey, false);
	}

	public void clearData() {
		// Clearing removes every key in the file, and the reload then resets every cached field to
		// its default, which the fields would not do on their own. apply() updates the in-memory
		// preferences at once, so the reload already sees the empty file.
		getEditor().clear().apply();
		initSharedPreference();
	}

	/**
	 * Each call opens a new editor, so every setter commits its own change on its own.
	 */
	private SharedPreferences.Editor getEditor() {
		return context.getSharedPreferences(GENERAL_PREFERENCE, Context.MODE_PRIVATE).edit();
	}

	public void setToken(String token) {
		this.token = token;
		getEditor().putString(tokenKey, token).apply();
	}

	public String getAuthToken() {
		return this.token;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
		getEditor().putString(loginKey, login).apply();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		getEditor().putString(passwordKey, password).apply();
	}

	public String getGcmToken() {
		return gcmToken;
	}

	public void setGcmToken(String gcmToken) {
		this.gcmToken = gcmToken;
		getEditor().putString(gcmTokenKey, gcmToken).apply();
	}

	public boolean isPushEnabled() {
		return enablePush;
	}

	public void setPushEnabled(boolean enable) {
		this.enablePush = enable;
		getEditor().putBoolean(enablePushKey, enablePush).apply();
	}

	public boolean isMonitorInvoices() {
		return monitorInvoices;
	}

	public void setMonitorInvoices(boolean monitorInvoices) {
		this.monitorInvoices = monitorInvoices;
		getEditor().putBoolean(monitorInvoicesKey, monitorInvoices).apply();
	}

	/**
	 * The set is returned by reference, not copied, so a caller that changes it also changes the
	 * cached field.
	 */
	public Set<String> getOrderStatusFilters() {
		return orderStatusFilters;
	}

	public void setOrderStatusFilters(Set<String> filter) {
		this.orderStatusFilters = filter;
		// The same set object is both cached here and handed to the editor.
		getEditor().putStringSet(statusFiltersKey, filter).apply();
	}

	public boolean isAllowAutoShip() {
		return allowAutoShip;
	}

	public void setAllowAutoShip(boolean enable) {
		this.allowAutoShip = enable;
		getEditor().putBoolean(autoShipAllowedKey, enable).apply();
	}

	public float getMinShipValue() {
		return minShipValue;
	}

	public void setMinShipValue(float minShipValue) {
		this.minShipValue = minShipValue;
		getEditor().putFloat(minShipValueKey, minShipValue).apply();
	}

	public float getMaxShipValue() {
		return maxShipValue;
	}

	public void setMaxShipValue(float maxShipValue) {
		this.maxShipValue = maxShipValue;
		getEditor().putFloat(maxShipValueKey, maxShipValue).apply();
	}

	public float getCurrentShipValue() {
		return currentShipValue;
	}

	public void setCurrentShipValue(float currentShipValue) {
		this.currentShipValue = currentShipValue;
		getEditor().putFloat(currentShipValueKey, currentShipValue).apply();
	}

	public void saveAutoShip(AutoShip.Data data){
		// Each amount is scaled by 100, rounded to a whole number and divided back as a float,
		// which keeps two decimals: 12.347 gives 1234.7, then 1235, then 12.35.
		float min = Math.round(BigDecimal.valueOf(data.minShipValue).doubleValue() * 100) / 100F;
		float max = Math.round(BigDecimal.valueOf(data.maxShipValue).doubleValue() * 100) / 100F;
		float current = Math.round(BigDecimal.valueOf(data.currentShipValue).doubleValue() * 100) / 100F;

		allowAutoShip = true;
		allowAutoShip = data.allowShip;
		minShipValue = min;
		maxShipValue = max;
		currentShipValue = current;

		// All four values go into one editor so that they are applied together.
		getEditor()
				.putBoolean(autoShipAllowedKey, allowAutoShip)
				.putFloat(minShipValueKey, min)
				.putFloat(maxShipValueKey, max)
				.putFloat(currentShipValueKey, current)
				.apply();
	}

	public float getTotalOrdersPrice() {
		return totalOrdersPrice;
	}

	public void setTotalOrdersPrice(float totalOrdersPrice) {
		this.totalOrdersPrice = totalOrdersPrice;
		getEditor().putFloat(totalOrdersPriceKey, this.totalOrdersPrice).apply();
	}

	public float getInWarehouseOrdersPrice() {
		return inWarehouseOrdersPrice;
	}

	public void setInWarehouseOrdersPrice(float inWarehouseOrdersPrice) {
		this.inWarehouseOrdersPrice = inWarehouseOrdersPrice;
		getEditor().putFloat(inWarehouseOrdersPriceKey, this.inWarehouseOrdersPrice).apply();
	}

	public float getInvoicesUserBalance() {
		return invoicesUserBalance;
	}

	/**
	 * Amounts are stored as floats, so like the other totals they keep only about seven
	 * significant digits.
	 */
	public void setInvoicesUserBalance(float invoicesUserBalance) {
		this.invoicesUserBalance = invoicesUserBalance;
		getEditor().putFloat(invoicesUserBalanceKey, this.invoicesUserBalance).apply();
	}

	public boolean getShowUserBalance() {
		return showUserBalance;
	}

	public void setShowUserBalance(boolean showUserBalance) {
		this.showUserBalance = showUserBalance;
		getEditor().putBoolean(showUserBalanceKey, this.showUserBalance).apply();
	}
}
