/*
 * Models one filled-in profile attribute as a name, a type and its list of string values, created
 * from JSON through the annotated constructor. TO_NAME lets Guava collection utilities map
 * attributes to their names.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttribute {

    /**
     * Extracts the name of each attribute; how null inputs are handled is left to
     * NullPermeableFunction.
     */
    public static final Function<ProfileAttribute, String> TO_NAME = new NullPermeableFunction<ProfileAttribute, String>() {

        @Override
        protected String applySafe(final ProfileAttribute input) {

            return input.getName();
        }
    };

    private final String _name;

    private final ProfileAttributeType _type;

    private final ImmutableList<String> _values;

    /**
     * Jackson must find all three properties or deserialization fails; an empty values list is
     * still accepted, since "required" only demands that the key is present.
     */
    @JsonCreator
    public ProfileAttribute(
            @JsonProperty(value = "name", required = true) final String name,
            @JsonProperty(value = "type", required = true) final ProfileAttributeType type,
            @JsonProperty(value = "values", required = true) final ImmutableList<String> values) {

        super();
        _name = name;
        _type = type;
        _values = values;
    }

    @Nonnull
    public String getName() {

        return _name;
    }

    @Nonnull
    public ProfileAttributeType getType() {

        return _type;
    }

    @Nonnull
    public ImmutableList<String> getValues() {

        return _values;
    }

    @Override
    public String toString() {

        return MoreObjects.toStringHelper(getClass()) //
                .add("name", _name) //
                .add("type", _type) //
                .add("values", _values) //
                .toString();
    }
}
