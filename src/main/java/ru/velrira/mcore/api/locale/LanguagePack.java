/*
 * A Morphia-mapped MongoDB entity for a named language pack. It stores one LanguageUnit per
 * LanguageLocale and offers read accessors and a toString.
 */
package ru.velrira.mcore.api.locale;

import com.google.common.collect.Maps;

import java.util.HashMap;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;

@Entity
public class LanguagePack {

    @Id
    private ObjectId id;
    private String name;
    private HashMap<LanguageLocale, LanguageUnit> locales = Maps.newHashMap();

    /**
     * The constructor is private, so instances can only be made by this class or by reflection,
     * such as Morphia's mapping.
     */
    private LanguagePack() {}

    public LanguageUnit getUnitByLocale(LanguageLocale locale) {
        // Returns null when the pack holds no unit for that locale.
        return locales.get(locale);
    }


    public enum LanguageLocale {
        RU, EN
    }


    public ObjectId getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the pack's own map rather than a copy, so changes made by callers change the pack.
     */
    public HashMap<LanguageLocale, LanguageUnit> getLocales() {
        return this.locales;
    }

    @Override
    public String toString() {
        return "LanguagePack(id=" + this.getId() + ", name=" + this.getName() + ", locales=" + this.getLocales() + ")";
    }

}
