/*
 * An immutable pair of a result id and a map from feature name to numeric value for that result.
 * SearchLtrSearchTrackingInfo holds a list of these, one for each result it records.
 */
package de.braretix.onx.searchnew.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SearchLtrSearchResult {
    private final String _id;
    /**
     * Stored without copying; the ImmutableMap type itself prevents later changes.
     */
    private final ImmutableMap<String, Double> _features;

    public SearchLtrSearchResult(String id, ImmutableMap<String, Double> features) {
        super();
        _id = id;
        _features = features;
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    @Nonnull
    public ImmutableMap<String, Double> getFeatures() {
        return _features;
    }

    /**
     * The labels keep their leading underscores, unlike the other tracking classes.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("_id", _id)
                .add("_features", _features)
                .toString();
    }
}
