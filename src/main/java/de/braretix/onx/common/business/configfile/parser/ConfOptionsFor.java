/*
 * Represents an options block bound to a path of ConfPathElements, with its options indexed by
 * name in an immutable map that keeps input order. Duplicate or null names are rejected at
 * construction and reported as LoadConfigFileException at the block position. addTo hands the
 * block to a ConfFileNode through addOption. Callers can list option names, optionally filtered by
 * the ConfOption predicates.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An option expression for a user class, group, project or project group.
 *
 */
public class ConfOptionsFor extends ConfStatement {

  /**
   * Yields the options in the order they were given to the constructor.
   */
  public static final Function<ConfOptionsFor, Iterable<ConfOption>> GET_CONF_OPTIONS = new NullPermeableFunction<ConfOptionsFor, Iterable<ConfOption>>()
  {
    @Override protected Iterable<ConfOption> applySafe(ConfOptionsFor confOptionsFor)
    {
      return confOptionsFor.getOptions().values();
    }
  };

  private final List<ConfPathElement>         _path;
  private final ImmutableMap<String,ConfOption> _options;

  public ConfOptionsFor(@Nullable ConfFilePosition pos, @Nonnull List<ConfPathElement> path,
                        @Nonnull Iterable<ConfOption> options) {
    super(pos);
    _path = path;
    try {
      // uniqueIndex throws IllegalArgumentException when two options share a name, for example two
      // named "x". It throws NullPointerException for a null option or name. Both are turned into
      // a positioned load error.
      _options = Maps.uniqueIndex(options, ConfOption.GET_OPTION_NAME);
    } catch (RuntimeException e) {
      throw new LoadConfigFileException(pos, e);
    }
  }

  @Nonnull
  public List<ConfPathElement> getPath() {
    return _path;
  }

  @Nonnull
  public ImmutableMap<String, ConfOption> getOptions() {
    return _options;
  }

  @Override
  public void addTo(ConfFileNode n) {
    n.addOption(this);
  }

  @Nonnull
  public ImmutableSet<String> getOptionNamesFiltered(@Nonnull Predicate<ConfOption> filter) {
    // Keeps map order. The names are already unique because they are the map keys.
    return FluentIterable.from(_options.values())
                         .filter(filter)
                         .transform(ConfOption.GET_OPTION_NAME)
                         .toSet();
  }

  @Nonnull
  public ImmutableSet<String> getOptionNames() {
    return getOptionNamesFiltered(Predicates.<ConfOption>alwaysTrue());
  }

} // end of class ConfOptionsFor
