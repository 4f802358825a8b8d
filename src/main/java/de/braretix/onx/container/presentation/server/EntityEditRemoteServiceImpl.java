package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.presentation.shared.EntityEditRemoteService;
import de.braretix.onx.container.presentation.shared.model.entityedit.AbstractEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.ImageEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.MemberEntityEditModel;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.DefaultEntityBaseData;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.server.model.EntityItem;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link EntityEditRemoteService}: the edit pages and the create form of entities.
 * The base data form is open to users who may modify the entity; the entity service checks the
 * parts of a change that need further rights (title, parents, tab settings).
 */
@Service
@ParametersAreNonnullByDefault
public class EntityEditRemoteServiceImpl implements EntityEditRemoteService {

	private static final Logger LOG = LoggerFactory.getLogger(EntityEditRemoteServiceImpl.class);

	/**
	 * The privacy types the base data form carries, in the order of the EntityBaseData fields.
	 */
	private static final ImmutableSet<DBPrivacyType> BASE_DATA_PRIVACY_TYPES = ImmutableSet.of(
			DBPrivacyType.VISIBILITY, DBPrivacyType.JOINING, DBPrivacyType.JOIN_REQUEST, DBPrivacyType.MODIFY_TITLE,
			DBPrivacyType.ENTITY_EDIT);

	/**
	 * The actions of the edit pages: the tab actions decide which tabs are visible, the others what
	 * the member and settings tabs offer.
	 */
	private static final ImmutableSet<Action> EDIT_ACTIONS = FluentIterable.from(Actions.ENTITY_EDIT_TAB_ACTIONS)
			.append(StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS, StaticEntityAction.ENTITY_MODIFY,
					StaticEntityAction.ENTITY_MODIFY_TITLE, StaticEntityAction.ENTITY_EDIT_IMAGE,
					StaticEntityAction.ENTITY_MANAGE_MEMBER, StaticEntityAction.ENTITY_MAKE_ADMIN,
					StaticEntityAction.ENTITY_MAKE_COADMIN, StaticEntityAction.ENTITY_MOVE_COMPONENTS,
					StaticEntityAction.ENTITY_ENABLE_COMPONENTS)
			.toSet();

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	private EntityService _entityService;

	/**
	 * The tab must be one of the edit tabs the user may see for the entity: the image tab gets the
	 * image model, the settings tab the component configuration, every other tab the model of an
	 * entity with members. The layout the page is shown in changes none of this.
	 */
	@Override
	public @Nonnull AbstractEntityEditModel getEditModel(final EntityId entityId, final EditEntityHistoryTokenTabName tab,
			@Nullable final EntityId layoutEntityId) throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final DBEntity entity = InvalidIdServiceException.check(_entityService.getById(entityId));
		final EntityItem item = new EntityItem(entity);
		auth.check(item, StaticEntityAction.ENTITY_MODIFY);

		final ImmutableSet<Action> permissions = auth.may(item, EDIT_ACTIONS);
		final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> linkedPrivacy =
				Maps.uniqueIndex(_entityService.getEntityLinkedEntityPrivacies(ImmutableMap.of(entityId, entity))
						.get(entityId), DBEntityLinkedEntityPrivacy::getEntityType);
		final ImmutableSet<EditEntityHistoryTokenTabName> visibleTabs =
				_entityService.getVisibleEntityEditTabs(entity.getType(), permissions, linkedPrivacy);
		if (!visibleTabs.contains(tab)) {
			throw new PermissionDeniedException("The edit tab " + tab + " of entity " + entityId + " is not visible");
		}
		final EntityInfo info = InvalidIdServiceException.check(_entityService.getInfoById(entityId, auth));

		return tab.accept(new EditEntityHistoryTokenTabName.Visitor<AbstractEntityEditModel>() {

			@Override
			public AbstractEntityEditModel visitBase() {
				return new MemberEntityEditModel(info, visibleTabs, permissions);
			}

			@Override
			public AbstractEntityEditModel visitSettings() {
				final ImmutableList<ComponentPositionConfig> components = Ordering.natural()
						.onResultOf(ComponentPositionConfig.ORDER_FUNCTION)
						.immutableSortedCopy(_entityService.getAllowedComponentsByEntity(item, auth).values());
				return new ComponentConfigurationEntityEditModel(info, visibleTabs, permissions, components);
			}

			@Override
			public AbstractEntityEditModel visitMembers() {
				return new MemberEntityEditModel(info, visibleTabs, permissions);
			}

			@Override
			public AbstractEntityEditModel visitImage() {
				return new ImageEntityEditModel(info, visibleTabs);
			}

			@Override
			public AbstractEntityEditModel visitPrivacy() {
				return new MemberEntityEditModel(info, visibleTabs, permissions);
			}
		});
	}

	/**
	 * The form sends the type, name, description and dynamic attributes. Everything else comes from
	 * the defaults of a new entity of the type below the parent (parent link, dates, privacy
	 * settings inherited from the parent); privacy settings the form does send win over those.
	 */
	@Override
	public @Nonnull EntityId createEntity(final EntityBaseData baseData, @Nullable final EntityId parentId,
			final String source) throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final DBEntity requested = baseData.getEntity();
		if (requested.getType() == null) {
			throw new ServiceException("The entity to create has no type");
		}
		final DefaultEntityBaseData defaults = _entityService.defaultNewEntity(parentId, requested.getType(),
				requested.getName(), null, auth);
		final DBEntity entity = defaults.getEntity();
		if (parentId != null && !entity.getLinkedEntityIds().contains(parentId)) {
			throw new PermissionDeniedException(
					"An entity of type " + requested.getType() + " may not be created below entity " + parentId);
		}
		entity.setDescription(requested.getDescription());

		final EntityBaseData toCreate = new EntityBaseData(entity,
				orDefault(baseData.getVisibility(), defaults.getVisibility()),
				orDefault(baseData.getJoinOption(), defaults.getJoinOption()),
				orDefault(baseData.getJoinRequestOption(), defaults.getJoinRequestOption()),
				orDefault(baseData.getModifyTitleRoles(), defaults.getModifyTitleRoles()),
				orDefault(baseData.getEntityEditRoles(), defaults.getEntityEditRoles()),
				baseData.getDynamicAttributes(), defaults.getTenantName());
		final EntityId entityId = _entityService.createInheritingEntity(toCreate, parentId, auth);
		LOG.info("Entity {} of type {} created by {} below {} from {}", entityId, requested.getType(),
				auth.getUserId(), parentId, source);
		return entityId;
	}

	@Nonnull
	private static ImmutableSet<String> orDefault(final ImmutableSet<String> sent,
			final ImmutableSet<String> defaults) {
		return sent.isEmpty() ? defaults : sent;
	}

	@Override
	public @Nonnull EntityBaseData getBaseData(final EntityId entityId) throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final DBEntity entity = InvalidIdServiceException.check(_entityService.getById(entityId));
		final EntityItem item = new EntityItem(entity);
		auth.check(item, StaticEntityAction.ENTITY_MODIFY);

		final ImmutableSetMultimap<DBPrivacyType, String> privacy =
				_entityService.getPrivacySelectedAuthorityNames(item, BASE_DATA_PRIVACY_TYPES);
		final ImmutableList<DynamicAttributeEditModel> dynamicAttributes = FluentIterable
				.from(entity.getDynamicAttributes())
				.transform(DynamicAttributeEditModel.FROM_ENTITY_DYNAMIC_ATTRIBUTE)
				.toList();
		return new EntityBaseData(entity,
				privacy.get(DBPrivacyType.VISIBILITY),
				privacy.get(DBPrivacyType.JOINING),
				privacy.get(DBPrivacyType.JOIN_REQUEST),
				privacy.get(DBPrivacyType.MODIFY_TITLE),
				privacy.get(DBPrivacyType.ENTITY_EDIT),
				dynamicAttributes,
				_entityService.getTenantName(entity.getTenantId()));
	}

	/**
	 * The entity service copies the editable fields onto the stored entity and saves them with the
	 * privacy settings.
	 */
	@Override
	public void saveBaseData(final EntityId entityId, final EntityBaseData baseData) throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final DBEntity stored = InvalidIdServiceException.check(_entityService.getById(entityId));
		auth.check(new EntityItem(stored), StaticEntityAction.ENTITY_MODIFY);
		if (!entityId.equals(baseData.getEntity().getId())) {
			throw new InvalidIdServiceException(
					"The base data of entity " + baseData.getEntity().getId() + " was sent for entity " + entityId);
		}
		_entityService.updateEntityBaseData(auth, baseData, true);
	}
}
