/*
 * Holds membership settings for person imports: default entity ids and the entity types whose
 * memberships are to be replaced. Both lists are kept by reference exactly as passed in and are
 * returned the same way, so changes made by a caller show through the getters.
 */
package de.braretix.onx.migration.business.model;

import com.google.common.base.MoreObjects;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonMembershipData {
  /**
   * Declared non-null by the package-level annotation, but the constructor does not check this.
   */
  private final List<Long> _defaultEntityIds;
  private final List<String> _replaceMembershipsForEntityTypes;

  public PersonMembershipData(List<Long> defaultEntityIds, List<String> replaceMembershipsForEntityTypes) {
    _defaultEntityIds = defaultEntityIds;
    _replaceMembershipsForEntityTypes = replaceMembershipsForEntityTypes;
  }

  @Nonnull
  public List<Long> getDefaultEntityIds() {
    return _defaultEntityIds;
  }

  @Nonnull
  public List<String> getReplaceMembershipsForEntityTypes() {
    return _replaceMembershipsForEntityTypes;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("defaultEntityIds", _defaultEntityIds)
            .add("replaceMembershipsForEntityTypes", _replaceMembershipsForEntityTypes)
            .toString();
  }
}
