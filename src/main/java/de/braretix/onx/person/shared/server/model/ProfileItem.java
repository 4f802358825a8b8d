/*
 * Wraps a DBPerson and its set of PersonRoles as an Item keyed by a ProfileId that is derived from
 * the person's id. This lets a person's profile pass through code that handles items and visitors.
 * The item has no parent and no module type, since both getters return null. Two static Guava
 * functions map profile items to their person or their id for use in collection transforms.
 */
package de.braretix.onx.person.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public class ProfileItem implements Item<ProfileId> {

  /**
   * Yields the wrapped person, or null when the item itself is null, so it can be applied to
   * collections that may contain null entries.
   */
  public static final Function<ProfileItem, DBPerson>     GET_PERSON_FUNCTION = new Function<ProfileItem, DBPerson>() {

                                                                                @Override
                                                                                public DBPerson apply(
                                                                                    ProfileItem input) {
                                                                                  return input != null ? input.getPerson() : null;
                                                                                }
                                                                              };
  /**
   * Maps an item to the ProfileId computed by getId; the conversion is done in applySafe.
   */
  public static final Function<ProfileItem, ProfileId>    TO_ID               = new NullPermeableFunction<ProfileItem, ProfileId>() {

                                                                                @Override
                                                                                protected ProfileId applySafe(
                                                                                    ProfileItem item) {
                                                                                  return item.getId();
                                                                                }
                                                                              };

  private final DBPerson                                  _person;
  private final ImmutableSet<PersonRole>                  _roles;

  public ProfileItem(@Nonnull DBPerson person,
      @Nonnull ImmutableSet<PersonRole> roles) {
    _person = person;
    _roles = roles;
  }

  @Override
  public ProfileId getId() {
    // The id depends only on the person, not on the roles, so two items for the same person with
    // different roles have the same id.
    return _person.getId().asProfileId();
  }

  @Override
  public ComponentType getModuleType() {
    // No module type is attached to a profile item.
    return null;
  }

  @Override
  public <T> T accept(ItemVisitor<T> v) {
    // Double dispatch: overload resolution selects the visitor's visit method for ProfileItem.
    return v.visit(this);
  }

  @Override
  public GlobalId getParentId() {
    // A profile item has no parent in the item hierarchy.
    return null;
  }

  @Nonnull
  public DBPerson getPerson() {
    return _person;
  }

  @Nonnull
  public ImmutableSet<PersonRole> getRoles() {
    return _roles;
  }

  @Override
  public String toString() {
    // Only the person is printed; the roles are left out of the string form.
    return MoreObjects.toStringHelper(this)
        .add("person", _person)
        .toString();
  }

}
