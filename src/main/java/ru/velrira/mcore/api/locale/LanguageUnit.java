/*
 * Wraps a string-to-string key map behind a private constructor; only toString exposes its
 * contents.
 */
package ru.velrira.mcore.api.locale;

import com.google.common.collect.Maps;

import java.util.HashMap;

public class LanguageUnit {

    private HashMap<String, String> keys = Maps.newHashMap();

    private LanguageUnit() {}

    @Override
    public String toString() {
        return "LanguageUnit(keys=" + this.keys + ")";
    }
}
