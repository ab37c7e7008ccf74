package com.mivavan.blacklist.model;

import android.text.TextUtils;

/**
 * A text filter. option: 1 plain "contains" match, 2 regular expression. logOption: 2 log the
 * blocked message, 3 do not log. Two keywords are equal when their words are.
 */
public class Keyword {
    public String word;
    public int option = 1;
    public int logOption = 2;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Keyword)) return false;
        return TextUtils.equals(word, ((Keyword) o).word);
    }

    @Override
    public int hashCode() {
        return word == null ? 0 : word.hashCode();
    }
}
