/*
 * Represents an ordered group of profile attributes with an optional position, for reading from
 * and writing to JSON. Two static functions convert a block to and from the business model. Each
 * passes every attribute to the matching ProfileAttribute function, so converting a block always
 * converts its whole attribute list. Both fields are final and set only in the constructor.
 */
package de.braretix.api.connect.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributeBlock {

  public static final Function<de.braretix.onx.profile.model.ProfileAttributeBlock, ProfileAttributeBlock> FROM_BUSINESS_MODEL =
          new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttributeBlock, ProfileAttributeBlock>() {
    @Override
    protected ProfileAttributeBlock applySafe(de.braretix.onx.profile.model.ProfileAttributeBlock input) {
      // Attributes are converted one by one in list order. orderIndex is passed through, including
      // null.
      return new ProfileAttributeBlock(input.getOrderIndex(),
              FluentIterable.from(input.getAttributes()).transform(ProfileAttribute.FROM_BUSINESS_MODEL).toList());
    }
  };

  /**
   * Mirrors FROM_BUSINESS_MODEL, using ProfileAttribute.TO_BUSINESS_MODEL for each attribute.
   */
  public static final Function<ProfileAttributeBlock, de.braretix.onx.profile.model.ProfileAttributeBlock> TO_BUSINESS_MODEL =
          new NullPermeableFunction<ProfileAttributeBlock, de.braretix.onx.profile.model.ProfileAttributeBlock>() {
    @Override
    protected de.braretix.onx.profile.model.ProfileAttributeBlock applySafe(ProfileAttributeBlock input) {
      // The orderIndex goes back unchanged, so a block built without one reaches the business
      // model with null.
      return new de.braretix.onx.profile.model.ProfileAttributeBlock(input.getOrderIndex(),
              FluentIterable.from(input.getAttributes()).transform(ProfileAttribute.TO_BUSINESS_MODEL).toList());
    }
  };

  /**
   * The order index is optional and may stay null; nothing here sorts blocks by it.
   */
  private final Integer _orderIndex;

  /**
   * Keeps the order given at construction. Both conversions build their lists with
   * FluentIterable.toList, which yields an ImmutableList, and ImmutableList rejects null elements,
   * so a null result for any attribute makes the conversion throw.
   */
  private final ImmutableList<ProfileAttribute> _attributes;

  /**
   * Only attributes is required, so a block without orderIndex is accepted.
   */
  @JsonCreator
  public ProfileAttributeBlock(@JsonProperty(value = "orderIndex", required = false) @Nullable Integer orderIndex,
          @JsonProperty(value = "attributes", required = true) ImmutableList<ProfileAttribute> attributes) {
    _orderIndex = orderIndex;
    _attributes = attributes;
  }

  /**
   * Returns null when the block was built without an index, so callers must check for null before
   * unboxing.
   */
  @CheckForNull
  public Integer getOrderIndex() {
    return _orderIndex;
  }

  @Nonnull
  public ImmutableList<ProfileAttribute> getAttributes() {
    return _attributes;
  }
}
