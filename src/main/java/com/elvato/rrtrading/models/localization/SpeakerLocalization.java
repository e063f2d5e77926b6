/*
 * Maps one language's first name, last name and descriptions of a speaker to the
 * SpeakerLocalization table through ORMLite. Each row is one language of one speaker: the language
 * field comes from the base class and setOwnerId links the row to its SpeakerModel by id.
 */
package com.elvato.rrtrading.models.localization;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalization;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;

@DatabaseTable(tableName = SpeakerLocalization.TABLE_NAME)
public class SpeakerLocalization extends BaseLocalization {
    public static final String TABLE_NAME = "SpeakerLocalization";

    public static final String FIRST_NAME_COLUMN = "localizedSpeakerFirstName";
    /**
     * Holds the last name. The queries read and sort by this column name.
     */
    public static final String LAST_NAME_COLUMN = "localizedSpeakerFullName";
    public static final String BRIEF_DESCRIPTION_COLUMN = "localizedSpeakerBriefDescription";
    public static final String FULL_DESCRIPTION_COLUMN = "localizedSpeakerFullDescription";

    /**
     * Both name fields may be null; nothing here falls back from one to the other.
     */
    @DatabaseField(columnName = FIRST_NAME_COLUMN)
    private String firstName;

    @DatabaseField(columnName = LAST_NAME_COLUMN)
    private String lastName;

    @DatabaseField(columnName = BRIEF_DESCRIPTION_COLUMN)
    private String briefDescription;

    @DatabaseField(columnName = FULL_DESCRIPTION_COLUMN)
    private String fullDescription;

    /**
     * Foreign key to SpeakerModel's _id; only the id is stored in the owner column.
     */
    @DatabaseField(columnName = "owner", foreign = true, foreignColumnName = "_id")
    private SpeakerModel ownerId;

    /**
     * Lazily makes an id-only SpeakerModel and then sets its id, so the row can be saved without
     * loading the speaker. Because the instance is reused, the id passed last wins, and an owner
     * object already attached, such as one ORMLite built on read, has its id overwritten.
     */
    @Override
    public void setOwnerId(int id) {
        if (ownerId == null) {
            ownerId = new SpeakerModel();
        }
        ownerId.setId(id);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBriefDescription() {
        return briefDescription;
    }

    public void setBriefDescription(String briefDescription) {
        this.briefDescription = briefDescription;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }
}
