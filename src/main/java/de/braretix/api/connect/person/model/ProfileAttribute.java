/*
 * Named, typed attribute with a list of string values as exposed by the API, mirroring the
 * business-model class of the same simple name. The two static Guava functions map between the two
 * types field by field, so lists of either kind can be converted with Guava's transform helpers.
 */
package de.braretix.api.connect.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttribute {

  /**
   * The conversion logic sits in applySafe, and how inputs reach it is governed by
   * NullPermeableFunction. Name, type and values are handed over as they are.
   */
  public static final Function<de.braretix.onx.profile.model.ProfileAttribute, ProfileAttribute> FROM_BUSINESS_MODEL =
          new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttribute, ProfileAttribute>() {
    @Override
    protected ProfileAttribute applySafe(de.braretix.onx.profile.model.ProfileAttribute input) {
      return new ProfileAttribute(input.getName(), input.getType(), input.getValues());
    }
  };

  public static final Function<ProfileAttribute, de.braretix.onx.profile.model.ProfileAttribute> TO_BUSINESS_MODEL =
          new NullPermeableFunction<ProfileAttribute, de.braretix.onx.profile.model.ProfileAttribute>() {
    @Override
    protected de.braretix.onx.profile.model.ProfileAttribute applySafe(ProfileAttribute input) {
      return new de.braretix.onx.profile.model.ProfileAttribute(input.getName(), input.getType(), input.getValues());
    }
  };

  private final String _name;

  private final ProfileAttributeType _type;

  private final ImmutableList<String> _values;

  /**
   * All three properties are marked required, so Jackson rejects JSON that leaves any of them out
   * instead of building an instance with null fields.
   */
  @JsonCreator
  public ProfileAttribute(
          @JsonProperty(value = "name", required = true) String name,
          @JsonProperty(value = "type", required = true) ProfileAttributeType type,
          @JsonProperty(value = "values", required = true) ImmutableList<String> values) {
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
}
