/*
 * Works out, for one item and one requested right, a BoolExpr that describes which roles or
 * configured authorities hold that right. hasRight first dispatches on the kind of item through
 * HasRightVisitor, then on the right through a visitor for that item kind. Any right that such a
 * visitor does not override falls through to BaseRightVisitor and yields FALSE. The expressions
 * combine predefined roles with options read from the configuration file at a Path. Data that must
 * be loaded goes through CalculationContext.get, which takes the right, a key for this item, a
 * loader mapping a set of such keys to values, and an evaluator that turns this item's value into
 * the expression.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.ItemPathHelper;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.DefaultRightVisitor;
import de.braretix.onx.container.shared.model.right.DynamicRight;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.model.right.Rights;
import de.braretix.onx.container.shared.model.right.StaticRight;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.polls.model.pollid.item.PollItem;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean whose collaborators are field-injected, so its methods only work once the container
 * has wired every field.
 */
@Service("authorizationRightsService")
public class RightsService {
	
	private static final Logger LOG = LoggerFactory.getLogger(RightsService.class);
	
	@Autowired
	private EntityService _entityService;
	
	@Autowired
	private SurveyService _surveyService;
	
	/**
	 * Global switches read by visitInviteEntityMembers and visitEntityRecommendToMembers to choose
	 * between ordinary members and co-admins.
	 */
	@Autowired
	private Settings _settings;

	@Autowired
	private ConfigFileService _configFileService;

	@Autowired
	private EntityConfigService _entityConfig;

	@Autowired
	private MultiWikiService _multiWikiService;
	
	@Autowired
	private EntityVersionService _entityVersionService;
	
	/**
	 * Item kinds and rights without a dedicated rule give FALSE. childModuleType is read only by
	 * the entity write right, where null means only co-admins qualify.
	 */
	@Nonnull
	public BoolExpr hasRight(@Nonnull final CalculationContext calculationContext, @Nonnull final Item<?> item, @Nullable final ComponentType childModuleType, @Nonnull final Right right, @Nonnull final ItemPathHelper itemPathHelper) {
		return item.accept(new HasRightVisitor(calculationContext, childModuleType, right, itemPathHelper));
	}
	
	/**
	 * A right is denied unless a subclass overrides its visit method. visitDefault is final, so
	 * subclasses can only add per-right rules, never change the fallback.
	 */
	private static class BaseRightVisitor extends DefaultRightVisitor<BoolExpr> {

		@Override
		protected final BoolExpr visitDefault(final Right right) {
			return BoolExpr.FALSE;
		}
	}

	/**
	 * Builds an OR over the options configured at path, keeping forced options plus those named in
	 * authorityNames. Example: options A (forced), B and C with authorityNames {B, X} give A or B,
	 * and X is ignored because no option carries that name. Equal expressions collapse in the set
	 * builder.
	 */
	@Nonnull
	private BoolExpr checkOptionsFor(@Nonnull final Path path, @Nonnull final Collection<String> authorityNames) {
		final ImmutableCollection<ConfOption> options = _configFileService.getConfigFile().getConfOption(path).getOptions().values();
		final ImmutableSet.Builder<BoolExpr> expr = ImmutableSet.builder();
		// forced options always apply, the others only if their authority was selected
		for (final ConfOption option : options) {
			if (option.isForced() || authorityNames.contains(option.getName())) {
				expr.add(option.getExpr());
			}
		}
		return BoolExpr.or(expr.build());
	}

	/**
	 * First dispatch stage; it carries the request parameters into the per-right visitors it
	 * creates. Polls and unlisted item kinds are denied outright.
	 */
	private final class HasRightVisitor extends ItemVisitor.DefaultItemVisitor<BoolExpr> {

		private final ComponentType _childModuleType;
		private final Right _right;
		private final ItemPathHelper _itemPathHelper;
		private final CalculationContext _calculationContext;

		private HasRightVisitor(@Nonnull final CalculationContext calculationContext, @Nullable final ComponentType childModuleType, @Nonnull final Right right, @Nonnull final ItemPathHelper itemPathHelper) {
			_calculationContext = calculationContext;
			_childModuleType = childModuleType;
			_right = right;
			_itemPathHelper = itemPathHelper;
		}

		@Override
		public BoolExpr visit(final EntityItem item) {
			return _right.accept(new EntityItemRightVisitor(_calculationContext, item, _childModuleType));
		}

		@Override
		public BoolExpr visit(final ProfileItem item) {
			return _right.accept(new ProfileRightVisitor(item));
		}

		@Override
		public BoolExpr visit(final SurveyItem surveyItem) {
			return _right.accept(new SurveyRightVisitor(surveyItem.getSurvey()));
		}

		@Override
		public BoolExpr visit(final MultiWikiVersion multiWikiVersion) {
			// Only the read right has a rule for wiki versions; every other right falls back to
			// FALSE through BaseRightVisitor.
			return _right.accept(new BaseRightVisitor() {

				@Override
				public BoolExpr visitMultiWikiVersionRead() {
					final MultiWikiVersionId multiWikiVersionId = multiWikiVersion.getId();
					// The loader receives every wiki version id requested in the context, fetches
					// the links to entity versions for all of them in one call, then loads all
					// linked versions in one call. Ids whose version was not loaded are dropped by
					// the nonNull filter.
					return _calculationContext.get(StaticRight.MULTI_WIKI_VERSION_READ, multiWikiVersionId, givenIds -> {
						final ImmutableSetMultimap<MultiWikiVersionId, EntityVersionId> versionIds = _entityVersionService.getEntityVersionsForMultiWikiVersions(givenIds);
						// inverse().keySet() is the union of entity version ids over all given
						// wiki versions, so each version is loaded once even when it is shared.
						final ImmutableMap<EntityVersionId, EntityVersion> versions = _entityVersionService.getVersionsByIds(versionIds.inverse().keySet());
						return Maps.asMap(givenIds, input ->
								FluentIterable.from(versionIds.get(input)).transform(entityVersionId -> versions.get(entityVersionId)).filter(Objects::nonNull).toList());
					}, versions -> {
						// A wiki version with no loadable entity version is logged and denied,
						// instead of reaching the checks below with an empty list.
						if (versions.isEmpty()) {
							LOG.error("Cannot retrieve entity version for multi wiki version  " + multiWikiVersion.toString());
							return BoolExpr.FALSE;
						}

						final ImmutableSet.Builder<BoolExpr> result = ImmutableSet.builder();
						try {
							// Published and unpublished versions may both be present, and then
							// both expressions are ORed. Example: one published and one draft
							// version give parent wiki read or private read of the entity.
							if (Iterables.any(versions, entityVersion -> entityVersion.getStatus().isPublished())) {
								result.add(_itemPathHelper.createExpression(multiWikiVersion.getParentId(), StaticAction.MULTI_WIKI_READ));
							}
							if (Iterables.any(versions, entityVersion -> !entityVersion.getStatus().isPublished())) {
								// getOnlyElement expects every linked version, published or not,
								// to belong to the same entity. Two distinct entity ids make it
								// throw IllegalArgumentException, which the catch below does not
								// handle.
								final EntityId entityId = Iterables.getOnlyElement(FluentIterable.from(versions).transform(EntityVersion::getEntityId).toSet());
								result.add(_itemPathHelper.createExpression(entityId, StaticEntityAction.ENTITY_READ_PRIVATE));
							}
						} catch (InvalidIDException e) {
							LOG.error(e.getMessage(), e);
						}

						return BoolExpr.or(result.build());
					});
				}
			});
		}

		@Override
		public BoolExpr visit(MultiWikiVersionSection multiWikiVersionSection) {
			return _right.accept(new BaseRightVisitor() {

				@Override
				public BoolExpr visitMultiWikiVersionSectionRead() {
					// The key wraps the section itself, built from its id, so the loader can pass
					// the section objects rather than bare ids to the wiki service in one batch.
					return _calculationContext.get(StaticRight.MULTI_WIKI_VERSION_SECTION_READ, new MultiWikiVersionSectionKey(multiWikiVersionSection), givenKeys -> {
						final ImmutableMap.Builder<MultiWikiVersionSectionId, MultiWikiVersionSection> sections = ImmutableMap.builder();
						for (final MultiWikiVersionSectionKey key : givenKeys) {
							sections.put(key._section.getId(), key._section);
						}
						final ImmutableMap<MultiWikiVersionSectionId, Path> paths = _multiWikiService.getPathsForWikiSectionRead(sections.build());
						// A section for which the service returned no path maps to null in this
						// view.
						return Maps.asMap(givenKeys, input -> paths.get(input._section.getId()));
					}, result -> checkOptionsFor(result, multiWikiVersionSection.getSelectedRolesAllowedToRead()));
				}
			});
		}

		@Override
		public BoolExpr visit(PollItem pollItem) {
			return BoolExpr.FALSE;
		}

		@Override
		protected BoolExpr visitDefault(final Item<?> item) {
			return BoolExpr.FALSE;
		}
	}

	/**
	 * Carries a section into the loader; it is constructed from the section id.
	 */
	private static final class MultiWikiVersionSectionKey extends AbstractImmutableEqualsObject {

		private final MultiWikiVersionSection _section;

		private MultiWikiVersionSectionKey(@Nonnull final MultiWikiVersionSection section) {
			super(section.getId());
			_section = section;
		}

	}

	/**
	 * Rights on a survey depend on its result visibility, its modify flag and whether it has
	 * expired.
	 */
	private final class SurveyRightVisitor extends BaseRightVisitor {

		private final DBSurvey _survey;

		private SurveyRightVisitor(@Nonnull final DBSurvey survey) {
			_survey = survey;
		}

		@Override
		public BoolExpr visitSurveyReadResult() {
			// ADMIN_ONLY gives FALSE and PARTICIPANT gives participants only.
			// PARTICIPANT_AND_ALL_AFTER_EXPIRED_TIME gives participants before expiry and TRUE,
			// meaning anyone, afterwards. Any other value is denied.
			switch (_survey.getResultVisibility()) {
				case ADMIN_ONLY:
					return BoolExpr.FALSE;
				case PARTICIPANT:
					return StaticPredefinedRole.SURVEY_PARTICIPANT.expr();
				case PARTICIPANT_AND_ALL_AFTER_EXPIRED_TIME:
					return _surveyService.isExpired(_survey) ? BoolExpr.TRUE : StaticPredefinedRole.SURVEY_PARTICIPANT.expr();
				default:
					return BoolExpr.FALSE;
			}
		}

		@Override
		public BoolExpr visitSurveyUpdateAnswer() {
			// Both conditions must hold: the survey allows modification and has not expired.
			// Otherwise nobody, participants included, may update an answer.
			return _survey.isParticipantMayModify() && !_surveyService.isExpired(_survey) ? StaticPredefinedRole.SURVEY_PARTICIPANT.expr() : BoolExpr.FALSE;
		}
	}

	/**
	 * Profile rights depend only on predefined roles relative to the viewed person, not on loaded
	 * data.
	 */
	private final class ProfileRightVisitor extends BaseRightVisitor {

		private final ProfileItem _item;

		private ProfileRightVisitor(@Nonnull final ProfileItem item) {
			_item = item;
		}

		@Override
		public BoolExpr visitPersonRemoveContact() {
			return BoolExpr.and(
					StaticPredefinedRole.PERSON_FRIEND.expr(),
					StaticPredefinedRole.PROFILE_OWNER.notExpr());
		}

		@Override
		public BoolExpr visitPersonSendMessage() {
			// An AND over a single operand, so any logged-in user may send a message.
			return BoolExpr.and(
					StaticPredefinedRole.LOGGED_IN.expr());
		}

		@Override
		public BoolExpr visitPersonAddContact() {
			// Requires a logged-in viewer who is not the profile owner, not already a friend and
			// without a pending invitation, so a contact is never requested twice.
			return BoolExpr.and(
					StaticPredefinedRole.LOGGED_IN.expr(),
					StaticPredefinedRole.PROFILE_OWNER.notExpr(),
					StaticPredefinedRole.PERSON_FRIEND.notExpr(),
					StaticPredefinedRole.PERSON_HAS_INVITED.notExpr());
		}

		@Override
		public BoolExpr visitPersonRemoveInvitation() {
			return StaticPredefinedRole.PERSON_HAS_INVITED.expr();
		}
	}

	/**
	 * Wraps a DBEntity, constructed from its id, so that loaders receive whole entities instead of
	 * bare ids.
	 */
	private static class EntityKey extends AbstractImmutableEqualsObject {

		public static final Function<EntityKey, DBEntity> TO_ENTITY = new NullPermeableFunction<EntityKey, DBEntity>() {

			@Override
			protected DBEntity applySafe(final EntityKey input) {
				return input._entity;
			}
		};

		private final DBEntity _entity;

		EntityKey(@Nonnull final DBEntity entity) {
			super(entity.getId());
			_entity = entity;
		}

		/**
		 * Maps.uniqueIndex throws IllegalArgumentException if two keys carry entities with the
		 * same id.
		 */
		@Nonnull
		public static ImmutableMap<EntityId, DBEntity> asMap(@Nonnull final Set<EntityKey> keys) {
			return Maps.uniqueIndex(Iterables.transform(keys, TO_ENTITY), DBEntity.TO_ENTITY_ID);
		}
	}

	/**
	 * Entity rights mostly combine privacy selections stored per entity with configuration options
	 * and predefined membership roles.
	 */
	private final class EntityItemRightVisitor extends BaseRightVisitor {

		private final DBEntity _entity;
		private final ComponentType _childModuleType;
		private final EntityItem _entityItem;
		private final CalculationContext _calculationContext;

		private EntityItemRightVisitor(@Nonnull final CalculationContext calculationContext, @Nonnull final EntityItem entity, @Nullable final ComponentType childModuleType) {
			_calculationContext = calculationContext;
			_entity = entity.getEntity();
			_entityItem = entity;
			_childModuleType = childModuleType;
		}

		@Override
		public BoolExpr visitEntityRead() {
			final ConfFile confFile = _configFileService.getConfigFile();
			// An entity can have several statuses, so both branches below may apply. Example:
			// statuses {published, draft} give private read or visibility selection or co-admin or
			// assignee or reviewer.
			final ImmutableSet.Builder<BoolExpr> stateExpressions = ImmutableSet.builder();

			// for at least one unpublished entity status the private read action applies
			if (Iterables.any(_entity.getEntityStatus(), Predicates.not(EntityStatus::isPublished))) {
				final Path path = Path.builder()
						.add(_entityItem)
						.buildWithAction(StaticEntityAction.ENTITY_READ_PRIVATE);
				stateExpressions.add(confFile.getAction(path));
			}

			// at least for one entity status the item is published
			if (Iterables.any(_entity.getEntityStatus(), EntityStatus::isPublished)) {
				stateExpressions.add(
						checkEntityPrivacySelection(DBPrivacyType.VISIBILITY),
						StaticPredefinedRole.ENTITY_CO_ADMIN.expr(),
						StaticPredefinedRole.ENTITY_ASSIGNEE.expr(),
						StaticPredefinedRole.ENTITY_VERSION_REVIEWER.expr());
			}

			return BoolExpr.or(stateExpressions.build());
		}

		@Nonnull
		private BoolExpr checkEntityPrivacySelection(@Nonnull final DBPrivacyType privacyType) {
			final Right right = privacyType.getRight();
			return _calculationContext.get(right, _entity.getId(), givenEntityIds -> {
				final Set<EntityId> ids = givenEntityIds;
				final ImmutableListMultimap selectionsByEntityId = _entityService.getPrivacySelectedAuthoritiesFromDB(ids);
				// Maps.asMap gives a view in which each id maps to its list from the raw multimap.
				// Ids without selections get the multimap's result for a missing key.
				return Maps.asMap(ids, selectionsByEntityId::get);
			}, result -> {
				final ImmutableSet<String> namesFromDB = AuthorityUtil.getAuthorityNamesForType(result, privacyType);
				return checkOptionsFor(Path.builder().add(_entityItem).add(right).build(), namesFromDB);
			});
		}

		@Override
		public BoolExpr visitEntityEdit() {
			return checkEntityPrivacySelection(DBPrivacyType.ENTITY_EDIT);
		}

		@Override
		public BoolExpr visitEntityWrite() {
			// Without a child module only co-admins may write. With one, co-admins may, or anyone
			// who can read the entity and is an authority the module is open for.
			if (_childModuleType == null) {
				return StaticPredefinedRole.ENTITY_CO_ADMIN.expr();
			}
			// The loader loads the components of all requested entities into one table. Each key
			// then maps to the row for its entity, a map from component type to component.
			final BoolExpr writeExpr = _calculationContext.get(StaticRight.ENTITY_WRITE, new EntityKey(_entity), givenSelectionKeys -> {
				final Set<?> selectionKeys = (Set<?>) givenSelectionKeys;
				final ImmutableTable<EntityId, ComponentType, DBEntityComponent> table = _entityService.getComponentsByEntities(EntityKey.asMap((Set<EntityKey>) selectionKeys));
				return Maps.asMap((Set<EntityKey>) selectionKeys, (Function<EntityKey, ImmutableMap<ComponentType, DBEntityComponent>>) input -> {
					if (input == null) {
						return ImmutableMap.of();
					} else {
						return table.row(input._entity.getId());
					}
				});
			}, result -> {
				final DBEntityComponent component = result.get(_childModuleType);
				// A module missing from the entity gives an empty name set, so only forced options
				// at the path can grant the write.
				final ImmutableSet<String> openFor = component == null ? ImmutableSet.of() : component.getOpenForAuthNames();
				return checkOptionsFor(Path.builder().add(_entityItem).add(_childModuleType).add(StaticRight.ENTITY_WRITE).build(), openFor);
			});
			// Calls visitEntityRead again, so every write through a child module also requires
			// read access.
			return BoolExpr.or(StaticPredefinedRole.ENTITY_CO_ADMIN.expr(), BoolExpr.and(visitEntityRead(), writeExpr));
		}

		@Override
		public BoolExpr visitInvite() {
			return checkEntityPrivacySelection(DBPrivacyType.INVITING);
		}

		@Override
		public BoolExpr visitEntityModifyTitle() {
			return checkEntityPrivacySelection(DBPrivacyType.MODIFY_TITLE);
		}

		@Override
		public BoolExpr visitJoin() {
			// The rule depends on the member workflow configured for the entity type. Member
			// entities need the joining selection and no existing relation. Event entities need
			// the joining selection and no event status.
			return _entityConfig.getEntityMemberWorkflow(_entityItem.getEntity().getType()).accept(new EntityMemberWorkflow.Visitor<BoolExpr>() {

				@Override
				public BoolExpr visitMember() {
					return BoolExpr.and(
							checkEntityPrivacySelection(DBPrivacyType.JOINING),
							mayJoinOrRequestMembershipCondition());
				}

				@Override
				public BoolExpr visitEvent() {
					return BoolExpr.and(
							checkEntityPrivacySelection(DBPrivacyType.JOINING),
							StaticPredefinedRole.EVENT_HAS_NO_STATUS.expr());
				}
			});
		}

		@Override
		public BoolExpr visitJoinRequest() {
			return _entityConfig.getEntityMemberWorkflow(_entityItem.getEntity().getType()).accept(new EntityMemberWorkflow.Visitor<BoolExpr>() {

				@Override
				public BoolExpr visitMember() {
					// A join request is offered only where direct joining is not granted, so the
					// same user never has both routes at once.
					return BoolExpr.and(
							BoolExpr.not(checkEntityPrivacySelection(DBPrivacyType.JOINING)),
							checkEntityPrivacySelection(DBPrivacyType.JOIN_REQUEST),
							mayJoinOrRequestMembershipCondition());
				}

				@Override
				public BoolExpr visitEvent() {
					return BoolExpr.FALSE;
				}
			});
		}

		@Nonnull
		private BoolExpr mayJoinOrRequestMembershipCondition() {
			return BoolExpr.and(
					StaticPredefinedRole.ENTITY_HAS_INVITATION.notExpr(),
					StaticPredefinedRole.ENTITY_HAS_SEND_JOINREQUEST.notExpr(),
					StaticPredefinedRole.ENTITY_MEMBER.notExpr(),
					StaticPredefinedRole.ENTITY_UNDECIDED.notExpr(),
					StaticPredefinedRole.ENTITY_HAS_REJECTED.notExpr());
		}

		@Override
		public BoolExpr visitRemoveJoinRequest() {
			return StaticPredefinedRole.ENTITY_HAS_SEND_JOINREQUEST.expr();
		}

		@Override
		public BoolExpr visitEntityAcceptInvite() {
			return BoolExpr.or(
					StaticPredefinedRole.ENTITY_HAS_INVITATION.expr(),
					StaticPredefinedRole.ENTITY_HAS_REJECTED.expr());
		}

		@Override
		public BoolExpr visitEntityDelete() {
			// This rule and visitEntityDeleteRequest read the same flag with opposite results.
			// When the flag is set, admins delete directly. When it is not, admins may only
			// request deletion.
			return _entityConfig.deleteByAdminActivated(_entity.getType()) ? StaticPredefinedRole.ENTITY_ADMIN.expr() : BoolExpr.FALSE;
		}

		@Override
		public BoolExpr visitEntityDeleteRequest() {
			return !_entityConfig.deleteByAdminActivated(_entity.getType()) ? StaticPredefinedRole.ENTITY_ADMIN.expr() : BoolExpr.FALSE;
		}

		@Override
		public BoolExpr visitEntityLeave() {
			// Admins may never leave. If leaving is allowed, invitees, members and undecided users
			// may leave; otherwise only invitees may.
			return BoolExpr.and(
					StaticPredefinedRole.ENTITY_ADMIN.notExpr(),
					_entityConfig.leaveAllowed(_entity.getType()) ?
							BoolExpr.or(StaticPredefinedRole.ENTITY_HAS_INVITATION.expr(), StaticPredefinedRole.ENTITY_MEMBER.expr(), StaticPredefinedRole.ENTITY_UNDECIDED.expr()) :
							StaticPredefinedRole.ENTITY_HAS_INVITATION.expr());
		}

		@Override
		public BoolExpr visitEntitySendNewsletter() {
			return checkEntityPrivacySelection(DBPrivacyType.NEWSLETTER);
		}

		@Override
		public BoolExpr visitEntityWriteInviteOptions() {
			return StaticPredefinedRole.ENTITY_CO_ADMIN.expr();
		}

		@Override
		public BoolExpr visitInviteEntityMembers() {
			// When the setting is on, members of the entity or of its parent may invite. When it
			// is off, only co-admins may.
			return _settings.isOrdinaryUsersMayInviteMembers() ?
					BoolExpr.or(StaticPredefinedRole.ENTITY_MEMBER.expr(), StaticPredefinedRole.ENTITY_MEMBER_OF_PARENT.expr()) :
					StaticPredefinedRole.ENTITY_CO_ADMIN.expr();
		}

		@Override
		public BoolExpr visitEntityRecommendToMembers() {
			return _settings.isOrdinaryUsersMayRecommendToMembers() ? BoolExpr.or(StaticPredefinedRole.ENTITY_MEMBER.expr(), StaticPredefinedRole.ENTITY_MEMBER_OF_PARENT.expr())
					: StaticPredefinedRole.ENTITY_CO_ADMIN.expr();
		}

		@Override
		public BoolExpr visitEntityChangeParent(final EntityType param) {
			final DynamicRight entityChangeParent = Rights.entityChangeParent(param);
			// The dynamic right is built per target entity type, so each type is computed
			// separately. The loader fetches the linked-entity privacies for all requested
			// entities in one call.
			return _calculationContext.get(entityChangeParent, new EntityKey(_entity), givenEntityKeys -> {
				final Set<?> keys = (Set<?>) givenEntityKeys;
				final ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> listMultimap = _entityService
						.getEntityLinkedEntityPrivacies(EntityKey.asMap((Set<EntityKey>) keys));
				return Maps.asMap((Set<EntityKey>) keys, input -> listMultimap.get(input != null ? input._entity.getId() : null));
			}, result -> {
				final Path path = Path.builder().add(_entityItem).add(entityChangeParent).build();
				// The first privacy entry whose entity type equals param decides. If none matches,
				// an empty name set is used, so only forced options at the path apply.
				for (final DBEntityLinkedEntityPrivacy l : result) {
					if (param.equals(l.getEntityType())) {
						return checkOptionsFor(path, l.getSelectedAuthorityNames());
					}
				}

				return checkOptionsFor(path, ImmutableSet.of());
			});
		}
	}

}
