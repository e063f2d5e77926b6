package com.elvato.rrtrading.db;
import android.database.Cursor;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.elvato.rrtrading.models.relations.SavedTags;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SQLiteDataHelper extends OrmLiteSqliteOpenHelper {

    public class PreparedQueries {

    	/**
    	 * Selections and columns below refer to these aliases (H, HL, F, FL, L, R, NL, SM), so
    	 * renaming an alias means updating every query that uses it.
    	 */
    	private String HORECAS_TABLE = String.format("%s as H LEFT JOIN %s as HL on H.%s = HL.%s", "facilities", "HorecasLocalization", "_id", "owner");
        private String FAQ_TABLE = String.format("%s as F LEFT JOIN %s as FL on F.%s = FL.%s", "sections", "SectionLocalization", "_id", "owner");
        
    	/**
    	 * Positional arguments let %1$s name the content list table three times. The "_id" in the
    	 * join to NL is qualified for the same reason as in getContentList.
    	 */
    	private String SUB_MODULES_CONTENT_LIST_TABLE = String.format(
        	"%1$s LEFT JOIN %2$s as NL ON %1$s.%3$s = NL.%4$s LEFT JOIN %5$s as SM ON SM.%6$s = %1$s.%7$s",
        	"Contentlist", 
        	"ContentListLocalization", 
        	"_id", 
        	"owner", 
        	"Submodule", 
        	"_id", 
        	"submoduleId"
        );

        private String ALL_TAGS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "Tags", "TagsLocalization", "_id", "owner");
        private String HOME_BUTTONS_TABLE = String.format("%s as L LEFT JOIN %s as R on L.%s = R.%s", "LooknFeel", "LooknFeelLocalization", "_id", "owner");

        /**
         * Both CL.language and HL.language are bound to selectedLanguage. A category is listed
         * only when it has a localization and a matching item in that language.
         */
        public Cursor categoriesInHorecas(String selectedLanguage, Set<Integer> itemsId, String searchQuery, String[] resultColumns) {
        	StringBuilder selection = new StringBuilder();

            selection.append("CL.").append("language").append(" = ? AND ");
            selection.append("HL.").append("language").append(" = ?");
            if (itemsId != null && !itemsId.isEmpty()) {
        	   // The ids are Integers joined as literals, so only numbers enter the IN list. A
        	   // null or empty set adds no filter, so all rows match.
        	   selection.append(" AND C.").append("_id").append(" in (").append(TextUtils.join(", ", itemsId)).append(")");
            }
            if (!TextUtils.isEmpty(searchQuery)) {
            	selection.append(" AND (").append("localizedHorecasFullDescr").append(" LIKE ?").append(" OR ").append("localizedHorecasTitle").append(" LIKE ?").append(")");
            }
            
            ArrayList<String> columns = new ArrayList<String>();
            columns.add("C._id");
            columns.add("C.image as category_logo");
            columns.addAll(Arrays.asList(resultColumns));

            return SQLiteDataHelper.this.getWritableDatabase().query(
            	CATEGORIES_EXIST_IN_HORECAS,
            	columns.toArray(new String[columns.size()]), 
            	selection.toString(), 
            	TextUtils.isEmpty(searchQuery) ? new String[] {selectedLanguage, selectedLanguage} : new String[] {selectedLanguage, selectedLanguage, searchQuery, searchQuery}, 
            	"C._id", 
            	null, 
            	String.format("C.%s, %s COLLATE LOCALIZED", "sequence", "localizedCategoryTitle")
            );
        }
        public Cursor horecasByCategory(String selectedLanguage, int categoryId, Set<Integer> itemsId, String searchQuery) {
            StringBuilder selection = new StringBuilder();

            selection.append("language").append(" = ? AND ").append("category").append(" = ?");
            if (itemsId != null && !itemsId.isEmpty()) {
            	selection.append(" AND ").append("_id").append(" in (").append(TextUtils.join(", ", itemsId)).append(")");
            }
            if (!TextUtils.isEmpty(searchQuery)) {
            	selection.append(" AND (").append("localizedHorecasFullDescr").append(" LIKE ?").append(" OR ").append("localizedHorecasTitle").append(" LIKE ?").append(")");
            }

            ArrayList<String> resultColumns = new ArrayList<String>();
            resultColumns.add("_id");
            resultColumns.add("H.image as item_logo");
            resultColumns.add("localizedHorecasTitle as item_title");

            return SQLiteDataHelper.this.getWritableDatabase().query(
            		HORECAS_TABLE,
            		resultColumns.toArray(new String[resultColumns.size()]),
            		selection.toString(),
            		TextUtils.isEmpty(searchQuery) ? new String[] {selectedLanguage, String.valueOf(categoryId)} : new String[] {selectedLanguage, String.valueOf(categoryId), searchQuery, searchQuery},
            		null,
            		null,
            		String.format("%s, %s COLLATE LOCALIZED", "sequence", "localizedHorecasTitle")
            );
        }

        public Cursor faqByCategory(String selectedLanguage, int categoryId, String... resultColumns) {
            // Sections missing either a localized title or a description are dropped, so
            // untranslated entries never appear.
            String selection = String.format("%s = ? AND %s = ? AND %s IS NOT NULL AND %s IS NOT NULL"
            	, "language"
            	, "category"
            	, "localizedSectionTitle"
            	, "localizedSectionDescription"
	        );
	
	        ArrayList<String> columns = new ArrayList<String>();
            columns.add("F.image as item_logo");
            columns.add("localizedSectionTitle as item_title");
            columns.addAll(Arrays.asList(resultColumns));
	
	        return SQLiteDataHelper.this.getWritableDatabase().query(
	            	FAQ_TABLE,
            		columns.toArray(new String[columns.size()]),
	            	selection,
	            	new String[] {selectedLanguage, String.valueOf(categoryId)},
	            	null,
	            	null,
	            	String.format("F.%s, %s COLLATE LOCALIZED", "sequence", "localizedSectionTitle")
	        );
        }

        public Cursor categoriesInFaq(String selectedLanguage, String[] resultColumns) {
			// Same rule as faqByCategory, grouped by C._id so each category appears once.
			String selection = String.format("CL.%s = ? AND FL.%s = ? AND %s IS NOT NULL AND %s IS NOT NULL"
				, "language"
				, "language"
				, "localizedSectionTitle"
				, "localizedSectionDescription"
        	);

            ArrayList<String> columns = new ArrayList<String>();
            columns.add("C._id");
            columns.add("C.image as category_logo");
            columns.addAll(Arrays.asList(resultColumns));

        	return SQLiteDataHelper.this.getWritableDatabase().query(
        		CATEGORIES_EXIST_IN_FAQ,
                columns.toArray(new String[columns.size()]),
        		selection, 
        		new String[] {selectedLanguage, selectedLanguage}, 
        		"C._id", 
        		null, 
        		String.format("C.%s, %s COLLATE LOCALIZED", "sequence", "localizedCategoryTitle")
        	);
        }

        /**
         * Only the language is bound as an argument. submoduleId and eventId are ints written
         * straight into the SQL. An eventId of 0 adds no event filter. With
         * returnNotSpecifiedItem, rows whose actionType is NULL are included as well.
         */
        public Cursor getContentList(int submoduleId, boolean returnNotSpecifiedItem, int eventId, final String language, String... resultColumns) {
            StringBuilder selection = new StringBuilder();
            selection.append("(").append("localized_title").append(" is NOT NULL) and ")
            .append("(").append("language").append(" = ?)");

            if (returnNotSpecifiedItem) {
            	selection.append(" AND ((")
	            .append("actionType").append(" = ").append(submoduleId)
	            .append(") OR (").append("actionType").append(" IS NULL))");
            }
            else {
            	selection.append(" AND (").append("actionType").append(" = ").append(submoduleId).append(")");
            }
            if (eventId != 0) {
            	selection.append(" AND ").append("eventId").append(" = ").append(eventId);
            }

	        String orderBy = String.format("%1$s, %2$s  COLLATE LOCALIZED", "_order", "localized_title");

            // "_id" is ambiguous in the joined tables, so it is qualified with the content list table
            for(int i=0; i<resultColumns.length; i++) {
            	// This rewrites the caller's array in place, so after the call the caller sees
            	// "Contentlist._id" in it.
            	if ("_id".equals(resultColumns[i])) {
            		resultColumns[i] = "Contentlist" + "." + resultColumns[i];
        		}
        	}

        	return SQLiteDataHelper.this.getReadableDatabase().query(
	            	SUB_MODULES_CONTENT_LIST_TABLE, 
	            	resultColumns, 
	            	selection.toString(),
	            	new String[] {language}, 
	            	null, 
	            	null, 
	            	orderBy
        	);
        }

        /**
         * True when at least one tag relation matches. No item, tag, saved or conditional filter
         * is applied, and tag ids are counted.
         */
        public boolean tagsIsVisible(int submoduleId, int eventId, Boolean prebook, String selectedLanguage, boolean showSessions) {
        	return tagsByActionType(submoduleId, null, null, eventId, prebook, selectedLanguage, false, false, showSessions).size() != 0;
        }

		public HashSet<Integer> tagsByActionType(int actionId, Set<Integer> itemsId, Set<Integer> tagsId, int eventId, Boolean prebook, String selectedLanguage, boolean isSaved, boolean includeItemsId, boolean showSessions) {
			return tagsByActionType(actionId, itemsId, tagsId, eventId, prebook, selectedLanguage, isSaved, includeItemsId, showSessions, null);
		}

		/**
		 * Builds a join of tag relations with the item table for actionId and returns matching tag
		 * ids or item ids. It returns an empty set, never null, when nothing matches. Only the
		 * actionIds in the switch set a table, and 62 and 66 have no localization join, so they
		 * add no LC.language argument.
		 */
		public HashSet<Integer> tagsByActionType(int actionId, Set<Integer> itemsId, Set<Integer> tagsId, int eventId, Boolean prebook, String selectedLanguage, boolean isSaved, boolean includeItemsId, boolean showSessions, Boolean isConditional) {
			HashSet<Integer> result = new HashSet<>();

            String tagIdColumn = "tagId";
            String itemIdTable = "", itemIdColumn = "";
            String tableNameLocalization = "", columnNameLocalization = "";
            String requiredTable = "", requiredTableColumn = "";
            String categoryColumn = "";

            switch (actionId) {
                case 1:
                    requiredTableColumn = "I.eventId";
                    requiredTable = "I.isInEvent";
                    itemIdTable = "Programs";
                    itemIdColumn = "_id";
                    tableNameLocalization = "ProgramLocalization";
                    columnNameLocalization = "owner";
                    break;
                case 2:
                    requiredTableColumn = "I.eventId";
                    requiredTable = "I.isInEvent";
                    itemIdTable = "Exhibitors";
                    itemIdColumn = "_id";
                    tableNameLocalization = "ExhibitorLocalization";
                    columnNameLocalization = "owner";
                    break;
                case 4:
                    requiredTableColumn = "I.eventId";
                    requiredTable = "I.isInEvent";
                    itemIdTable = "Speakers";
                    itemIdColumn = "_id";
                    tableNameLocalization = "SpeakerLocalization";
                    columnNameLocalization = "owner";
                    break;
                case 5:
                    itemIdTable = "News";
                    itemIdColumn = "_id";
                    tableNameLocalization = "NewsLocalization";
                    columnNameLocalization = "owner";
                    break;
                case 6:
                    itemIdTable = "Sponsors";
                    itemIdColumn = "_id";
                    tableNameLocalization = "SponsorLocalization";
                    columnNameLocalization = "owner";
                    break;
                case 13:
                    itemIdTable = "Novelties";
                    itemIdColumn = "_id";
                    tableNameLocalization = "NoveltiesLocalization";
                    columnNameLocalization = "owner";
                    break;
                case 15:
                case 35:
                    itemIdTable = "TouristInfo";
                    itemIdColumn = "_id";
                    tableNameLocalization = "TouristicInfoLocalization";
                    columnNameLocalization = "owner";
                    categoryColumn = "category";
                    break;
                case 29:
                    itemIdTable = "Facilities";
                    itemIdColumn = "_id";
                    tableNameLocalization = "FacilityLocalization";
                    columnNameLocalization = "owner";
                    categoryColumn = "category";
                    break;
                case 30:
                    itemIdTable = "facilities";
                    itemIdColumn = "_id";
                    tableNameLocalization = "HorecasLocalization";
                    columnNameLocalization = "owner";
                    categoryColumn = "category";
                    break;
                case 62:
                    itemIdTable = "MMUsers";
                    itemIdColumn = "_id";
                    break;
                case 66:
                    itemIdTable = "TimeLineMessages";
                    itemIdColumn = "_id";
                    break;
            }

            StringBuilder rawQuery = new StringBuilder();
            rawQuery.append("TagsRelations").append(" as L LEFT JOIN ")
                    .append("TagsLocalization").append(" as R on L.").append("tagId").append(" = R.").append("owner")
                    .append(" LEFT JOIN ").append("Tags").append(" as T on T.").append("_id").append(" = L.").append("tagId")
                    .append(" LEFT JOIN ").append(itemIdTable).append(" as I on I.").append(itemIdColumn).append(" = L.").append("itemId");

            if (!TextUtils.isEmpty(tableNameLocalization)) {
                rawQuery.append(" LEFT JOIN ").append(tableNameLocalization).append(" as LC on LC.").append(columnNameLocalization).append(" = L.").append("itemId");
            }

            // items grouped by category also need the localized category
            if ((actionId == 29)
                    || (actionId == 30)
                    || (actionId == 15)
                    || (actionId == 35)) {
                rawQuery
                        .append(" LEFT JOIN ").append("categories").append(" AS C on I.").append(categoryColumn).append(" = C.").append("_id")
                        .append(" LEFT JOIN ").append("CategoryLocalization").append(" as CL on CL.").append("owner").append(" = C.").append("_id");
            }


            String[] resultColumns = new String[] { "L." + "tagId", "itemId" };
            ArrayList<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(selectedLanguage);
            StringBuilder selection = new StringBuilder();
            selection
            	.append("R.").append("language").append(" = ? AND ").append("L.").append("actionType").append(" = ").append(actionId);
            if (!TextUtils.isEmpty(tableNameLocalization)) {
                selection.append(" AND LC.").append("language").append(" = ?");
                selectionArgs.add(selectedLanguage);
            }
            // A null isConditional leaves and_conditional unfiltered, so tags with either flag
            // value are returned.
            if (isConditional != null) {
                selection.append(" AND ").append("and_conditional").append(" = ").append(isConditional ? 1 : 0);
            }
            if (!TextUtils.isEmpty(requiredTable) && prebook != null) {
            	selection.append(" AND ").append(requiredTable).append(" = ").append(prebook ? 1 : 0);
            }
            // The LEFT JOIN with "ST.actionType IS NOT NULL" keeps only tags that have a SavedTags
            // row for this actionType. The join does not compare eventId, so a tag saved for any
            // event counts.
            if (isSaved) {
                rawQuery
                        .append(" LEFT JOIN ").append("SavedTags").append(" as ST on (L.").append("tagId").append(" = ST.").append("tagId").append(" AND ST.").append("actionType").append(" = ").append(actionId).append(")");
                selection.append(" AND ST.").append("actionType").append(" IS NOT NULL");
            }
            if (prebook != null && prebook) {
            		selection.append(" AND ").append(requiredTableColumn).append(" = ").append(eventId);
            }
            if (itemsId != null && !itemsId.isEmpty()) {
            	selection.append(" AND ").append("itemId").append(" in (").append(TextUtils.join(", ", itemsId)).append(")");
            }
            if (tagsId != null && !tagsId.isEmpty()) {
            	selection.append(" AND L.").append("tagId").append(" in (").append(TextUtils.join(", ", tagsId)).append(")");
            }

            // For actionId 1, private rows are always excluded. sessionsEnabled rows are kept only
            // when showSessions is true.
            if (actionId == 1) {
        		selection.append(" AND ").append("private").append(" = 0");
        		if (!showSessions) {
        			selection.append(" AND ").append("sessionsEnabled").append(" = 0 ");
        		}
        	}

            // Category-based items need a category that has a localized title in the selected
            // language. Otherwise the category join would yield rows without a usable category.
            if ((actionId == 29)
                    || (actionId == 30)
                    || (actionId == 15)
                    || (actionId == 35)) {
            	selection.append(" AND I.").append(categoryColumn).append(" IS NOT NULL");
                selection.append(" AND CL.").append("localizedCategoryTitle").append(" IS NOT NULL");
            	selection.append(" AND CL.").append("language").append(" = ?");
                selectionArgs.add(selectedLanguage);
        	}

        	// For actionId 62, rows with hidden set are excluded.
        	if (actionId == 62) {
                selection.append(" AND ").append("hidden").append(" = 0");
            }

            Cursor cursor = SQLiteDataHelper.this.getWritableDatabase().query(
                    rawQuery.toString(), 
                    resultColumns, 
                    selection.toString(), 
        		selectionArgs.toArray(new String[selectionArgs.size()]), 
	        	null, 
        		null, 
        		null
        	);

    		try {
        		if (cursor.moveToFirst()) {
                    // includeItemsId picks which column is collected, and the HashSet drops
                    // repeats. For example, rows (tag 3, item 7) and (tag 3, item 8) give {3}, or
                    // {7, 8} when includeItemsId is true. The lookup uses the bare names because
                    // the result column for "L.tagId" is named "tagId".
                    int columnIndex = cursor.getColumnIndex(includeItemsId ? "itemId" : tagIdColumn);
                    do {
					    result.add(cursor.getInt(columnIndex));
        		    } while (cursor.moveToNext());
        		}
        	} finally {
                cursor.close();
            }

        	return result;
        }

        /**
         * tagsId must not be null, because it is joined into the IN list. With useOrderBy, tags
         * are grouped by and_conditional before order_column and title.
         */
        public Cursor tagsByIds(String selectedLanguage, Set<Integer> tagsId, boolean useOrderBy, String... resultColumns) {
        	String selection = String.format("%s = ? AND %s in (%s)"
        			, "language"
					, "_id"
					, TextUtils.join(", ", tagsId)
            );

        	String orderBy = (useOrderBy) ?
				String.format("%s, %s, %s COLLATE LOCALIZED", "and_conditional", "order_column", "localizedTagsTitle") :
				String.format("%s, %s COLLATE LOCALIZED", "order_column", "localizedTagsTitle")
			;

			return SQLiteDataHelper.this.getWritableDatabase().query(
				ALL_TAGS_TABLE,
				resultColumns,
				selection,
				new String[] {selectedLanguage},
				null,
				null,
				orderBy
			);
        }

        /**
         * This short-circuits at the first actionId that has visible tags. Only actionId 1 passes
         * showSessions true, and the null prebook means no event filter is applied.
         */
        public boolean allTagsIsVisible(String selectedLanguage) {
            return  tagsIsVisible(2, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(4, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(1, 0, null, selectedLanguage, true) ||
                    tagsIsVisible(6, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(5, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(13, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(29, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(30, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(15, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(35, 0, null, selectedLanguage, false) ||
                    tagsIsVisible(62, 0, null, selectedLanguage, false);
        }

        /**
         * eventId is compared only when isInEvent is true. Otherwise any saved row with this tag
         * and actionType counts. Returns true if at least one row matches.
         */
        public boolean isTagSaved(int tagId, int actionType, int eventId, boolean isInEvent) {
        	StringBuilder selection = new StringBuilder();

            selection.append("tagId").append(" = ").append(tagId);
            selection.append(" AND ");
            selection.append("actionType").append(" = ").append(actionType);
            selection.append(" AND ");
            selection.append("isInEvent").append(" = ").append(isInEvent ? 1 : 0);

            if (isInEvent) {
                selection.append(" AND ");
                selection.append("eventId").append(" = ").append(eventId);
            }

            Cursor cursor = SQLiteDataHelper.this.getWritableDatabase().query(
                    "SavedTags",
                    new String[]{"tagId"},
                    selection.toString(),
                    null,
                    null,
                    null,
                    null
            );

            try {
                return cursor.moveToFirst();

            } finally {
                cursor.close();
            }
        }

        /**
         * The delete uses the same criteria as isTagSaved, so unchecking removes every row that
         * isTagSaved would find, including duplicates.
         */
        public void createOrDeleteSavedTag(int tagId, int actionType, int eventId, boolean isInEvent, boolean isChecked) {
            if(isChecked) {
                SavedTags savedTags = new SavedTags();
                savedTags.setEventId(eventId);
                savedTags.setActionType(actionType);
                savedTags.setIsInEvent(isInEvent);
                savedTags.setTagId(tagId);

                SQLiteDataHelper.this.getSavedTagsDAO().createOrUpdate(savedTags);

            } else {
                StringBuilder where = new StringBuilder();

                where.append("tagId").append(" = ").append(tagId);
                where.append(" AND ");
                where.append("actionType").append(" = ").append(actionType);
                where.append(" AND ");
                where.append("isInEvent").append(" = ").append(isInEvent ? 1 : 0);

                if (isInEvent) {
                    where.append(" AND ");
                    where.append("eventId").append(" = ").append(eventId);
                }

                SQLiteDataHelper.this.getWritableDatabase().delete("SavedTags", where.toString(), null);
            }
        }

        /**
         * Returns the localized titles joined with ", ", for example "A, B, C", or null when the
         * item has no tags in this language. The order is alphabetical or by ord and then title.
         */
        public String getTagsListForDetails(String selectedLanguage, int itemId, int actionId, boolean isOrderByAlphabetically) {
            StringBuilder rawQuery = new StringBuilder();
            rawQuery.append("TagsRelations").append(" as L LEFT JOIN ")
                    .append("TagsLocalization").append(" as R on L.").append("tagId").append(" = R.").append("owner")
                    .append(" LEFT JOIN ").append("Tags").append(" as T on T.").append("_id").append(" = L.").append("tagId");

            StringBuilder selection = new StringBuilder();
            selection.append("R.").append("language").append(" = ? AND ").append("itemId").append(" = ").append(itemId).append(" AND ").append("actionType").append(" = ").append(actionId);

            String orderBy = null;
            if (isOrderByAlphabetically) {
                orderBy = String.format("%s COLLATE LOCALIZED", "localizedTagsTitle");
            } else {
                orderBy = String.format("%s, %s COLLATE LOCALIZED", "ord", "localizedTagsTitle");
            }

            Cursor cursor = SQLiteDataHelper.this.getWritableDatabase().query(rawQuery.toString(), new String[] {"localizedTagsTitle"}, selection.toString(), new String[] {selectedLanguage}, null, null, orderBy);

            try {
                if (cursor.moveToFirst()) {
                    int tagsNumber = cursor.getCount();
                    StringBuilder tagsList = new StringBuilder();

                    for (int i = 0; i < tagsNumber; i++) {
                        tagsList.append(cursor.getString(cursor.getColumnIndex("localizedTagsTitle")));

                        // The separator goes only between titles, so the list has no trailing
                        // comma.
                        if (i < tagsNumber - 1) {
                            tagsList.append(", ");
                        }
                        cursor.moveToNext();
                    }

                    return tagsList.toString();

                } else {
                    return null;
                }

            } finally {
                // The finally block also runs after the returns above, so the cursor is closed on
                // every path.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        /**
         * Returns null, not an empty set, when no tag matches, so callers must check for null.
         * With isConditional false, tags flagged and_conditional are excluded; with true, both
         * kinds are returned.
         */
        public HashSet<Integer> getTagsIdsForItem(String language, int itemId, int actionType, boolean isConditional) {
			HashSet<Integer> result = new HashSet<>();

            StringBuilder rawQuery = new StringBuilder();
            rawQuery.append("TagsRelations").append(" as L LEFT JOIN ")
                    .append("TagsLocalization").append(" as R on L.").append("tagId").append(" = R.").append("owner")
                    .append(" LEFT JOIN ").append("Tags").append(" as T on T.").append("_id").append(" = L.").append("tagId");

			StringBuilder selection = new StringBuilder();
			selection
                    .append("R.").append("language").append(" = ? AND ").append("itemId").append(" = ").append(itemId)
                    .append(" AND ").append("actionType").append(" = ").append(actionType);
			if (!isConditional) {
				selection.append(" AND ").append("and_conditional").append(" = 0");
			}

			String orderBy = String.format("%s, %s COLLATE LOCALIZED", "ord", "localizedTagsTitle");

            Cursor cursor = SQLiteDataHelper.this.getWritableDatabase().query(
                rawQuery.toString(), 
                new String[] {"_id"}, 
        		selection.toString(),
	        	new String[] {language}, 
		        null, 
        		null, 
        		orderBy
        	);

            try {
            	if (cursor.moveToFirst()) {
            		do {
					    result.add(cursor.getInt(cursor.getColumnIndex("_id")));
            		} while (cursor.moveToNext());
            	} else {
                    return null;
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

        	return result;
        }

        public Cursor getHomeButtonsIds(String selectedLanguage, String... resultColumns) {
            // The arguments below bind to type, version and language in that order. enabled is
            // fixed to 1 in the SQL.
            String selection = String.format("%s = ? AND %s = 1 AND %s <= ? AND %s = ?"
		        , "type"
		        , "enabled"
                , "version"
                , "language"
        	);

	        return SQLiteDataHelper.this.getWritableDatabase().query(
        		HOME_BUTTONS_TABLE, 
        		resultColumns, 
        		selection, 
        		new String[] {String.valueOf(401), "1.6", selectedLanguage}, 
        		null, 
        		null, 
        		String.format("%s", "sequence")
        	);
        }


	}    
}
