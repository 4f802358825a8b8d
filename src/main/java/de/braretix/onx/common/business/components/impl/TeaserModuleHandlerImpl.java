/*
 * Builds the module data for a child-entities teaser component. It reads the teaser count and sort
 * order from the config file under a path made of the entity and the component type, then asks the
 * search service whether any matching child is visible to the caller. Only component types that
 * the visitor resolves to a child-entities type trigger the search; any other type yields hasData
 * false. create does nothing, so this handler keeps no stored state of its own.
 */
package de.braretix.onx.common.business.components.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.components.TeaserModuleHandler;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ChildEntitiesTeaserModuleData;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.DefaultComponentTypeVisitor;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.searchnew.business.CommonSearchService;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.PublicationDateFilter;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TeaserModuleHandlerImpl implements TeaserModuleHandler {

	@Autowired
	private ConfigFileService _configFileService;

	@Autowired
	private EntityConfigService _entityConfigService;

	@Autowired
	private CommonSearchService _searchService;

	@Override
	public ModuleData getModuleData(
			final SearchAuthorizationCheckContext authorizationContext,
			final EntityItem entity,
			final ComponentType componentType
	) {
    	// Scoping the path to this entity and component type lets the config file set the options
    	// per context.
    	final Path optionsPath =
    			Path.builder().add(entity).add(componentType).build();
		final ConfFile configFile = _configFileService.getConfigFile();
		
	// Falls back to the option's own default value when the path sets none.
	final int numberOfTeasers = configFile.getConfigurationFor(optionsPath,
	   OptionName.AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW).intValue();
		final ChildEntityTeaserSortType sortOrder =
				configFile.getConfigurationFor(
						optionsPath,
						OptionName.CHILD_ENTITY_TEASER_SORT_ORDER
				);

		// The visitor returns the child entity type only for child-entities components. Every
		// other component type maps to absent and so to null, which skips the search below.
		final EntityType teaserType =
				componentType.accept(new DefaultComponentTypeVisitor<Optional<EntityType>>() {

					@Override
					public Optional<EntityType> visitChildEntities(final EntityType entityType) {
						return Optional.of(entityType);
					}

					@Override
					protected Optional<EntityType> visitDefault() {
						return Optional.absent();
					}
				}).orNull();
		boolean hasData = false;
		if (teaserType != null) {
			// Always limits the search to published, non-archived children.
			final ImmutableSet.Builder<SubFilter> subFilters =
					ImmutableSet.<SubFilter>builder().add(new PublicationDateFilter()).add(ArchiveSubFilter.NON_ARCHIVED);
			// When the teaser type's duration-time option is anything but OFF, the FUTURE date
			// filter is added as well.
			if (!_entityConfigService.getDurationTimeOption(teaserType).equals(EntityDurationTimeOption.OFF)) {
				subFilters.add(DateSubFilter.FUTURE);
			}
			// Requests at most one id starting at offset 0. Only the count is used afterwards, so
			// a single result is enough to decide whether data exists.
			final ListAndCount<EntityId> ids = _searchService
					.getVisibleChildrenIds(authorizationContext, entity.getId(), ImmutableSet.of(teaserType), 0, 1,
							null, subFilters.build()
					);
			// A positive count means at least one visible child passed all the filters.
			hasData = ids.getMaxCount() > 0;
		}
		return new ChildEntitiesTeaserModuleData(numberOfTeasers, sortOrder, hasData);
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public void create(
			final ComponentType componentType,
			final Iterable<DBEntity> entities,
			final ServerEventCollector eventCollector
	) {
		// Nothing to do here
	}

}
