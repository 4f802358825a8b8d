/*
 * Describes one component on a person's profile page: its type, position, order, visibility and
 * the id of the owning person. TO_COMPONENT_TYPE lets Guava transforms map a collection of these
 * to their component types. getPersonId derives a fresh PersonId from the stored parent id.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ComponentPosition;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class DBProfileComponent implements Serializable {
  /**
   * Yields null for a null element rather than throwing.
   */
  public static final Function<DBProfileComponent, ComponentType> TO_COMPONENT_TYPE
      = new Function<DBProfileComponent, ComponentType>() {

    @Override
    public ComponentType apply(final DBProfileComponent input) {
      return (input != null) ? input.getComponentType() : null;
    }
  };

  private static final long serialVersionUID = 1L;

  /**
   * _order and _visible default to 0 and false until their setters run.
   */
  private int _order;
  private boolean _visible;

  private ComponentPosition _position;

  private PersonId _parentId;

  private ComponentType _componentType;

  /**
   * Builds a new PersonId from getParentId().getId() on each call rather than returning _parentId
   * itself, so it throws NullPointerException when no parent id has been set.
   */
  @Nonnull
  public PersonId getPersonId() {
    return new PersonId(getParentId().getId());
  }

  public ComponentType getComponentType() {
    return _componentType;
  }

  public ComponentPosition getPosition() {
    return _position;
  }

  public int getOrder() {
    return _order;
  }

  public PersonId getParentId() {
    return _parentId;
  }

  public boolean isVisible() {
    return _visible;
  }

  public void setComponentType(final ComponentType componentType) {
    _componentType = componentType;
  }

  public void setParentId(final PersonId parentId) {
    _parentId = parentId;
  }

  public void setPosition(final ComponentPosition position) {
    _position = position;
  }

  public void setVisible(final boolean visible) {
    _visible = visible;
  }

  public void setOrder(final int order) {
    _order = order;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("parentId", _parentId)
      .add("componentType", _componentType)
      .add("position", _position)
      .add("order", _order)
      .add("visible", _visible)
      .toString();
  }
}
