/*
 * Models one named, typed section of a profile that holds an ordered list of attribute blocks.
 * FROM_BUSINESS_MODEL and TO_BUSINESS_MODEL map a section in either direction. Each hands the
 * blocks to the matching ProfileAttributeBlock function, which hands the attributes to
 * ProfileAttribute, so converting a section converts its full three-level tree. All fields are set
 * once in the constructor bound to JSON and are only read afterwards.
 */
package de.braretix.api.connect.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.profile.model.ProfileSectionType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileSection {

  public static final Function<de.braretix.onx.profile.model.ProfileSection, ProfileSection> FROM_BUSINESS_MODEL =
          new NullPermeableFunction<de.braretix.onx.profile.model.ProfileSection, ProfileSection>() {
    @Override
    protected ProfileSection applySafe(de.braretix.onx.profile.model.ProfileSection input) {
      // Converting a section converts its whole subtree: the blocks through ProfileAttributeBlock,
      // and the attributes within each block.
      return new ProfileSection(input.getName(), input.getType(),
              FluentIterable.from(input.getAttributeBlocks()).transform(ProfileAttributeBlock.FROM_BUSINESS_MODEL).toList());
    }
  };

  public static final Function<ProfileSection, de.braretix.onx.profile.model.ProfileSection> TO_BUSINESS_MODEL =
          new NullPermeableFunction<ProfileSection, de.braretix.onx.profile.model.ProfileSection>() {
    @Override
    protected de.braretix.onx.profile.model.ProfileSection applySafe(ProfileSection input) {
      // Maps the same fields in the other direction; name and type pass through unchanged.
      return new de.braretix.onx.profile.model.ProfileSection(input.getName(), input.getType(),
              FluentIterable.from(input.getAttributeBlocks()).transform(ProfileAttributeBlock.TO_BUSINESS_MODEL).toList());
    }
  };

  /**
   * The name is stored as given; nothing here checks for empty names or for the same name in
   * several sections.
   */
  private final String _name;

  private final ProfileSectionType _type;

  /**
   * Blocks keep the order they were built in. FluentIterable.transform maps lazily, and toList
   * copies the results into a new ImmutableList in the same order.
   */
  private final ImmutableList<ProfileAttributeBlock> _attributeBlocks;

  /**
   * Name, type and attributeBlocks are all required in JSON, but an empty block list is accepted.
   */
  @JsonCreator
  public ProfileSection(@JsonProperty(value = "name", required = true) String name,
          @JsonProperty(value = "type", required = true) ProfileSectionType type,
          @JsonProperty(value = "attributeBlocks", required = true) ImmutableList<ProfileAttributeBlock> attributeBlocks) {
    _name = name;
    _type = type;
    _attributeBlocks = attributeBlocks;
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Nonnull
  public ProfileSectionType getType() {
    return _type;
  }

  /**
   * Returns the stored list itself; because it is an ImmutableList, callers cannot change it.
   */
  @Nonnull
  public ImmutableList<ProfileAttributeBlock> getAttributeBlocks() {
    return _attributeBlocks;
  }
}
