/*
 * Computes the default subfilters for a filter type by acting as a FilterTypeVisitor, with each
 * callback reading flags from the shared SearchConfigurationProvider at call time. Entity types
 * can get a status subfilter limited to non-archived statuses plus the non-archived archive
 * subfilter. Documents and the default case get at most the non-archived archive subfilter,
 * depending on global flags.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Returns a default {@link SubFilter} based on the {@link FilterType} in the visited {@link SubFilterDescriptor}.
 */
@ParametersAreNonnullByDefault
public final class SubfilterForFilterTypeVisitor implements FilterTypeVisitor<ImmutableSet<? extends SubFilter>> {

    private final SearchConfigurationProvider _config;

    /**
     * @param config
     *            access to the {@link SearchConfiguration}
     */
    public SubfilterForFilterTypeVisitor(final SearchConfigurationProvider config) {
        _config = config;
    }

    /**
     * Get the default non archived {@link SubFilter} if the global config requires it
     */
    @Nonnull
    private ImmutableSet<? extends SubFilter> nonArchivedWhenNecessary() {
        // The global flag decides between a one-element set holding NON_ARCHIVED and an empty
        // immutable set.
        return _config.isShowArchivedSearchFilterAnyEntityType() ? ImmutableSet.<SubFilter>of(ArchiveSubFilter
                                                                                              .NON_ARCHIVED)
                                                                : ImmutableSet.<SubFilter>of();
    }

    @Override
    public ImmutableSet<? extends SubFilter> visitDefault() {
        return nonArchivedWhenNecessary();
    }

    @Override
    public ImmutableSet<? extends SubFilter> visitEntity(final EntityType entityType) {
        final ImmutableSet.Builder<SubFilter> result = ImmutableSet.builder();
        if (_config.isShowEntityStatusSearchFilter(entityType)) {
            final ImmutableSetMultimap<Boolean, EntityStatusId> entityStatusByArchivedFlag =
                _config.getEntityStatusByArchivedFlag(entityType);
            // The status subfilter is added only if the entity type has at least one archived and
            // at least one non-archived status. For example, statuses open and closed, with closed
            // archived, yield a filter on open only.
            final boolean hasArchivedStatus = !entityStatusByArchivedFlag.get(Boolean.TRUE)
                .isEmpty();
            final ImmutableSet<EntityStatusId> nonArchivedStatus = entityStatusByArchivedFlag.get(Boolean.FALSE);
            if (hasArchivedStatus && !nonArchivedStatus.isEmpty()) {
                result.add(new EntityStatusSubFilter(entityType, nonArchivedStatus));
            }
        }
        // This check does not depend on the status check above, so an entity type can get both
        // subfilters.
        if (_config.isShowArchivedSearchFilter(entityType)) {
            result.add(ArchiveSubFilter.NON_ARCHIVED);
        }
        return result.build();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("config", _config).toString();
    }

    @Override
    public ImmutableSet<? extends SubFilter> visitDocuments() {
        // Documents follow the global archived flag only when the document-specific flag is set;
        // otherwise they get an empty set whatever the global flag says.
        return _config.useDefaultArchivedFilterForDocuments() ? nonArchivedWhenNecessary() : ImmutableSet.<SubFilter>of();
    }
}
