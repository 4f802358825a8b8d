/*
 * Chooses the sort order and the search sub-filters used to list the entities of a given type. A
 * type counts as an event when its configured duration time option is anything other than OFF.
 * Events sort by time, newest first for PAST and oldest first otherwise, and get the non-archived
 * filter plus whatever sub-filter the duration filter maps to. All other types sort alphabetically
 * and get only the non-archived filter.
 */
package de.braretix.connect.api.search.util;

import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.common.model.DurationFilter;
import de.braretix.connect.api.common.model.DurationFilterToSubFilterVisitor;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class SearchUtil
{
    @Autowired
    private EntityConfigService _entityConfigService;

    /**
     * The entity configuration is read on every call; no result is cached here.
     */
    public boolean isEvent( final EntityType entityType )
    {
        return _entityConfigService.getDurationTimeOption( entityType ) != EntityDurationTimeOption.OFF;
    }

    @Nonnull
    public SortType getSortType( final EntityType entityType,
                                 final DurationFilter durationFilter )
    {
        return isEvent( entityType ) ? getSortType( durationFilter ) : SortType.ALPHABETICAL;
    }

    @Nonnull
    public SortType getSortType( final DurationFilter durationFilter )
    {
        // Every value other than PAST, not only a future one, sorts by ascending time.
        return durationFilter == DurationFilter.PAST ? SortType.TIME_DESCENDING : SortType.TIME_ASCENDING;
    }

    @Nonnull
    public ImmutableSet<SubFilter> getSubFilters( final EntityType entityType,
                                                  final DurationFilter durationFilter )
    {
        // For non-event types the duration filter is ignored entirely.
        return isEvent( entityType ) ? getSubFilters( durationFilter ) : getSubFilters();
    }

    @Nonnull
    public ImmutableSet<SubFilter> getSubFilters()
    {
        return ImmutableSet.of( ArchiveSubFilter.NON_ARCHIVED );
    }

    @Nonnull
    public ImmutableSet<SubFilter> getSubFilters( final DurationFilter durationFilter )
    {
        final ImmutableSet.Builder<SubFilter> subFilters = ImmutableSet.builder();
        subFilters.addAll( getSubFilters() );
        // The visitor may yield null for a duration filter that needs no restriction. In that case
        // the result is just {NON_ARCHIVED}; otherwise it has two elements.
        final SubFilter subFilter = durationFilter.accept( new DurationFilterToSubFilterVisitor() );
        if ( subFilter != null )
        {
            subFilters.add( subFilter );
        }

        return subFilters.build();
    }

}
