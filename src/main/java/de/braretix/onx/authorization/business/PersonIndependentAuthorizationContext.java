package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonIndependentAuthorizationContext extends BasePersonIndependentAuthorizationContext {

  /**
   * One entry per item id. Each entry maps every requested action of that item to the roles it
   * needs.
   */
  @Nonnull ImmutableMap<ItemId, ImmutableSetMultimap<Action, Role>> neededRolesForActions(
          SetMultimap<? extends ItemId, ? extends Action> itemIdsToActions);

  /**
   * The container may be null. The two overloads differ only in taking precomputed effective roles
   * or a person.
   */
  boolean may(@Nullable final Item<?> container, final Action action, final ImmutableSet<? extends Role> effectiveRoles);

  boolean may(@Nullable final Item<?> container, final Action action, DBPerson person);

  /**
   * Fetches the path of items for a number of item ids.
   *
   * @param ids
   *     the ids for which to fetch the paths.
   * @return an {@link ImmutableListMultimap} mapping from each requested item id to the items of its path.
   */
  @Nonnull ImmutableListMultimap<ItemId, Item<?>> getItemPathForIds(Iterable<? extends ItemId> ids);

  /**
   * Bulk form keyed by each item id and action pair, giving one expression per pair.
   */
  @Nonnull ImmutableMap<ItemIdAndAction, BoolExpr> neededExpressionsForActionsBulked(SetMultimap<? extends ItemId, ? extends Action> itemIdsToActions);

}
