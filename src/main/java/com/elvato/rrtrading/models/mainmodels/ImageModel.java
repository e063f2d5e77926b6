package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

/**
 * A downloaded image. The file itself is kept under its id (ImageUtils.getImageFile); the row
 * keeps the address it was downloaded from, so it can be fetched again.
 */
@DatabaseTable(tableName = ImageModel.TABLE_NAME)
public class ImageModel extends BaseDBModel {

    public static final String TABLE_NAME = "Images";
    public static final String URL_COLUMN = "url";

    @DatabaseField(columnName = URL_COLUMN)
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
