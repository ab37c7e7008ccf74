package com.mivavan.blacklist.model;

/**
 * The report server's answer. code 0 means the report was accepted.
 */
public class ResultEntry {
    public int code = -1;
}
