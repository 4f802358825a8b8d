/*
 * Answers the search screen's configuration questions on the server by passing each one to the
 * entity configuration, the global configuration, the person role service or the settings. The
 * superclass gets the ordered, activated entity types once, when the bean is built. After that,
 * each getter asks its service again on every call, so changes in those services show up without
 * rebuilding this provider. Only the archived-status grouping adds any logic of its own. All the
 * other methods pass their result through unchanged.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.searchnew.shared.model.AbstractSearchConfigurationProvider;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class ServerSearchConfigurationProvider extends AbstractSearchConfigurationProvider {

	private final EntityConfigService _entityConfigService;
	private final ConfigService _configService;
	private final PersonRoleService _personRoleService;
	private final Settings _settings;

	@Autowired
	public ServerSearchConfigurationProvider(EntityConfigService entityConfigService, ConfigService configService,
			PersonRoleService personRoleService, Settings settings) {
		// The entity type list is read only here, in the constructor, and is not looked up again
		// later.
		super(entityConfigService.getOrderedActivatedEntityTypes());
		this._entityConfigService = entityConfigService;
		this._configService = configService;
		this._personRoleService = personRoleService;
		this._settings = settings;
	}

	@Override
	public EntityDurationTimeOption getDurationTimeOption(EntityType entityType) {
		return _entityConfigService.getDurationTimeOption(entityType);
	}

	@Override
	public boolean isShowEntityStatusSearchFilter(EntityType entityType) {
		return _entityConfigService.showEntityStatusSearchFilter(entityType);
	}

	@Override
	public boolean isShowArchivedSearchFilter(EntityType entityType) {
		return _entityConfigService.showArchiveSearchFilter(entityType);
	}

	@Override
	public ImmutableSetMultimap<Boolean, EntityStatusId> getEntityStatusByArchivedFlag(EntityType entityType) {
		// Groups the type's available statuses by the archived predicate into true and false keys,
		// then maps each status to its id. For example, statuses A (archived), B and C give
		// {true=[A's id], false=[B's id, C's id]}. A key is absent when no status has that flag.
		// copyOf turns the transformed view into an immutable set multimap, so duplicate ids under
		// one key collapse into one.
		return ImmutableSetMultimap.copyOf(Multimaps.transformValues(FluentIterable.from(_entityConfigService.getAvailableEntityStatus(entityType))
				.index(Functions.forPredicate(EntityStatus.IS_ARCHIVED)), Identifiables.toId()));
	}

	@Override
	public boolean isShowTagSearchFilterForEntities(EntityType entityType) {
		return _entityConfigService.tagsEnabled(entityType);
	}

	@Override
	public boolean isShowTagSearchFilterForDocuments() {
		return _configService.isTagsForDocumentsEnabled();
	}

	@Override
	public boolean isShowPersonRoleFilter() {
		// The role filter is offered only when at least one role name is visible.
		return !_personRoleService.getVisibleRoleNames().isEmpty();
	}

	@Override
	public boolean isShowSearchContextFilter() {
		return _settings.getSearchContextShown();
	}
}
