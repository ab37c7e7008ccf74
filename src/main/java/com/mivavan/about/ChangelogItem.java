package com.mivavan.about;

import android.content.Context;

/**
 * One changelog row: a change line (bulleted or not) or, in ChangelogHeader, a version header.
 * The change text is HTML.
 */
public class ChangelogItem {

    protected boolean header;
    protected boolean bulleted = true;
    protected String versionName;
    protected String changeDate;
    private String changeText;

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isBulleted() {
        return bulleted;
    }

    public void setBulleted(boolean bulleted) {
        this.bulleted = bulleted;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setChangeDate(String changeDate) {
        this.changeDate = changeDate;
    }

    public void setChangeText(String changeText) {
        this.changeText = changeText;
    }

    public String getChangeText(Context context) {
        return changeText;
    }
}
