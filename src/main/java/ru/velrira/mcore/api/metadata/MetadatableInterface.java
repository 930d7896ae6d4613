/*
 * Contract for objects that carry named metadata values, read back by expected type.
 */
package ru.velrira.mcore.api.metadata;

public interface MetadatableInterface {
    <T> T getMetadata(Class<T> type, String key);

    boolean hasMetadata(String key);

    void removeMetadata(String key);

    void setMetadata(String key, Object value);
}
