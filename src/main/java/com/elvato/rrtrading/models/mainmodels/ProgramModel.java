/*
 * Maps one row of the Programs table through ORMLite and adds the sorting and name-formatting
 * logic that screens showing a program rely on. Location, timeline location, virtual user and
 * theme are foreign links stored as ids, and their int setters attach a placeholder object that
 * carries only the id. Sessions, locations, speakers and users are child collections that ORMLite
 * fills from rows pointing back at this program. Title and descriptions are read from the current
 * localization that the base class selects. Programs can be ordered by start time, or by a chain
 * of sort keys; speakers and users are ordered by sequence number and then joined into display
 * strings.
 */
package com.elvato.rrtrading.models.mainmodels;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.localization.ProgramLocalization;
import com.elvato.rrtrading.models.relations.ProgramLocation;
import com.elvato.rrtrading.models.relations.ProgramSession;
import com.elvato.rrtrading.models.relations.ProgramsSpeakers;
import com.elvato.rrtrading.models.relations.ProgramsUsers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

@DatabaseTable(tableName = ProgramModel.TABLE_NAME)
public class ProgramModel extends BaseLocalizableModel<ProgramLocalization> implements Cloneable, Comparable<ProgramModel> {

    public static final String TABLE_NAME = "Programs";
    public static final String VIRTUAL_USER_COLUMN = "virtualUserId";
    public static final String LOCATION_COLUMN = "locationId";
    public static final String TIME_LINE_LOCATION_COLUMN = "timeLineLocationId";
    public static final String START_TIME_COLUMN = "startTime";
    public static final String END_TIME_COLUMN = "endTime";
    public static final String THEME_COLUMN = "theme";
    public static final String EVENT_ID_COLUMN = "eventId";
    public static final String IS_IN_EVENT_COLUMN = "isInEvent";
    public static final String SESSIONS_COLUMN = "sessionsEnabled";
    public static final String FAVORITE_COLUMN = "favorite";
    public static final String GENERAL_COLUMN = "general";
    public static final String USED_FOR_MEETINGS_COLUMN = "usedForMeetings";
    public static final String PRIVATE_COLUMN = "private";
    public static final String RATING_COLUMN = "rating";
    public static final String RATING_ENABLED_COLUMN = "ratingEnabled";
    public static final String STATE_COLUMN = "meeting_state";
    public static final String ORGANIZATION_COLUMN = "organization";
    public static final String PARTICIPANTS_COLUMN = "participants";

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    /**
     * Not annotated, so it is never written to the table: it lives only on this instance, starts
     * at 0 and is lost when the row is read again.
     */
    private int column = 0;

    /**
     * ORMLite stores only the referenced row's _id in this column, so after a query the linked
     * object carries just its id until it is refreshed.
     */
    @DatabaseField(columnName = VIRTUAL_USER_COLUMN,
                   foreign = true,
                   foreignColumnName = "_id")
    private MMUserModel virtualUser;
    @DatabaseField(columnName = LOCATION_COLUMN,
                   foreign = true,
                   foreignColumnName = "_id")
    private LocationModel location;
    @DatabaseField(columnName = TIME_LINE_LOCATION_COLUMN, foreign = true, foreignColumnName = "_id")
    private TimeLineLocationModel timeLineLocation;
    @DatabaseField(columnName = START_TIME_COLUMN)
    private Date startTime;
    @DatabaseField(columnName = END_TIME_COLUMN)
    private Date endTime;
    @DatabaseField(columnName = THEME_COLUMN, foreign = true, foreignColumnName = "_id")
    private ProgramTheme theme;
    @DatabaseField(columnName = EVENT_ID_COLUMN )
    private int eventId;
    @DatabaseField(columnName = IS_IN_EVENT_COLUMN )
    private boolean isInEvent;
    @DatabaseField(columnName = SESSIONS_COLUMN)
    private boolean sessionsEnabled;
    @DatabaseField(columnName = GENERAL_COLUMN)
    private boolean general;
    @DatabaseField(columnName = FAVORITE_COLUMN)
    private boolean favorite;
    @DatabaseField(columnName = USED_FOR_MEETINGS_COLUMN)
    private boolean isUsedForMeetings;
    @DatabaseField(columnName = PRIVATE_COLUMN)
    private boolean isPrivate;
    @DatabaseField(columnName = RATING_COLUMN)
    private int rating;
    @DatabaseField(columnName = RATING_ENABLED_COLUMN)
    private boolean ratingEnabled;
    /**
     * Localization rows are linked back through their ownerId column; getLocalizationFields
     * exposes this collection, and the localized getters below read from it.
     */
    @ForeignCollectionField(foreignColumnName = "ownerId")
    private ForeignCollection<ProgramLocalization> localizationFields;
    /**
     * An enum column, which ORMLite stores by default as the constant's name.
     */
    @DatabaseField(columnName = STATE_COLUMN)
    private InvitationModel.State state;
    @DatabaseField(columnName = ORGANIZATION_COLUMN)
    private String organization;
    @DatabaseField(columnName = PARTICIPANTS_COLUMN)
    private String participants;
    /**
     * None of these four collections is a column of this table: ORMLite fills each one with the
     * child rows whose foreign field points at this program.
     */
    @ForeignCollectionField
    private ForeignCollection<ProgramSession> foreignSessions;
    @ForeignCollectionField
    private ForeignCollection<ProgramLocation> foreignLocations;
    @ForeignCollectionField
    private ForeignCollection<ProgramsSpeakers> foreignSpeakers;
    @ForeignCollectionField
    private ForeignCollection<ProgramsUsers> foreignUsers;

    public ForeignCollection<ProgramsUsers> getForeignUsers() {
        return foreignUsers;
    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    /**
     * Lets a caller link a location by id alone. If no location object is attached yet, a
     * placeholder holding only that id is created. If one is attached, its id is changed in place,
     * so any other holder of that same object sees the new id too.
     */
    public void setLocation(int locationId) {
        if (location == null) {
            this.location = new LocationModel();
        }
        this.location.setId(locationId);

    }

    public TimeLineLocationModel getTimeLineLocation() {
        return timeLineLocation;
    }

    public void setTimeLineLocation(TimeLineLocationModel timeLineLocation) {
        this.timeLineLocation = timeLineLocation;
    }

    /**
     * Same id-only linking as setLocation(int): it creates a placeholder when none is attached and
     * otherwise overwrites the id of the existing object.
     */
    public void setTimeLineLocation(int timeLineLocationId) {
        if (timeLineLocation == null) {
            this.timeLineLocation = new TimeLineLocationModel();
        }
        this.timeLineLocation.setId(timeLineLocationId);
    }

    public MMUserModel getVirtualUser() {
        return virtualUser;
    }

    public void setVirtualUser(MMUserModel virtualUser) {
        this.virtualUser = virtualUser;
    }

    /**
     * Same id-only pattern as setLocation(int), applied to the virtual user link.
     */
    public void setVirtualUser(int virtualUserId) {
        if (this.virtualUser == null) {
            this.virtualUser = new MMUserModel();
        }
        this.virtualUser.setId(virtualUserId);
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Without a theme this returns null, whereas getLocationTitle below falls back to an empty
     * string when there is no location.
     */
    public String getColor() {
        return theme == null ? null : theme.getColor();
    }

    public String getLocationTitle() {
        return location == null ? "" : location.getTitle();
    }

    public boolean isSessionsEnabled() {
        return sessionsEnabled;
    }

    public void setSessionsEnabled(boolean sessionsEnabled) {
        this.sessionsEnabled = sessionsEnabled;
    }

    public boolean isGeneral() {
        return general;
    }

    public void setGeneral(boolean general) {
        this.general = general;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public boolean isUsedForMeetings() {
        return isUsedForMeetings;
    }

    public void setIsUsedForMeetings(boolean usedForMeetings) {
        isUsedForMeetings = usedForMeetings;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public InvitationModel.State getState() {
        return state;
    }

    public void setState(InvitationModel.State state) {
        this.state = state;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * Orders user links by ascending sequence number. On equal sequence numbers, it compares last
     * names case-insensitively. That needs both users and both last names to be non-null;
     * otherwise the pair counts as equal.
     */
    public static class UserOrderComparator implements Comparator<ProgramsUsers> {
        public int compare(ProgramsUsers ps1, ProgramsUsers ps2) {

            int sequence1 = ps1.getSequenceNumber();
            int sequence2 = ps2.getSequenceNumber();

            if (sequence1 == sequence2) {
                // if both users have the same sequence, order by last name.
                if (ps1.getUser() != null && ps2.getUser() != null) {
                    if (ps1.getUser().getLastName() != null && ps2.getUser().getLastName() != null)
                    return ps1.getUser().getLastName().compareToIgnoreCase(ps2.getUser().getLastName());
                }
                return 0;
            }

            // Example: sequences 2 and 5 give -3, so the first user sorts ahead. With equal
            // sequences, last names "b" and "A" give a positive result, so "A" comes first.
            return sequence1 - sequence2;
        }
    }

    /**
     * Same rule as UserOrderComparator, applied to speaker links through their person instead of
     * their user.
     */
    public static class SpeakerOrderComparator implements Comparator<ProgramsSpeakers> {
        public int compare(ProgramsSpeakers ps1, ProgramsSpeakers ps2) {

            int sequence1 = ps1.getSequenceNumber();
            int sequence2 = ps2.getSequenceNumber();

            if (sequence1 == sequence2) {
                // if both speakers have the same sequence, order by last name.
                if(ps1.getPerson() != null && ps2.getPerson() != null) {
                    if (ps1.getPerson().getLastName() != null && ps2.getPerson().getLastName() != null) {
                        return ps1.getPerson().getLastName().compareToIgnoreCase(ps2.getPerson().getLastName());
                    }
                }
                return 0;
            }

            return sequence1 - sequence2;
        }
    }

    /**
     * Natural order is by start time alone. A null start time on this program throws
     * NullPointerException, and so does a null start time on the other.
     */
    @Override
    public int compareTo(ProgramModel other) {
        return getStartTime().compareTo(other.getStartTime());
    }

    /**
     * Links a theme by id, following the same placeholder-or-overwrite pattern as
     * setLocation(int).
     */
    public void setTheme (int programThemeId) {
        if (theme == null) {
            theme = new ProgramTheme();
        }
        theme.setId(programThemeId);
    }

    public void setTheme(ProgramTheme theme) {
        this.theme = theme;
    }

    /**
     * Reads the fields directly and gives the same start-time order as compareTo, with the same
     * null rule.
     */
    public static class ByDateComparator implements Comparator<ProgramModel> {
        public int compare(ProgramModel p1, ProgramModel p2) {
            return p1.startTime.compareTo(p2.startTime);
        }
    }


    public ForeignCollection<ProgramsSpeakers> getForeignSpeakers() {
        return foreignSpeakers;
    }



    /**
     * Builds a comma-separated list of visible speakers in sequence and last-name order, each
     * written as first name, optional insertion, then last name. Null persons and invisible
     * persons are skipped. With no speakers it returns an empty string.
     */
    public String formatForeignSpeakers() {
        StringBuilder builder = new StringBuilder();
        ForeignCollection<ProgramsSpeakers> foreignSpeakers = getForeignSpeakers();
        // The foreign collection is copied into a list so it can be sorted; the collection itself
        // must not be null.
        ArrayList<ProgramsSpeakers> sortedSpeakers = new ArrayList<ProgramsSpeakers>(foreignSpeakers);
        Collections.sort(sortedSpeakers, new SpeakerOrderComparator());
        for(ProgramsSpeakers speaker : sortedSpeakers) {
            SpeakerModel p = speaker.getPerson();
            if (p != null && p.isVisible()) {
                // Because the separator goes in only when text already exists, it falls between
                // entries and never leads. For example, visible speakers "A van B" and "C D" give
                // "A van B, C D".
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(p.getFirstName()).append(' ');
                if (!TextUtils.isEmpty(p.getInsertion())) {
                    builder.append(p.getInsertion()).append(' ');
                }
                builder.append(p.getLastName());
            }
        }

        return builder.toString();
    }

    /**
     * Same ordering and joining as formatForeignSpeakers, but for user links, with a different
     * rule for building each name.
     */
    public String formatForeignUsers() {
        StringBuilder builder = new StringBuilder();
        ForeignCollection<ProgramsUsers> foreignUsers = getForeignUsers();
        ArrayList<ProgramsUsers> sortedSpeakers = new ArrayList<ProgramsUsers>(foreignUsers);
        Collections.sort(sortedSpeakers, new UserOrderComparator());
        for(ProgramsUsers user : sortedSpeakers) {
            MMUserModel p = user.getUser();
            if (p != null && p.isVisible()) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                // When a last name is present, the name is built from the non-empty parts only:
                // first name "" with last name "B" yields "B". When the last name is empty, the
                // user's full name is used instead.
                if (!TextUtils.isEmpty(p.getLastName())) {
                    StringBuilder persNameBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(p.getFirstName())) {
                        persNameBuilder.append(p.getFirstName()).append(' ');
                    }
                    if (!TextUtils.isEmpty(p.getInsertion())) {
                        persNameBuilder.append(p.getInsertion()).append(' ');
                    }
                    if (!TextUtils.isEmpty(p.getLastName())) {
                        persNameBuilder.append(p.getLastName());
                    }
                    builder.append(persNameBuilder.toString());
                }
                else {
                    builder.append(p.getFullName());
                }
            }
        }

        return builder.toString();
    }


    public ForeignCollection<ProgramLocation> getForeignLocations() {
        return foreignLocations;
    }

    public ForeignCollection<ProgramSession> getForeignSessions() {
        return foreignSessions;
    }

    /**
     * A program counts as visible only when its current localization yields a non-empty title.
     */
    @Override
    public boolean isVisible() {
        return !TextUtils.isEmpty(getTitle());
    }

    @Override
    public ForeignCollection<ProgramLocalization> getLocalizationFields() {
        return localizationFields;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.favorite = isFavorite;
    }

    public boolean isInEvent() {
        return isInEvent;
    }

    public void setIsInEvent(boolean isInEvent) {
        this.isInEvent = isInEvent;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    /**
     * Each localized getter first calls checkCurrentLocalization, then returns an empty string
     * when no localization is current.
     */
    public String getTitle() {
        checkCurrentLocalization();
        return this.currentLocalization == null ? "" : this.currentLocalization.getTitle();
    }

    public String getBriefInfo() {
        checkCurrentLocalization();
        return this.currentLocalization == null ? "" : this.currentLocalization.getBriefDescription();
    }

    public String getFullInfo() {
        checkCurrentLocalization();
        return this.currentLocalization == null ? "" : this.currentLocalization.getFullDescription();
    }

    public void setParticipants(String participants) {
        this.participants = participants;
    }

    public String getParticipants() {
        return participants;
    }

    /**
     * String views of a program therefore show its localized title, or an empty string when there
     * is none.
     */
    @Override
    public String toString() {
        return getTitle();
    }

    public static enum SortParameter {
        BY_START_TIME, BY_TITLE
    }

    /**
     * The keys apply in the order given. For example, getComparator(BY_TITLE, BY_START_TIME) sorts
     * by title ignoring case and breaks ties on start time.
     */
    public static Comparator<Object> getComparator(SortParameter... parameters) {
        return new ProgramComparator(parameters);
    }

    private static class ProgramComparator implements Comparator<Object> {
        private SortParameter[] parameters;

        private ProgramComparator(SortParameter[] parameters) {
            this.parameters = parameters;
        }

        /**
         * Parameters are applied in order; a later parameter decides only when the earlier ones
         * tie. An empty parameter list returns 0, leaving every pair equal. Both
         * arguments must be ProgramModel, or the casts throw ClassCastException.
         */
        @Override public int compare(Object first, Object second) {
            for (SortParameter parameter : parameters) {
                int result = 0;
                switch (parameter) {
                    case BY_START_TIME:
                        // A null start time on either program throws NullPointerException here.
                        result = ((ProgramModel) first).getStartTime().compareTo(((ProgramModel) second).getStartTime());
                        break;
                    case BY_TITLE:
                        result = ((ProgramModel) first).getTitle().compareToIgnoreCase(((ProgramModel) second).getTitle());
                        break;
                }
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }
    }


    public boolean isRatingEnabled() {
        return ratingEnabled;
    }

    public void setRatingEnabled(boolean ratingEnabled) {
        this.ratingEnabled = ratingEnabled;
    }

}
