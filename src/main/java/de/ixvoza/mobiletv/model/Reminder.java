/*
 * Stores a reminder as an ORMLite row in the reminder table and sorts reminders by start time. The
 * date column holds text; getDateTime parses it once through DateUtils.parseIsoDateTime and caches
 * the result in dateTime, which has no column and is never stored.
 */
package de.ixvoza.mobiletv.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.ixvoza.mobiletv.db.ReminderDao;
import de.ixvoza.mobiletv.util.DateUtils;

import java.io.Serializable;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "reminder", daoClass = ReminderDao.class)
public final class Reminder implements Serializable, Comparable<Reminder>{
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;
    @DatabaseField(columnName = "date")
    public String date;
    @DatabaseField(columnName = "title")
    public String title;
    @DatabaseField(columnName = "thumbUrl")
    public String thumbUrl;
    @DatabaseField(columnName="object_id")
    public String objectId;
    public DateTime dateTime;
    public Reminder(){}

    public Reminder(String programID, String startDate, String title, String thumbUrl) {
        objectId = programID;
        date = startDate;
        this.title = title;
        this.thumbUrl = thumbUrl;
    }

    /**
     * Stores the numeric id as its decimal text, so 42 becomes the object_id "42", the same form
     * the String constructor takes.
     */
    public Reminder(int objectId, String date, String title, String thumbUrl) {
        this.objectId = String.valueOf(objectId);
        this.date = date;
        this.title = title;
        this.thumbUrl = thumbUrl;
    }

    public DateTime getDateTime(){
        // Once cached, later changes to date are not picked up unless dateTime is set back to
        // null.
        if(dateTime==null){
            dateTime = DateUtils.parseIsoDateTime(date);
        }
        return dateTime;
    }

    @Override
    public int compareTo(Reminder reminder) {
        return getDateTime().compareTo(reminder.getDateTime());
    }
}
