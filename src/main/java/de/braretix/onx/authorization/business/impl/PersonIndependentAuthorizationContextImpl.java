/*
 * Answers authorization questions for items, persons and actions by looking up a boolean
 * expression per item path and action in the config file and resolving its role and right
 * variables in batches. Keys pass through getItemPaths, which loads each item's chain of ancestors
 * in bulk, then through getExpressionCached, then into the generic eval loop. That loop evaluates
 * every unresolved expression against one CalculationContext, pass after pass, until each
 * expression reaches a final value. Two caches are kept: a size-bounded Guava cache for per-method
 * values, and a map of load caches keyed by operation. invalidate empties both.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationKey;
import de.braretix.onx.authorization.business.BaseAuthorizationKey;
import de.braretix.onx.authorization.business.ItemIdAndAction;
import de.braretix.onx.authorization.business.ItemPathHelper;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.ConstExpr;
import de.braretix.onx.common.business.configfile.boolexpr.EvalContext;
import de.braretix.onx.common.business.configfile.boolexpr.EvalException;
import de.braretix.onx.common.business.configfile.boolexpr.VarExpr;
import de.braretix.onx.common.business.configfile.parser.ConfFileNode;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.util.Maps2;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonIndependentAuthorizationContextImpl implements PersonIndependentAuthorizationContext, ItemPathHelper, HasAuthorizationCache {
  private static final Logger LOG = LoggerFactory.getLogger(PersonIndependentAuthorizationContextImpl.class);
  /**
   * Base for the memoized helpers below; each subclass passes its method name and arguments
   * together with the shared _cache to ContextCache, and its loadValue supplies the value to
   * store.
   */
  private abstract class AuthorizationCache<T> extends ContextCache<T> {

    AuthorizationCache(String method, Object... params) {
      super(_cache, method, params);
    }
  }

  private final ItemService _itemService;
  private final RolesService _rolesService;
  private final RightsService _rightsService;
  private final ConfigFileService _configFileService;
  private final PersonRoleService _personRoleService;

  /**
   * Strategy for the generic eval loop. createEvalContext tells how variables of one key's
   * expression are replaced. getFinalResult decides whether the current expression is finished
   * and, if so, what value is recorded for the key.
   */
  private interface EvaluationPlan<K, V> {

    EvalContext createEvalContext(CalculationContext calculationContext, K key);

    Optional<V> getFinalResult(final ResolveState<K> state);
  }

  /**
   * Holds values computed by AuthorizationCache subclasses. It keeps at most 1000 entries, so
   * Guava may evict older ones and they are then recomputed on the next load.
   */
  private final Cache<ContextCache<?>, Object> _cache = CacheBuilder.newBuilder().maximumSize(1000).build();
  /**
   * One AuthorizationContextCache per operation cache key; filled lazily by getCache and emptied
   * only by invalidate.
   */
  private final Map<Object, AuthorizationContextCache<?, ?>> _caches = Maps.newHashMap();

  PersonIndependentAuthorizationContextImpl(final ItemService itemService,
                                            final RolesService rolesService,
                                            final RightsService rightsService,
                                            final ConfigFileService configFileService,
                                            final PersonRoleService personRoleService) {
    _itemService = itemService;
    _rolesService = rolesService;
    _rightsService = rightsService;
    _configFileService = configFileService;
    _personRoleService = personRoleService;
  }

  @Override
  public <K, V> AuthorizationContextCache<K, V> getCache(final LoadOperation<K, V> operation) {
    // When a cache already exists for this key it is returned as is, so the loader of a later
    // operation with an equal key is never used.
    AuthorizationContextCache<K, V> existingCache = (AuthorizationContextCache<K, V>) _caches.get(operation.getCacheKey());
    if (existingCache != null) {
      return existingCache;
    }
    AuthorizationContextCache<K, V> newCache = new AuthorizationContextCache<>(operation);
    _caches.put(operation.getCacheKey(), newCache);
    return newCache;
  }

  @Override
  public <T extends ItemId> ImmutableMap<T, Item<? extends T>> getItemsByIds(Iterable<? extends T> itemIds) {
    // An empty request returns early, so no cache is created or used for it.
    if (Iterables.isEmpty(itemIds)) {
      return ImmutableMap.of();
    }
    // Ids the item service does not find come back as absent values and are dropped here; the map
    // therefore holds only found items, and callers must expect missing keys.
    return Maps2.onlyPresentValues(getCache(LoadOperation.<T, Item<? extends T>>optional(_itemService::getByIds)).load(itemIds));
  }

  @Override
  public <I extends Item<?>, A extends Action> ImmutableSet<AuthorizationKey<I, A>> may(Iterable<? extends I> items,
                                                                                        Iterable<DBPerson> persons,
                                                                                        Iterable<? extends A> actions,
                                                                                        ImmutableSet<? extends Role> defaultRolesForNullUsers) {
    // Builds the full cross product, one key per item, person and action; for example 2 items, 3
    // persons and 1 action give 6 keys. If any input is empty, the set is empty and the result is
    // empty.
    ImmutableSet.Builder<AuthorizationKey<I, A>> set = ImmutableSet.builder();
    for (I item : items) {
      for (DBPerson person : persons) {
        for (A action : actions) {
          set.add(new AuthorizationKey(item, person, defaultRolesForNullUsers, action));
        }
      }
    }
    return may(set.build());
  }

  @Override
  public <I extends Item<?>, A extends Action> ImmutableSet<AuthorizationKey<I, A>> may(final Set<AuthorizationKey<I, A>> authorizationKeys) {
    // Paths for all keys are loaded in one bulk call before the loop, so each key only needs a
    // lookup in the multimap.
    ImmutableListMultimap<ItemId, Item<?>> itemPaths = getItemPathsForAuthorizationKeys(authorizationKeys);
    LinkedList<ResolveState<AuthorizationKey<I, A>>> boolExpressions = Lists.newLinkedList();
    for (AuthorizationKey<I, A> authorizationKey : authorizationKeys) {
      ItemId itemId = Identifiables.<ItemId>getIdFromNullable(authorizationKey.getItem());
      ImmutableList<Item<?>> itemPath = itemPaths.get(itemId);
      // The expression depends only on the item id and the action, so keys that differ by person
      // share one cached expression.
      BoolExpr bexpr = getExpressionCached(itemId, itemPath, authorizationKey.getAdditional());
      boolExpressions.add(new ResolveState<>(authorizationKey, bexpr));
    }
    return eval(itemPaths, boolExpressions);
  }

  private <K extends BaseAuthorizationKey<?, ?>> ImmutableSet<K> eval(final ImmutableListMultimap<ItemId, Item<?>> itemPaths,
                                                                      final LinkedList<ResolveState<K>> boolExpressions) {
    final ImmutableMap<K, Boolean> result = eval(new EvaluationPlan<K, Boolean>() {
      @Override
      public EvalContext createEvalContext(final CalculationContext calculationContext, final K key) {
        // The path is looked up again from the shared multimap by the key's item id, so the key
        // must have been part of the set used to build itemPaths.
        ImmutableList<Item<?>> itemPath = itemPaths.get(Identifiables.<ItemId>getIdFromNullable(key.getItem()));
        return new RightContext(calculationContext, key, itemPath);
      }

      @Override
      public Optional<Boolean> getFinalResult(final ResolveState<K> state) {
        BoolExpr expr = state.getExpr();
        // Only a constant expression is final. Anything still holding variables stays in the loop
        // for the next pass.
        if (expr instanceof ConstExpr) {
          return Optional.of(((ConstExpr) expr).isValue());
        } else {
          return Optional.absent();
        }
      }
    }, boolExpressions);
    // Only keys whose expression became TRUE are returned; keys that resolved to FALSE are
    // dropped.
    return ImmutableSet.copyOf(Maps.filterValues(result, Predicates.equalTo(Boolean.TRUE)).keySet());
  }

  /**
   * Mutable progress record for one key: its current partially evaluated expression, and how many
   * times that expression has been replaced.
   */
  private static final class ResolveState<K> {

    private BoolExpr _expr;
    private final K _key;
    private int _count = 0;

    ResolveState(K key, BoolExpr expr) {
      _key = key;
      _expr = expr;
    }

    public K getKey() {
      return _key;
    }

    public BoolExpr getExpr() {
      return _expr;
    }

    /**
     * Replaces the expression and returns the new update count, which loopDetection compares
     * against its limit.
     */
    public int setExprAndDetectLoop(BoolExpr expr) {
      this._expr = expr;
      return ++_count;
    }

    @Override
    public String toString() {
      return "(" + _key + ":" + _expr + ")";
    }
  }

  private <K, V> ImmutableMap<K, V> eval(final EvaluationPlan<K, V> evaluationPlan,
                                         final Iterable<ResolveState<K>> boolExpressions) {
    // One CalculationContext serves every state across all passes, so values loaded for one key
    // are available to the others.
    CalculationContext calculationContext = new CalculationContext(this);
    ImmutableMap.Builder<K, V> resultMap = ImmutableMap.builder();
    // Each outer pass first calls loadMissingValues and then evaluates every remaining state once.
    // The loop ends only when every state has produced a final result and has been removed.
    while (!Iterables.isEmpty(boolExpressions)) {
      calculationContext.loadMissingValues();
      Iterator<ResolveState<K>> it = boolExpressions.iterator();
      while (it.hasNext()) {
        ResolveState<K> resolveState = it.next();
        K authorizationKey = resolveState.getKey();
        try {
          EvalContext evalContext = evaluationPlan.createEvalContext(calculationContext, authorizationKey);
          // The result is stored back into the state through loopDetection before getFinalResult
          // looks at the state's expression.
          BoolExpr result = resolveState.getExpr().eval(evalContext);
          loopDetection(resolveState, result);

          final Optional<V> finalResult = evaluationPlan.getFinalResult(resolveState);
          if (finalResult.isPresent()) {
            // A finished key calls forgetKeys and leaves the list. An unfinished key calls addKeys
            // and is evaluated again in the next pass.
            calculationContext.forgetKeys();
            it.remove();
            resultMap.put(authorizationKey, finalResult.get());
          } else {
            calculationContext.addKeys();
          }
        } catch (EvalException e) {
          // Any evaluation error aborts the whole batch, and no partial result map is returned.
          throw new ServiceException(e);
        }
      }
    }
    return resultMap.build();
  }

  private void loopDetection(final ResolveState<?> resolveState, final BoolExpr result) throws EvalException {
    int count = resolveState.setExprAndDetectLoop(result);
    // The count passes the limit on the 101st update of a state, and on every later update as
    // well, so each further pass logs again.
    if (count > 100) {
      LOG.warn("possible loop detected while resolving {} for {}", result, resolveState.getKey());
      ImmutableMap<String, AuthorityCreator> allAuthorities = getAllAuthoritiesCached();
      // keep only role variables, anything else is unexpected here
      BoolExpr noRights = result.eval((EvalContext) varExpr -> {
        Authority authority = AuthorityUtil.valueOf(allAuthorities, varExpr.getVarName());
        if (authority instanceof Role) {
          return varExpr;
        }
        throw new UnsupportedOperationException("Don't know how to handle: " + authority.getClass());
      });
      // This second store also increases the update count.
      resolveState.setExprAndDetectLoop(noRights);
    }
  }

  private ImmutableListMultimap<ItemId, Item<?>> getItemPathsForAuthorizationKeys(
      final Iterable<? extends BaseAuthorizationKey<?, ?>> authorizationKeys) {
    // Each key's item is wrapped as an ItemOrItemIdContainer so that both items and bare ids can
    // share the path loading below.
    return getItemPaths(Iterables.transform(authorizationKeys, Functions.compose(ItemOrItemIdContainer.FROM_ITEM, BaseAuthorizationKey.GET_ITEM)));
  }

  /**
   * Given items are taken as already loaded, and bare ids are requested. Parents are then fetched
   * level by level until no unknown parent id remains. The result maps every loaded item,
   * ancestors included, to its path ordered from the item itself up to the root.
   */
  private ImmutableListMultimap<ItemOrItemIdContainer, Item<?>> loadItemPathOperation(final Set<ItemOrItemIdContainer> keys) {
    final Set<ItemId> idsOnly = Sets.newHashSet();
    // Seeded with null so that the null parent id of a root item is never requested.
    final Set<ItemId> loadedOrNotFound = Sets.newHashSet((ItemId) null);
    final Map<ItemId, Item<?>> itemsAndParents = Maps.newHashMap();
    ItemOrItemIdContainer.Visitor<ItemId> collector = new ItemOrItemIdContainer.Visitor<ItemId>() {
      @Override
      public ItemId visit(Item<?> item) {
        itemsAndParents.put(item.getId(), item);
        loadedOrNotFound.add(item.getId());
        return item.getId();
      }

      @Override
      public ItemId visit(ItemId id) {
        idsOnly.add(id);
        return id;
      }
    };
    for (final ItemOrItemIdContainer itemOrId : keys) {
      if (itemOrId != null) {
        itemOrId.<ItemId>accept(collector);
      }
    }
    Set<ItemId> missing = Sets.newHashSet(Iterables.transform(itemsAndParents.values(), Item.GET_PARENT_ID));
    missing.addAll(idsOnly);
    // Ids already loaded or already tried are removed, so an id the service cannot find is
    // requested once and not again.
    missing.removeAll(loadedOrNotFound);
    while (!missing.isEmpty()) {
      // getItemsByIds leaves out ids that were not found, but these ids are still marked as tried
      // on the next line. This stops the loop once all ancestors are known.
      itemsAndParents.putAll(getItemsByIds(missing));
      loadedOrNotFound.addAll(missing);
      missing = Sets.newHashSet(Iterables.transform(itemsAndParents.values(), Item.GET_PARENT_ID));
      missing.removeAll(loadedOrNotFound);
    }
    ImmutableListMultimap.Builder<ItemOrItemIdContainer, Item<?>> result = ImmutableListMultimap.builder();
    for (Item<?> item : itemsAndParents.values()) {
      // Walks upward through parent ids. For example, item C with parent B and root A gives [C, B,
      // A]. The walk stops early if a parent was not loaded.
      for (Item<?> currentParentItem = item; currentParentItem != null;
           currentParentItem = itemsAndParents.get(currentParentItem.getParentId())) {
        result.put(new ItemOrItemIdContainer.ItemContainer(item), currentParentItem);
      }
    }
    return result.build();
  }

  private ImmutableListMultimap<ItemId, Item<?>> getItemPaths(Iterable<? extends ItemOrItemIdContainer> itemsOrIds) {
    if (Iterables.isEmpty(itemsOrIds)) {
      return ImmutableListMultimap.of();
    }
    // Paths are loaded through an operation cache, and only the keys not yet cached are passed to
    // loadItemPathOperation. Maps.asMap gives each requested key the list found for it, or an
    // empty list.
    Map<ItemOrItemIdContainer, ImmutableList<Item<?>>> fromCache = getCache((Set<ItemOrItemIdContainer> keys) -> Maps.asMap(keys, loadItemPathOperation(keys)::get))
        .load(itemsOrIds);
    ImmutableListMultimap.Builder<ItemId, Item<?>> result = ImmutableListMultimap.builder();
    fromCache.forEach((k, v) -> {
      // Null entries are skipped, and the result is keyed by plain item id.
      if (k != null) {
        result.putAll(k.getId(), v);
      }
    });
    return result.build();
  }

  private BoolExpr getExpressionCached(ItemId itemIdAsCacheKey, final ImmutableList<Item<?>> itemPath, final Action action) {
    // Cached under the item id and action only, without the path, since the path is derived from
    // the item id.
    return (new AuthorizationCache<BoolExpr>("getExpressionCached", itemIdAsCacheKey, action) {
      @Override
      protected BoolExpr loadValue() {
        // The path is built from the root down to the item, plus the action, then matched in the
        // config file, and the matching expression is simplified once before caching.
        return _configFileService.getConfigFile().<BoolExpr>getAction(buildPath(itemPath, action)).simplify();
      }
    }).load();
  }

  private Path buildPath(final ImmutableList<Item<?>> itemPath, final Action action) {
    Path.Builder path = Path.builder();
    // itemPath lists the item first and the root last, so it is reversed to add segments from the
    // root down.
    for (Item<?> i : itemPath.reverse()) {
      path.add(i);
    }
    return path.buildWithAction(action);
  }


  /**
   * Evaluation context for a specific action and item.
   */
  private final class RightContext implements EvalContext {

    private final ImmutableList<Item<?>> _items;
    private final CalculationContext _calculationContext;
    private final BaseAuthorizationKey<?, ?> _key;

    private RightContext(CalculationContext calculationContext, BaseAuthorizationKey<?, ?> key, ImmutableList<Item<?>> items) {
      _calculationContext = calculationContext;
      _key = key;
      _items = items;
    }

    @Override
    public BoolExpr eval(VarExpr varExpr) throws EvalException {
      // Variable names are resolved through the cached authority table; an unknown name becomes an
      // EvalException.
      Authority authority = getAuthorityCached(varExpr.getVarName());
      if (authority instanceof Role) {
        return hasRole(varExpr, (Role) authority);
      }
      if (authority instanceof Right && !_items.isEmpty()) {
        // Rights depend on the item itself (the first of the path) and, for module actions, on
        // the component type of the action.
        return _rightsService.hasRight(_calculationContext, _items.get(0), _key.getComponentType(), (Right) authority,
            PersonIndependentAuthorizationContextImpl.this);
      }
      // Reached for authorities that are neither roles nor rights, and for rights when no item
      // path is known; both count as not granted.
      return BoolExpr.FALSE;
    }

    private BoolExpr hasRole(VarExpr varExpr, final Role role) {
      DBPerson person = _key.getPerson();

      // Deleted or absent persons are judged only by the key's default roles. For real persons,
      // role lookup goes through the calculation context, which loads roles for many persons in
      // one call.
      if (person != null && !person.isDeleted()) {
        return _calculationContext.get(
            role,
            person.getId(),
            this::loadRoles,
            roles -> hasRole(varExpr, role, roles)
        );
      } else {
        return hasRole(varExpr, role, _key.getDefaultRolesForNullUsers());
      }
    }

    private Map<PersonId, ImmutableSet<PersonRole>> loadRoles(Set<PersonId> personIds) {
      // Returns a view over the requested ids backed by the service result; ids the service does
      // not report map to null.
      return Maps.asMap(personIds, _personRoleService.getPersonRoles(personIds)::get);
    }

    private BoolExpr hasRole(VarExpr varExpr, final Role role, final Set<? extends Role> userRoles) {
      // Holding the role directly grants it. Otherwise only a StaticRole can still be granted,
      // through the roles service; any other role is denied.
      if (userRoles.contains(role)) {
        return BoolExpr.TRUE;
      }
      if (role instanceof StaticRole) {
        return hasStaticRole(varExpr, (StaticRole) role);
      }
      return BoolExpr.FALSE;
    }

    private BoolExpr hasStaticRole(VarExpr varExpr, final StaticRole role) {
      // Without an item path, the roles service is asked once with a null item.
      if (_items.isEmpty()) {
        return _rolesService.boolExpr(_calculationContext, null, _key.getPerson(), role);
      }
      final ImmutableSet.Builder<BoolExpr> or = ImmutableSet.builder();
      // Asks for the role on the item and then on each ancestor, and stops at the first TRUE.
      // Otherwise it returns the OR of all partial answers, placed at the variable's position.
      for (Item<?> item : _items) {
        final BoolExpr expr = _rolesService.boolExpr(_calculationContext, item, _key.getPerson(), role);
        if (BoolExpr.TRUE.equals(expr)) {
          return expr;
        }
        or.add(expr);
      }
      return BoolExpr.or(varExpr.getPos(), or.build());
    }
  }

  @Override
  public <A extends Authority> ImmutableSet<A> hasAuthorities(final @Nullable Item<?> item,
                                                              final @Nullable DBPerson person,
                                                              final ImmutableSet<? extends Role> defaultRolesForNullUser,
                                                              final Set<A> authorities) {
    // One key per requested authority; its starting expression is just the authority as a
    // variable, so evaluation goes straight through RightContext.
    LinkedList<ResolveState<BaseAuthorizationKey<?, A>>> boolExpressions = Lists.newLinkedList();
    Set<BaseAuthorizationKey<?, A>> keys = Sets.newHashSet();
    for (A authority : authorities) {
      BaseAuthorizationKey<?, A> key = new BaseAuthorizationKey<>(item, person, defaultRolesForNullUser, authority);
      keys.add(key);
      boolExpressions.add(new ResolveState<>(key, BoolExpr.var(authority)));
    }
    ImmutableListMultimap<ItemId, Item<?>> itemPaths = getItemPathsForAuthorizationKeys(keys);
    // eval returns only keys that resolved to TRUE, and each one is mapped back to its authority.
    return ImmutableSet.copyOf(Iterables.transform(eval(itemPaths, boolExpressions), new Function<BaseAuthorizationKey<?, A>, A>() {
      @Override
      public A apply(BaseAuthorizationKey<?, A> input) {
        return input != null ? input.getAdditional() : null;
      }
    }));
  }

  private Authority getAuthorityCached(final NameAndParam variableName)
      throws EvalException {
    return (new AuthorizationCache<Authority>("getAuthorityCached", variableName) {
      @Override
      protected Authority loadValue() {
        try {
          // The full authority table is read from its own cache, so every name lookup shares one
          // copy.
          return AuthorityUtil.valueOf(getAllAuthoritiesCached(), variableName);
        } catch (IllegalArgumentException e) {
          throw new EvalException(e);
        }
      }
    }).load();
  }

  private ImmutableMap<String, AuthorityCreator> getAllAuthoritiesCached() {
    return (new AuthorizationCache<ImmutableMap<String, AuthorityCreator>>("getAllAuthoritiesCached") {
      @Override
      protected ImmutableMap<String, AuthorityCreator> loadValue() {
        // Person roles from the config file are indexed by name, then the static authorities are
        // added. Guava throws IllegalArgumentException if two entries share a name, either among
        // the roles or across both sources.
        ImmutableMap.Builder<String, AuthorityCreator> result = ImmutableMap.builder();
        result.putAll(Maps.uniqueIndex(_configFileService.getConfigFile().getAllPersonRoles(), Role.TO_NAME));
        result.putAll(ConfFileNode.STATIC_ALL_AUTHORITIES);
        return result.build();
      }
    }).load();
  }

  @Override
  public BoolExpr createExpression(ItemId itemId, final Action action) throws InvalidIDException {

    // If the id cannot be found, the path is an empty list and the expression is looked up for an
    // empty item path.
    final ImmutableList<Item<?>> path = getItemPaths(ImmutableSet.<ItemOrItemIdContainer>of(new ItemOrItemIdContainer.ItemIdContainer(itemId))).get(
        itemId);
    return getExpressionCached(itemId, path, action);
  }

  @Override
  public BoolExpr createExpression(final Item<?> item, final Action action) {
    // The given item is taken as already loaded, so only its ancestors are fetched.
    final ImmutableList<Item<?>> path = getItemPaths(ImmutableSet.<ItemOrItemIdContainer>of(new ItemOrItemIdContainer.ItemContainer(item)))
        .get(item.getId());
    return getExpressionCached(item.getId(), path, action);
  }

  @Override
  public boolean may(final @Nullable Item<?> container, final Action action, final ImmutableSet<? extends Role> effectiveRoles) {
    // Without a person the key is judged by the given roles only.
    return !may(ImmutableSet.of(new AuthorizationKey<Item<?>, Action>(container, null, effectiveRoles, action))).isEmpty();
  }

  @Override
  public boolean may(final @Nullable Item<?> container, final Action action, final DBPerson person) {
    // Delegates to the bulk may with a single key; the answer is true only if that key resolved to
    // TRUE.
    return !may(ImmutableSet.of(new AuthorizationKey<Item<?>, Action>(container, person, action))).isEmpty();
  }

  @Override
  public ImmutableSetMultimap<Boolean, PersonId> groupByAllowed(final ItemId itemId, final Action action, final Iterable<PersonId> in) {
    final ImmutableSet<PersonId> personIds = ImmutableSet.copyOf(in);
    final Item<?> item = getItemsByIds(ImmutableSet.of(itemId)).get(itemId);
    // Profiles for all persons are fetched in one bulk call, using each person's profile id.
    final ImmutableMap<ItemId, Item<?>> profiles = ImmutableMap.copyOf(
        getItemsByIds(Iterables.transform(personIds, PersonId::asProfileId)));
    final Map<PersonId, AuthorizationKey<Item<?>, Action>> keys = new HashMap<>();
    for (final PersonId personId : personIds) {
      final Item<?> profile = profiles.get(personId.asProfileId());
      // A key is built only when the loaded profile is a ProfileItem carrying a person. If itemId
      // was not found, item is null and the key has a null item.
      if (profile instanceof ProfileItem && ((ProfileItem) profile).getPerson() != null) {
        keys.put(personId, new AuthorizationKey<>(item, ((ProfileItem) profile).getPerson(), action));
      }
    }
    final ImmutableSet<AuthorizationKey<Item<?>, Action>> allowed = may(ImmutableSet.copyOf(keys.values()));
    final ImmutableSetMultimap.Builder<Boolean, PersonId> result = ImmutableSetMultimap.builder();
    // Every input id ends up under exactly one of TRUE or FALSE; for example, with p1 allowed and
    // p2 without a profile, p1 goes under TRUE and p2 under FALSE.
    for (final PersonId personId : personIds) {
      // Persons that cannot be loaded are never allowed.
      final AuthorizationKey<Item<?>, Action> key = keys.get(personId);
      result.put(Boolean.valueOf(key != null && allowed.contains(key)), personId);
    }
    return result.build();
  }

  @Override
  public ImmutableListMultimap<ItemId, Item<?>> getItemPathForIds(final Iterable<? extends ItemId> ids) {
    // Ids are wrapped as id containers, so every item on each path, the item included, must be
    // loaded.
    return getItemPaths(ImmutableSet.copyOf(Iterables.transform(ids, ItemOrItemIdContainer.FROM_ID::apply)));
  }

  @Override
  public ImmutableMap<ItemIdAndAction, BoolExpr> neededExpressionsForActionsBulked(
      final SetMultimap<? extends ItemId, ? extends Action> itemIdsToActions) {
    // All paths are fetched in one call. Each (item, action) entry then gets its cached
    // expression, and an item with no known path uses an empty path.
    final ImmutableListMultimap<ItemId, Item<?>> itemPaths = getItemPathForIds(itemIdsToActions.keySet());
    final ImmutableMap.Builder<ItemIdAndAction, BoolExpr> result = ImmutableMap.builder();
    for (final Map.Entry<? extends ItemId, ? extends Action> entry : itemIdsToActions.entries()) {
      final ItemId itemId = entry.getKey();
      result.put(new ItemIdAndAction(itemId, entry.getValue()),
          getExpressionCached(itemId, itemPaths.get(itemId), entry.getValue()));
    }
    return result.build();
  }

  @Override
  public ImmutableMap<ItemId, ImmutableSetMultimap<Action, Role>> neededRolesForActions(
      final SetMultimap<? extends ItemId, ? extends Action> itemIdsToActions) {
    final ImmutableMap<String, AuthorityCreator> allAuthorities = getAllAuthoritiesCached();
    final ImmutableListMultimap<ItemId, Item<?>> itemPaths = getItemPathForIds(itemIdsToActions.keySet());
    final LinkedList<ResolveState<ItemIdAndAction>> states = Lists.newLinkedList();
    // Each (item, action) expression becomes one state in the shared eval loop.
    neededExpressionsForActionsBulked(itemIdsToActions).forEach((key, expression) -> states.add(new ResolveState<>(key, expression)));
    // A right (an entity's own privacy choice) is replaced by the roles it stands for on the item;
    // the roles stay variables.
    final ImmutableMap<ItemIdAndAction, BoolExpr> expressions = eval(new EvaluationPlan<ItemIdAndAction, BoolExpr>() {
      @Override
      public EvalContext createEvalContext(final CalculationContext calculationContext, final ItemIdAndAction key) {
        final ImmutableList<Item<?>> items = itemPaths.get(key.getItemId());
        // Non-right variables are returned unchanged. A right on an item without a path becomes
        // FALSE; otherwise the rights service resolves it for the item itself, with no component
        // type.
        return varExpr -> !isRight(allAuthorities, varExpr.getVarName()) ? varExpr : items.isEmpty() ? BoolExpr.FALSE
            : _rightsService.hasRight(calculationContext, items.get(0), null,
                (Right) AuthorityUtil.valueOf(allAuthorities, varExpr.getVarName()), PersonIndependentAuthorizationContextImpl.this);
      }

      @Override
      public Optional<BoolExpr> getFinalResult(final ResolveState<ItemIdAndAction> state) {
        // An expression is final only when no right variable is left in it; role and unknown
        // variables may remain.
        return Iterables.any(state.getExpr().usedVariables(), variable -> isRight(allAuthorities, variable))
            ? Optional.absent() : Optional.of(state.getExpr());
      }
    }, states);
    final Map<ItemId, ImmutableSetMultimap.Builder<Action, Role>> builders = new HashMap<>();
    expressions.forEach((itemIdAndAction, expression) -> {
      // A builder is created for each item that has an expression, even one with no role
      // variables, so such items appear with an empty multimap.
      final ImmutableSetMultimap.Builder<Action, Role> roles =
          builders.computeIfAbsent(itemIdAndAction.getItemId(), id -> ImmutableSetMultimap.builder());
      // Only the role variables of the expression count; unknown names are skipped.
      for (final NameAndParam variable : expression.usedVariables()) {
        final Authority authority;
        try {
          authority = AuthorityUtil.valueOf(allAuthorities, variable);
        } catch (IllegalArgumentException e) {
          LOG.warn("unknown authority {} in the expression for {}", variable, itemIdAndAction);
          continue;
        }
        if (authority instanceof Role) {
          roles.put(itemIdAndAction.getAction(), (Role) authority);
        }
      }
    });
    final ImmutableMap.Builder<ItemId, ImmutableSetMultimap<Action, Role>> result = ImmutableMap.builder();
    // Builders are turned into immutable multimaps only after all expressions have been scanned.
    builders.forEach((itemId, roles) -> result.put(itemId, roles.build()));
    return result.build();
  }

  /**
   * Names that cannot be resolved count as not being rights instead of failing.
   */
  private static boolean isRight(final ImmutableMap<String, AuthorityCreator> allAuthorities, final NameAndParam variable) {
    try {
      return AuthorityUtil.valueOf(allAuthorities, variable) instanceof Right;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  @Override
  public void invalidate() {
    // Clears both the per-method values and the per-operation load caches, so later calls reload
    // everything from the services.
    this._cache.invalidateAll();
    this._caches.clear();
  }
}
