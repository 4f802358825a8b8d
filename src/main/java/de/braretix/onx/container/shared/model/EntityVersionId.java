/*
 * Global id for an entity version, typed as ENTITY_VERSION and ordered by its numeric id.
 */
package de.braretix.onx.container.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityVersionId extends GlobalId implements Comparable<EntityVersionId> {

  private static final long serialVersionUID = 1L;

  public EntityVersionId(final long id) {

    super(id);
  }

  @Deprecated
  public EntityVersionId() {

  }

  /**
   * Returns null instead of throwing: for null input, for text GlobalId.parse rejects with
   * IdParseException, and for a valid id of another kind.
   */
  @CheckForNull
  public static EntityVersionId parse(@Nullable final String s) {

    if (s == null) {
      return null;
    }
    try {
      final GlobalId globalId = GlobalId.parse(s);
      if (!(globalId instanceof EntityVersionId)) {
        return null;
      }
      return (EntityVersionId) globalId;
    } catch (final IdParseException e) {
      return null;
    }
  }
  
  public boolean before(@Nonnull final EntityVersionId other) {

    return compareTo(other) < 0;
  }

  /**
   * A null argument sorts first, so any id compares greater than null; otherwise ids compare
   * numerically, e.g. 5 against 9 gives a negative result and before returns true.
   */
  @Override
  public int compareTo(final EntityVersionId o) {

    if (o == null) {
      return +1;
    }
    return Long.compare(getId(), o.getId());
  }

  @Override
  public ItemType getType() {

    return ItemType.ENTITY_VERSION;
  }

  @Override
  public <T> T accept(final ItemIdVisitor<T> v) {

    return v.visit(this);
  }

}
