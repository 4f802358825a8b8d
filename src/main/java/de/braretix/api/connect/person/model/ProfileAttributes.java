/*
 * Holds a person's profile as the API exposes it: a set of module types and a list of sections.
 * FROM_BUSINESS_MODEL builds it from the business model and converts every section, and through
 * each section every block and attribute, into the API types. Both properties are marked required
 * when the object is created from JSON.
 */
package de.braretix.api.connect.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.profile.model.ProfileModuleType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributes {

  public static final Function<de.braretix.onx.profile.model.ProfileAttributes, ProfileAttributes> FROM_BUSINESS_MODEL =
          new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttributes, ProfileAttributes>() {
    @Override
    protected ProfileAttributes applySafe(de.braretix.onx.profile.model.ProfileAttributes input) {
      // The module set is passed on as the business model returns it. Each section goes through
      // ProfileSection.FROM_BUSINESS_MODEL, which in turn converts its blocks and their
      // attributes.
      return new ProfileAttributes(input.getModules(), FluentIterable.from(input.getSections()).transform(ProfileSection.FROM_BUSINESS_MODEL).toList());
    }
  };

  /**
   * Because this is an ImmutableSet, each module type appears at most once.
   */
  private final ImmutableSet<ProfileModuleType> _modules;

  /**
   * Sections keep the order that the business model's getSections returns, and nothing here sorts
   * them. This class defines only the conversion from the business model.
   */
  private final ImmutableList<ProfileSection> _sections;

  @JsonCreator
  public ProfileAttributes(
          @JsonProperty(value = "modules", required = true) ImmutableSet<ProfileModuleType> modules,
          @JsonProperty(value = "sections", required = true) ImmutableList<ProfileSection> sections) {
    _modules = modules;
    _sections = sections;
  }

  @Nonnull
  public ImmutableSet<ProfileModuleType> getModules() {
    return _modules;
  }

  @Nonnull
  public ImmutableList<ProfileSection> getSections() {
    return _sections;
  }
}
