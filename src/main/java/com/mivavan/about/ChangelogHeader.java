/*
 * Changelog item preset as a header row: header flag on, no bullet and a null date, which makes
 * ChangelogAdapter hide the date. toString lists the header flag, version name and date.
 */
package com.mivavan.about;

public class ChangelogHeader extends ChangelogItem {

	public ChangelogHeader() {
		super();
		this.setHeader(true);
		this.setBulleted(false);
		this.setChangeDate(null);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("header=").append(this.header);
		sb.append(",").append("versionName=").append(this.versionName);
		sb.append(",").append("changeDate=").append(this.changeDate);
		return sb.toString();
	}
}
