/*
 * Describes one dynamic attribute: its id, the Input that edits or computes it, how many values it
 * takes as a multiplicity Range, and its search settings. The static predicates and the name
 * function let Guava filter and map collections of configs, each treating a null element as false
 * or null.
 */
package de.braretix.onx.common.shared.model.attributes;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DynamicAttributeConfig implements Serializable, Identifiable<DynamicAttributeId> {
    /**
     * True for a non-null config whose search settings mark it searchable.
     */
    public static final Predicate<DynamicAttributeConfig> IS_SEARCHABLE = new Predicate<DynamicAttributeConfig>() {

        @Override
        public boolean apply(DynamicAttributeConfig input) {
            return input != null && input.getSearchConfig().isSearchable();
        }
    };

    /**
     * Facetting counts only when the attribute is also searchable, so a config with facetting on
     * but searchable off fails this test.
     */
    public static final Predicate<DynamicAttributeConfig> IS_FACETTING_ENABLED = new Predicate<DynamicAttributeConfig>() {

        @Override
        public boolean apply(DynamicAttributeConfig input) {
            return input != null && input.getSearchConfig().isSearchable() && input.getSearchConfig().isFacettingEnabled();
        }
    };

    /**
     * Independent of the searchable flag; only the always-show setting is read.
     */
    public static final Predicate<DynamicAttributeConfig> ALWAYS_SHOW_IN_RESULT = new Predicate<DynamicAttributeConfig>() {

        @Override
        public boolean apply(DynamicAttributeConfig input) {
            return input != null && input.getSearchConfig().alwaysShowInResult();
        }
    };

    /**
     * Maps a config to the string form of its id, as produced by the id's toString.
     */
    public static final Function<DynamicAttributeConfig, String> GET_NAME = new Function<DynamicAttributeConfig, String>() {

        @Override
        public String apply(@Nullable DynamicAttributeConfig input) {
            return input != null ? input.getId().toString() : null;
        }
    };

    private static final long serialVersionUID = 1L;

    private DynamicAttributeId _id;

    private Input _input;

    private Range _multiplicity;

    private SearchConfiguration _searchConfig;

    public DynamicAttributeConfig(@Nonnull DynamicAttributeId id, @Nonnull Range multiplicity, @Nonnull Input input,
            @Nonnull SearchConfiguration searchConfig) {
        _id = id;
        _input = input;
        _multiplicity = multiplicity;
        _searchConfig = searchConfig;
    }

    /**
     * Leaves every field null.
     */
    @Deprecated
    public DynamicAttributeConfig() {
    }

    @Override
    @Nonnull
    public DynamicAttributeId getId() {
        return _id;
    }

    /**
     * Mandatory means a multiplicity minimum above zero: MANDATORY_ONE (1..1) is mandatory,
     * DEFAULT (0..1) is not.
     */
    public boolean isMandatory() {
        return _multiplicity.hasMinimum();
    }

    @Nonnull
    public Range getMultiplicity() {
        return _multiplicity;
    }

    @Nonnull
    public Input getInput() {
        return _input;
    }

    @Nonnull
    public SearchConfiguration getSearchConfig() {
        return _searchConfig;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", _id).add("input", _input).add("multiplicity", _multiplicity)
                .add("searchConfig", _searchConfig).toString();
    }
}
