package com.mivavan.blacklist.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One blacklist row. action: 1 ringer off and SMS blocked, 2 call ended and SMS blocked, 3 ringer
 * off, 4 call ended, 5 SMS blocked, 6 let through. actionLog: 0 log all, 1 calls only, 2 SMS only,
 * 3 none. match: -1/0 exact, 1 starts with, 2 ends with, 3 contains, 4 regex. Two entries are
 * equal when their numbers are.
 */
public class BlackListEntry implements Parcelable {
    public int id;
    public String name;
    public String number;
    public int action = 2;
    public int actionLog = 0;
    public int match = -1;
    public int isSpam = 0;
    public int isReportFail = 0;
    public int reasonId = 0;
    public String reason = "";

    public BlackListEntry() {
    }

    public BlackListEntry(String name, String number) {
        this.name = name;
        this.number = number;
    }

    /**
     * An empty name or the text "null" (what a null name becomes in the preference string)
     * counts as no name.
     */
    public boolean isNoName() {
        return TextUtils.isEmpty(name) || "null".equalsIgnoreCase(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BlackListEntry)) return false;
        return TextUtils.equals(number, ((BlackListEntry) o).number);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeInt(action);
        dest.writeInt(actionLog);
        dest.writeInt(match);
        dest.writeInt(isSpam);
        dest.writeInt(isReportFail);
        dest.writeInt(reasonId);
        dest.writeString(reason);
    }

    public static final Parcelable.Creator<BlackListEntry> CREATOR = new Parcelable.Creator<BlackListEntry>() {
        @Override
        public BlackListEntry createFromParcel(Parcel in) {
            BlackListEntry entry = new BlackListEntry();
            entry.id = in.readInt();
            entry.name = in.readString();
            entry.number = in.readString();
            entry.action = in.readInt();
            entry.actionLog = in.readInt();
            entry.match = in.readInt();
            entry.isSpam = in.readInt();
            entry.isReportFail = in.readInt();
            entry.reasonId = in.readInt();
            entry.reason = in.readString();
            return entry;
        }

        @Override
        public BlackListEntry[] newArray(int size) {
            return new BlackListEntry[size];
        }
    };
}
