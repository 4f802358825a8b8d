package de.braretix.onx.authorization.business;

import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import javax.annotation.Nonnull;

/**
 * Builds the boolean expression a child action requires beneath a parent. The Item overload takes
 * an already loaded item and so declares no InvalidIDException.
 */
public interface ItemPathHelper
{
  /**
   * Creates the expression needed for the given action below the given parent.
   *
   * @throws InvalidIDException
   *     if the given item id is not in a valid format.
   */
  @Nonnull
  BoolExpr createExpression(@Nonnull ItemId parentId, @Nonnull Action childAction) throws InvalidIDException;

  /**
   * Creates the expression needed for the given action below the given parent item.
   */
  @Nonnull
  BoolExpr createExpression(@Nonnull Item<?> parentId, @Nonnull Action childAction);
}
