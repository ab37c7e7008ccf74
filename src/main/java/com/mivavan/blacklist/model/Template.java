package com.mivavan.blacklist.model;

/**
 * A reply text kept in the templates table.
 */
public class Template {
    public String mId;
    public String mBody;
    public long mCreated;
}
