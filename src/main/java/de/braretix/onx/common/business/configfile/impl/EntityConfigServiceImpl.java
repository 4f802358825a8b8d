/*
 * Answers entity-type settings by reading options from the config file that ConfigFileService
 * returns on every call. Most methods build a Path from the entity type, in some cases followed by
 * a parent type, a right or a status, and ask ConfFile for a typed OptionName value. Some methods
 * combine these answers: they limit types to the activated ones, read privacy option sets per
 * right, resolve reviewer role names through PersonRoleService, and look up status definitions
 * through EntityStatusReadWriteDataService. The instance keeps no state besides these three
 * services, and long options are narrowed to int by clamping.
 */
package de.braretix.onx.common.business.configfile.impl;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.model.EntityVersionReviewerConfigModel;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.EntityVersionReviewerConfig;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.business.EntityStatusReadWriteDataService;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityInheritValue;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.multiwiki.shared.model.MultiWikiTocType;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Entity type settings read from the currently loaded config file. Every call goes through the
 * live config, so values follow a reload. Options of one entity type are looked up under the path
 * ENTITY(type); options that depend on a parent type under ENTITY(type)/ENTITY(parent).
 */
@Service("entityConfigService")
@ParametersAreNonnullByDefault
public class EntityConfigServiceImpl implements EntityConfigService
{

	/**
	 * Only used to report reviewer role names that cannot be resolved.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(EntityConfigServiceImpl.class);

	/**
	 * The entity types the code knows by constant; they follow the configured types in
	 * getOrderedEntityTypes.
	 */
	private static final ImmutableList<EntityType> KNOWN_ENTITY_TYPES = ImmutableList.of(
		EntityType.NETWORK,
		EntityType.GROUP,
		EntityType.WIKI,
		EntityType.APPOINTMENT,
		EntityType.PUBLICATION,
		EntityType.TOPIC,
		EntityType.PARTNERSITE,
		EntityType.ARTICLE,
		EntityType.TASKS,
		EntityType.NEUIGKEIT);

	/**
	 * Parent type to the visible parent assignment types that shows every type.
	 */
	private static final String ALL_PARENT_ASSIGNMENT_TYPES = "ALL";

	/**
	 * Asked for the config file on every lookup, through confFile.
	 */
	private final ConfigFileService _configFileService;

	private final PersonRoleService _personRoleService;

	/**
	 * Status definitions per entity type come from this service, not from the config file.
	 */
	private final EntityStatusReadWriteDataService _entityStatusDataService;

	@Autowired
	public EntityConfigServiceImpl(
		final ConfigFileService configFileService,
		final PersonRoleService personRoleService,
		final EntityStatusReadWriteDataService entityStatusDataService)
	{
		_configFileService = configFileService;
		_personRoleService = personRoleService;
		_entityStatusDataService = entityStatusDataService;
	}

	/**
	 * Not cached, so each call sees whatever config file is current.
	 */
	@Nonnull
	private ConfFile confFile()
	{
		return _configFileService.getConfigFile();
	}

	/**
	 * A one-segment path, under which the plain per-type options are read.
	 */
	@Nonnull
	private static Path entityPath(final EntityType entityType)
	{
		return Path.builder().add(entityType).build();
	}

	/**
	 * A two-segment path, entity type first and parent type second, under which options that
	 * depend on the parent type are read.
	 */
	@Nonnull
	private static Path entityWithParentPath(final EntityType entityType, final EntityType parentType)
	{
		return Path.builder().add(entityType).add(parentType).build();
	}

	/**
	 * The option's value type comes from the OptionName type parameter, so callers get it without
	 * a cast.
	 */
	@Nonnull
	private <T> T conf(final EntityType entityType, final OptionName<T> optionName)
	{
		return confFile().getConfigurationFor(entityPath(entityType), optionName);
	}

	@Nonnull
	private <T> T confWithParent(final EntityType entityType, final EntityType parentType,
		final OptionName<T> optionName)
	{
		return confFile().getConfigurationFor(entityWithParentPath(entityType, parentType), optionName);
	}

	/**
	 * For example, 3000000000 becomes 2147483647 and -5 stays -5, whereas a plain cast of
	 * 3000000000 would give a negative number.
	 */
	private static int toInt(final long value)
	{
		// Values beyond the int range are clamped instead of being cut to their low 32 bits.
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
	}

	/**
	 * ImmutableSet keeps the order of first insertion and drops repeats. Configured types
	 * therefore keep their configured order, and known types that are not configured follow in
	 * KNOWN_ENTITY_TYPES order. For example, a config listing WIKI and GROUP yields WIKI, GROUP,
	 * NETWORK, APPOINTMENT and so on.
	 */
	@Override
	public ImmutableSet<EntityType> getOrderedEntityTypes()
	{
		return ImmutableSet.<EntityType> builder()
			.addAll(confFile().getEntityTypes())
			.addAll(KNOWN_ENTITY_TYPES)
			.build();
	}

	/**
	 * Filtering keeps the order of getOrderedEntityTypes, leaving out undefined and deactivated
	 * types.
	 */
	@Override
	public ImmutableSet<EntityType> getOrderedActivatedEntityTypes()
	{
		return FluentIterable.from(getOrderedEntityTypes()).filter(entityTypeActivated()).toSet();
	}

	/**
	 * Defined means listed among the config file's entity types, whatever their activation option
	 * says.
	 */
	@Override
	public boolean entityTypeDefined(final EntityType entityType)
	{
		return confFile().getEntityTypes().contains(entityType);
	}

	@Override
	public EntityDurationTimeOption getDurationTimeOption(final EntityType entityType)
	{
		return conf(entityType, OptionName.DURATION_TIME_OPTION);
	}

	@Override
	public boolean closingDateActivated(final EntityType entityType)
	{
		return conf(entityType, OptionName.CLOSING_DATE_ACTIVATED);
	}

	@Override
	public boolean freetextLocationActivated(final EntityType entityType)
	{
		return conf(entityType, OptionName.FREETEXT_LOCATION_ACTIVATED);
	}

	@Override
	public boolean linkedEntityRequired(final EntityType entityType)
	{
		return conf(entityType, OptionName.LINKED_ENTITY_REQUIRED);
	}

	@Override
	public boolean notifyMemberOnLocationChangeActivated(final EntityType entityType)
	{
		return conf(entityType, OptionName.NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED);
	}

	@Override
	public boolean notifyMemberOnDurationTimeChangeActivated(final EntityType entityType)
	{
		return conf(entityType, OptionName.NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED);
	}

	@Override
	public boolean notifyMemberOnDeleteActivated(final EntityType entityType)
	{
		return conf(entityType, OptionName.NOTIFY_MEMBER_ON_DELETE_ACTIVATED);
	}

	@Override
	public boolean logoActivated(final EntityType entityType)
	{
		return conf(entityType, OptionName.LOGO_ACTIVATED);
	}

	@Override
	public boolean iconActivated(final EntityType entityType)
	{
		return conf(entityType, OptionName.ICON_ACTIVATED);
	}

	@Override
	public boolean deleteByAdminActivated(final EntityType entityType)
	{
		return conf(entityType, OptionName.DELETE_BY_ADMIN_ACTIVATED);
	}

	/**
	 * The && short-circuits, so the activation option is never read for a type the config does not
	 * declare.
	 */
	@Override
	public boolean entityTypeActivated(final EntityType entityType)
	{
		// Only types declared in the configuration can be activated.
		return entityTypeDefined(entityType) && conf(entityType, OptionName.ENTITY_TYPE_ACTIVATED);
	}

	/**
	 * Each call of apply reads the live config again, so a predicate kept by a caller follows
	 * config reloads.
	 */
	@Override
	public Predicate<EntityType> entityTypeActivated()
	{
		return new Predicate<EntityType>()
		{
			@Override
			public boolean apply(@Nullable final EntityType input)
			{
				// A null input counts as not activated instead of failing.
				return input != null && entityTypeActivated(input);
			}
		};
	}

	@Override
	public boolean displayJoinChildPopupOnJoinEntity(final EntityType entityType)
	{
		return conf(entityType, OptionName.DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY);
	}

	@Override
	public boolean showOptionAggregateWorkstream(final EntityType entityType)
	{
		return conf(entityType, OptionName.SHOW_OPTION_AGGREGATE_WORKSTREAM);
	}

	@Override
	public boolean defaultAggregateWorkstream(final EntityType entityType)
	{
		return conf(entityType, OptionName.DEFAULT_AGGREGATE_WORKSTREAM);
	}

	@Override
	public boolean showOptionStreamWorkstreamToParents(final EntityType entityType)
	{
		return conf(entityType, OptionName.SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS);
	}

	@Override
	public boolean defaultStreamWorkstreamToParents(final EntityType entityType)
	{
		return conf(entityType, OptionName.DEFAULT_STREAM_WORKSTREAM_TO_PARENTS);
	}

	@Override
	public boolean showNumberOfSubscribers(final EntityType entityType)
	{
		return conf(entityType, OptionName.SHOW_NUMBER_OF_SUBSCRIBERS);
	}

	@Override
	public boolean showTabCounts(final EntityType entityType)
	{
		return conf(entityType, OptionName.SHOW_TAB_COUNTS);
	}

	@Override
	public boolean showDescriptionInSearchBadge(final EntityType entityType)
	{
		return conf(entityType, OptionName.SHOW_DESCRIPTION_IN_SEARCH_BADGE);
	}

	@Override
	public TeaserType teaserLeft(final EntityType entityType)
	{
		return conf(entityType, OptionName.TEASER_LEFT);
	}

	@Override
	public TeaserType teaserCenter(final EntityType entityType)
	{
		return conf(entityType, OptionName.TEASER_CENTER);
	}

	@Override
	public TeaserType teaserRight(final EntityType entityType)
	{
		return conf(entityType, OptionName.TEASER_RIGHT);
	}

	@Override
	public boolean leaveAllowed(final EntityType entityType)
	{
		return conf(entityType, OptionName.LEAVE_ALLOWED);
	}

	/**
	 * Read under the entity-and-parent path, so the same entity type can have different limits per
	 * parent type.
	 */
	@Override
	public int minParentCount(final EntityType entityType, final EntityType parentType)
	{
		return toInt(confWithParent(entityType, parentType, OptionName.MIN_PARENT_COUNT));
	}

	@Override
	public int maxParentCount(final EntityType entityType, final EntityType parentEntityType)
	{
		return toInt(confWithParent(entityType, parentEntityType, OptionName.MAX_PARENT_COUNT));
	}

	/**
	 * Copies the configured value into a set, which drops repeated inherit values.
	 */
	@Override
	public ImmutableSet<EntityInheritValue> entityInheritSettings(final EntityType entityType,
		final EntityType parent)
	{
		return ImmutableSet.copyOf(confWithParent(entityType, parent, OptionName.ENTITY_INHERIT_SETTINGS));
	}

	@Override
	public IconType icon(final EntityType entityType)
	{
		return conf(entityType, OptionName.ICON);
	}

	@Override
	public boolean isIconVisibleOnHeader(final EntityType entityType)
	{
		return conf(entityType, OptionName.ICON_VISIBLE_ON_HEADER);
	}

	@Override
	public boolean releaseProcessMandatory(final EntityType entityType)
	{
		return conf(entityType, OptionName.RELEASE_PROCESS_MANDATORY);
	}

	@Override
	public boolean isAuthorChangeableOnRelease(final EntityType entityType)
	{
		// The author can be changed when the configuration lets anybody become version author of
		// this type, that is when a rule for the action exists and is not constantly false.
		final Path path = Path.builder().add(entityType)
			.buildWithAction(StaticEntityAction.ENTITY_BECOME_VERSION_AUTHOR);
		// The path is checked for a definition first, and getAction is only called for a defined
		// path.
		return confFile().isActionPathDefined(path)
			&& !BoolExpr.FALSE.equals(confFile().getAction(path).simplify());
	}

	@Override
	public boolean isReviewMandatoryForRelease(final EntityType entityType)
	{
		// A release needs review when the configured reviewer range has a minimum.
		return conf(entityType, OptionName.ENTITY_VERSION_REVIEWER_OPTIONS).getReviewerRange().hasMinimum();
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseActivationDateVisibility(final EntityType entityType)
	{
		return conf(entityType, OptionName.RELEASE_ACTIVATION_DATE_VISIBILITY);
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseExpirationDateVisibility(final EntityType entityType)
	{
		return conf(entityType, OptionName.RELEASE_EXPIRATION_DATE_VISIBILITY);
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseVersionTypeVisibility(final EntityType entityType)
	{
		return conf(entityType, OptionName.RELEASE_VERSION_TYPE_VISIBILITY);
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseChangeMessageVisibility(final EntityType entityType)
	{
		return conf(entityType, OptionName.RELEASE_CHANGE_MESSAGE_VISIBILITY);
	}

	@Override
	public EntityVersionReleaseDataOption getReleaseCommentForReviewerVisibility(final EntityType entityType)
	{
		return conf(entityType, OptionName.RELEASE_COMMENT_FOR_REVIEWER_VISIBILITY);
	}

	@Override
	public int maxDaysAsActiveVersion(final EntityType entityType)
	{
		// Clamped to int, so very large day counts become Integer.MAX_VALUE.
		return toInt(conf(entityType, OptionName.ENTITY_VERSION_MAX_ACTIVE_DAYS));
	}

	@Override
	public boolean releaseUseTypeAheadForReviewerSelection(final EntityType entityType)
	{
		return conf(entityType, OptionName.RELEASE_CHOOSE_REVIEWER_WITH_TYPEAHEAD);
	}

	@Override
	public int multiWikiMaxSections(final EntityType entityType)
	{
		// Clamped to int like the other count options.
		return toInt(conf(entityType, OptionName.MULTI_WIKI_MAX_SECTIONS));
	}

	@Override
	public int multiWikiMaxSectionMaxValue()
	{
		// The highest value any block of the configuration sets, at least the option's default.
		long max = OptionName.MULTI_WIKI_MAX_SECTIONS.getDefaultValue();
		// Every block of the config that sets this option is considered, whatever its entity type.
		for (final Long configured : confFile().getAllConfigurationsForOption(OptionName.MULTI_WIKI_MAX_SECTIONS))
		{
			max = Math.max(max, configured);
		}
		// The result is clamped, so a configured value above the int range gives
		// Integer.MAX_VALUE.
		return toInt(max);
	}

	@Override
	public MultiWikiTocType multiWikiToc(final EntityType entityType)
	{
		return conf(entityType, OptionName.MULTI_WIKI_TOC);
	}

	@Override
	public boolean tagsEnabled(final EntityType entityType)
	{
		return conf(entityType, OptionName.TAGS_ENABLED);
	}

	@Override
	public ImmutableSet<EntityType> getAllowedChildrenType(final EntityType entityType)
	{
		// The configured hierarchy of the type, limited to the activated types.
		return FluentIterable.from(conf(entityType, OptionName.HIERARCHY_ENTITY_TYPES))
			.filter(entityTypeActivated()).toSet();
	}

	@Override
	public ConfOptionsFor getEntityPrivacyOptions(final EntityType entityType, final Right right)
	{
		// Privacy options are read under the path of the entity type followed by the Right of the
		// privacy type.
		return confFile().getConfOption(Path.builder().add(entityType).add(right).build());
	}

	@Nonnull
	private ImmutableSet<String> defaultRuleAuthNames(final EntityType entityType, final DBPrivacyType privacyType)
	{
		// Only options flagged as pre-selected count as defaults; their names are returned.
		return getEntityPrivacyOptions(entityType, privacyType.getRight())
			.getOptionNamesFiltered(ConfOption.IS_PRE_SELECTED);
	}

	@Override
	public ImmutableList<AuthorityModel> getAvailableRuleAuthNames(final EntityType entityType,
		final DBPrivacyType privacyType)
	{
		// Unlike the default-name methods, this returns every option of the right, pre-selected or
		// not, in the option map's value order.
		return FluentIterable.from(getEntityPrivacyOptions(entityType, privacyType.getRight()).getOptions().values())
			.transform(ConfOption.GET_AUTHORITY_MODEL).toList();
	}

	@Override
	public ImmutableSet<String> getDefaultVisibilityRuleAuthNames(final EntityType entityType)
	{
		return defaultRuleAuthNames(entityType, DBPrivacyType.VISIBILITY);
	}

	@Override
	public ImmutableList<AuthorityModel> getAvailableVisibilityRuleAuthNames(final EntityType entityType)
	{
		return getAvailableRuleAuthNames(entityType, DBPrivacyType.VISIBILITY);
	}

	@Override
	public ImmutableSet<String> getDefaultJoiningRuleAuthNames(final EntityType entityType)
	{
		return defaultRuleAuthNames(entityType, DBPrivacyType.JOINING);
	}

	@Override
	public ImmutableSet<String> getDefaultInvitingRuleAuthNames(final EntityType entityType)
	{
		return defaultRuleAuthNames(entityType, DBPrivacyType.INVITING);
	}

	@Override
	public ImmutableSet<String> getDefaultNewsletterRuleAuthNames(final EntityType entityType)
	{
		return defaultRuleAuthNames(entityType, DBPrivacyType.NEWSLETTER);
	}

	@Override
	public ImmutableList<AuthorityModel> getAvailableJoiningRuleAuthNames(final EntityType entityType)
	{
		return getAvailableRuleAuthNames(entityType, DBPrivacyType.JOINING);
	}

	@Override
	public ImmutableList<AuthorityModel> getAvailableInvitingRuleAuthNames(final EntityType entityType)
	{
		return getAvailableRuleAuthNames(entityType, DBPrivacyType.INVITING);
	}

	@Override
	public ImmutableListMultimap<DBPrivacyType, AuthorityModel> getAllAvailableRuleAuthNames(
		final EntityType entityType)
	{
		final ImmutableListMultimap.Builder<DBPrivacyType, AuthorityModel> result = ImmutableListMultimap.builder();
		// Covers every DBPrivacyType value; a type without options adds no entries.
		for (final DBPrivacyType privacyType : DBPrivacyType.values())
		{
			result.putAll(privacyType, getAvailableRuleAuthNames(entityType, privacyType));
		}
		return result.build();
	}

	@Override
	public ImmutableList<AuthorityModel> getAvailableNewsletterRuleAuthNames(final EntityType entityType)
	{
		return getAvailableRuleAuthNames(entityType, DBPrivacyType.NEWSLETTER);
	}

	@Override
	public ImmutableSet<String> getDefaultSendJoinRequestAllowedRuleAuthNames(final EntityType entityType)
	{
		return defaultRuleAuthNames(entityType, DBPrivacyType.JOIN_REQUEST);
	}

	@Override
	public ImmutableSet<String> getDefaultModifyTitleRuleAuthNames(final EntityType entityType)
	{
		return defaultRuleAuthNames(entityType, DBPrivacyType.MODIFY_TITLE);
	}

	@Override
	public ImmutableSet<String> getDefaultEditEntityRuleAuthNames(final EntityType entityType)
	{
		return defaultRuleAuthNames(entityType, DBPrivacyType.ENTITY_EDIT);
	}

	@Override
	public ImmutableList<AuthorityModel> getAvailableSendJoinRequestAllowedRuleAuthNames(
		final EntityType entityType)
	{
		return getAvailableRuleAuthNames(entityType, DBPrivacyType.JOIN_REQUEST);
	}

	@Override
	public boolean enableBrowserSearch(final EntityType entityType)
	{
		return conf(entityType, OptionName.ENABLE_BROWSER_SEARCH);
	}

	@Override
	public ImmutableList<DynamicAttributeConfig> getDynamicAttributesForType(final EntityType entityType)
	{
		return conf(entityType, OptionName.ENTITY_DYNAMIC_ATTRIBUTES);
	}

	@Override
	public ImmutableListMultimap<EntityType, DynamicAttributeConfig> getDynamicAttributeConfigs(
		final Set<EntityType> entityTypes)
	{
		final ImmutableListMultimap.Builder<EntityType, DynamicAttributeConfig> result =
			ImmutableListMultimap.builder();
		// Keys follow the iteration order of the given set.
		for (final EntityType entityType : entityTypes)
		{
			result.putAll(entityType, getDynamicAttributesForType(entityType));
		}
		return result.build();
	}

	@Nonnull
	private ImmutableSetMultimap<EntityType, DynamicAttributeConfig> dynamicAttributesMatching(
		final Predicate<DynamicAttributeConfig> filter)
	{
		final ImmutableSetMultimap.Builder<EntityType, DynamicAttributeConfig> result =
			ImmutableSetMultimap.builder();
		// Only activated types are scanned, in their ordered sequence; the set multimap drops an
		// attribute config listed twice for one type.
		for (final EntityType entityType : getOrderedActivatedEntityTypes())
		{
			result.putAll(entityType, FluentIterable.from(getDynamicAttributesForType(entityType)).filter(filter));
		}
		return result.build();
	}

	@Override
	public ImmutableSetMultimap<EntityType, DynamicAttributeConfig> getSearchableDynamicAttributes()
	{
		return dynamicAttributesMatching(DynamicAttributeConfig.IS_SEARCHABLE);
	}

	@Override
	public ImmutableSetMultimap<EntityType, DynamicAttributeConfig> getFacettableDynamicAttributes()
	{
		return dynamicAttributesMatching(DynamicAttributeConfig.IS_FACETTING_ENABLED);
	}

	@Override
	public ImmutableSet<DynamicAttributeConfig> getFacettableDynamicAttributesForType(final EntityType entityType)
	{
		// Unlike getFacettableDynamicAttributes, this does not check whether the type is
		// activated.
		return FluentIterable.from(getDynamicAttributesForType(entityType))
			.filter(DynamicAttributeConfig.IS_FACETTING_ENABLED).toSet();
	}

	@Override
	public ImmutableSet<EntityType> getSuggestParentsForTypes(final EntityType entityType)
	{
		return conf(entityType, OptionName.ENTITY_SUGGEST_PARENTS_FOR_TYPES);
	}

	@Override
	public boolean isAddContentButtonEnabled(final EntityType entityType)
	{
		return conf(entityType, OptionName.ADD_CONTENT_BUTTON_ENABLED);
	}

	@Override
	public boolean inheritsMemberEnabled(final EntityType contentEntityType, final EntityType parentEntityType)
	{
		return confWithParent(contentEntityType, parentEntityType, OptionName.INHERITS_MEMBER_ENABLED);
	}

	@Override
	public boolean inheritsMemberDefaultValue(final EntityType contentEntityType, final EntityType parentEntityType)
	{
		return confWithParent(contentEntityType, parentEntityType, OptionName.INHERITS_MEMBER_DEFAULT_VALUE);
	}

	@Override
	public boolean inheritsAdminEnabled(final EntityType contentEntityType, final EntityType parentEntityType)
	{
		return confWithParent(contentEntityType, parentEntityType, OptionName.INHERITS_ADMIN_ENABLED);
	}

	@Override
	public boolean inheritsAdminDefaultValue(final EntityType contentEntityType, final EntityType parentEntityType)
	{
		return confWithParent(contentEntityType, parentEntityType, OptionName.INHERITS_ADMIN_DEFAULT_VALUE);
	}

	@Override
	public ImmutableSet<EntityType> getVisibleParentAssignmentTypes(final EntityType entityType)
	{
		final ImmutableSet<String> configured = conf(entityType, OptionName.VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES);
		// "ALL" stands for every activated type; other entries name single types.
		if (configured.contains(ALL_PARENT_ASSIGNMENT_TYPES))
		{
			return getOrderedActivatedEntityTypes();
		}
		// Names are mapped through EntityType.FROM_NAME and then filtered; the activation
		// predicate also drops any null this mapping yields.
		return FluentIterable.from(configured).transform(EntityType.FROM_NAME).filter(entityTypeActivated()).toSet();
	}

	@Override
	public boolean isCheckEntityDuplicateName(final EntityType entityType)
	{
		return conf(entityType, OptionName.CHECK_ENTITY_DUPLICATE_NAME);
	}

	/**
	 * Turns each configured reviewer stage, a set of role names, into a set of roles while keeping
	 * the stage order. The reviewer range is passed through unchanged.
	 */
	@Override
	public EntityVersionReviewerConfig getVersionReleaseReviewerConfig(final EntityType entityType)
	{
		final EntityVersionReviewerConfigModel model = conf(entityType, OptionName.ENTITY_VERSION_REVIEWER_OPTIONS);
		// Loaded once per call, so every stage resolves its names against the same roles.
		final ImmutableMap<String, ? extends Role> roles = _personRoleService.getAllPersonAndStaticRoles();
		final ImmutableList.Builder<ImmutableSet<Role>> reviewers = ImmutableList.builder();
		for (final ImmutableSet<String> stage : model.getReviewers())
		{
			final ImmutableSet.Builder<Role> stageRoles = ImmutableSet.builder();
			for (final String roleName : stage)
			{
				try
				{
					stageRoles.add(AuthorityUtil.valueOf(roles, roleName));
				}
				catch (final IllegalArgumentException e)
				{
					// An unknown role drops only this entry of the stage.
					LOG.warn("Unknown reviewer role '{}' configured for entity type {}", roleName, entityType);
				}
			}
			// A stage is added even when none of its names could be resolved, so the stage count
			// always matches the configuration.
			reviewers.add(stageRoles.build());
		}
		return new EntityVersionReviewerConfig(model.getReviewerRange(), reviewers.build());
	}

	@Override
	public boolean isEntityNamePreset(final EntityType entityType)
	{
		return conf(entityType, OptionName.ENTITY_NAME_PRESET);
	}

	@Override
	public WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType(
		final EntityType entityType)
	{
		return conf(entityType, OptionName.WORKSTREAM_MESSAGE_IMAGE_PRESENTATION_TYPE);
	}

	@Override
	public boolean showArchiveSearchFilter(final EntityType entityType)
	{
		// The archive filter is only shown where browser search is enabled, whatever its own
		// option says.
		return enableBrowserSearch(entityType) && conf(entityType, OptionName.SHOW_ARCHIVE_SEARCH_FILTER);
	}

	@Override
	public boolean showEntityStatusSearchFilter(final EntityType entityType)
	{
		return conf(entityType, OptionName.SHOW_ENTITY_STATUS_SEARCH_FILTER);
	}

	@Override
	public boolean showSaveButton(final EntityType entityType)
	{
		return conf(entityType, OptionName.ENTITY_SHOW_SAVE_BUTTON);
	}

	@Override
	public EntityMemberWorkflow getEntityMemberWorkflow(final EntityType entityType)
	{
		return conf(entityType, OptionName.ENTITY_MEMBER_WORKFLOW);
	}

	@Override
	public ImmutableSet<EntityStatus> getAvailableEntityStatus(final EntityType entityType)
	{
		// Comes from the status data service rather than the config file.
		return _entityStatusDataService.getStatusForEntityType(entityType);
	}

	@Nonnull
	private ImmutableMultimap<EntityType, EntityStatus> allEntityStatus()
	{
		// Covers the status of every ordered entity type, defined or merely known by constant.
		return _entityStatusDataService.getStatusForEntityTypes(getOrderedEntityTypes());
	}

	@Override
	public EntityStatus getEntityStatusById(final EntityStatusId id)
	{
		// A linear scan over the status of all types; the first one with an equal id wins.
		for (final EntityStatus status : allEntityStatus().values())
		{
			if (id.equals(status.getId()))
			{
				return status;
			}
		}
		// Returns null when no type has a status with this id.
		return null;
	}

	@Override
	public ImmutableSet<EntityStatus> getPublishedEntityStatus()
	{
		return getAllEntityStatusForPredicate(EntityStatus.IS_PUBLISHED);
	}

	@Override
	public ImmutableSet<EntityStatus> getPublishedEntityStatus(final EntityType entityType)
	{
		// Limited to the given type, unlike the overload without arguments, which searches all
		// types.
		return FluentIterable.from(_entityStatusDataService.getStatusForEntityType(entityType))
			.filter(EntityStatus.IS_PUBLISHED).toSet();
	}

	@Override
	public ImmutableSet<EntityStatus> getAllEntityStatusForPredicate(final Predicate<? super EntityStatus> filter)
	{
		return FluentIterable.from(allEntityStatus().values()).filter(filter).toSet();
	}

	@Override
	public ImmutableMap<EntityStatus, BoolExpr> getNeededAuthoritiesForEntityVersionStatus(
		final EntityType entityType)
	{
		final ImmutableMap.Builder<EntityStatus, BoolExpr> result = ImmutableMap.builder();
		for (final EntityStatus status : _entityStatusDataService.getStatusForEntityType(entityType))
		{
			// The rule for reading a version in this status decides who may see it.
			final Path path = Path.builder().add(entityType).add(status).buildWithAction(status.readAction());
			// Each status of the type gets the rule stored under the path of the entity type, the
			// status and the status's read action.
			result.put(status, confFile().getAction(path));
		}
		return result.build();
	}

	@Override
	public EntityStatus getDefaultStatusForEntityType(final EntityType entityType)
	{
		final ImmutableSet<EntityStatus> available = getAvailableEntityStatus(entityType);
		// Without a status flagged as default, the first one of the type is taken.
		return FluentIterable.from(available).firstMatch(EntityStatus.IS_DEFAULT).or(available.iterator().next());
	}

	@Override
	public ImmutableList<EntityTab> getEntityTabOrderForEntityType(final EntityType entityType)
	{
		// Passing through a set drops repeated tabs and keeps their first position. For example,
		// tabs A, B, A give A, B.
		return ImmutableSet.copyOf(conf(entityType, OptionName.ENTITY_TAB_ORDER)).asList();
	}

	@Override
	public long getEntityTabCountForEntityType(final EntityType entityType)
	{
		final long count = conf(entityType, OptionName.ENTITY_TAB_COUNT);
		// A configured count of 0 or 1 stops with an IllegalArgumentException that names the type
		// and the value; 2 and above are returned as they are.
		if (count < 2)
		{
			throw new IllegalArgumentException("ENTITY_TAB_COUNT of entity type " + entityType
				+ " must be at least 2, but is " + count);
		}
		return count;
	}

	@Override
	public ImmutableSet<FilterType> getHierarchyFilterTypes(final EntityType entityType)
	{
		return conf(entityType, OptionName.HIERARCHY_CHILD_FILTER);
	}

	@Override
	public SortType getNavigatorSortType(final EntityType entityType)
	{
		return conf(entityType, OptionName.NAVIGATOR_DEFAULT_SORT_TYPE);
	}

	@Override
	public boolean isNavigatorSearchable(final EntityType entityType)
	{
		return conf(entityType, OptionName.NAVIGATOR_SEARCHABLE);
	}

	@Override
	public boolean isRedirectToSurveyOnNewMemberEnabled(final EntityType entityType)
	{
		return conf(entityType, OptionName.REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED);
	}

	@Override
	public boolean isShowSubpagesInContentButtons(final EntityType entityType)
	{
		return conf(entityType, OptionName.CONTENT_BUTTONS_SHOW_SUBPAGES);
	}

}
