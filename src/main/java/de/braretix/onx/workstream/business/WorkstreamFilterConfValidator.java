/*
 * Checks the workstream filters of a loaded config file against the filter contexts each kind of
 * parent item permits, after loading. validate looks at the configured filters under any startpage
 * path, then under any entity path, and throws LoadConfigFileException at the first filter that is
 * not allowed. checkWorkstreamFilterIsValid runs the same per-filter check for other callers and
 * throws ServiceException instead. Some contexts are logged and ignored rather than rejected.
 */
package de.braretix.onx.workstream.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfFilePostValidator;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterContext;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum WorkstreamFilterConfValidator implements ConfFilePostValidator {
  INSTANCE;

  /**
   * These contexts are tolerated only on a startpage, where they are logged and skipped instead of
   * rejected; on any other parent they fail like any other disallowed context.
   */
  private static final ImmutableSet<WorkstreamFilterContext> DEPRECATED_CONTEXTS = ImmutableSet.of(WorkstreamFilterContext.INDIRECT_PROFILE_SUBSCRIPTIONS);
  private static final ImmutableSet<WorkstreamFilterContext> ALLOWED_ON_STARTPAGE = ImmutableSet.of(
      WorkstreamFilterContext.DIRECT_SUBSCRIPTIONS,
      WorkstreamFilterContext.INDIRECT_ENTITY_SUBSCRIPTIONS,
      WorkstreamFilterContext.INDIRECT_SUBSCRIPTIONS,
      WorkstreamFilterContext.ALL);

  /**
   * validate never checks FEED, so this set is reached only through checkWorkstreamFilterIsValid.
   */
  private static final ImmutableSet<WorkstreamFilterContext> ALLOWED_ON_FEED = ImmutableSet.of(
      WorkstreamFilterContext.DIRECT_SUBSCRIPTIONS,
      WorkstreamFilterContext.INDIRECT_SUBSCRIPTIONS,
      WorkstreamFilterContext.ALL);

  private static final ImmutableSet<WorkstreamFilterContext> ALLOWED_ON_ENTITY = ImmutableSet.of(
      WorkstreamFilterContext.HERE,
      WorkstreamFilterContext.ALL);


  private static final Logger LOGGER = LoggerFactory.getLogger(WorkstreamFilterConfValidator.class);


  @Override
  public void validate(final ConfFile confFile) throws LoadConfigFileException {
    // Startpages are checked first, so an invalid startpage filter stops loading before any entity
    // filter is looked at.
    validateImpl(ItemType.STARTPAGE, Path.ANY_STARTPAGE, confFile);
    validateImpl(ItemType.ENTITY, Path.ANY_ENTITY, confFile);
  }

  private void validateImpl(@Nonnull final ItemType parentItemType,
                            @Nonnull final Path path,
                            @Nonnull final ConfFile confFile) {
    final Iterable<WorkstreamFilterListModel> filters =
        confFile.getAllConfigurationsFor(path, OptionName.WORKSTREAM_FILTERS);

    // Only the map values are checked, and the first invalid filter aborts the whole load.
    for (final WorkstreamFilterListModel filterList : filters) {
      for (final WorkstreamFilterModel filter : filterList.getFilters().values()) {
        final String error = validateFilter(parentItemType, filter);
        if (error != null) {
          throw new LoadConfigFileException(error);
        }
      }
    }
  }

  @CheckForNull
  private String validateFilter(@Nonnull final ItemType parentItemType,
                                @Nonnull final WorkstreamFilterModel filter) {
    ImmutableSet<WorkstreamFilterContext> allowed;
    // validate only passes STARTPAGE and ENTITY, so the PROFILE and default branches are reached
    // only through checkWorkstreamFilterIsValid. PROFILE accepts any filter by returning null
    // before the context check.
    switch (parentItemType) {
      case STARTPAGE:
        allowed = ALLOWED_ON_STARTPAGE;
        break;
      case ENTITY:
        allowed = ALLOWED_ON_ENTITY;
        break;
      case FEED:
        allowed = ALLOWED_ON_FEED;
        break;
      case PROFILE:
        LOGGER.info("Workstreams in profiles are deprecated. Their configuration will be ignored");
        return null;
      default:
        throw new ServiceException(String.format("There can be no workstream in a %s.", parentItemType));
    }

    // For example, INDIRECT_PROFILE_SUBSCRIPTIONS on a STARTPAGE is not allowed but is deprecated,
    // so it is logged and the method returns null. The same context on an ENTITY produces an error
    // message.
    if (!allowed.contains(filter.getContext())) {
      // We ignore deprecated contexts to allow backwards compatibility.
      if (parentItemType.equals(ItemType.STARTPAGE) && DEPRECATED_CONTEXTS.contains(filter.getContext())) {
        LOGGER.info("You used the workstream filter context {} which is deprecated. It will be ignored",
            filter.getContext());
      } else {
        return String.format("You used the workstream filter context '%s' on a %s, which is not allowed",
            filter.getContext(), parentItemType);
      }
    }

    // A null result means the filter is either allowed or deliberately ignored.
    return null;
  }


  /**
   * Uses the same rules as config loading, but reports a failure as ServiceException rather than
   * LoadConfigFileException.
   */
  public void checkWorkstreamFilterIsValid(
      @Nonnull final ItemType parentItemType,
      @Nonnull final WorkstreamFilterModel filter) throws ServiceException {
    final String error = validateFilter(parentItemType, filter);
    if (error != null) {
      throw new ServiceException(error);
    }
  }

}
