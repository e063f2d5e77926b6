/*
 * Maps one row of the Users table: an email, a LinkedIn name and id, a QR code id and URL, and the
 * user id and code. Each field is bound to a column named by the constants below. Apart from
 * getters and setters, only hasQRCode reads these fields, combining two of them.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

@DatabaseTable(tableName = UserModel.TABLE_NAME)
public class UserModel extends BaseDBModel {

    public static final String TABLE_NAME = "Users";

    /**
     * Column names are public so queries elsewhere can name the same columns the annotations map.
     */
    public static final String LINKED_IN_NAME_COLUMN = "linkedInName";
    public static final String LINKED_IN_ID_COLUMN = "linkedInId";
    public static final String QR_CODE_URL_COLUMN = "qr_code_url";
    public static final String QR_CODE_ID_COLUMN = "qr_code_id";
    public static final String USER_ID_COLUMN = "userid";
    public static final String CODE_COLUMN = "code";
    public static final String EMAIL_COLUMN = "email";

    @DatabaseField(columnName = EMAIL_COLUMN)
    private String email;

    @DatabaseField(columnName = LINKED_IN_NAME_COLUMN)
    private String LinkedInName;

    @DatabaseField(columnName = LINKED_IN_ID_COLUMN)
    private String linkedInId;

    @DatabaseField(columnName = QR_CODE_URL_COLUMN)
    private String qrCodeUrl;

    @DatabaseField(columnName = QR_CODE_ID_COLUMN)
    private int qrCodeId;

    /**
     * The table's default for this column is the string "-1", and for the code column below it is
     * "0"; both are stored as text, not numbers.
     */
    @DatabaseField(columnName = USER_ID_COLUMN, defaultValue = "-1")
    private String userID;

    @DatabaseField(columnName = CODE_COLUMN, defaultValue = "0")
    private String userCode;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLinkedInName() {
        return LinkedInName;
    }

    public void setLinkedInName(String linkedInName) {
        LinkedInName = linkedInName;
    }

    public String getLinkedInId() {
        return linkedInId;
    }

    public void setLinkedInId(String linkedInId) {
        this.linkedInId = linkedInId;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public int getQrCodeId() {
        return qrCodeId;
    }

    public void setQrCodeId(int qrCodeId) {
        this.qrCodeId = qrCodeId;
    }

    /**
     * Both parts are required: id 5 with an empty or null URL gives false, and any URL with an id
     * of 0 or below also gives false.
     */
    public boolean hasQRCode() {
        return qrCodeId > 0 && !TextUtils.isEmpty(qrCodeUrl);
    }

}
