/*
 * Response of the orders endpoint, together with the column names of the orders table. Data
 * carries the ship-button state, totals, shipment timing and the order lines. Each Order is one
 * part line with its status and per-language status texts. Values extends BaseColumns, so _ID is
 * available alongside the listed columns.
 */
package com.syrovex.doubler.rest.model;

import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;

public class Orders extends GeneralRestResponse {

    @SerializedName("data")
    public Data body;


    public class Data {

        /**
         * Same JSON key as in AutoShip, spelled with three p's.
         */
        @SerializedName("user_shippping_companies")
        public ShipCompany[] companies;

        @SerializedName("is_ship_button_available")
        public boolean isShipAvailable;

        @SerializedName("ship_button_no_available_reason")
        public String noShipReason;

        @SerializedName("ship_button_confirm_note")
        public String noteForConfirmShip;

        /**
         * The field name starts with a non-Latin letter that looks like c, so a search for
         * confirmShip does not find it; Gson binds it through the annotation.
         */
        @SerializedName("ship_button_confirm_fee")
        public boolean сonfirmShip;

        @SerializedName("ship_button_confirm_text")
        public String confirmShipMessage;

        @SerializedName("order_lines")
        public Order[] orderLines;

        @SerializedName("order_total")
        public double totalPrice;

        @SerializedName("order_total_in_warehouse")
        public double totalPriceInWarehouse;

        /**
         * Both timing values are seconds held as doubles, taken as the server sends them.
         */
        @SerializedName("seconds_till_next_shipment")
        public double secondsTillEndOfShipment;

        @SerializedName("next_shipment_period_duration")
        public double secondsOfNextShipmentPeriod;

    }


    public class Order {

        @SerializedName("part_number")
        public String partNumber;

        @SerializedName("delivery_speed")
        public String deliverySpeed;

        @SerializedName("price")
        public double price;

        @SerializedName("quantity")
        public int quantity;

        @SerializedName("in_warehouse")
        public boolean isWarehouse;

        @SerializedName("is_monitored")
        public boolean isMonitored;

        @SerializedName("notes")
        public String remark;

        @SerializedName("status_text")
        public String statusText;

        @SerializedName("status_id")
        public int statusId;

        @SerializedName("description")
        public String description;

        /**
         * One entry per localization of the status text.
         */
        @SerializedName("localizations")
        public StatusTextLocalization[] statusTextLocalizations;
    }

    public interface Values extends BaseColumns {
        String TABLE_NAME = "orders";

        String PART_NUMBER = "part_number";
        String DELIVERY_SPEED = "delivery_speed";
        String PRICE = "price";
        String QUANTITY = "quantity";
        String IN_WAREHOUSE = "in_warehouse";
        String IS_MONITORED = "is_monitored";
        /**
         * The REMARK constant and the remark field both map to the key notes.
         */
        String REMARK = "notes";
        String STATUS_TEXT = "status_text";
        String STATUS_ID = "status_id";
        String DESCRIPTION = "description";

        /**
         * Five per-language status column names, kept separate from status_text.
         */
        String STATUS_EN = "statusEn";
        String STATUS_DE = "statusDe";
        String STATUS_ES = "statusEs";
        String STATUS_NL = "statusNl";
        String STATUS_FR = "statusFr";

        String SHIP_COMPANIES = "ship_companies";
        String SHIP_NOW_MODEL = "ship_now_model";
    }

}
