/*
 * Sub-filter that limits results to one entity. It is compared by value, so two instances with the
 * same entity id are equal and hash alike.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class CoadminSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private final EntityId _entityId;

  public CoadminSubFilter(@Nonnull final EntityId entityId) {
    super();

    // The entity id is the only state and drives hashCode, equals and toString.
    _entityId = entityId;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitCoadminSubFilter(this);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_entityId);
  }

  @Override
  public boolean equals(final Object obj) {
    // Equality rests on the entity id alone, so an instance of a subclass with the same id also
    // counts as equal.
    return this == obj || obj != null && obj instanceof CoadminSubFilter && Objects.equal(_entityId, ((CoadminSubFilter)obj)._entityId);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("entityId", _entityId).toString();
  }
}
