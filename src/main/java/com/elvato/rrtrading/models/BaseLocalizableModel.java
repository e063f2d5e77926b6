/*
 * Base for entities that have per-language text rows. Subclasses expose their localization
 * collection, and checkCurrentLocalization caches in currentLocalization the entry that matches
 * Global.currentLanguage, for getters to use. The image is a foreign ImageModel stored by id, and
 * ByTitleComparator orders models by title.
 */
package com.elvato.rrtrading.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.models.mainmodels.ImageModel;

import java.util.Comparator;

public abstract class BaseLocalizableModel<T extends BaseLocalization> extends BaseDBModel {
    public static final String IMAGE_COLUMN = "image";
    public static final ByTitleComparator BY_TITLE_COMPARATOR = new ByTitleComparator();

    @DatabaseField(columnName = IMAGE_COLUMN, foreign = true, foreignColumnName = ID_COLUMN, foreignAutoCreate = true, defaultValue = "-1")
    public ImageModel image;

    protected T currentLocalization;

    /**
     * Skips the search while the cached entry still matches the current language. Otherwise it
     * takes the first matching entry, and if none matches, the previous value, possibly null,
     * stays.
     */
    protected void checkCurrentLocalization() {
        if (currentLocalization != null && currentLocalization.getLanguage().equals(Global.currentLanguage)) {
            return;
        }

        if (getLocalizationFields() != null) {
            for (T localizationField : getLocalizationFields()) {
                if (localizationField.getLanguage().equals(Global.currentLanguage)) {
                    currentLocalization = localizationField;
                    break;
                }
            }
        }
    }

    public ImageModel getImage() {
        return image;
    }

    /**
     * The -1 mirrors the column default used when no image is linked.
     */
    public int getImageId() {
        return image == null ? -1 : image.getId();
    }

    public void setImage(int imageId) {
        if (image == null) {
            image = new ImageModel();
        }
        image.setId(imageId);
    }

    public abstract String getTitle();

    public abstract boolean isVisible();

    public abstract ForeignCollection<T> getLocalizationFields();

    /**
     * Comparison ignores case, so "apple" sorts before "Banana"; both titles must be non-null.
     */
    public static class ByTitleComparator implements Comparator<BaseLocalizableModel> {
        @Override
        public int compare(BaseLocalizableModel lmodel, BaseLocalizableModel rmodel) {
            return lmodel.getTitle().compareToIgnoreCase(rmodel.getTitle());
        }
    }
}
