package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.LocationLocalization;

/**
 * A location (room, stand, area) on a floor. Its title comes from the current localization.
 */
@DatabaseTable(tableName = LocationModel.TABLE_NAME)
public class LocationModel extends BaseLocalizableModel<LocationLocalization> {

	public static final String TABLE_NAME = "Locations";
	public static final String FLOOR_COLUMN = "floor";
	/**
	 * On an overview floor the code holds the id of the floor the location opens.
	 */
	public static final String CODE_COLUMN = "code";
	public static final String ORDER_COLUMN = "sequence";
	public static final String FICTIVE_COLUMN = "fictive";
	public static final String USED_FOR_MEETINGS_COLUMN = "usedForMeetings";
	public static final String INDOORS_X_COLUMN = "indoorsX";
	public static final String INDOORS_Y_COLUMN = "indoorsY";

	@DatabaseField(columnName = FLOOR_COLUMN, foreign = true, foreignColumnName = "_id")
	private FloorModel floor;
	@DatabaseField(columnName = CODE_COLUMN)
	private String code;
	@DatabaseField(columnName = ORDER_COLUMN)
	private int order;
	/**
	 * A fictive location exists only to group items; it is not shown as a place.
	 */
	@DatabaseField(columnName = FICTIVE_COLUMN)
	private boolean fictive;
	@DatabaseField(columnName = USED_FOR_MEETINGS_COLUMN)
	private boolean usedForMeetings;
	/**
	 * -1 when the location has no indoors coordinates.
	 */
	@DatabaseField(columnName = INDOORS_X_COLUMN)
	private int indoorsX;
	@DatabaseField(columnName = INDOORS_Y_COLUMN)
	private int indoorsY;
	@ForeignCollectionField
	private ForeignCollection<LocationLocalization> localizationFields;
	/**
	 * Not annotated, so it is not stored and is lost when the row is reloaded.
	 */
	private String utilityTitle;

	/**
	 * ORMLite creates rows through this no-argument constructor.
	 */
	public LocationModel() {
		// nop
	}

	public FloorModel getFloor() {
		return floor;
	}

	/**
	 * Builds a floor holding only the id; ORMLite writes just that id to the floor column. An
	 * existing instance is changed in place.
	 */
	public void setFloor(int floorId) {
		if (floor == null) {
			floor = new FloorModel();
		}
		floor.setId(floorId);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isFictive() {
		return fictive;
	}

	public void setFictive(boolean fictive) {
		this.fictive = fictive;
	}

	public void setUsedForMeetings(boolean usedForMeetings) {
		this.usedForMeetings = usedForMeetings;
	}

	public void setIndoorsX(int indoorsX) {
		this.indoorsX = indoorsX;
	}

	public void setIndoorsY(int indoorsY) {
		this.indoorsY = indoorsY;
	}

	@Override
	public String getTitle() {
		checkCurrentLocalization();
		return currentLocalization == null ? "" : currentLocalization.getTitle();
	}

	@Override
	public boolean isVisible() {
		return !TextUtils.isEmpty(getTitle());
	}

	@Override
	public ForeignCollection<LocationLocalization> getLocalizationFields() {
		return localizationFields;
	}

	public String getUtilityTitle() {
		return utilityTitle;
	}

	public void setUtilityTitle(String utilityTitle) {
		this.utilityTitle = utilityTitle;
	}
}
