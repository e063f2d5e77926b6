/*
 * Maps a tag row in the "Tags" table through ORMLite, with a sequence number, an and_conditional
 * flag and localized titles. isChecked is an in-memory flag only. Tags order naturally by sequence
 * number and then case-insensitive title. getComparator builds a comparator that applies any chain
 * of SortParameter keys in the order they are given.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.TagsLocalization;

import java.util.Comparator;

@DatabaseTable(tableName = TagModel.TABLE_NAME)
public class TagModel extends BaseLocalizableModel<TagsLocalization> implements Comparable<TagModel> {

	/**
	 * These are the sort keys accepted by getComparator. Their order in the argument list is the
	 * order in which they are tried.
	 */
	public static enum SortParameter {
		BY_ORDER, BY_TITLE;
	}

	public static final String TABLE_NAME = "Tags";
	public static final String AND_CONDITIONAL_COLUMN = "and_conditional";
	public static final String ORDER_COLUMN = "order_column";

	/**
	 * This column list mixes "_id" and "localizedTagsTitle" with this class's two column
	 * constants.
	 */
	public static String[] TAGS_COLUMNS = {
		"_id", "localizedTagsTitle", TagModel.ORDER_COLUMN, TagModel.AND_CONDITIONAL_COLUMN
	};

	@DatabaseField(columnName = ORDER_COLUMN)
	private int sequenceNumber;
	@DatabaseField(columnName = AND_CONDITIONAL_COLUMN)
	private boolean andConditional;

	private boolean isChecked;

	@ForeignCollectionField(columnName = "owner")
	private ForeignCollection<TagsLocalization> localizationFields;

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isAndConditional() {
		return andConditional;
	}

	public void setAndConditional(boolean andConditional) {
		this.andConditional = andConditional;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	@Override
	public boolean isVisible() {
		return !TextUtils.isEmpty(getTitle());
	}

	@Override
	public ForeignCollection<TagsLocalization> getLocalizationFields() {
		return localizationFields;
	}

	@Override
	public int compareTo(TagModel another) {
		// A null argument compares as smaller, so in an ascending sort it would come before every
		// tag.
		if (another == null) {
			return 1;
		}
		if (sequenceNumber > another.sequenceNumber) {
			return 1;
		} else if (sequenceNumber < another.sequenceNumber) {
			return -1;
		} else {
			// Equal sequence numbers fall back to a case-insensitive title comparison. For
			// example, order 2 "beta" against order 2 "Alpha" gives a positive result.
			return getTitle().compareToIgnoreCase(another.getTitle());
		}
	}

	@Override
	public String getTitle() {
		checkCurrentLocalization();
		return currentLocalization == null ? "" : currentLocalization.getTitle();
	}

	@Override
	public String toString() {
		return getTitle();
	}

	public static Comparator<TagModel> getComparator(SortParameter... sortParameters) {
		return new TagComparator(sortParameters);
	}

	private static class TagComparator implements Comparator<TagModel> {

		private SortParameter[] parameters;

		private TagComparator(SortParameter... sortParameters) {
			this.parameters = sortParameters;
		}

		@Override
		public int compare(TagModel lhs, TagModel rhs) {
			// The keys are tried in the order they were passed, and the first non-zero result
			// decides. If every key ties, or no keys were passed, the result is 0.
			for (SortParameter sortParameter : parameters) {
				switch (sortParameter) {
					case BY_ORDER:
						int itemSequenceNumber = lhs.getSequenceNumber();
						int anotherItemSequenceNumber = rhs.getSequenceNumber();
						if (itemSequenceNumber > anotherItemSequenceNumber) {
							return 1;
						} else if (itemSequenceNumber < anotherItemSequenceNumber) {
							return -1;
						} else {
							// Within BY_ORDER, a tie on sequence is broken by a case-insensitive
							// title comparison. The method returns only when that comparison is
							// non-zero; otherwise it moves on to the next key.
							int ignoreCaseResult = lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
							if (ignoreCaseResult != 0) {
								return ignoreCaseResult;
							}
						}
						break;
					case BY_TITLE:
						// BY_TITLE compares case-sensitively, unlike the BY_ORDER fallback. For
						// example, "a" against "B" gives 97 - 66 = 31, a positive result, whereas
						// a case-insensitive comparison would give a negative one.
						int titleResult = lhs.getTitle().compareTo(rhs.getTitle());
						if (titleResult != 0) {
							return titleResult;
						}
						break;
				}
			}
			return 0;
		}
	}
}
