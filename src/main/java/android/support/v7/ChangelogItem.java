package android.support.v7;

import android.content.Context;

/**
 * One changelog row: a change line (bulleted or not) or, in ChangelogHeader, a version header.
 * The change text is either plain (HTML) text or a string resource.
 */
public class ChangelogItem {

    protected boolean header;
    protected boolean bulleted = true;
    protected String versionName;
    protected String changeDate;
    private String changeText;
    private int changeTextResId;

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

    public void setChangeTextResId(int changeTextResId) {
        this.changeTextResId = changeTextResId;
    }

    /**
     * The resource text when a resource id was set, else the plain text.
     */
    public String getChangeText(Context context) {
        if (changeTextResId != 0) {
            return context.getString(changeTextResId);
        }
        return changeText;
    }
}
