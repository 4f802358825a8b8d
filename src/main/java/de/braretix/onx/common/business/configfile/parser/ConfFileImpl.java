/*
 * Answers configuration queries for one loaded file. Each query's path elements are matched
 * against one of four prebuilt path matchers: actions, options, component positions and per-option
 * configurations. Each query that can miss has a fallback: FALSE for actions, an empty options
 * object, an empty multimap, or the caller's default. Single configuration lookups are memoized in
 * a concurrent map keyed by option name and path. Action expressions have variables with the
 * parameter "_" bound to the path's action parameter before they are returned.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.boolexpr.AbstractSubstituteBoolExprVisitor;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.ImmutableBoolContext;
import de.braretix.onx.common.business.configfile.boolexpr.VarExpr;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.configfile.pathmatcher.PathMatchElement;
import de.braretix.onx.common.business.configfile.pathmatcher.PathMatcher;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
class ConfFileImpl implements ConfFile
{
   /**
    * Sentinel cached for lookups that found no value. A concurrent map cannot store null, and a
    * null from get must mean the key has not been computed yet.
    */
   private static final Object NULL = new Object();

   /**
    * Returned by getConfOption when no options rule matches the path: no position and empty lists.
    */
   private static final ConfOptionsFor DEFAULT_OPTIONS_FOR = new ConfOptionsFor(null, Collections.emptyList(),
         ImmutableList.of());

   private final PathMatcher<BoolExpr, ImmutableBoolContext> _actions;

   private final PathMatcher<ConfOptionsFor, ImmutableBoolContext> _optionsFor;

   private final PathMatcher<ImmutableListMultimap<ComponentPosition, ConfComponentType>, ImmutableBoolContext> _componentPositions;

   private final PathMatcher<ConfigurationFor, ImmutableBoolContext> _configurationFor;

   private final ImmutableSet<EntityType> _entityTypes;

   private final ImmutableListMultimap<OptionName<?>, Object> _allConfigurations;

   private final ImmutableSet<PersonRole> _allPersonRoles;

   private final ImmutableSet<PersonRole> _hiddenPersonRoles;

   private final ImmutableSet<NameAndParam> _allAuthorities;

   /**
    * Keys are lists made of the option name followed by the path elements; values are option
    * values or NULL. Entries are never removed. Two threads that miss on the same key may both
    * compute it, and the later put wins.
    */
   private final Map<Object, Object> _cache = Maps.newConcurrentMap();

   ConfFileImpl(final PathMatcher<BoolExpr, ImmutableBoolContext> actions,
         final PathMatcher<ConfOptionsFor, ImmutableBoolContext> optionsFor,
         final PathMatcher<ImmutableListMultimap<ComponentPosition, ConfComponentType>, ImmutableBoolContext> componentPositions,
         final PathMatcher<ConfigurationFor, ImmutableBoolContext> configurationFor,
         final ImmutableSet<EntityType> entityTypes,
         final ImmutableListMultimap<OptionName<?>, Object> allConfigurations,
         final ImmutableSet<PersonRole> allPersonRoles, final ImmutableSet<PersonRole> hiddenPersonRoles,
         final ImmutableSet<NameAndParam> allAuthorities)
   {
      _actions = actions;
      _optionsFor = optionsFor;
      _componentPositions = componentPositions;
      _configurationFor = configurationFor;
      _entityTypes = entityTypes;
      _allConfigurations = allConfigurations;
      _allPersonRoles = allPersonRoles;
      _hiddenPersonRoles = hiddenPersonRoles;
      _allAuthorities = allAuthorities;
   }

   @Override
   public BoolExpr getAction(final Path path)
   {
      // With no matching action the expression falls back to BoolExpr.FALSE. The visitor then
      // returns a rewritten expression with the placeholders bound.
      final BoolExpr orgExpr = _actions.get(path.getPath()).orElse(BoolExpr.FALSE);
      return orgExpr.accept(new PlaceholderSubstituteBoolExprVisitor(path.getActionParameter()));
   }

   @Override
   public boolean isActionPathDefined(final Path path)
   {
      // Asks for every match instead of the selected one, so the result depends only on whether
      // any action rule covers the path.
      return !_actions.getAllMatches(path.getPath()).isEmpty();
   }

   @Override
   public ConfOptionsFor getConfOption(final Path path)
   {
      return _optionsFor.get(path.getPath()).orElse(DEFAULT_OPTIONS_FOR);
   }

   @Override
   public ListMultimap<ComponentPosition, ConfComponentType> getComponentPosition(final Path path)
   {
      return _componentPositions.get(path.getPath()).orElse(ImmutableListMultimap.<ComponentPosition, ConfComponentType> of());
   }

   @Override
   public <T> T getConfigurationFor(final Path path, final OptionName<T> optionName, final T defaultValue)
   {
      // A null result means no matching configuration sets this option, so the caller's default is
      // used.
      final T result = cachedConfigurationFor(path, optionName);
      return result != null ? result : defaultValue;
   }

   @Override
   public <T> Iterable<T> getAllConfigurationsFor(final Path path, final OptionName<T> optionName)
   {
      // Unlike getConfigurationFor this is not cached, and it returns a value from each match in
      // match order. For example, three matches where the middle one lacks the option give two
      // values.
      final List<ConfigurationFor> matches = _configurationFor.getAllMatches(path.getPath());
      final ImmutableList.Builder<T> result = ImmutableList.builder();
      for (final ConfigurationFor m : matches)
      {
         final T t = m.getOption(optionName);
         if (t != null)
         {
            result.add(t);
         }
      }
      return result.build();
   }

   @Override
   public <T> ImmutableList<T> getAllConfigurationsForOption(final OptionName<T> optionName)
   {
      // The cast depends on values stored under an OptionName<T> being of type T. An option with
      // no values gives an empty list.
      @SuppressWarnings({ "unchecked" })
      final ImmutableList<T> result = (ImmutableList<T>) _allConfigurations.get(optionName);
      return result;
   }

   @CheckForNull
   @SuppressWarnings("unchecked")
   private <T> T cachedConfigurationFor(final Path path, final OptionName<T> optionName)
   {
      final ImmutableList<PathMatchElement<ImmutableBoolContext>> pathElements = path.getPath();
      // Putting the option name first keeps different options on the same path from sharing a
      // cache entry. Lookups rely on the path elements' equals and hashCode.
      final ImmutableList<Object> key = ImmutableList.builder().add(optionName).addAll(pathElements).build();
      final Object cached = _cache.get(key);
      if (cached != null)
      {
         if (cached == NULL)
         {
            return null;
         }
         else
         {
            return (T) cached;
         }
      }
      else
      {
         final List<ConfigurationFor> matches = _configurationFor.getAllMatches(pathElements);
         // Walks the matches in reverse, so the last match that sets the option wins. For example,
         // with matches [A, B, C] where B and C set it, C's value is cached and returned.
         for (final ConfigurationFor c : Lists.reverse(matches))
         {
            final T v = c.getOption(optionName);
            if (v != null)
            {
               _cache.put(key, v);
               return v;
            }
         }
         // Misses are cached as well, so repeated queries for an unset option skip the matcher.
         _cache.put(key, NULL);
         return null;
      }
   }

   @Override
   public ImmutableSet<EntityType> getEntityTypes()
   {
      return _entityTypes;
   }

   @Override
   public ImmutableSet<PersonRole> getAllPersonRoles()
   {
      return _allPersonRoles;
   }

   @Override
   public ImmutableSet<PersonRole> getHiddenPersonRoles()
   {
      return _hiddenPersonRoles;
   }

   @Override
   public ImmutableSet<NameAndParam> getAllAuthorities()
   {
      return _allAuthorities;
   }

   /**
    * Rewrites an action expression for one call. Only variable nodes are replaced here; all other
    * expression kinds are left to the base substitute visitor.
    */
   private static class PlaceholderSubstituteBoolExprVisitor extends AbstractSubstituteBoolExprVisitor
   {
      private final String _actionParam;

      public PlaceholderSubstituteBoolExprVisitor(@Nullable final String actionParam)
      {
         _actionParam = actionParam;
      }

      @Override
      public BoolExpr visit(final VarExpr expr)
      {
         // A variable whose parameter is exactly "_" becomes a new variable with the same name and
         // position, carrying the action parameter instead. When that parameter is null, the new
         // variable's parameter is null. Any other variable is returned unchanged.
         return "_".equals(expr.getVarName().getParam())
               ? BoolExpr.var(expr.getPos(), expr.getVarName().getName(), _actionParam) : expr;
      }

   }

}
