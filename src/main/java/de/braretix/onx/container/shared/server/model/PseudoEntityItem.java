/*
 * Represents an entity type as an Item whose id is derived from that type rather than stored. Two
 * static Guava functions convert items to ids and back, so collections of either can be mapped
 * with Guava transforms. The parent id and the module type come back as null.
 */
package de.braretix.onx.container.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.PseudoEntityItemId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PseudoEntityItem implements Item<PseudoEntityItemId> {

  /**
   * Item-to-id conversion that simply delegates to getId.
   */
  public static final Function<PseudoEntityItem, PseudoEntityItemId> TO_ID =
      new NullPermeableFunction<PseudoEntityItem, PseudoEntityItemId>() {

        @Override
        protected PseudoEntityItemId applySafe(PseudoEntityItem input) {
          return input.getId();
        }
      };

  /**
   * Id-to-item conversion: the round trip works only if the id's getId value is a name that
   * EntityType.valueOf accepts.
   */
  public static final Function<PseudoEntityItemId, PseudoEntityItem> FROM_ID =
      new NullPermeableFunction<PseudoEntityItemId, PseudoEntityItem>() {

        @Override
        protected PseudoEntityItem applySafe(PseudoEntityItemId input) {
          return new PseudoEntityItem(EntityType.valueOf(input.getId()));
        }
      };

  private final EntityType _entityType;

  public PseudoEntityItem(EntityType entityType) {
    _entityType = entityType;
  }

  @Nonnull
  public EntityType getEntityType() {
    return _entityType;
  }

  @Override
  public PseudoEntityItemId getId() {
    // A new id object is built on each call, so ids from the same item are not the same instance.
    return new PseudoEntityItemId(_entityType);
  }

  @Override
  public GlobalId getParentId() {
    return null;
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
  public String toString() {
    return MoreObjects.toStringHelper(this).add("entityType", _entityType).toString();
  }
}
