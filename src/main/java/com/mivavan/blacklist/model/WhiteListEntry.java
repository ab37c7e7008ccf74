package com.mivavan.blacklist.model;

import android.text.TextUtils;

/**
 * One whitelist row. Two entries are equal when their numbers are.
 */
public class WhiteListEntry {
    public String name;
    public String number;

    public WhiteListEntry(String name, String number) {
        this.name = name;
        this.number = number;
    }

    /**
     * The name, or the number when the name is empty or the text "null".
     */
    public String getFriendlyName() {
        if (TextUtils.isEmpty(name) || "null".equalsIgnoreCase(name)) {
            return number;
        }
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WhiteListEntry)) return false;
        return TextUtils.equals(number, ((WhiteListEntry) o).number);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }
}
