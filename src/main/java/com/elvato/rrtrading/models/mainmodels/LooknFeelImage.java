/*
 * Stores one look-and-feel image attribute that points at up to four ImageModel rows, one for each
 * screen density bucket, through foreign keys on the image "_id" column. Each int setter makes a
 * placeholder ImageModel that holds only the given id when the field is empty, so ORMLite has a
 * key to write. setImage and getImage pick the matching field from an LFUtils.Dpi value, so
 * callers can work with any density without naming a field.
 */
package com.elvato.rrtrading.models.mainmodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLFAttribute;
import com.elvato.rrtrading.utils.LFUtils;

/**
 * ORMLite database model
 */
@DatabaseTable(tableName = LooknFeelImage.TABLE_NAME)
public class LooknFeelImage extends BaseLFAttribute {

    /**
     * Type codes for background, main and additional images; this class never reads them.
     */
    public static final int TYPE_BG_IMAGE = 21;
    public static final int TYPE_MAIN_IMAGE = 22;
    public static final int TYPE_ADDITIONAL_IMAGE = 23;

    public static final String TABLE_NAME = "LooknFeelImage";
    public static final String IMAGE_MDPI_COLUMN = "imageMdpi";
    public static final String IMAGE_HDPI_COLUMN = "imageHdpi";
    public static final String IMAGE_XHDPI_COLUMN = "imageXHdpi";
    public static final String IMAGE_XXHDPI_COLUMN = "imageXXHdpi";

    /**
     * Each density column holds the referenced ImageModel's _id and defaults to -1 in the table;
     * foreignAutoCreate lets ORMLite insert the referenced ImageModel when its id is not set.
     */
    @DatabaseField(columnName = IMAGE_MDPI_COLUMN, foreign = true, foreignAutoCreate = true,
            foreignColumnName = "_id", defaultValue = "-1")
    private ImageModel imageMdpi;

    @DatabaseField(columnName = IMAGE_HDPI_COLUMN, foreign = true, foreignAutoCreate = true,
            foreignColumnName = "_id", defaultValue = "-1")
    private ImageModel imageHdpi;

    @DatabaseField(columnName = IMAGE_XHDPI_COLUMN, foreign = true, foreignAutoCreate = true,
            foreignColumnName = "_id", defaultValue = "-1")
    private ImageModel imageXHdpi;

    @DatabaseField(columnName = IMAGE_XXHDPI_COLUMN, foreign = true, foreignAutoCreate = true,
            foreignColumnName = "_id", defaultValue = "-1")
    private ImageModel imageXXHdpi;

    public ImageModel getImageMdpi() {
        return imageMdpi;
    }

    /**
     * An existing ImageModel is reused and only its id is replaced, so any reference obtained
     * earlier from getImageMdpi sees the new id too; the HDPI, XHDPI and XXHDPI setters below
     * follow the same pattern.
     */
    public void setImageMdpi(int imageMdpi) {
        if (this.imageMdpi == null) {
            this.imageMdpi = new ImageModel();
        }
        this.imageMdpi.setId(imageMdpi);
    }

    public ImageModel getImageHdpi() {
        return imageHdpi;
    }

    public void setImageHdpi(int imageHdpi) {
        if (this.imageHdpi == null) {
            this.imageHdpi = new ImageModel();
        }
        this.imageHdpi.setId(imageHdpi);
    }

    public ImageModel getImageXHdpi() {
        return imageXHdpi;
    }

    public void setImageXHdpi(int imageXHdpi) {
        if (this.imageXHdpi == null) {
            this.imageXHdpi = new ImageModel();
        }
        this.imageXHdpi.setId(imageXHdpi);
    }

    public ImageModel getImageXXHdpi() {
        return imageXXHdpi;
    }

    public void setImageXXHdpi(int imageXXHdpi) {
        if (this.imageXXHdpi == null) {
            this.imageXXHdpi = new ImageModel();
        }
        this.imageXXHdpi.setId(imageXXHdpi);
    }

    /**
     * Sends the id to the field for the given density, so setImage(7, XHDPI) leaves imageXHdpi
     * holding id 7. A Dpi value outside these four cases changes nothing, and a null dpi throws
     * NullPointerException at the switch.
     */
    public void setImage(int imageId, LFUtils.Dpi dpi) {
        switch (dpi) {
            case HDPI:
                setImageHdpi(imageId);
                break;
            case MDPI:
                setImageMdpi(imageId);
                break;
            case XHDPI:
                setImageXHdpi(imageId);
                break;
            case XXHDPI:
                setImageXXHdpi(imageId);
                break;
        }
    }

    /**
     * Returns the stored reference for the density, which is null if that density was never set; a
     * null dpi throws NullPointerException.
     */
    public ImageModel getImage(LFUtils.Dpi dpi) {
        switch (dpi) {
            case HDPI:
                return imageHdpi;
            case MDPI:
                return imageMdpi;
            case XHDPI:
                return imageXHdpi;
            case XXHDPI:
                return imageXXHdpi;
        }
        // Reached only for Dpi values that have no case above.
        return null;
    }

}
