package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseDBModel;

/**
 * Marker icon of tourist points on the map.
 */
@DatabaseTable(tableName = MapIconModel.TABLE_NAME)
public class MapIconModel extends BaseDBModel {

    public static final String TABLE_NAME = "MapIcons";
    public static final String IMAGE_COLUMN = "image";

    /**
     * Only the image's _id is stored, -1 when there is none.
     */
    @DatabaseField(columnName = IMAGE_COLUMN, foreign = true, foreignColumnName = ID_COLUMN, defaultValue = "-1")
    private ImageModel image;

    public ImageModel getImage() {
        return image;
    }

    /**
     * Creates an image holding only the given id; later calls reuse it and overwrite the id.
     */
    public void setImage(int imageId) {
        if (image == null) {
            image = new ImageModel();
        }
        image.setId(imageId);
    }
}
