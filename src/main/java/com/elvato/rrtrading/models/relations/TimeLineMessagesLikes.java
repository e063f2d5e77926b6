/*
 * Maps one like as an ORMLite table row that links a timeline message to a user through two
 * foreign-key columns, each pointing at the "_id" of its model. The setters take only an id and
 * build a fresh model that holds just that id, which is enough for ORMLite to store the key. Other
 * fields of those models stay unset. compareTo sorts likes by the liking user's name.
 */
package com.elvato.rrtrading.models.relations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvato.rrtrading.models.ManyToManyRelation;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.TimeLineMessageModel;

@DatabaseTable(tableName = TimeLineMessagesLikes.TABLE_NAME)
public class TimeLineMessagesLikes extends ManyToManyRelation implements Comparable<TimeLineMessagesLikes> {
    public static final String TABLE_NAME = "TimeLineMessagesLikes";
    public static final String MESSAGE_COLUMN = "message";
    public static final String USER_COLUMN = "user";

    /**
     * With foreign = true only the referenced message's id is stored in this column, not the
     * message's own fields.
     */
    @DatabaseField(columnName = MESSAGE_COLUMN, foreign = true, foreignColumnName = "_id")
    private TimeLineMessageModel message;

    @DatabaseField(columnName = USER_COLUMN, foreign = true, foreignColumnName = "_id")
    private MMUserModel user;

    public TimeLineMessageModel getMessage() {
        return message;
    }

    /**
     * Each call replaces the previous message object with a new one that carries only the given
     * id.
     */
    public void setMessage(int id) {
        this.message = new TimeLineMessageModel();
        this.message.setId(id);
    }

    public MMUserModel getUser() {
        return user;
    }

    public void setUser(int id) {
        this.user = new MMUserModel();
        this.user.setId(id);
    }

    // Orders likes by the liking user's name, ignoring case.
    @Override
    public int compareTo(TimeLineMessagesLikes another) {
        // Both likes need a user set, because getUser() returns the field as is and a null user
        // makes this call throw NullPointerException.
        return getUser().getCurrentName(false).compareToIgnoreCase(another.getUser().getCurrentName(false));
    }
}
