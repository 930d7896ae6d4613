/*
 * Stores arbitrary named values per instance in a `HashMap` and reads them back as a requested
 * type.
 */
package ru.velrira.mcore.api.metadata;

import java.util.HashMap;

public class Metadatable implements MetadatableInterface {
    private HashMap<String, Object> data = new HashMap<>();

    @Override
    public <T> T getMetadata(Class<T> type, String key) {
        try
        {
            // A missing key or a stored null gives null, and a value of another type makes `cast`
            // throw, which also gives null.
            return type.cast(data.get(key));
        } catch (ClassCastException e)
        {
            return null;
        }
    }

    @Override
    public boolean hasMetadata(String key) {
        return data.containsKey(key);
    }

    @Override
    public void removeMetadata(String key) {
        data.remove(key);
    }

    @Override
    public void setMetadata(String key, Object value) {
        data.put(key, value);
    }
}
