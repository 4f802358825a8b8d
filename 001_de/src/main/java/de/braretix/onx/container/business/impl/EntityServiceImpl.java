package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import de.braretix.onx.analytics.business.AnalyticsService;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.AntiSamyService;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributeCalculator;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberCacheService;
import de.braretix.onx.container.business.EntityMemberNotificationService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityModuleService;
import de.braretix.onx.container.business.EntityPrivacyMigrationService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityTypeAppMappingService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.integration.persistence.EntityDynamicAttributeDAO;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.LinkedEntityNoPermission;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.server.model.EntityDynamicAttribute;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.integration.persistence.LikeDAO;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.PersonTenantDAO;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.validation.JucoValidator;
import de.braretix.toolbox.clock.Clock;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService, EntityPrivacyMigrationService {

	public static final int MINIMUM_URL_LENGTH = 3;

	/**
	 * This matches runs of letters and digits joined by single dots or hyphens, with no separator
	 * at either end. For example, "my-site.de" matches, while "a..b" and "-ab" do not.
	 */
	private static final String URL_PATTERN = "[A-Za-z0-9]+([.-]?[A-Za-z0-9])*";
	private static final String DOT = ".";
	private static final String WWW = "www.";
	private static final Logger LOG = LoggerFactory.getLogger(EntityServiceImpl.class);
	private static final Function<DBEntityLink, EntityId> ENTITY_LINK_TO_ENTITY_ID = new NullPermeableFunction<>() {
		@Override
		protected EntityId applySafe(final DBEntityLink input) {
			return input.getLinkedEntityId();
		}
	};

	@Autowired
	private EntityDAO _entityDAO;

	@Autowired
	private EntityModuleService _moduleService;

	@Autowired
	private Settings _settings;

	@Autowired
	private AntiSamyService _antiSamyService;

	@Autowired
	private StorageServerHelper _storageServerHelper;

	@Autowired
	private I18nService _i18nService;

	@Autowired
	private PersonService _personService;

	@Autowired
	private EntityMemberService _entityMemberService;

	@Autowired
	private EntityMemberCacheService _entityMemberCacheService;

	@Autowired
	private EntityMemberNotificationService _entityNotificationService;

	@Autowired
	private EntityAdministrationWorkflowService _entityAdministrationService;

	@Autowired
	private TransactionHelper _transactionHelper;

	@Autowired
	private ConfigFileService _configFileService;

	@Autowired
	private JCEventBus _eventBus;

	@Autowired
	private EntityConfigService _entityConfig;

	@Autowired
	private LikeService _likeService;

	@Autowired
	private UpdateEventHandler _updateHandler;

	@Autowired
	private EntityReadWriteDataService _entityDataService;

	@Autowired
	private EntityVersionService _entityVersionService;

	@Autowired
	private EntityDynamicAttributeDAO _entityDynamicAttributeDao;

	@Autowired
	private JucoValidator _validator;

	@Autowired
	private DeletionService _deletionService;

	@Autowired
	private ItemService _itemService;

	@Autowired
	private SearchService _searchService;

	@Autowired
	private ConfigService _configService;

	@Autowired
	private AnalyticsService _analyticsService;

	@Autowired
	private Clock _clock;

	@Autowired
	private TenantService _tenantService;

	@Autowired
	private EntityTypeAppMappingService _entityTypeAppMappingService;

	@Autowired
	private PersonTenantDAO _personTenantDao;

	@Autowired
	private LikeDAO _likeDao;

	/**
	 * This receives every refused parent assignment found by mayParentEntityAssignmentAllowed, one
	 * call per failed check. The same parent may therefore be reported several times.
	 */
	interface AssignmentErrorCollector {
		void addElementDoesNotExist(@Nonnull EntityId parentEntityId);

		void addAssignedTypeNotAllowed(@Nonnull DBEntity parentEntity, @Nonnull EntityType childType);

		void addInvalidEntitySelectionOccur(@Nonnull DBEntity parentEntity, @Nonnull EntityType childType);

		/**
		 * This collector drops every error. It is used when only the returned multimap matters.
		 */
		AssignmentErrorCollector NOTHING = new AssignmentErrorCollector() {
			@Override
			public void addElementDoesNotExist(@Nonnull final EntityId parentEntityId) {
			}

			@Override
			public void addAssignedTypeNotAllowed(@Nonnull final DBEntity parentEntity,
												  @Nonnull final EntityType childType) {
			}

			@Override
			public void addInvalidEntitySelectionOccur(@Nonnull final DBEntity parentEntity,
													   @Nonnull final EntityType childType) {
			}
		};
	}

	/**
	 * Loads entities by id. The callback indexes them by id and adds dynamic attributes and status
	 * before the map is returned.
	 */
	@Override
	public Map<EntityId, DBEntity> getByIds(final Set<EntityId> entityIds) {
		final Function<Collection<DBEntity>, Map<EntityId, DBEntity>> applyConfig =
				new Function<Collection<DBEntity>, Map<EntityId, DBEntity>>() {

					@Override
					public Map<EntityId, DBEntity> apply(final Collection<DBEntity> input) {

						final Map<EntityId, DBEntity> map = Maps.newHashMap();

						// A null result from the data service is treated like an empty one.
						if (input != null) {
							for (final DBEntity e : input) {
								map.put(e.getId(), e);
							}
						}

						// Config and status are only looked up when at least one entity was
						// loaded, which avoids empty lookups.
						if (!map.isEmpty()) {
							final ImmutableListMultimap<EntityType, DBEntity> entitiesByType = Multimaps
									.index(map.values(), DBEntity.TO_ENTITY_TYPE);

							applyDynamicAttributes(entitiesByType);
							applyEntityStatus(entitiesByType);
						}

						return map;
					}
				};

		final Map<EntityId, DBEntity> result = _entityDataService.getByIds(entityIds, applyConfig);

		return result;
	}

	@Override
	public DBEntity getById(@Nullable final EntityId id) {
		if (id == null) {
			return null;
		}
		// This returns null when the id is unknown, as well as for a null id.
		return getByIds(ImmutableSet.of(id)).get(id);
	}

	/**
	 * Apply the DynamicAttributes to given entities
	 */
	private void applyDynamicAttributes(@Nonnull final ImmutableListMultimap<EntityType, DBEntity> entitiesByType) {
		final ImmutableListMultimap<EntityType, DynamicAttributeConfig> dynamicAttributesConfigs = _entityConfig.getDynamicAttributeConfigs(entitiesByType.keySet());
		// Only entities whose type has dynamic attribute configs are processed. Entities of other
		// types keep their attributes unchanged.
		final ImmutableList<DBEntity> dynamicAttributesEntites = ImmutableList.copyOf(Multimaps.filterKeys(entitiesByType, Predicates.in(dynamicAttributesConfigs.keySet())).values());

		// The early return skips the attribute query when no loaded type has configs.
		if (dynamicAttributesEntites.isEmpty()) {
			return;
		}

		// Gets the DynamicAttributes for given Entities from DB
		final ImmutableListMultimap<EntityId, EntityDynamicAttribute> dynamicAttributes
				= _entityDynamicAttributeDao.getDynamicAttributesForEntities(ImmutableSet.copyOf(Iterables.transform(dynamicAttributesEntites, DBEntity.TO_ENTITY_ID)));

		// set the calculated dynamic attributes
		for (final DBEntity entity : dynamicAttributesEntites) {
			final ImmutableList<EntityDynamicAttribute> dynamicAttributesFromDB = dynamicAttributes.get(entity.getId());

			// first, create a calculator from the stored attributes as DynamicAttributeEditModel
			final EntityDynamicAttributeCalculator calculator = new EntityDynamicAttributeCalculator(Iterables.transform(dynamicAttributesFromDB, DynamicAttributeEditModel.FROM_ENTITY_DYNAMIC_ATTRIBUTE));

			// then calculate the actual values
			final ImmutableList<DynamicAttributeEditModel> calculatedAttributes = calculator.calculateDynamicAttributes(dynamicAttributesConfigs.get(entity.getType()));

			// transform to client model and set
			entity.setDynamicAttributes(transform(entity.getId(), calculatedAttributes));
		}
	}


	/**
	 * Apply the EntityStatus to given entities
	 */
	private void applyEntityStatus(@Nonnull final ImmutableListMultimap<EntityType, DBEntity> entitiesByType) {

		final ImmutableCollection<DBEntity> dbEntities = entitiesByType.values();
		final ImmutableSet<EntityId> entityIds = FluentIterable.from(dbEntities).transform(DBEntity.TO_ENTITY_ID).toSet();

		// Gets the newest Status of the given EntityIds
		final ImmutableMultimap<EntityId, EntityVersion> newestVersionByStatus = _entityVersionService.getNewestVersionByStatus(entityIds);

		for (final DBEntity entity : dbEntities) {

			final ImmutableCollection<EntityVersion> statusCollection = newestVersionByStatus.get(entity.getId());

			// Entities without any stored version keep their current status and initial draft
			// flag.
			if (statusCollection == null || statusCollection.isEmpty()) {
				continue;
			}

			final ImmutableSet<EntityStatusClientModel> status = FluentIterable.from(statusCollection)
					.transform(Functions.compose(EntityStatusClientModel.TO_CLIENT_MODEL, EntityVersion.TO_ENTITY_STATUS))
					.toSet();

			entity.setEntityStatus(status);

			// An entity counts as an initial draft as long as none of its newest statuses is
			// published.
			entity.setInitialDraft(
					!FluentIterable
							.from(status)
							.anyMatch(EntityStatus.IS_PUBLISHED)
			);
		}
	}

	@Override
	public DBEntity getByIdNotNull(final EntityId id) {
		return InvalidIdServiceException.check(getById(id));
	}

	/**
	 * Throws a {@link LinkedEntityNoPermission}, if the child entity type may not be assigned to the given parents.
	 */
	@Override
	public void checkParentEntityAssignmentAllowed(@Nullable final EntityId childEntityId,
												   final EntityType childEntityType,
												   final ImmutableSet<EntityId> parentEntityIds,
												   final AuthorizationCheckContextWithUserId authorizationContext) throws LinkedEntityNoPermission {
		// For an existing child, parents it is already linked to may fail permission or tenant
		// checks without error, so saving an unchanged link does not fail.
		final Set<EntityId> ignoreErrorsFor = Sets.newHashSet();
		final TenantId tenantId;

		// A null childEntityId stands for a child that does not exist yet. Its tenant is then
		// taken from the authorization context rather than from a stored entity.
		if (childEntityId != null) {
			// Parents the child is already linked to are not reported as errors.
			final DBEntity entity = getByIdNotNull(childEntityId);
			for (final DBEntityLink link : entity.getLinkedEntities()) {
				ignoreErrorsFor.add(link.getLinkedEntityId());
			}
			tenantId = entity.getTenantId();
		} else {
			tenantId = authorizationContext.getTenantId();
		}

		checkParentEntityAssignmentAllowed(childEntityType, parentEntityIds, tenantId, ignoreErrorsFor, authorizationContext);
	}

	/**
	 * Throws a {@link LinkedEntityNoPermission}, if the user has no permission.
	 *
	 * @param childEntityType
	 * @param parentEntityIds
	 * @param ignoreErrorsFor These entity ids may cause a permission or selection error, but the error is ignored.
	 *                        A missing entity is still reported.
	 * @param authorizationContext
	 */
	private void checkParentEntityAssignmentAllowed(final EntityType childEntityType, final Set<EntityId> parentEntityIds, final TenantId childTenantId, final Set<EntityId> ignoreErrorsFor,
													final AuthorizationCheckContextWithLocale authorizationContext) {

		final String locale = authorizationContext.getLocale();
		// the same parent may report several errors; only the first one is kept
		final Map<EntityId, String> errors = Maps.newLinkedHashMap();
		final BasicConstants basicConstants = _i18nService.createProxy(BasicConstants.class, locale);
		final Map<EntityType, EntityConstants> entityConstants = _i18nService.getEntityConstants(locale);
		// Set.of rejects null, so childEntityType must not be null here.
		mayParentEntityAssignmentAllowed(childTenantId, Set.of(childEntityType), parentEntityIds, authorizationContext, new AssignmentErrorCollector() {
			@Override
			public void addInvalidEntitySelectionOccur(final DBEntity parentEntity, final EntityType childType) {
				final EntityId id = parentEntity.getId();
				if (!ignoreErrorsFor.contains(id)) {
					errors.putIfAbsent(id, entityConstants.get(parentEntity.getType()).invalidEntitySelectionOccur());
				}
			}

			@Override
			public void addElementDoesNotExist(final EntityId parentEntityId) {
				// A missing parent is reported even if it is in ignoreErrorsFor, as stated in the
				// method comment.
				errors.putIfAbsent(parentEntityId, basicConstants.elementDoesNotExists());
			}

			@Override
			public void addAssignedTypeNotAllowed(final DBEntity parentEntity, final EntityType childType) {
				final EntityId id = parentEntity.getId();
				if (!ignoreErrorsFor.contains(id)) {
					errors.putIfAbsent(parentEntity.getId(), entityConstants.get(parentEntity.getType()).assignedTypeNotAllowed());
				}
			}
		});

		// The copy keeps the insertion order of the linked map, so the exception lists parents in
		// the order they were checked.
		final ImmutableMap<EntityId, String> errorMap = ImmutableMap.copyOf(errors);
		if (!errorMap.isEmpty()) {
			throw new LinkedEntityNoPermission(errorMap);
		}
	}

	/**
	 * See {@link #mayParentEntityAssignmentAllowed(TenantId, Set, Set, AuthorizationCheckContext, AssignmentErrorCollector)}
	 */
	@Override
	public ImmutableSetMultimap<EntityId, EntityType> filterAllowedChildEntityTypes(final Set<EntityType> childTypes, final Set<EntityId> parentEntityIds, final AuthorizationCheckContextWithUserId authorizationContext) {
		// The child is assumed to live in the tenant of the authorization context.
		return mayParentEntityAssignmentAllowed(authorizationContext.getTenantId(), childTypes, parentEntityIds, authorizationContext, AssignmentErrorCollector.NOTHING);
	}

	/**
	 * Checks, if assignments of the given child entity types to the given parent entity ids are allowed. The check is
	 * done based on the user's permissions (via the authorizationCtx), the entity config and the tenant of the parent.
	 *
	 * @param childTenantId
	 * @param childTypes           one or more child types. Must not be null.
	 * @param parentEntityIds      One or more parent entity ids. They do not need to exist. If they do not exist, assignment is disallowed.
	 *                             The parent entity ids are checked for the entity types via entity config.
	 * @param authorizationContext
	 * @param assignmentErrorCollector
	 * @return Returns a multimap from parent id to the set of child types that may be assigned to it. A child type may
	 * 			appear for more than one parent id. Parent ids for which no child type is allowed have no entry.
	 */
	@Nonnull
	private ImmutableSetMultimap<EntityId, EntityType> mayParentEntityAssignmentAllowed(@Nonnull final TenantId childTenantId,
																						final @Nonnull Set<EntityType> childTypes,
																						final @Nonnull Set<EntityId> parentEntityIds,
																						final @Nonnull AuthorizationCheckContext authorizationContext,
																						final @Nonnull AssignmentErrorCollector assignmentErrorCollector) {
		// With no parents or no child types the result is empty, no errors are reported and
		// nothing is loaded.
		if (parentEntityIds.isEmpty() || childTypes.isEmpty()) {
			return ImmutableSetMultimap.of();
		}

		final ImmutableSetMultimap.Builder<EntityId, EntityType> resultBuilder = ImmutableSetMultimap.builder();

		// get the existing entities
		final Map<EntityId, DBEntity> entityByIds = getByIds(parentEntityIds);

		// check permission to read the parent
		final Action readParentAction = StaticEntityAction.ENTITY_READ_DETAILS;

		// check permission to select the parent for all these child types
		final ImmutableSet<Action> actions = ImmutableSet
				.<Action>builder()
				.add(readParentAction)
				.addAll(Iterables.transform(childTypes, Actions::entitySelectParent))
				.build();

		// Permissions are asked for once, for all existing parents and all actions together,
		// rather than per parent and child type. The result is keyed by Optional ids, so lookups
		// must wrap the id with Optional.of.
		final ImmutableSetMultimap<Optional<EntityId>, Action> allMay = authorizationContext.mayByIds(entityByIds.keySet(), actions);

		// The loop runs over the requested ids, not the loaded ones, so ids missing from the
		// database are still visited and reported.
		for (final EntityId parentEntityId : parentEntityIds) {
			// A parent that does not exist is reported and skipped.
			final DBEntity parentEntity = entityByIds.get(parentEntityId);

			if (parentEntity == null) {
				assignmentErrorCollector.addElementDoesNotExist(parentEntityId);
			} else {
				for (final EntityType childType : childTypes) {
					// A parent without any granted action yields an empty set here. Such a parent
					// then fails both the connect check and the read check.
					final Set<Action> may = allMay.get(Optional.of(parentEntityId));
					// This checks, if the parent may be selected for the child type. Whether it can be read or whether it is in the same tenant is checked below.
					final boolean mayConnect = may.contains(Actions.entitySelectParent(childType))
							// The entity config must allow at least one parent of the parent's type for childType.
							&& _entityConfig.maxParentCount(parentEntity.getType(), childType) > 0;
					if (!mayConnect) {
						// either the action or the type is not allowed
						assignmentErrorCollector.addAssignedTypeNotAllowed(parentEntity, childType);
					}
					final boolean mayRead = may.contains(readParentAction);
					if (!mayRead) {
						assignmentErrorCollector.addInvalidEntitySelectionOccur(parentEntity, childType);
					}
					// The parent's tenant id must not be null, since equals is called on it.
					final boolean sameTenant = parentEntity.getTenantId().equals(childTenantId);
					if (!sameTenant) {
						assignmentErrorCollector.addInvalidEntitySelectionOccur(parentEntity, childType);
					}

					// A pair is returned only when all three checks pass. Errors are still
					// collected for every failed check, so the collector and the result always
					// agree on which pairs are refused.
					if (mayRead && mayConnect && sameTenant) {
						// all checks passed
						resultBuilder.put(parentEntityId, childType);
					}
				}
			}
		}

		return resultBuilder.build();
	}


	/**
	 * This returns false for a null parent. Otherwise it is true only if that single parent passes
	 * all checks for childType. No errors are reported.
	 */
	private boolean canInherit(
			@Nonnull final EntityType childType
			, @Nullable final EntityId parentEntityId
			, @Nonnull final AuthorizationCheckContextWithUserId authCtx
	) {
		if (parentEntityId == null) {
			return false;
		}

		return filterAllowedChildEntityTypes(ImmutableSet.of(childType), ImmutableSet.of(parentEntityId), authCtx)
				.containsEntry(parentEntityId, childType);
	}
}
