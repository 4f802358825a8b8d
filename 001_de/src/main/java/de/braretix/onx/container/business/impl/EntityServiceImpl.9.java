package de.braretix.onx.container.business.impl;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.common.business.Command;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.TabNameForConfiguration;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.business.EntityPrivacyMigrationService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ObjectWithDepth;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeVisitor;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService, EntityPrivacyMigrationService {

	@Autowired
	private TransactionHelper _transactionHelper;
	@Autowired
	private JCEventBus _eventBus;
	@Autowired
	private EntityConfigService _entityConfig;

	@Override
	public void allowEntityEditForRoleIfMemberMayEdit(Set<EntityId> entityIds, String allowForRole) {
		Map<EntityId, DBEntity> entityMap = getByIds(entityIds);
		entityMap.values().forEach(entity -> addAuthorityToPrivacyTypeForEntity(entity,
				DBPrivacyType.ENTITY_EDIT,
				currentRoles -> currentRoles.contains(StaticPredefinedRole.ENTITY_MEMBER.getName()),
				allowForRole));
	}

	/**
	 * Adds authorityToAdd to the authorities of privacyType when the predicate accepts the current
	 * set; otherwise the selection stays unchanged.
	 */
	private void addAuthorityToPrivacyTypeForEntity(DBEntity entity, DBPrivacyType privacyType, java.util.function.Predicate<Set<String>> shouldAuthorityAddedToPrivacySettings, String authorityToAdd) {
		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				savePrivacySelectedAuthorities(entity.getId(), new PrivacyModifyCommand() {

					@Override
					public ImmutableList<DBPrivacySelection> execute(ImmutableList<DBPrivacySelection> currentSelection) {
						final Set<String> currenAllowedAuthoritiesForType = currentSelection.stream()
								.filter(s -> s.getPrivacyType().equals(privacyType))
								.map(DBPrivacySelection::getAuthorityName)
								.collect(Collectors.toUnmodifiableSet());

						// Returning the same list leaves the stored selection unchanged.
						if (!shouldAuthorityAddedToPrivacySettings.test(currenAllowedAuthoritiesForType)) {
							return currentSelection;
						}

						// The set builder drops the authority if it is already present.
						final ImmutableSet<String> newAuthoritiesForType = ImmutableSet.<String>builder()
								.addAll(currenAllowedAuthoritiesForType)
								.add(authorityToAdd)
								.build();

						return setPrivacySettingsForType(currentSelection,
								privacyType,
								newAuthoritiesForType,
								entity.getType());
					}
				}, eventCollector);
			}
		});
		// Events are fired only after the transaction callback returns, so nothing is published
		// for work that threw.
		eventCollector.fireEvents(_eventBus);
	}

	private static final class ParentInheritanceChanges {

		private final boolean _parentsChanged;
		private final boolean _adminInheritanceChanged;
		private final boolean _memberInheritanceChanged;

		private ParentInheritanceChanges(boolean parentsChanged,
		                                 boolean adminInheritanceChanged,
		                                 boolean memberInheritanceChanged) {
			_parentsChanged = parentsChanged;
			_adminInheritanceChanged = adminInheritanceChanged;
			_memberInheritanceChanged = memberInheritanceChanged;
		}
	}

	interface AssignmentErrorCollector {

		/**
		 * No-op collector for callers that ignore assignment errors.
		 */
		public static AssignmentErrorCollector NOTHING = new AssignmentErrorCollector() {
			@Override
			public void addElementDoesNotExist(@Nonnull EntityId parentEntityId) {

			}

			@Override
			public void addAssignedTypeNotAllowed(@Nonnull DBEntity parentEntity, @Nonnull EntityType childType) {

			}

			@Override
			public void addInvalidEntitySelectionOccur(@Nonnull DBEntity parentEntity, @Nonnull EntityType childType) {

			}
		};

		public void addElementDoesNotExist(@Nonnull EntityId parentEntityId);

		public void addAssignedTypeNotAllowed(@Nonnull DBEntity parentEntity, @Nonnull EntityType childType);

		public void addInvalidEntitySelectionOccur(@Nonnull DBEntity parentEntity, @Nonnull EntityType childType);
	}

	/**
	 * Builds the component config per entity type in create, for types not yet held.
	 */
	private class EntityCompontenConfigCache extends ValueOfMap<EntityType, ImmutableMap<ComponentType, EntityTypeAllowedComponent>> {

		@Override
		protected ImmutableMap<ComponentType, EntityTypeAllowedComponent> create(EntityType key) {
			return getEntityComponentConfig(key);
		}
	}

	private class ParentSearchPredicates implements EntityService.SearchPredicates {

		private final Map<EntityId, DBEntity> _entities = new HashMap<>();
		private final boolean _includeStartPointInResult;
		private final EntityService.SearchDepth _searchDepth;
		private final EntityId _id;

		/**
		 * Traversal rules for parent lookups. For the admin and member depths a parent is only
		 * followed if the link from the entity it was reached from inherits that role and the type
		 * pair allows it; every other depth follows all links.
		 */
		public ParentSearchPredicates(@Nonnull EntityId id, @Nonnull EntityService.SearchDepth searchDepth, boolean includeStartPointInResult) {
			_includeStartPointInResult = includeStartPointInResult;
			_searchDepth = searchDepth;
			_id = id;
		}

		@Override
		public boolean expand(DBEntity e, int depth, EntityId childBefore) {
			switch (_searchDepth) {
				case DIRECT_AND_INDIRECT_ADMIN_PARENTS:
					return checkInheritsAdminMemberExpand(e, childBefore, new CheckInheritsHandler() {
						@Override
						public boolean check(DBEntityLink entityLink, DBEntity parentEnttiy, DBEntity childEntity) {
							return entityLink.isInheritsAdmins() && _entityConfig.inheritsAdminEnabled(parentEnttiy.getType(), childEntity.getType());
						}
					});
				case DIRECT_AND_INDIRECT_MEMBER_PARENTS:
					return checkInheritsAdminMemberExpand(e, childBefore, new CheckInheritsHandler() {
						@Override
						public boolean check(DBEntityLink entityLink, DBEntity parentEnttiy, DBEntity childEntity) {
							return entityLink.isInheritsMembers() && _entityConfig.inheritsMemberEnabled(parentEnttiy.getType(), childEntity.getType());
						}
					});
				default:
					return true;
			}
		}

		private boolean checkInheritsAdminMemberExpand(
				@Nonnull DBEntity parentEntity,
				@Nullable EntityId childEntityId,
				@Nonnull CheckInheritsHandler handler) {
			// Each entity is recorded so that it can later be found as the child of its own
			// parents. This works because the breadth-first order handles a child before the
			// parents it links to.
			_entities.put(parentEntity.getId(), parentEntity);
			DBEntity childEntity = _entities.get(childEntityId);
			// No child means the start point (childBefore is null) or an unrecorded entity; both
			// are always expanded.
			if (childEntity == null) {
				return true;
			}
			for (DBEntityLink l : childEntity.getLinkedEntities()) {
				if (l.getLinkedEntityId().equals(parentEntity.getId())) {
					// Only the first link to this parent is checked.
					return handler.check(l, parentEntity, childEntity);
				}
			}
			// The child has no link to this parent, so the parent is neither expanded nor a
			// result.
			return false;
		}

		/**
		 * Matching on id excludes the start entity wherever it shows up, not only at depth 0.
		 * Apart from that, result and expansion follow the same rule.
		 */
		@Override
		public boolean isResult(DBEntity e, int depth, EntityId childBefore) {
			if (!_includeStartPointInResult && _id.equals(e.getId())) {
				return false;
			}
			return expand(e, depth, childBefore);
		}
	}

	private static interface CheckInheritsHandler {

		public boolean check(@Nonnull DBEntityLink entityLink, @Nonnull DBEntity parentEntity, @Nonnull DBEntity childEntity);
	}

	/**
	 * Breadth-first walk over linked entities that loads each level with one getByIds call. Start
	 * ids have depth 0; every linked id gets its parent's depth plus one and the id it was reached
	 * from.
	 */
	private static class SearchIterator implements Iterator<ObjectWithDepth<DBEntity>> {

		private ObjectWithDepth<DBEntity> _nextResult = null;
		private final Queue<ObjectWithDepth<DBEntity>> _queue = Lists.newLinkedList();
		private final List<ObjectWithDepth<EntityId>> _idList = Lists.newLinkedList();
		private final Set<EntityId> _visitedIds = Sets.newHashSet();
		private final EntityService.SearchPredicates _pred;
		private final EntityService _entityService;
		private final boolean _skipDuplicates;

		/**
		 * Start ids are marked visited up front, so with skipDuplicates a link back to a start
		 * point is never followed.
		 */
		SearchIterator(Collection<EntityId> starts, EntityService.SearchPredicates pred, EntityService entityService, boolean skipDuplicates) {
			_pred = pred;
			for (EntityId s : starts) {
				_idList.add(new ObjectWithDepth<EntityId>(s, 0, null));
			}
			_visitedIds.addAll(starts);
			_entityService = entityService;
			_skipDuplicates = skipDuplicates;
		}

		/**
		 * Pending ids are deduplicated for the lookup, but every pending entry is queued again, so
		 * with skipDuplicates off an id reached twice yields two entries. Ids absent from the
		 * returned map are dropped.
		 */
		private void fillQueue() {
			ImmutableSet.Builder<EntityId> ids = ImmutableSet.builder();
			for (ObjectWithDepth<EntityId> dId : _idList) {
				ids.add(dId.getObject());
			}
			Map<EntityId, DBEntity> entities = _entityService.getByIds(ids.build());
			for (ObjectWithDepth<EntityId> dId : _idList) {
				DBEntity entity = entities.get(dId.getObject());
				if (entity != null) {
					_queue.add(new ObjectWithDepth<DBEntity>(entity, dId.getDepth(), dId.getChildEntityId()));
				}
			}
			_idList.clear();
		}

		/**
		 * The queue is refilled only once it is empty, so at that point _idList holds exactly the
		 * next level.
		 */
		private ObjectWithDepth<DBEntity> nextFromQueue() {
			ObjectWithDepth<DBEntity> e = _queue.poll();
			if (e == null) {
				fillQueue();
				return _queue.poll();
			}
			return e;
		}

		/**
		 * Expansion and result selection are separate: an entity may be expanded without being
		 * returned, and the loop runs until it finds a result or both queue and id list are empty.
		 */
		private void fillNextResult() {
			ObjectWithDepth<DBEntity> e = null;
			do {
				e = nextFromQueue();
				if (e != null && _pred.expand(e.getObject(), e.getDepth(), e.getChildEntityId())) {
					for (DBEntityLink l : e.getObject().getLinkedEntities()) {
						// Without skipDuplicates, cycles are not cut here; the predicates must
						// stop expansion instead.
						if (_skipDuplicates && _visitedIds.contains(l.getLinkedEntityId())) {
							continue;
						}
						_idList.add(new ObjectWithDepth<>(
								l.getLinkedEntityId(),
								e.getDepth() + 1,
								e.getObject().getId()));
						_visitedIds.add(l.getLinkedEntityId());
					}
				}
			} while (e != null && !_pred.isResult(e.getObject(), e.getDepth(), e.getChildEntityId()));
			_nextResult = e;
		}

		private ObjectWithDepth<DBEntity> peekNext() {
			if (_nextResult == null) {
				fillNextResult();
			}
			return _nextResult;
		}

		@Override
		public boolean hasNext() {
			return peekNext() != null;
		}

		@Override
		public ObjectWithDepth<DBEntity> next() {
			ObjectWithDepth<DBEntity> e = peekNext();
			_nextResult = null;
			return e;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not implemented");
		}
	}

	@ParametersAreNonnullByDefault
	private class BadgeModelToEntityInfoVisitor implements SearchResultBadgeVisitor<EntityInfo> {

		@Override
		public EntityInfo visitPerson(PersonSearchResultBadgeModel person) {
			return null;
		}

		@Override
		public EntityInfo visitEntity(EntitySearchResultBadgeModel entity) {
			return entity;
		}

		@Override
		public EntityInfo visitWorkstream(WorkstreamSearchResultBadgeModel workstream) {
			return null;
		}

		@Override
		public EntityInfo visitNewsPost(NewsPostSearchResultBadgeModel workstream) {
			return null;
		}

		@Override
		public EntityInfo visitNewsChannel(NewsChannelSearchResultBadgeModel model) {
			return null;
		}

		@Override
		public EntityInfo visitChat(ChatSearchResultBadgeModel chat) {
			return null;
		}

		@Override
		public EntityInfo visitDriveDocument(DriveDocumentSearchResultBadgeModel driveDocument) {
			return null;
		}

		@Override
		public EntityInfo visitWiki(WikiSearchResultBadgeModel wiki) {
			return null;
		}

		@Override
		public EntityInfo visitChapter(ChapterSearchResultBadgeModel chapter) {
			return null;
		}

		@Override
		public EntityInfo visitArticle(ArticleSearchResultBadgeModel article) {
			return null;
		}
	}

	private abstract class PrivacyModifyCommand implements Command<ImmutableList<DBPrivacySelection>> {

		@Nonnull
		protected ImmutableList<DBPrivacySelection> setPrivacySettingsForType(@Nonnull ImmutableList<DBPrivacySelection> destination, @Nonnull DBPrivacyType type, @Nullable Collection<String> newSetting, @Nonnull EntityType entityType) {
			// Null means "leave this type as is"; an empty collection instead replaces it with the
			// forced authorities alone.
			if (newSetting == null) {
				return destination;
			}
			ImmutableSet<String> privacySettings = joinWithForcedAuthorityNamesForRight(newSetting, entityType, type.getRight());
			ImmutableList.Builder<DBPrivacySelection> result = ImmutableList.builder();
			// Entries of other types keep their order; the new entries for this type are appended
			// at the end.
			for (DBPrivacySelection privacySelection : destination) {
				if (!type.equals(privacySelection.getPrivacyType())) {
					result.add(privacySelection);
				}
			}
			result.addAll(createPrivacySelection(privacySettings, type));

			return result.build();
		}

		@Nonnull
		protected ImmutableList<DBPrivacySelection> setPrivacySettingsForType(@Nonnull ImmutableList<DBPrivacySelection> origin, @Nonnull Map<DBPrivacyType, Collection<String>> newSettings, @Nonnull EntityType entityType) {
			// Applies each type in map iteration order; an empty map returns the original list.
			if (newSettings.isEmpty()) {
				return origin;
			}
			ImmutableList<DBPrivacySelection> result = origin;
			for (Map.Entry<DBPrivacyType, Collection<String>> entry : newSettings.entrySet()) {
				result = setPrivacySettingsForType(result, entry.getKey(), entry.getValue(), entityType);
			}
			return result;
		}

	}

	@ParametersAreNonnullByDefault
	private class VisibleEntityEditTabPredicate implements Predicate<EditEntityHistoryTokenTabName>, EditEntityHistoryTokenTabName.Visitor<Boolean> {

		private final Set<? extends Action> _permissions;
		private final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> _entityLinkedPrivacy;
		private final EntityType _entityType;

		/**
		 * Decides which edit tabs are shown for an entity type given the user's actions and
		 * linked-entity privacy settings.
		 */
		public VisibleEntityEditTabPredicate(EntityType entityType, Set<? extends Action> permissions, ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> entityLinkedPrivacy) {
			_entityType = entityType;
			_permissions = permissions;
			_entityLinkedPrivacy = entityLinkedPrivacy;
		}

		@Override
		public boolean apply(@Nullable EditEntityHistoryTokenTabName input) {
			return input != null && input.accept(this);
		}

		@Override
		public Boolean visitBase() {
			return Boolean.TRUE;
		}

		@Override
		public Boolean visitSettings() {
			return Boolean.valueOf(_permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.SETTINGS)));
		}

		@Override
		public Boolean visitMembers() {
			return Boolean.valueOf(_permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.MEMBERS)));
		}

		@Override
		public Boolean visitImage() {
			// The image tab also needs a logo or an icon enabled for the type; permission alone is
			// not enough.
			return Boolean.valueOf(_permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.IMAGE)) && (_entityConfig.logoActivated(_entityType) || _entityConfig.iconActivated(_entityType)));
		}

		@Override
		public Boolean visitPrivacy() {

			// The privacy tab needs the permission plus something to configure: a visible inviting
			// or newsletter authority, or any linked-entity privacy entry.
			return Boolean.valueOf(
					(_permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.PRIVACY)))
							&&
							(
									FluentIterable.from(_entityConfig.getAvailableInvitingRuleAuthNames(_entityType))
											.append(_entityConfig.getAvailableNewsletterRuleAuthNames(_entityType))
											.anyMatch(AuthorityModel.IS_VISIBLE)
											|| !_entityLinkedPrivacy.isEmpty()
							)
			);
		}

		@Nonnull
		public ImmutableSet<EditEntityHistoryTokenTabName> allVisible() {
			return ImmutableSet.copyOf(Iterators.filter(
					Iterators.forArray(EditEntityHistoryTokenTabName.values()),
					this
			));
		}
	}

}
