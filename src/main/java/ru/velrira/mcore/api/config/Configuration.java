/*
 * Wraps a parsed YAML map and resolves dotted paths by walking nested maps, one key per segment.
 * Every typed getter goes through get and falls back to null, 0 or an empty list when a value is
 * missing or of another type. getSection wraps a nested map in a new Configuration.
 */
package ru.velrira.mcore.api.config;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A read-only view of a YAML tree. Paths are dotted, e.g. "proxy.hubs.groups.lobby.regex".
 */
public class Configuration {

    private final Map<?, ?> values;

    public Configuration(Map<?, ?> values) {
        // An empty YAML document loads as null in SnakeYAML, so treating null as an empty map
        // still gives a usable configuration.
        this.values = values == null ? Collections.emptyMap() : values;
    }

    /**
     * Returns null when any part of the path is missing.
     */
    private Object get(String path) {
        Object value = values;
        // Keys are looked up as Strings. A YAML key that parses as a number, e.g. 1, is therefore
        // not found by the path "1".
        for (String key : path.split("\\.")) {
            // Stepping into a scalar or a list ends the walk with null, e.g. "a.b.c" when a.b is a
            // string.
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public boolean contains(String path) {
        // A key that is present but holds a YAML null counts as absent.
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        // Anything that is not a Number gives 0, even the string "5". Doubles are truncated by
        // intValue, e.g. 2.9 gives 2.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public List<String> getStringList(String path) {
        Object value = get(path);
        // Each element is turned into text with String.valueOf, so numbers and booleans come back
        // as strings.
        return value instanceof List ? ((List<?>) value).stream().map(String::valueOf).collect(Collectors.toList()) : Collections.emptyList();
    }

    /**
     * A missing or non-map path gives an empty section.
     */
    public Configuration getSection(String path) {
        Object value = get(path);
        // The new section wraps the same nested map object; no copy is made.
        return new Configuration(value instanceof Map ? (Map<?, ?>) value : null);
    }

    /**
     * The keys directly under this section, in file order.
     */
    public Collection<String> getKeys() {
        // Keys are returned as Strings, so numeric keys come back as text.
        return values.keySet().stream().map(String::valueOf).collect(Collectors.toList());
    }
}
