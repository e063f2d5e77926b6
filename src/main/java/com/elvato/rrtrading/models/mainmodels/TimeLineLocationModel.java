/*
 * Maps a timeline location row in the "TimeLineLocations" table with a sequence column and
 * localized titles. getTitle returns "" for an id of 0 or a missing localization, and isVisible
 * depends on that title. utilityTitle is an extra in-memory string that is not stored.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.TimeLineLocationLocalization;

@DatabaseTable(tableName = TimeLineLocationModel.TABLE_NAME)
public class TimeLineLocationModel extends BaseLocalizableModel<TimeLineLocationLocalization> {

	public static final String TABLE_NAME = "TimeLineLocations";
	public static final String ORDER_COLUMN = "sequence";

	/**
	 * ORMLite builds rows through a no-argument constructor, so this one has to stay if other
	 * constructors are added.
	 */
	public TimeLineLocationModel() {
		// nop
	}

	@DatabaseField(columnName = ORDER_COLUMN)
	private int order;
	@ForeignCollectionField
	private ForeignCollection<TimeLineLocationLocalization> localizationFields;
	private String utilityTitle;

	@Override
	public String getTitle() {
		// An id of 0 returns "" without touching the localizations, which also makes isVisible
		// false for such an instance.
		if (getId() == 0) {
			return "";
		}
		checkCurrentLocalization();
		return currentLocalization == null ? "" : currentLocalization.getTitle();
	}

	@Override
	public boolean isVisible() {
		return !TextUtils.isEmpty(getTitle());
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public ForeignCollection<TimeLineLocationLocalization> getLocalizationFields() {
		return localizationFields;
	}

	public String getUtilityTitle() {
		return utilityTitle;
	}

	public void setUtilityTitle(String utilityTitle) {
		this.utilityTitle = utilityTitle;
	}
}
