package com.mivavan.about;

/**
 * Default layouts and version prefix for ChangelogAdapter.
 */
public class ChangelogResources {

    public static int itemLayoutId = R.layout.changelog_row;
    public static int headerLayoutId = R.layout.changelog_header;
    public static int versionPrefixStringId = R.string.changelog_version_prefix;
}
