/*
 * Groups profile attributes into one ordered block with an optional position index, readable from
 * JSON or assembled through the nested Builder from attribute configurations. getFirstPeriod
 * builds on findFirstAttributeOfType to pull out a parsed time span, returning null rather than
 * failing when none can be read. ATTRIBUTES lets Guava utilities flatten several blocks into one
 * stream of attributes.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributeBlock {

    public static final Function<ProfileAttributeBlock, Iterable<ProfileAttribute>> ATTRIBUTES = new NullPermeableFunction<ProfileAttributeBlock, Iterable<ProfileAttribute>>() {

        @Override
        protected Iterable<ProfileAttribute> applySafe(final ProfileAttributeBlock input) {

            return input.getAttributes();
        }
    };

    /**
     * Nullable wrapper so a missing "orderIndex" in JSON stays distinguishable from zero.
     */
    private final Integer _orderIndex;

    private final ImmutableList<ProfileAttribute> _attributes;

    @JsonCreator
    public ProfileAttributeBlock(
            @JsonProperty(value = "orderIndex", required = false) @Nullable final Integer orderIndex,
            @JsonProperty(value = "attributes", required = true) final ImmutableList<ProfileAttribute> attributes) {

        super();
        _orderIndex = orderIndex;
        _attributes = attributes;
    }

    @CheckForNull
    public Integer getOrderIndex() {

        return _orderIndex;
    }

    @Nonnull
    public ImmutableList<ProfileAttribute> getAttributes() {

        return _attributes;
    }

    /**
     * Ignored by Jackson so this derived value is neither written out nor expected on input.
     */
    @JsonIgnore
    @CheckForNull
    public ProfileAttributePeriod getFirstPeriod() {
        // Null is returned in three cases: no period attribute, an attribute with no values, or a
        // first value that does not parse.
        final ProfileAttribute attribute = findFirstAttributeOfType(ProfileAttributeType.MONTH_YEAR_PERIOD);
        if (attribute == null) {
            return null;
        }
        final ImmutableList<String> values = attribute.getValues();
        if (values.isEmpty()) {
            return null;
        }
        try {
            // Only the first value is parsed; later values of the same attribute are ignored, e.g.
            // ["03/2019-today", "01/2010-05/2012"] yields the March 2019 open period.
            return ProfileAttributePeriod.fromMonthYearPeriodString(values.get(0));
        } catch (final IllegalArgumentException e) {
            return null; // lenient but do not fail even if unparseable value is present
        }
    }

    /**
     * Linear scan in list order with a reference comparison, so with two attributes of the same
     * type the earlier one wins.
     */
    @CheckForNull
    public ProfileAttribute findFirstAttributeOfType(final ProfileAttributeType type) {
        for (final ProfileAttribute attr : _attributes) {
            if (attr.getType() == type) {
                return attr;
            }
        }
        return null;
    }

    @Override
    public String toString() {

        return MoreObjects.toStringHelper(getClass()) //
                .add("orderIndex", _orderIndex) //
                .add("attributes", _attributes.size()) //
                .toString();
    }

    /**
     * Collects attributes for one block; the index is fixed when the builder is created, and
     * attributes keep the order of the addAttributeValues calls.
     */
    @ParametersAreNonnullByDefault
    public static final class Builder {

        private final Integer _orderIndex;

        private final ImmutableList.Builder<ProfileAttribute> _profileAttributes;

        /**
         * Private so builders are only obtained through builder(orderIndex).
         */
        private Builder(@Nullable final Integer orderIndex) {
            _orderIndex = orderIndex;
            _profileAttributes = ImmutableList.builder();
        }

        @Nonnull
        public Builder addAttributeValues(final ProfileAttributeConfiguration attribute,
                final ImmutableList<String> values) {
            // Name and type come from the configuration while values come from the caller;
            // duplicate names are not detected, so adding the same configuration twice yields two
            // attributes.
            _profileAttributes.add(new ProfileAttribute(attribute.getName(), attribute.getType(), values));
            return this;
        }

        @Nonnull
        public ProfileAttributeBlock build() {

            // Each call snapshots the attributes added so far, so further additions do not alter a
            // block already built.
            return new ProfileAttributeBlock(_orderIndex, _profileAttributes.build());
        }
    }

    @Nonnull
    public static Builder builder(@Nullable final Integer orderIndex) {

        return new Builder(orderIndex);
    }

}
