/*
 * REST controller under /v1/childentities that lists the visible children of a parent entity,
 * grouped by entity type. The all-types endpoint walks the configured entity types in their
 * configured order and keeps only activated ones. For each type it calls the per-type endpoint
 * with the same sort, duration filter and paging, so every group uses one offset and page size.
 * The per-type endpoint resolves a sort type and asks the search service for one page of visible
 * child ids, filtered by type and duration. It then loads teasers for those ids, converts them and
 * wraps them with the total count, offset, type icon and a flag for whether duration options
 * apply.
 */
package de.braretix.connect.api.entity.controller;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.api.connect.common.exception.RequestParameterProcessingException;
import de.braretix.connect.api.common.model.DurationFilter;
import de.braretix.api.connect.common.model.ListSection;
import de.braretix.connect.api.entity.converter.EntityTeaserConverterFactory;
import de.braretix.connect.api.entity.model.ChildEntities;
import de.braretix.connect.api.search.util.SearchUtil;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.business.EntityTeaserService;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.searchnew.business.CommonSearchService;
import de.braretix.onx.searchnew.shared.model.SortType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("${api.root}/v1/childentities")
@Api(tags = { "Entity", "Entity Children" })
public class EntityChildrenController {

    // Dependencies are field-injected by Spring; none of them holds per-request state here.
    @Autowired
    private EntityTeaserConverterFactory _converterFactory;
    @Autowired
    private CommonSearchService _searchService;
    @Autowired
    private SearchUtil _searchUtil;
    @Autowired
    private EntityTeaserService _entityTeaserService;
    @Autowired
    private EntityConfigService _entityConfigService;

    @RequestMapping(value = "/{entityId}", method = RequestMethod.GET)
    @ResponseBody
    @Nonnull
    @ApiOperation(value = "Return the child entities grouped by their types.", authorizations = @Authorization("oauth2"))
    public ImmutableList<ChildEntities> getChildEntities(
            @Nonnull
            @PathVariable("entityId")
            EntityId parentId,
            @Nullable
            @RequestParam(value = "sortBy", required = false)
            String sortBy,
            @Nonnull
            @RequestParam(value = "durationFilter", defaultValue = "ALL")
            DurationFilter durationFilter,
            @RequestParam(value = "offset", defaultValue = "0")
            int offset,
            @RequestParam(value = "numberOfResults", defaultValue = "10")
            int numberOfResults,
            @Nonnull
            @AuthorizedContext
            AuthorizationContext authContext
    ) {
        // Iterables.filter is a lazy view, so the activation predicate runs while the loop
        // iterates. The configured type order is kept.
        final Iterable<EntityType> entityTypes = Iterables.filter(_entityConfigService.getOrderedEntityTypes(), _entityConfigService.entityTypeActivated());

        ImmutableList.Builder<ChildEntities> builder = ImmutableList.builder();
        for (EntityType entityType : entityTypes) {
            // A direct Java call to the other handler, so each type runs its own search and teaser
            // lookup. Spring request binding plays no part here. An invalid sortBy fails on the
            // first type and aborts the whole list.
            builder.add(getChildEntitiesByType(parentId, entityType, sortBy, durationFilter, offset, numberOfResults, authContext));
        }

        // Returns an empty list when no entity type is activated.
        return builder.build();
    }

    @RequestMapping(value = "/{entityId}/{entityType}", method = RequestMethod.GET)
    @ResponseBody
    @Nonnull
    @ApiOperation(value = "Return a list of child entities by the given type for the given parent entity id",
            authorizations = @Authorization("oauth2"))
    public ChildEntities getChildEntitiesByType(
            @Nonnull
            @PathVariable ("entityId")
            EntityId parentId,
            @Nonnull
            @PathVariable("entityType")
            EntityType entityType,
            @Nullable
            @RequestParam(value = "sortBy", required = false)
            String sortBy,
            @Nonnull
            @RequestParam(value = "durationFilter", defaultValue = "ALL")
            DurationFilter durationFilter,
            @RequestParam(value = "offset", defaultValue = "0")
            int offset,
            @RequestParam(value = "numberOfResults", defaultValue = "10")
            int numberOfResults,
            @Nonnull
            @AuthorizedContext
            AuthorizationContext authContext
            ) {
        // Without sortBy, SearchUtil picks a default sort for this type and duration filter.
        // Otherwise the name is looked up in VALUE_OF_MAP.
        SortType sortType;
        if (sortBy == null) {
            sortType = _searchUtil.getSortType(entityType, durationFilter);
        }
        else {
            sortType = SortType.VALUE_OF_MAP.get(sortBy);
        }
        // An unknown name gives null from the map lookup and leads here. For example, sortBy "foo"
        // produces "SortBy = 'foo' is not a valid SortType". A null default from SearchUtil would
        // also end here, with 'null' in the message.
        if (sortType == null) {
            throw new RequestParameterProcessingException("SortBy = '" + sortBy + "' is not a valid SortType");
        }

        // Offset and numberOfResults go straight to the search service. The returned ids are one
        // page, and getMaxCount is the total across all pages.
        ListAndCount<EntityId> ids = _searchService
                .getVisibleChildrenIds(
                        authContext,
                        parentId,
                        ImmutableSet.of(entityType),
                        offset,
                        numberOfResults,
                        sortType,
                        _searchUtil.getSubFilters(entityType, durationFilter));

        // The teaser list is wrapped in a lazy Iterables.transform view, so the converter runs
        // only when the section is iterated. The last argument is true unless the type's duration
        // option is OFF.
        return new ChildEntities(
                entityType,
                new ListSection<>(
                        Iterables.transform(
                                _entityTeaserService
                                        .getTeasersByIds(
                                                StaticTeaser.ICON_WITH_ENTITY_NAME,
                                                ids,
                                                authContext
                                        ),
                                _converterFactory.converter()
                        ),
                        ids.getMaxCount()
                ),
                offset,
                getEntityTypeIcon(entityType),
                _entityConfigService.getDurationTimeOption(entityType) != EntityDurationTimeOption.OFF
        );
    }

    @Nonnull
    private String getEntityTypeIcon(@Nonnull EntityType entityType) {
        // Strips the first occurrence of "icon-" from the configured icon string, so "icon-folder"
        // becomes "folder". The occurrence need not be at the start of the string.
        return _entityConfigService.icon(entityType).get().replaceFirst("icon-", "");
    }
}
