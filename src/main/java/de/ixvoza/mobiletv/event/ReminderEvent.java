/*
 * Carries one reminder between components as a Parcelable: the private Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, and CREATOR is what Android uses to
 * rebuild it from an intent extra. Adding or reordering a field needs the same change in both
 * places, or every later field is read from the wrong bytes.
 */
package de.ixvoza.mobiletv.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reminder as ReminderController builds it, the alarm carries it and ReminderService hands it on.
 * type 1 is a show on channelId, type 0 a match; objectId is the show or match id.
 */
public final class ReminderEvent implements Parcelable {

    public int reminderId;
    public int type;
    public int channelId;
    public String channelName;
    public String objectId;
    /**
     * Start time in epoch milliseconds, parcelled with writeLong and readLong so all 64 bits
     * survive.
     */
    public long startMillis;
    public String title;
    public String subtitle;
    public int isBundesliga;
    public int startMode;
    public int consumed;

    public ReminderEvent() {
    }

    private ReminderEvent(Parcel in) {
        reminderId = in.readInt();
        type = in.readInt();
        channelId = in.readInt();
        channelName = in.readString();
        objectId = in.readString();
        startMillis = in.readLong();
        title = in.readString();
        subtitle = in.readString();
        isBundesliga = in.readInt();
        startMode = in.readInt();
        consumed = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reminderId);
        dest.writeInt(type);
        dest.writeInt(channelId);
        dest.writeString(channelName);
        dest.writeString(objectId);
        dest.writeLong(startMillis);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(isBundesliga);
        dest.writeInt(startMode);
        dest.writeInt(consumed);
    }

    public static final Parcelable.Creator<ReminderEvent> CREATOR = new Parcelable.Creator<ReminderEvent>() {
        @Override
        public ReminderEvent createFromParcel(Parcel in) {
            return new ReminderEvent(in);
        }

        @Override
        public ReminderEvent[] newArray(int size) {
            return new ReminderEvent[size];
        }
    };
}
