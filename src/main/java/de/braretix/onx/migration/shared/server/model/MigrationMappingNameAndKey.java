package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * A composite type to indicate a mapping purposes, of which one could be allow
 * to have several mapping for one key. i.e. segmentation can consist of merely a
 * segmentName (key of a to be changed segmentation somehow) and subSegments
 * (possible values).
 */
public class MigrationMappingNameAndKey {

    private final String _name;
    private final String _key;
    private final String[] _hashObjects;

    public MigrationMappingNameAndKey(@Nonnull final String name, @Nonnull final String key) {
        _name = name;
        _key = key;
        // Name and key are compared in this order, so ("a", "b") is not equal to ("b", "a").
        _hashObjects = new String[] { _name, _key};
    }

    @Override
    public int hashCode() {
        // Based on the same array as equals, so equal instances always share a hash code and work
        // as map keys.
        return Arrays.hashCode(_hashObjects);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj
            || obj != null && obj instanceof MigrationMappingNameAndKey
                && Arrays.equals(_hashObjects, ((MigrationMappingNameAndKey) obj)._hashObjects);
    }

    /**
     * @return the name
     */
    @Nonnull
    public String getName() {
        return _name;
    }

    /**
     * @return the key
     */
    @Nonnull
    public String getKey() {
        return _key;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("name", _name)
            .add("key", _key)
            .toString();
    }
}
