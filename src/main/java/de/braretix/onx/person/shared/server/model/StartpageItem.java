/*
 * Represents a person's start page as an Item whose StartpageId is derived from the person's id.
 * It has no parent or module type, and accept dispatches to the visitor's overload for this class.
 */
package de.braretix.onx.person.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;

public class StartpageItem implements Item<StartpageId> {

  private final DBPerson _person;

  public StartpageItem(@Nonnull DBPerson person) {
    _person = person;
  }

  @Override
  public StartpageId getId() {
    // The id depends only on the wrapped person.
    return _person.getId().asStartpageId();
  }

  @Override
  public ComponentType getModuleType() {
    return null;
  }

  @Override
  public <T> T accept(ItemVisitor<T> v) {
    return v.visit(this);
  }

  @Override
  public GlobalId getParentId() {
    return null;
  }

  @Nonnull
  public DBPerson getPerson() {
    return _person;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("person", _person)
        .toString();
  }

}
