/*
 * Immutable pair of an item id and an action. It is the key type of the map returned by
 * neededExpressionsForActionsBulked in PersonIndependentAuthorizationContext.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public final class ItemIdAndAction extends AbstractImmutableEqualsObject
{

  private final ItemId _itemId;
  private final Action _action;

  /**
   * Both values are passed to the superclass constructor and also kept in fields, which the
   * getters read.
   */
  @ParametersAreNonnullByDefault
  public ItemIdAndAction(final ItemId itemId, final Action action)
  {
    super(itemId, action);
    _itemId = itemId;
    _action = action;
  }

  @Nonnull
  public ItemId getItemId()
  {
    return _itemId;
  }

  @Nonnull
  public Action getAction()
  {
    return _action;
  }
}
