/*
 * Serves entities to the rest of the server: getByIds loads them and applies calculated dynamic
 * attributes and newest version status, and most other reads build on it. Create and update check
 * type, permissions, parent assignment and base data before writing inside TransactionHelper
 * callbacks, then adjust tenant subscriptions, privacy selections and components. Events raised on
 * the way go to a ServerEventCollector that fires after the transaction, or after commit on
 * creation. SearchIterator walks parent links breadth-first in batches for the parent searches.
 * Event-bus subscribers move an entity's modify date forward when content under it changes.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import de.braretix.onx.album.business.events.ImageCreatedEvent;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.analytics.business.AnalyticsService;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.authorization.business.Roles;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.common.business.AntiSamyService;
import de.braretix.onx.common.business.Command;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.LazyLoader;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.boolexpr.EvalException;
import de.braretix.onx.common.business.configfile.parser.ConfComponentType;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.DummyServerEventCollector;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.EntityPlaceholderBadgeBean;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.SaveCKResult;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.model.action.TabNameForConfiguration;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributeCalculator;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberCacheService;
import de.braretix.onx.container.business.EntityMemberNotificationService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityModuleService;
import de.braretix.onx.container.business.EntityPrivacyMigrationService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTypeAppMappingService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.ObjectWithDepth;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.DriveDocumentUpdatedEvent;
import de.braretix.onx.container.business.events.DriveDocumentsDeletedEvent;
import de.braretix.onx.container.business.events.EntityComponentPositionsChangedEvent;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityDescriptionUpdatedEvent;
import de.braretix.onx.container.business.events.EntityNameUpdatedEvent;
import de.braretix.onx.container.business.events.EntityParentsChangedByUserEvent;
import de.braretix.onx.container.business.events.EntityParticipantLimitIncreasedEvent;
import de.braretix.onx.container.business.events.EntityPrivacyChangedEvent;
import de.braretix.onx.container.business.events.EntityVersionDeletedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.business.events.EntityVersionStatusUpdateEvent;
import de.braretix.onx.container.business.events.EntityVersionUpdateEvent;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.integration.persistence.EntityDynamicAttributeDAO;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.DefaultEntityBaseData;
import de.braretix.onx.container.shared.model.DeleteEntityReferenceException;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityBadgeBean;
import de.braretix.onx.container.shared.model.EntityBadgeSetters;
import de.braretix.onx.container.shared.model.EntityBadgeWithRole;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityExtendedData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoBean;
import de.braretix.onx.container.shared.model.EntityInfoSetters;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityInheritValue;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatistics;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.LinkedEntityNoPermission;
import de.braretix.onx.container.shared.model.LinkedEntityRecursionException;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.MyMemberStatus;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.model.right.Rights;
import de.braretix.onx.container.shared.model.right.StaticRight;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.model.validation.group.ServerGroup;
import de.braretix.onx.container.shared.server.model.EntityDynamicAttribute;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.EntityWithDynamicAttributes;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.events.EntityParentUpdateEvent;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.EntityUpdateModifyDateEvent;
import de.braretix.onx.events.EntityVisibilitiesUpdateEvent;
import de.braretix.onx.events.RawEditorVersionCreatedEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.integration.persistence.LikeDAO;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.mail.business.GlobalMailTemplateKeys;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.multiwiki.business.events.MultiWikiVersionCreatedEvent;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.events.ProfileChangedEvent;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ConversationSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.JucoOnlySearchResultVisitor;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeVisitor;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.PersonTenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.validation.JucoValidator;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;
import de.braretix.onx.videolink.business.events.VideolinkCreatedEvent;
import de.braretix.onx.wikieditor.business.events.NewWikiVersionEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingPublishedEvent;
import de.braretix.toolbox.clock.Clock;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.validation.groups.Default;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Service for business logic when working with Entities.
 * <p>
 * Creates and updates entities. Updates are checked for permissions, then validated, then stored.
 * Tenant subscriptions and member mails are adjusted afterwards, and events are raised for parent,
 * inheritance and name changes.
 */
@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService, EntityPrivacyMigrationService {

	public static final int MINIMUM_URL_LENGTH = 3;

	private static final String URL_PATTERN = "[A-Za-z0-9]+([.-]?[A-Za-z0-9])*";
	private static final String DOT = ".";
	private static final String WWW = "www.";
	private static final Logger LOG = LoggerFactory.getLogger(EntityServiceImpl.class);
	/**
	 * Maps a parent link to the id of the entity it points to; getDifferingParents applies it to
	 * the old and the new link lists. Only applySafe is overridden, and it handles the non-null
	 * links.
	 */
	private static final Function<DBEntityLink, EntityId> ENTITY_LINK_TO_ENTITY_ID = new NullPermeableFunction<>() {
		@Override
		protected EntityId applySafe(final DBEntityLink input) {
			return input.getLinkedEntityId();
		}
	};

	/**
	 * Used for inserting entities, for component rows, child-id lookups, tenant and type queries
	 * and the linked-entity privacy rows; loading by id and most row updates go through
	 * _entityDataService instead.
	 */
	@Autowired
	private EntityDAO _entityDAO;

	/**
	 * Creates module data for newly added components and returns the module data shown for a
	 * visible component.
	 */
	@Autowired
	private EntityModuleService _moduleService;

	/**
	 * Source of the import-persons flag that switches off subscription handling on create and
	 * update, of the fallback time zone in beforeNow and of the default entity id in create menus.
	 */
	@Autowired
	private Settings _settings;

	/**
	 * Scans entity descriptions in checkEntityBaseData; the cleaned HTML it returns replaces the
	 * description before saving.
	 */
	@Autowired
	private AntiSamyService _antiSamyService;

	/**
	 * Deletes logo and icon files from the storage server when entities are deleted.
	 */
	@Autowired
	private StorageServerHelper _storageServerHelper;

	/**
	 * Provides locale-bound constants for error texts, default descriptions, mail subjects and
	 * date formatting.
	 */
	@Autowired
	private I18nService _i18nService;

	/**
	 * Looks up persons, including the deleting person and the user's time zone for new entities.
	 */
	@Autowired
	private PersonService _personService;

	/**
	 * Supplies entity members, used for subscription resets, data-change mails, cache invalidation
	 * on deletion and member status.
	 */
	@Autowired
	private EntityMemberService _entityMemberService;

	/**
	 * Its cache entries are invalidated when entities are deleted.
	 */
	@Autowired
	private EntityMemberCacheService _entityMemberCacheService;

	/**
	 * Sends the entity-data-changed mail to members.
	 */
	@Autowired
	private EntityMemberNotificationService _entityNotificationService;

	/**
	 * Grants and removes admin rights when an entity is created, including the hand-over to
	 * another person in createEntityForDifferentUser.
	 */
	@Autowired
	private EntityAdministrationWorkflowService _entityAdministrationService;

	/**
	 * Runs the write callbacks of this class in a transaction and schedules work for after the
	 * transaction.
	 */
	@Autowired
	private TransactionHelper _transactionHelper;

	/**
	 * Reads the config file for component layout and privacy options of entity items.
	 */
	@Autowired
	private ConfigFileService _configFileService;

	/**
	 * Collected events are fired into this bus and some events are posted to it directly.
	 */
	@Autowired
	private JCEventBus _eventBus;

	/**
	 * Per-type configuration read throughout: allowed parents and counts, privacy options and
	 * defaults, inheritance flags, duration, release-process and closing-date options, dynamic
	 * attributes and tabs.
	 */
	@Autowired
	private EntityConfigService _entityConfig;

	/**
	 * Explicit subscriptions, direct subscriber counts and the subscription status used for action
	 * lists.
	 */
	@Autowired
	private LikeService _likeService;

	/**
	 * Gets change notices such as EntityUpdateEvent directly, not through the event bus, after
	 * saves, privacy changes, deletions and modify-date moves.
	 */
	@Autowired
	private UpdateEventHandler _updateHandler;

	/**
	 * Loads entities by id with the enrichment function from getByIds and stores entity rows,
	 * descriptions, privacy selections, component positions and modify dates; its entity cache is
	 * cleared after changes.
	 */
	@Autowired
	private EntityReadWriteDataService _entityDataService;

	/**
	 * Creates the initial version and supplies current, public and newest-per-status versions as
	 * well as archive rights.
	 */
	@Autowired
	private EntityVersionService _entityVersionService;

	/**
	 * Reads and replaces stored dynamic attribute values and finds entities holding given values.
	 */
	@Autowired
	private EntityDynamicAttributeDAO _entityDynamicAttributeDao;

	/**
	 * Validates entities wrapped together with their dynamic attributes.
	 */
	@Autowired
	private JucoValidator _validator;

	@Autowired
	private DeletionService _deletionService;

	/**
	 * Resolves items to their parent entity, mainly in the modify-date handlers.
	 */
	@Autowired
	private ItemService _itemService;

	/**
	 * Platform search used to list entities of given types.
	 */
	@Autowired
	private SearchService _searchService;

	/**
	 * Supplies the workstream-public roles for the info-tab privacy settings.
	 */
	@Autowired
	private ConfigService _configService;

	/**
	 * Item view counts for the statistics.
	 */
	@Autowired
	private AnalyticsService _analyticsService;

	/**
	 * Time source for creation and modify dates and for modify-date comparisons in the event
	 * handlers.
	 */
	@Autowired
	private Clock _clock;

	@Autowired
	private TenantService _tenantService;

	/**
	 * Maps entity types to apps and apps back to entity types.
	 */
	@Autowired
	private EntityTypeAppMappingService _entityTypeAppMappingService;

	/**
	 * Lists the persons of a tenant so that tenant-wide subscriptions can be created.
	 */
	@Autowired
	private PersonTenantDAO _personTenantDao;

	/**
	 * Reads existing subscribers and inserts or updates subscription rows for entities.
	 */
	@Autowired
	private LikeDAO _likeDao;

	/**
	 * Receives the reasons a parent cannot take a child type while
	 * mayParentEntityAssignmentAllowed runs; for one parent a method can be called several times,
	 * once per failing child type and check, so implementations decide how to merge repeats.
	 */
	interface AssignmentErrorCollector {
		void addElementDoesNotExist(@Nonnull EntityId parentEntityId);

		void addAssignedTypeNotAllowed(@Nonnull DBEntity parentEntity, @Nonnull EntityType childType);

		void addInvalidEntitySelectionOccur(@Nonnull DBEntity parentEntity, @Nonnull EntityType childType);

		/**
		 * Collector that drops every report, for callers that only need the multimap of allowed
		 * assignments.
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
	 * Loads the entities for the given ids through the data service and returns them keyed by id;
	 * ids without a stored entity have no key. The entities returned have had their dynamic
	 * attributes and newest version status applied by applyConfig, so callers such as the parent
	 * search and the permission checks see enriched entities.
	 */
	@Override
	public Map<EntityId, DBEntity> getByIds(final Set<EntityId> entityIds) {
		// Turns the loaded collection into the id map and enriches the entities in place; a null
		// collection yields an empty, unenriched map.
		final Function<Collection<DBEntity>, Map<EntityId, DBEntity>> applyConfig =
				new Function<Collection<DBEntity>, Map<EntityId, DBEntity>>() {

					@Override
					public Map<EntityId, DBEntity> apply(final Collection<DBEntity> input) {

						final Map<EntityId, DBEntity> map = Maps.newHashMap();

						if (input != null) {
							for (final DBEntity e : input) {
								map.put(e.getId(), e);
							}
						}

						if (!map.isEmpty()) {
							// Entities are grouped by type because dynamic attribute configs are
							// looked up per type.
							final ImmutableListMultimap<EntityType, DBEntity> entitiesByType = Multimaps
									.index(map.values(), DBEntity.TO_ENTITY_TYPE);

							// Dynamic attributes and status are independent: each step only sets
							// its own fields on the entities.
							applyDynamicAttributes(entitiesByType);
							applyEntityStatus(entitiesByType);
						}

						return map;
					}
				};

		return _entityDataService.getByIds(entityIds, applyConfig);
	}

	@Override
	public DBEntity getById(@Nullable final EntityId id) {
		// A null id gives null without touching the data service.
		if (id == null) {
			return null;
		}
		// An unknown id also gives null, since getByIds has no key for it.
		return getByIds(ImmutableSet.of(id)).get(id);
	}

	/**
	 * Apply the DynamicAttributes to given entities
	 */
	private void applyDynamicAttributes(@Nonnull final ImmutableListMultimap<EntityType, DBEntity> entitiesByType) {
		// Config is fetched only for the types present; types without dynamic attributes have no
		// key in the result.
		final ImmutableListMultimap<EntityType, DynamicAttributeConfig> dynamicAttributesConfigs = _entityConfig.getDynamicAttributeConfigs(entitiesByType.keySet());
		// Keeps only entities whose type has at least one dynamic attribute config, so the others
		// keep their dynamic attributes as loaded. Example: entities of types A and B where only A
		// is configured leaves just the A entities.
		final ImmutableList<DBEntity> dynamicAttributesEntities = ImmutableList.copyOf(Multimaps.filterKeys(entitiesByType, Predicates.in(dynamicAttributesConfigs.keySet())).values());

		// With no configured entity the DAO is not queried.
		if (dynamicAttributesEntities.isEmpty()) {
			return;
		}

		// Gets the DynamicAttributes for given Entities from DB
		final ImmutableListMultimap<EntityId, EntityDynamicAttribute> dynamicAttributes
				= _entityDynamicAttributeDao.getDynamicAttributesForEntities(ImmutableSet.copyOf(Iterables.transform(dynamicAttributesEntities, DBEntity.TO_ENTITY_ID)));

		// set the calculated dynamic attributes
		for (final DBEntity entity : dynamicAttributesEntities) {
			// An entity without stored values gets an empty list from the multimap, so the
			// calculator starts from nothing and the configs alone decide the result.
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

		// All loaded entities are considered here, whatever their type.
		final ImmutableCollection<DBEntity> dbEntities = entitiesByType.values();
		final ImmutableSet<EntityId> entityIds = FluentIterable.from(dbEntities).transform(DBEntity.TO_ENTITY_ID).toSet();

		// Gets the newest Status of the given EntityIds
		final ImmutableMultimap<EntityId, EntityVersion> newestVersionByStatus = _entityVersionService.getNewestVersionByStatus(entityIds);

		for (final DBEntity entity : dbEntities) {

			// Holds the newest version per status for this entity, as returned by the version
			// service.
			final ImmutableCollection<EntityVersion> statusCollection = newestVersionByStatus.get(entity.getId());

			// Entities without versions keep the status and initial-draft flag they were loaded
			// with.
			if (statusCollection == null || statusCollection.isEmpty()) {
				continue;
			}

			// Each newest version is reduced to its status and converted to the client model;
			// equal models collapse in the set.
			final ImmutableSet<EntityStatusClientModel> status = FluentIterable.from(statusCollection)
					.transform(Functions.compose(EntityStatusClientModel.TO_CLIENT_MODEL, EntityVersion.TO_ENTITY_STATUS))
					.toSet();

			entity.setEntityStatus(status);

			// An entity counts as an initial draft when none of its statuses is published.
			// Example: newest versions with two unpublished statuses give true; one more version
			// with a published status gives false.
			entity.setInitialDraft(
					!FluentIterable
							.from(status)
							.anyMatch(EntityStatus.IS_PUBLISHED)
			);
		}
	}

	/**
	 * Same lookup as getById, but a null id and an unknown id both hand null to
	 * InvalidIdServiceException.check instead of returning it.
	 */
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
		// Parent ids whose permission or selection errors are suppressed; stays empty for a new
		// entity.
		final Set<EntityId> ignoreErrorsFor = Sets.newHashSet();
		final TenantId tenantId;

		// For an existing child the tenant and the current parents come from the stored entity,
		// not from the caller.
		if (childEntityId != null) {
			// Parents the child is already linked to are not reported as errors.
			final DBEntity entity = getByIdNotNull(childEntityId);
			for (final DBEntityLink link : entity.getLinkedEntities()) {
				ignoreErrorsFor.add(link.getLinkedEntityId());
			}
			tenantId = entity.getTenantId();
		} else {
			// A new entity takes the tenant of the acting user, matching how createEntity assigns
			// the tenant.
			tenantId = authorizationContext.getTenantId();
		}

		// Delegates with the locale-capable context; missing parents are reported even if the
		// child is already linked to them.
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

		// Messages are resolved in the caller's locale, so the exception carries text ready for
		// display.
		final String locale = authorizationContext.getLocale();
		// the same parent may report several errors; only the first one is kept
		final Map<EntityId, String> errors = Maps.newLinkedHashMap();
		final BasicConstants basicConstants = _i18nService.createProxy(BasicConstants.class, locale);
		final Map<EntityType, EntityConstants> entityConstants = _i18nService.getEntityConstants(locale);
		// Runs the shared assignment check with a collector that turns each failure into a
		// localized message keyed by parent id; the returned multimap of allowed pairs is not
		// needed here.
		mayParentEntityAssignmentAllowed(childTenantId, Set.of(childEntityType), parentEntityIds, authorizationContext, new AssignmentErrorCollector() {
			@Override
			public void addInvalidEntitySelectionOccur(final DBEntity parentEntity, final EntityType childType) {
				final EntityId id = parentEntity.getId();
				if (!ignoreErrorsFor.contains(id)) {
					// The text comes from the constants of the parent's type; a parent the user
					// cannot read, or one in another tenant, gets this message.
					errors.putIfAbsent(id, entityConstants.get(parentEntity.getType()).invalidEntitySelectionOccur());
				}
			}

			@Override
			public void addElementDoesNotExist(final EntityId parentEntityId) {
				// Not filtered by ignoreErrorsFor: a parent that no longer exists fails even if
				// the child was linked to it before.
				errors.putIfAbsent(parentEntityId, basicConstants.elementDoesNotExists());
			}

			@Override
			public void addAssignedTypeNotAllowed(final DBEntity parentEntity, final EntityType childType) {
				final EntityId id = parentEntity.getId();
				if (!ignoreErrorsFor.contains(id)) {
					// Reported when the parent may not be selected for the child type or the
					// config allows no such parent.
					errors.putIfAbsent(parentEntity.getId(), entityConstants.get(parentEntity.getType()).assignedTypeNotAllowed());
				}
			}
		});

		// Copying keeps the report order of the linked map. Example: parent P1 missing and P2
		// readable and selectable but in another tenant give {P1: element does not exist, P2:
		// invalid entity selection}.
		final ImmutableMap<EntityId, String> errorMap = ImmutableMap.copyOf(errors);
		// Any remaining error rejects the whole assignment.
		if (!errorMap.isEmpty()) {
			throw new LinkedEntityNoPermission(errorMap);
		}
	}

	/**
	 * See {@link #mayParentEntityAssignmentAllowed(TenantId, Set, Set, AuthorizationCheckContext, AssignmentErrorCollector)}
	 */
	@Override
	public ImmutableSetMultimap<EntityId, EntityType> filterAllowedChildEntityTypes(final Set<EntityType> childTypes, final Set<EntityId> parentEntityIds, final AuthorizationCheckContextWithUserId authorizationContext) {
		// Uses the acting user's tenant as the child tenant and discards the reasons, returning
		// only the allowed pairs.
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
		// Nothing to check: no parent may take any type, and no permission call is made.
		if (parentEntityIds.isEmpty() || childTypes.isEmpty()) {
			return ImmutableSetMultimap.of();
		}

		// Collects parent id to child type pairs that pass every check.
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

		// One batch permission call for the existing parents, with the read action plus one
		// select-parent action per child type; missing parents are not sent.
		final ImmutableSetMultimap<Optional<EntityId>, Action> allMay = authorizationContext.mayByIds(entityByIds.keySet(), actions);

		// Iterates the requested ids, not the loaded ones, so that missing parents get reported.
		for (final EntityId parentEntityId : parentEntityIds) {
			// A parent that does not exist is reported and skipped.
			final DBEntity parentEntity = entityByIds.get(parentEntityId);

			if (parentEntity == null) {
				assignmentErrorCollector.addElementDoesNotExist(parentEntityId);
			} else {
				for (final EntityType childType : childTypes) {
					// The same permission set is read for every child type of this parent; only
					// the select-parent action looked for differs.
					final Set<Action> may = allMay.get(Optional.of(parentEntityId));
					// This checks, if the parent may be selected for the child type. Whether it can be read or whether it is in the same tenant is checked below.
					final boolean mayConnect = may.contains(Actions.entitySelectParent(childType))
							// The entity config must allow at least one parent of the parent's type for childType.
							&& _entityConfig.maxParentCount(parentEntity.getType(), childType) > 0;
					// Not connectable if either the select-parent permission is missing or
					// maxParentCount for the parent's type and the child type is zero or less.
					if (!mayConnect) {
						// either the action or the type is not allowed
						assignmentErrorCollector.addAssignedTypeNotAllowed(parentEntity, childType);
					}
					// Missing read permission and a foreign tenant are reported with the same
					// reason, once each, so one parent can produce that reason twice per child
					// type.
					final boolean mayRead = may.contains(readParentAction);
					if (!mayRead) {
						assignmentErrorCollector.addInvalidEntitySelectionOccur(parentEntity, childType);
					}
					// The parent's tenant must equal the child tenant passed in.
					final boolean sameTenant = parentEntity.getTenantId().equals(childTenantId);
					if (!sameTenant) {
						assignmentErrorCollector.addInvalidEntitySelectionOccur(parentEntity, childType);
					}

					// Example: child types {T, U}, parent P readable and in the same tenant,
					// select-parent allowed only for T and a positive max count for T: the result
					// holds P→T, and U is reported as not allowed.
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
	 * True only when a parent id is given and the user may assign the child type to that parent
	 * under the same checks as filterAllowedChildEntityTypes, using the acting user's tenant; an
	 * unknown parent gives false and all failure reasons are discarded.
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

	/**
	 * create supplies the component config of an entity type from getEntityComponentConfig when
	 * ValueOfMap needs it; one instance is passed between buildMissingComponents and
	 * buildComponentsByEntities within an operation.
	 */
	private class EntityCompontenConfigCache extends ValueOfMap<EntityType, ImmutableMap<ComponentType, EntityTypeAllowedComponent>> {

		@Override
		protected ImmutableMap<ComponentType, EntityTypeAllowedComponent> create(EntityType key) {
			return getEntityComponentConfig(key);
		}
	}

    /**
     * Validates an entity about to be created or updated and collects the rule violations into one
     * ServiceException. Parent recursion is the one case that throws its own exception at once. As
     * a side effect the description is replaced by its sanitized HTML, and the result reports
     * whether sanitizing found errors. The entity must carry its type and links; the parents are
     * loaded here.
     */
    @Nonnull
    private UpdateEntityResponse checkEntityBaseData(@Nonnull final DBEntity updatedEntity) {
        final EntityType entityType = updatedEntity.getType();

        // Messages accumulate line by line so the caller sees all violations together.
        final StringBuilder messages = new StringBuilder();

        if (StringUtils.isBlank(updatedEntity.getName())) {
            messages.append("Entity name must not be blank.\n");
        }

        if (entityType == null) {
            messages.append("Entity Type must not be null.\n");
        }
        final SaveCKResult result;

        // Links are checked only when present; otherwise only the configured requirement for at
        // least one link applies.
        if (!CollectionUtil.isEmpty(updatedEntity.getLinkedEntities())) {
            final Set<EntityId> linkedEntityIdSet = new HashSet<>();
            final Set<EntityId> recursionIds = new HashSet<>();
            for (DBEntityLink link : updatedEntity.getLinkedEntities()) {
                // A parent listed twice is reported once per repeat, and only its first occurrence
                // is checked for recursion.
                if (linkedEntityIdSet.contains(link.getLinkedEntityId())) {
                    messages.append("Duplicate assingment of linked entity with id = " +
                            link.getLinkedEntityId().getId() + "\n");
                } else {
                    linkedEntityIdSet.add(link.getLinkedEntityId());

                    // Only a saved entity can already appear among the ancestors of its new
                    // parents, so new entities skip the recursion search.
                    if (updatedEntity.getId() != null) {
                        // Check recursion
                        final Iterator<DBEntity> recursionCheckIterator =
                                searchParents(link.getLinkedEntityId(), new EntityService.SearchPredicates() {
                                    @Override
                                    public boolean isResult(final DBEntity e,
                                            final int depth,
                                            final EntityId childBefore) {
                                        // A hit means the entity itself was reached by walking up
                                        // from the linked parent. Example: E links to P and P
                                        // already has E as parent, so the search from P finds E at
                                        // depth 1.
                                        return e.getId().equals(updatedEntity.getId());
                                    }

                                    @Override
                                    public boolean expand(final DBEntity e,
                                            final int depth,
                                            final EntityId childBefore) {
                                        // The walk stops at the entity itself, so its own parents
                                        // are not explored. If E links to itself, the search
                                        // starts at E, does not expand it and returns it as a
                                        // result at depth 0.
                                        return !e.getId().equals(updatedEntity.getId());
                                    }
                                });
                        // Only the first result matters; the iterator is not advanced further.
                        if (recursionCheckIterator.hasNext()) {
                            recursionIds.add(link.getLinkedEntityId());
                        }
                    }
                }
            }

            // Do not save entity with recursion
            if (!CollectionUtil.isEmpty(recursionIds)) {
                // Thrown before the count checks, so other messages collected so far are dropped.
                throw new LinkedEntityRecursionException(recursionIds);
            }

            // Calculate counts of link types and prove allowed amount
            final Map<EntityType, List<DBEntity>> groupByType = Maps.newHashMap();
            // One batch load of all distinct parents; the loop below iterates the links again, so
            // duplicate links are counted per occurrence.
            final Map<EntityId, DBEntity> parentEntities = getByIds(linkedEntityIdSet);
            for (DBEntityLink link : updatedEntity.getLinkedEntities()) {
                final DBEntity dbEntity = parentEntities.get(link.getLinkedEntityId());

                // A missing parent is reported and left out of the counts.
                if (dbEntity == null) {
                    messages.append("Parent with entity id = " + link.getLinkedEntityId().getId() +
                            " does not exist\n");
                    continue;
                }

                List<DBEntity> list = groupByType.get(dbEntity.getType());
                if (list ==null) {
                    list = new ArrayList<>();
                    groupByType.put(dbEntity.getType(), list);
                }
                list.add(dbEntity);
            }

            // Every configured type is checked, also those with no linked parent, so minimum
            // counts are enforced for absent types.
            for (final EntityType type : _entityConfig.getOrderedEntityTypes()) {
                final List<DBEntity> list = groupByType.get(type);
                final int size = list == null ? 0 : list.size();
                final int maxParentCount = _entityConfig.maxParentCount(type, entityType);
                final int minParentCount = _entityConfig.minParentCount(type, entityType);
                // A type forbidden as parent that still appears also fails the maximum check
                // below, giving two messages.
                if (maxParentCount <= 0 && size > 0) {
                    messages.append("Linked entity type " + type.getName() + " not allowed\n");
                }
                // Example: min 1, max 2 and no parent of this type gives the minimum message;
                // three parents of it give the too-many message.
                if (size < minParentCount) {
                    messages.append("Minimum linked entity of type " + type.getName() + " not reach\n");
                }
                if (size > maxParentCount) {
                    messages.append("Too many linked entities of type " + type.getName() + "\n");
                }
            }
        } else if (_entityConfig.linkedEntityRequired(entityType)) {
            // The requirement is looked up for the child's type when the list is null or empty.
            messages.append("Linked entity must not be null or empty\n");
        }

        // Blank descriptions are left alone and count as sanitized without errors.
        if (!StringUtils.isBlank(updatedEntity.getDescription())) {
            final CleanResults cleanResults;
            try {
                cleanResults = _antiSamyService.scan(updatedEntity.getDescription());
            } catch (ScanException e) {
                LOG.error(e.getMessage(), e);
                throw new ServiceException(e);
            } catch (PolicyException e) {
                LOG.error(e.getMessage(), e);
                throw new ServiceException(e);
            }
            // The cleaned and trimmed HTML is stored even when the scan reported errors; the
            // response only flags them.
            updatedEntity.setDescription(cleanResults.getCleanHTML().trim());
            // The flag is true when the sanitizer reported at least one error.
            result = new SaveCKResult(cleanResults.getNumberOfErrors() > 0);
        } else {
            result = new SaveCKResult(false);
        }

        // Dates matter only for types with a duration option other than OFF; then both are
        // required.
        if (_entityConfig.getDurationTimeOption(entityType) != EntityDurationTimeOption.OFF) {
            final DateWithoutTimezone startAt = updatedEntity.getStartAt();
            final DateWithoutTimezone endAt = updatedEntity.getEndAt();
            if (startAt == null || endAt == null) {
                messages.append("Start and end date required for entity of type " + entityType + "\n");
            }
            else if (startAt.after(endAt)) {
                // Equal start and end are accepted; only a start strictly after the end fails.
                messages.append("Start date after end date is not allowed\n");
            }
        }

        // Any limit above zero is rejected for non-event workflows; zero and negative values pass.
        if (_entityConfig.getEntityMemberWorkflow(entityType) != EntityMemberWorkflow.EVENT &&
                updatedEntity.getParticipantLimit()>0) {
            messages.append("Participant limit is only allowed for events");
        }

        // The default tab, if set, must be among the tabs configured for the type.
        final ImmutableList<EntityTab> availableTabs = _entityConfig.getEntityTabOrderForEntityType(entityType);
        final EntityTab selectedTab = updatedEntity.getDefaultTab();
        if (selectedTab != null && !availableTabs.contains(selectedTab)) {
            messages.append("Selected default entity tab " + selectedTab.getName() +
                    " is unavailable for entity of type " + entityType + "\n");
        }
        final String errMsg = messages.toString();
        // Any collected message fails the whole check.
        if (!StringUtils.isBlank(errMsg)) {
            throw new ServiceException(errMsg);
        }
        // Wraps the sanitizer result; update and description flows return it to their callers.
        return new UpdateEntityResponse(result);
    }

    /**
     * Applied before storing; createEntity runs it after checkEntityBaseData and the update path
     * before it, and trimming never turns a blank name into a non-blank one, so the order does not
     * change the name check.
     */
    private void transformDataBeforeSave(final DBEntity entity) {
        // A null name stays null here, so checkEntityBaseData can report it as blank.
        entity.setName(StringUtils.trim(entity.getName()));
    }

    /**
     * Add missing linked entity types to entity
     *
     * @param entity entity with data from editor
     * @param privaciesFromDao database state of entity
     * @return linked entity privacies from db plus the missing types, with available authorities
     */
    private List<DBEntityLinkedEntityPrivacy> fillPrivacyWithAvailableAuthorityNames(
            @Nonnull final DBEntity entity,
            @Nonnull final List<DBEntityLinkedEntityPrivacy> privaciesFromDao) {
        // Starts with every child type allowed under the entity's type and removes those that
        // already have a stored row.
        Set<EntityType> missingTypes = Sets.newHashSet(_entityConfig.getAllowedChildrenType(entity.getType()));
        ArrayList<DBEntityLinkedEntityPrivacy> privacies = Lists.newArrayList(privaciesFromDao);
        // Example: allowed child types {A, B} and a stored row for A leave B missing.
        for (DBEntityLinkedEntityPrivacy privacy : privacies) {
            missingTypes.remove(privacy.getEntityType());
        }
        // Missing types get a row with no selected authorities, tied to the entity's id.
        for (final EntityType type : missingTypes) {
            privacies.add(new DBEntityLinkedEntityPrivacy(entity.getId(), type, ImmutableSet.of()));
        }
        // add available authority names
        for (final DBEntityLinkedEntityPrivacy privacy : privacies) {
            // Every row, stored or added, gets the options configured for changing a parent of
            // that child type as available authorities; this mutates the rows from the data
            // service.
            privacy.setAvailableAuthorities(
                    FluentIterable.from(_entityConfig.getEntityPrivacyOptions(entity.getType(),
                                    Rights.entityChangeParent(privacy.getEntityType())).getOptions().values())
                            .transform(ConfOption.GET_AUTHORITY_MODEL).toList());
        }
        return privacies;
    }

    private void fillDefaultDescription(final DBEntity entity, final EntityConstants i18nConstants) {
        // Only a null or empty description is replaced; whitespace-only text stays.
        if (StringUtils.isEmpty(entity.getDescription())) {
            entity.setDescription(i18nConstants.defaultDescriptionText());
        }
    }

    /**
     * Creates DBPivacySelection as list in the same order as the iterable.
     */
    @Override
    public List<DBPrivacySelection> createPrivacySelection(
            ImmutableSet<String> authorityNames,
            DBPrivacyType type) {
        // Order follows the iteration order of the set, which for ImmutableSet is insertion order;
        // an empty set gives an empty list.
        List<DBPrivacySelection> retval = new ArrayList<>(authorityNames.size());
        for (final String authName : authorityNames) {
            retval.add(new DBPrivacySelection(type, authName));
        }
        return retval;
    }

    @Nonnull
    private ImmutableList<DBEntityLinkedEntityPrivacy> defaultLinkedEntityPrivacySettings(
            @Nonnull final EntityType type) {
        // One row per allowed child type, without an entity id, since these defaults are built
        // before the entity is saved.
        ImmutableList.Builder<DBEntityLinkedEntityPrivacy> linkedPrivacy = ImmutableList.builder();
        for (final EntityType childType : _entityConfig.getAllowedChildrenType(type)) {
            DBEntityLinkedEntityPrivacy defaultLinkedEntityPrivacy = new DBEntityLinkedEntityPrivacy();
            defaultLinkedEntityPrivacy.setEntityType(childType);
            defaultLinkedEntityPrivacy.setEntityId(null);
            final ConfOptionsFor privacyOptionsForRight =
                    _entityConfig.getEntityPrivacyOptions(type, Rights.entityChangeParent(childType));
            // The default selection is the options marked pre-selected in the change-parent
            // privacy config for that child type.
            defaultLinkedEntityPrivacy.setSelectedAuthorityNames(privacyOptionsForRight
                    .getOptionNamesFiltered(ConfOption.IS_PRE_SELECTED));
            linkedPrivacy.add(defaultLinkedEntityPrivacy);
        }
        return linkedPrivacy.build();
    }

    @Nonnull
    private ImmutableList<DBPrivacySelection> defaultEntityPrivacySettings(@Nonnull final EntityType type) {
        // Defaults cover visibility, joining, inviting, newsletter and entity edit; join request
        // and modify title get no selection here.
        ImmutableList.Builder<DBPrivacySelection> privacy = ImmutableList.builder();
        privacy.addAll(createPrivacySelection(
                _entityConfig.getDefaultVisibilityRuleAuthNames(type),
                DBPrivacyType.VISIBILITY));
        privacy.addAll(createPrivacySelection(
                _entityConfig.getDefaultJoiningRuleAuthNames(type),
                DBPrivacyType.JOINING));
        privacy.addAll(createPrivacySelection(
                _entityConfig.getDefaultInvitingRuleAuthNames(type),
                DBPrivacyType.INVITING));
        privacy.addAll(createPrivacySelection(
                _entityConfig.getDefaultNewsletterRuleAuthNames(type),
                DBPrivacyType.NEWSLETTER));
        privacy.addAll(createPrivacySelection(
                _entityConfig.getDefaultEditEntityRuleAuthNames(type),
                DBPrivacyType.ENTITY_EDIT));
        return privacy.build();
    }

    /**
     * Builds privacy selections from the base data and creates the entity through createEntity
     * with notifications on. Inviting and newsletter settings come from the parent only when the
     * user may assign the type to the parent and the configured inherit flags include them;
     * otherwise the type defaults apply. Linked-entity privacy is copied from the parent under the
     * same condition plus CHILD_ENTITY_SETTINGS, else createEntity falls back to the type
     * defaults.
     */
    @Override
    public EntityId createInheritingEntity(final EntityBaseData entityBaseData,
            final EntityId parentId,
            final AuthorizationCheckContextWithUserId auth) {
        final DBEntity entity = entityBaseData.getEntity();
        final EntityType entityType = entity.getType();
        // May be null when parentId is null or unknown; canInherit is false in both cases.
        final DBEntity parent = getById(parentId);

        final ImmutableSet<EntityInheritValue> inheritSettings;
        final ImmutableList<DBEntityLinkedEntityPrivacy> linkedPrivacy;
        if (canInherit(entityType, parentId, auth)) {
            // Inherit flags depend on the pair of parent type and child type.
            inheritSettings = _entityConfig.entityInheritSettings(parent.getType(), entity.getType());
            //parent privacy
            linkedPrivacy = inheritSettings.contains(EntityInheritValue.CHILD_ENTITY_SETTINGS) ?
                    getEntityLinkedEntityPrivacies(ImmutableMap.of(parentId, parent)).get(parentId) : null;
        } else {
            // Without a usable parent nothing is inherited and linked privacy stays null.
            inheritSettings = ImmutableSet.of();
            linkedPrivacy = null;
        }

        //Create EntityPrivacy
        final ImmutableList.Builder<DBPrivacySelection> privacy = ImmutableList.builder();
        // These five privacy types come from the editor's base data, never from the parent.
        privacy.addAll(createPrivacySelection(entityBaseData.getVisibility(), DBPrivacyType.VISIBILITY));
        privacy.addAll(createPrivacySelection(entityBaseData.getJoinOption(), DBPrivacyType.JOINING));
        privacy.addAll(createPrivacySelection(entityBaseData.getJoinRequestOption(), DBPrivacyType.JOIN_REQUEST));
        privacy.addAll(createPrivacySelection(entityBaseData.getModifyTitleRoles(), DBPrivacyType.MODIFY_TITLE));
        privacy.addAll(createPrivacySelection(entityBaseData.getEntityEditRoles(), DBPrivacyType.ENTITY_EDIT));
        // Inviting and newsletter are the only privacy types that can be taken from the parent
        // here.
        final ImmutableSet<String> inviteSetting = inheritPrivacySettings(EntityItem.of(parent),
                DBPrivacyType.INVITING, _entityConfig.getDefaultInvitingRuleAuthNames(entityType),
                inheritSettings.contains(EntityInheritValue.INVITE_SETTING));
        final ImmutableSet<String> newsletterSettings = inheritPrivacySettings(
                EntityItem.of(parent), DBPrivacyType.NEWSLETTER,
                _entityConfig.getDefaultNewsletterRuleAuthNames(entityType),
                inheritSettings.contains(EntityInheritValue.NEWSLETTER_SETTING));
        privacy.addAll(createPrivacySelection(inviteSetting, DBPrivacyType.INVITING));
        privacy.addAll(createPrivacySelection(newsletterSettings, DBPrivacyType.NEWSLETTER));

        // sendNotifications is true, so the creation event carries that flag.
        return createEntity(entity, privacy.build(),
                linkedPrivacy,
                entityBaseData.getDynamicAttributes(),
                auth,
                true);
    }

    /**
     * Creates an entity with its creator as admin. Checks run in this order before any write: type
     * defined, activated and creatable; default-tab permission; base data. In one transaction the
     * entity is inserted and given its initial version, admin, privacy and linked privacy,
     * subscriptions, dynamic attributes and components. Null privacy or linked privacy lists fall
     * back to the type defaults. Events are collected and fired after commit; the new id comes
     * back through the after-commit callback.
     */
    @Override
    public EntityId createEntity(DBEntity entity, final ImmutableList<DBPrivacySelection> privacySettings,
            final ImmutableList<DBEntityLinkedEntityPrivacy> linkedPrivacySettings,
            final ImmutableList<DynamicAttributeEditModel> dynamicAttributeValues,
            final AuthorizationCheckContextWithUserId auth, final boolean sendNotifications) {
        EntityType entityType = entity.getType();
        // Fails with PermissionDeniedException before any validation.
        checkEntityTypeAllowed(auth, entityType);

        // Setting a default tab on a new entity needs ENTITY_MODIFY_TAB_SETTINGS for the type,
        // checked on a PseudoEntityItem since the entity is not stored yet.
        if (entity.getDefaultTab() != null && !auth.may(new PseudoEntityItem(entityType),
                StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS)) {
            throw new PermissionDeniedException("You are not allowed to set a default entity tab for this entity");
        }

        // Throws on invalid data; the sanitized description is written back into entity, while the
        // response itself is not used on create.
        checkEntityBaseData(entity);
        // Runs after the check, so an empty description is stored as the type's default text in
        // the user's locale.
        fillDefaultDescription(entity, _i18nService.getEntityConstantsByEntityType(entityType, auth.getLocale()));
        transformDataBeforeSave(entity);

        // Collects the events raised during creation so they are not fired before the transaction
        // commits.
        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

        return _transactionHelper.<AfterCommitCallback<EntityId>>doInTransaction(transactionStatus -> {
            final TenantId tenantId = auth.getTenantId();
            // The tenant comes from the acting user and overrides any tenant on the passed entity.
            entity.setTenantId(tenantId);

            // Checked inside the transaction with no ignored ids, so every failing parent is
            // reported.
            checkParentEntityAssignmentAllowed(entity.getType(), entity.getLinkedEntityIds(), tenantId, Set.of(),
                    auth);

            final PersonId admin = auth.getUserId();

            // Creation and modify date share one timestamp from the clock.
            final Date nowDate = _clock.nowDate();
            entity.setModifyDate(nowDate);
            entity.setCreateDate(nowDate);
            // The insert sets the generated id on entity, which every later step uses.
            _entityDAO.insertEntity(entity);
            final EntityId savedId = entity.getId();

            // The initial version gets the status configured as default for the type.
            final EntityStatus entityStatus = _entityConfig.getDefaultStatusForEntityType(entityType);
            _entityVersionService.createInitialEntityVersion(savedId, admin, entityStatus, eventCollector);

            // Admin rights are granted before privacy is saved, and their events join the creation
            // events.
            addUserAsAdmin(eventCollector, admin, savedId);

            // Events from this save go to DummyServerEventCollector.INSTANCE, not to
            // eventCollector, so they are not fired with the creation events.
            savePrivacySelectedAuthorities(savedId,
                    privacySettings == null ? defaultEntityPrivacySettings(entityType) : privacySettings,
                    DummyServerEventCollector.INSTANCE);
            _entityDAO.saveEntityLinkedEntityPrivacy(savedId,
                    linkedPrivacySettings == null ? defaultLinkedEntityPrivacySettings(entityType) :
                            linkedPrivacySettings);

            // Subscription handling is skipped when person import is enabled; null is passed as
            // the old tenant subscription type.
            if (!_settings.isImportPersonsEnabled()) {
                handleEntitySubscription(entity, null);
            }

            // Dynamic attributes are validated only after the insert, so a violation is thrown
            // inside the transaction.
            entity.setDynamicAttributes(transform(savedId, dynamicAttributeValues));
            checkDynamicAttributes(auth, entity);
            updateDynamicAttributes(savedId, entityType, entity.getDynamicAttributes());
            // Creates the configured components for the new entity, with a fresh config cache;
            // their events join the creation events.
            buildMissingComponents(new EntityCompontenConfigCache(), ImmutableMap.of(savedId, entity),
                    eventCollector);

            // Added after all other creation steps, carrying name, type and the notification flag.
            eventCollector.add(new EntityCreatedEvent(savedId, admin, entity.getName(),
                    entityType, sendNotifications));

            // Runs after commit: the update handler is told first, then the collected events fire,
            // then the new id is returned to the caller of createEntity. Within a caller's
            // transaction (createEntityForDifferentUser) the events wait for that one's commit.
            return () -> {
                _updateHandler.onChange(new EntityUpdateEvent(savedId));
                _transactionHelper.doAfterTransaction(() -> eventCollector.fireEvents(_eventBus));
                return savedId;
            };
        }).afterCommit();
    }

    /**
     * Three checks in order: the type must be among the configured types, activated, and creatable
     * by the user.
     */
    private void checkEntityTypeAllowed(final AuthorizationCheckContextWithUserId auth, final EntityType type) {
        if (!_entityConfig.getOrderedEntityTypes().contains(type)) {
            throw new PermissionDeniedException("Entity of type " + type + " are not defined");
        }
        if (!_entityConfig.entityTypeActivated(type)) {
            throw new PermissionDeniedException("Entity of type " + type + " are not activated");
        }
        if (!auth.may(Actions.entityCreate(type))) {
            throw new PermissionDeniedException("You are not allowed to create an entity of type " + type.getName
                    ());
        }
    }

    /**
     * Makes the creator admin without a workstream message or email, flagged as part of entity
     * creation; events go to the creation collector.
     */
    private void addUserAsAdmin(@Nonnull final CollectingServerEventCollector eventCollector,
            @Nonnull final PersonId admin, @Nonnull final EntityId entityId) {
        _entityAdministrationService.grantMemberToAdmin(entityId, admin,
                MemberChangeOptions.builder()
                        .setEntityNewMembershipWorkstreamMessage(false)
                        .disableEmailNotification()
                        .setEntityCreation(true)
                        .build(),
                eventCollector);
    }

	/**
	 * Three flags computed by createInheritanceInformation and passed on in
	 * EntityParentsChangedByUserEvent.
	 */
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

    /**
     * Creates the entity as the acting user and, when personId is someone else, hands admin rights
     * over to that person. The whole flow runs inside one outer transaction callback, so the
     * creation and the admin switch belong together.
     */
    @Override
    public EntityId createEntityForDifferentUser(final DBEntity entity, final PersonId personId,
        final ImmutableList<DBPrivacySelection> privacySettings,
        final ImmutableList<DBEntityLinkedEntityPrivacy> linkedPrivacySettings,
        final ImmutableList<DynamicAttributeEditModel> dynamicAttributeValues,
        final AuthorizationCheckContextWithUserId additionalAuthCtx,
        final boolean sendNotifications)
    {
        // The target person must exist before anything is created.
        final DBPerson entityAdmin = _personService.getPersonById(personId);
        if (entityAdmin == null)
        {
            throw new PermissionDeniedException(
                "The specified person " + personId + " to create an entity for does not exist");
        }

        // createEntity runs within this callback; its after-commit callback returns the id used
        // below.
        return _transactionHelper.doInTransaction(status -> {
            //Create the entity for the given User
            final EntityId entityId = createEntity(entity, privacySettings, linkedPrivacySettings, dynamicAttributeValues,
                additionalAuthCtx, sendNotifications);

            //If the current user differs from the given person, make the given person admin
            //and remove the current user as co-admin
            if (!Objects.equal(additionalAuthCtx.getUserId(), personId))
            {
                LOG.info("Creator {} and admin {} differ. Switch the entity admin.", additionalAuthCtx.getUserId(),
                    personId);

                // The acting user needs all three rights on the new entity; a failure throws after
                // the entity was created in this transaction.
                additionalAuthCtx.check(entityId, StaticEntityAction.ENTITY_MAKE_ADMIN);
                additionalAuthCtx.check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER);
                additionalAuthCtx.check(entityId, StaticEntityAction.ENTITY_DELETE_COADMIN);

                MemberChangeOptions changeOptions = MemberChangeOptions.builder()
                    .setEntityNewMembershipWorkstreamMessage(false)
                    .setEntityCreation(true)
                    .disableEmailNotification()
                    .build();
                // The target person is made admin first and only then is the creator dropped as
                // co-admin; their events fire after the commit, as those of the creation.
                final CollectingServerEventCollector memberEvents = new CollectingServerEventCollector();
                // Uses the same creation options as addUserAsAdmin, so the new admin gets no
                // email; the creator is dropped as co-admin with default options.
                _entityAdministrationService.grantMemberToAdmin(entityId, personId, changeOptions, memberEvents);
                _entityAdministrationService.deleteCoAdmins(ImmutableSet.of(entityId), additionalAuthCtx.getUserId(),
                    memberEvents, MemberChangeOptions.buildDefault());
                _transactionHelper.doAfterTransaction(() -> memberEvents.fireEvents(_eventBus));
            }
            else
            {
                // When the creator keeps the entity and notifications are off, the creator is
                // subscribed explicitly.
                if (!sendNotifications)
                {
                    _likeService.subscribeToItems(ImmutableSet.of(entityId), additionalAuthCtx);
                }
            }

            return entityId;
        });
    }

    /**
     * Plain update: no member data mails and the notification flag of the parent change event is
     * false.
     */
    @Override
    public UpdateEntityResponse updateEntity(final AuthorizationCheckContextWithUserId authCtx, final DBEntity entity)
    {
        // Events are handed to an ImmediatelyFiringServerEventCollector instead of being collected
        // and fired after a transaction as in updateEntityBaseData.
        return updateEntityInternal(authCtx, entity, false, false, new ImmediatelyFiringServerEventCollector(_eventBus));
    }

    /**
     * Shared update path. The stored copy is the reference for every comparison: inheritance and
     * parent changes, permissions, subscription type, participant limit and name. Validation
     * happens before any write, but dynamic attributes are stored before the entity row. Events go
     * to the given collector, and the caller decides when they fire.
     */
    @Nonnull
    private UpdateEntityResponse updateEntityInternal(@Nonnull final AuthorizationCheckContextWithUserId authCtx,
        @Nonnull final DBEntity entity, final boolean notifyMemberDataChange, final boolean sendNotifications,
        @Nonnull final ServerEventCollector eventCollector)
    {
        final PersonId userId = authCtx.getUserId();
        // Loaded before entity is touched, so it still holds the old state; an unknown id fails
        // here.
        final DBEntity fromDB = getByIdNotNull(entity.getId());

        // Computed from the raw new links before any validation.
        final ParentInheritanceChanges changes = createInheritanceInformation(fromDB.getLinkedEntities(),
            entity.getLinkedEntities());
        // Only parents added by this update, passed with the parent change event.
        final ImmutableSet<EntityId> newParents = getDifferingParents(fromDB.getLinkedEntities(),
            entity.getLinkedEntities());

        transformDataBeforeSave(entity);

        final EntityType type = fromDB.getType();

        // The type is taken from the stored copy; a different type on the incoming entity is
        // rejected.
        if (!type.equals(entity.getType()))
        {
            throw new ServiceException("Changing the entity type during a update is not allowed!");
        }

        // Permission checks compare stored and new state, so only changed parts need rights.
        checkModificationPermissions(fromDB, entity, authCtx);

        // Validates and sanitizes; its response is what this method returns.
        final UpdateEntityResponse result = checkEntityBaseData(entity);

        // Throws JucoConstraintViolationException on invalid dynamic attributes before anything is
        // written.
        checkDynamicAttributes(authCtx, entity);

        // Uses the stored type, already known to equal the new one.
        updateDynamicAttributes(entity.getId(), type, entity.getDynamicAttributes());

        // The modify date is set on every update, even when nothing else changed.
        entity.setModifyDate(_clock.nowDate());
        _entityDataService.updateEntity(entity);
        if (!_settings.isImportPersonsEnabled())
        {
            // The stored subscription type serves as the old one, so unchanged types write no
            // subscription rows for entities visible to all.
            handleEntitySubscription(entity, fromDB.getTenantSubscriptionType());
        }
        // Sends update notices and a participant-limit event when the limit grows.
        notifyEntityUpdate(fromDB, entity, eventCollector);
        if (notifyMemberDataChange)
        {
            // Only on request; the acting user is named as the trigger of the mail.
            notifyMembersAboutEntityDataChangedIfNecessary(fromDB, entity, _personService.getPersonById(userId));
        }

        // Example: same parents but admin inheritance switched off for one gives parentsChanged
        // false and adminInheritanceChanged true, so the event is still added.
        if (changes._parentsChanged || changes._adminInheritanceChanged || changes._memberInheritanceChanged)
        {
            eventCollector.add(new EntityParentsChangedByUserEvent(userId, entity, changes._parentsChanged,
                changes._adminInheritanceChanged, changes._memberInheritanceChanged, newParents, sendNotifications));
        }

        // Compares the trimmed new name with the stored one; Objects.equal handles nulls.
        if (!Objects.equal(entity.getName(), fromDB.getName()))
        {
            eventCollector.add(new EntityNameUpdatedEvent(entity.getId(), entity.getName(), entity.getType()));
        }

        return result;
    }

    /**
     * Keeps subscriptions of news-app entities in line with visibility and the tenant subscription
     * type. Entities whose type is not mapped to the archived-news app are left alone.
     */
    private void handleEntitySubscription(@Nonnull final DBEntity entity,
        @Nullable final SubscriptionType oldSubscriptionType)
    {
        if (!canBeSubscribed(entity))
        {
            return;
        }
        // Current subscribers of the entity, as person ids.
        final ImmutableSet<PersonId> existingSubscribers = _likeDao.getSubscribers(Set.of(entity.getId()))
            .stream()
            .map(SubscriptionModel::getSubscriberId)
            .collect(ImmutableSet.toImmutableSet());
        // Not visible to every logged-in person: the tenant subscription type is ignored and
        // existing subscriptions are reset.
        if (!visibleForAllPersons(entity))
        {
            //members keep the default subscription type, all other subscribers get the recommended one
            resetSubscriptionType(entity, existingSubscribers);
            return;
        }
        final SubscriptionType newSubscriptionType = entity.getTenantSubscriptionType();
        // An unchanged type writes nothing; on creation the old type is null, so any non-null type
        // proceeds.
        if (newSubscriptionType == oldSubscriptionType)
        {
            return;
        }
        if (newSubscriptionType != null)
        {
            // Example: tenant persons {a, b, c} and existing subscriber {a} insert subscriptions
            // for b and c with the new type and update a to it.
            final ImmutableSet<PersonId> tenantMembers = _personTenantDao.getPersonIdsForTenant(entity.getTenantId());
            final ImmutableSet<PersonId> newSubscribers = Sets.difference(tenantMembers, existingSubscribers)
                .immutableCopy();
            createSubscriptions(entity, newSubscribers);
            updateSubscriptions(entity, existingSubscribers, newSubscriptionType);
        }
        else
        {
            // Clearing the tenant type turns existing subscriptions into recommended ones; no rows
            // are removed.
            updateSubscriptions(entity, existingSubscribers, SubscriptionType.RECOMMENDED);
        }
    }

    /**
     * Members get the DEFAULT type; existing subscribers who are not members get RECOMMENDED.
     * Example: members {a, b} and subscribers {b, c} update a and b to DEFAULT and c to
     * RECOMMENDED.
     */
    private void resetSubscriptionType(@Nonnull final DBEntity entity, final ImmutableSet<PersonId> existingSubscribers)
    {
        final ImmutableSet<PersonId> members = _entityMemberService.getEntityMembersByEntityId(entity.getId())
            .stream()
            .map(EntityMemberWithPerson::getPersonId)
            .collect(ImmutableSet.toImmutableSet());

        final ImmutableSet<PersonId> nonMembers = Sets.difference(existingSubscribers, members).immutableCopy();

        updateSubscriptions(entity, members, SubscriptionType.DEFAULT);
        updateSubscriptions(entity, nonMembers, SubscriptionType.RECOMMENDED);
    }

    /**
     * True when the effective visibility selection, forced options included, contains the
     * LOGGED_IN authority name.
     */
    @Override
    public boolean visibleForAllPersons(@Nonnull final DBEntity entity)
    {
        final ImmutableSet<String> authorities = getPrivacySelectedAuthorityNames(EntityItem.of(entity),
            DBPrivacyType.VISIBILITY);
        return authorities.contains("LOGGED_IN");
    }

    /**
     * Sets each given person's subscription to the entity to SUBSCRIBED with the given type; an
     * empty set gives an empty multimap.
     */
    private void updateSubscriptions(@Nonnull final DBEntity entity, final ImmutableSet<PersonId> personIdsForTenant,
        final SubscriptionType subscriptionType)
    {
        final ImmutableSetMultimap.Builder<ItemId, PersonId> subscriptions = ImmutableSetMultimap.builder();
        personIdsForTenant.forEach(personId -> {
            subscriptions.put(entity.getId(), personId);
        });

        _likeDao.updateSubscriptions(subscriptions.build(), SubscriptionState.SUBSCRIBED, subscriptionType);
    }

    /**
     * Inserts SUBSCRIBED rows with the entity's current tenant subscription type for the given
     * persons.
     */
    private void createSubscriptions(@Nonnull final DBEntity entity, final ImmutableSet<PersonId> personIdsForTenant)
    {
        final ImmutableSetMultimap.Builder<ItemId, PersonId> subscriptions = ImmutableSetMultimap.builder();
        personIdsForTenant.forEach(personId -> {
            subscriptions.put(entity.getId(), personId);
        });
        _likeDao.insertSubscriptions(subscriptions.build(), SubscriptionState.SUBSCRIBED, entity.getTenantSubscriptionType());
    }

    /**
     * Only types mapped to the archived-news app take part in subscription handling.
     */
    private boolean canBeSubscribed(@Nonnull final DBEntity entity)
    {
        final ImmutableSet<EntityType> entityTypesForApp = _entityTypeAppMappingService.getEntityTypesForApp(CoreApp.ARCHIVED_NEWS);
        return entityTypesForApp.contains(entity.getType());
    }

    /**
     * Checks only the rights needed for what actually changed between the stored and the new
     * entity; each failing check throws.
     */
    private void checkModificationPermissions(@Nonnull final DBEntity fromDB, @Nonnull final DBEntity toSave,
        @Nonnull final AuthorizationCheckContextWithUserId authCtx)
    {
        final EntityItem entityItem = new EntityItem(fromDB);

        // modify title
        if (!fromDB.getName().equals(toSave.getName()))
        {
            // Compared against the stored name; the new name is already trimmed by the update
            // path.
            authCtx.check(entityItem, StaticEntityAction.ENTITY_MODIFY_TITLE);
        }

        // modify tab settings
        final EntityTab newDefaultTab = toSave.getDefaultTab();
        // Clearing the default tab or keeping it needs no extra right.
        if (newDefaultTab != null && !newDefaultTab.equals(fromDB.getDefaultTab()))
        {
            authCtx.check(entityItem, StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS);
        }

        /*
         * modify parent list: The diff holds all entities whose link was either
         * added, or removed (or both, which then basically means that they have
         * changed).
         */
        final ImmutableSet<EntityId> parentEntityIdsToCheck = diffLinkedEntities(fromDB, toSave).toSet();
        // Loads removed parents and added parents alike.
        final Map<EntityId, DBEntity> changedParents = getByIds(parentEntityIdsToCheck);
        final ImmutableSet.Builder<Action> actions = ImmutableSet.builder();
        for (final EntityId id : parentEntityIdsToCheck)
        {
            // Each changed parent must exist; the required right depends on the parent's type.
            final EntityType parentType = InvalidIdServiceException.check(changedParents.get(id)).getType();
            actions.add(Actions.entityModifyParent(parentType));
        }
        // One check for all parent-type rights together, against the stored entity.
        authCtx.check(entityItem, actions.build());
    }

    @Override
    public void updateTitle(final EntityId entityId, final String newTitle, final AuthorizationCheckContextWithUserId authCtx)
    {
        final DBEntity entity = getByIdNotNull(entityId);
        entity.setName(newTitle);
        updateEntity(authCtx, entity);
    }

    /**
     * Ids of parents whose link differs: added or removed links, plus links whose admin or member
     * inheritance flag changed. The three symmetric differences are concatenated, so an id can
     * appear more than once. Example: old {P with admin inheritance}, new {P without, Q} gives [Q,
     * P].
     */
    @Nonnull
    private static FluentIterable<EntityId> diffLinkedEntities(@Nullable final DBEntity entity1,
        @Nullable final DBEntity entity2)
    {
        final List<DBEntityLink> linkedEntities1 = entity1 != null ? entity1.getLinkedEntities() : null;
        final List<DBEntityLink> linkedEntities2 = entity2 != null ? entity2.getLinkedEntities() : null;

        return FluentIterable.from(ImmutableList.of(Predicates.<DBEntityLink> alwaysTrue(),
            DBEntityLink.INHERITS_ADMIN,
            DBEntityLink.INHERITS_MEMBERS)).transformAndConcat(new NullPermeableFunction<Predicate<DBEntityLink>, Set<EntityId>>()
            {
                @Override
                protected Set<EntityId> applySafe(final Predicate<DBEntityLink> predicate)
                {
                    return Sets.symmetricDifference(
                        linkedEntitiesToSet(linkedEntities1, predicate),
                        linkedEntitiesToSet(linkedEntities2, predicate));
                }
            });
    }

    /**
     * Parent ids of the links matching the predicate; a null or empty list gives an empty set.
     */
    @Nonnull
    private static ImmutableSet<EntityId> linkedEntitiesToSet(@Nullable final List<DBEntityLink> linkedEntities,
        @Nonnull final Predicate<DBEntityLink> predicate)
    {
        if (CollectionUtil.isEmpty(linkedEntities))
        {
            return ImmutableSet.of();
        }
        return FluentIterable.from(linkedEntities)
            .filter(predicate)
            .transform(DBEntityLink::getLinkedEntityId)
            .toSet();
    }

    /**
     * Validates the dynamic attributes the entity would have after applying the base data,
     * returning violations instead of throwing. For an existing entity a freshly loaded copy is
     * overlaid; a new one is overlaid onto itself.
     */
    @Override
    public ImmutableSet<JucoConstraintViolation> validateEntityBaseData(final EntityBaseData baseData,
        final AuthorizationCheckContextWithUserId authCtx)
    {
        final DBEntity baseDataEntity = baseData.getEntity();
        final EntityId id = baseDataEntity.getId();

        final DBEntity originalEntity = id != null ? getByIdNotNull(id) : baseDataEntity;

        final DBEntity toValidate = enrichEntityWithNewBaseData(originalEntity, baseData);

        // Only the dynamic-attribute validation runs; the checkEntityBaseData rules are not
        // applied here.
        return validateDynamicAttributes(authCtx, toValidate);
    }

    /**
     * Throwing variant used by create and update.
     */
    private void checkDynamicAttributes(@Nonnull final AuthorizationCheckContextWithUserId authCtx,
        @Nonnull final DBEntity entity)
        throws JucoConstraintViolationException
    {
        JucoConstraintViolationException.check(validateDynamicAttributes(authCtx, entity));
    }

    /**
     * Validates with both the Default and the ServerGroup groups.
     */
    @Nonnull
    private ImmutableSet<JucoConstraintViolation> validateDynamicAttributes(@Nonnull final AuthorizationCheckContextWithUserId authCtx,
        @Nonnull final DBEntity entity)
    {
        // wrap the entity to make sure the attributes are checked
        return _validator.validate(authCtx, new EntityWithDynamicAttributes(entity), Default.class, ServerGroup.class);
    }

    /**
     * Mails members when location or duration change, if the type enables that notice. Skipped
     * only when both the old and the new entity ended in the past.
     */
    private void notifyMembersAboutEntityDataChangedIfNecessary(final DBEntity oldEntity,
        final DBEntity newEntity,
        final DBPerson triggeringUser)
    {
        if (!isEntityInThePast(newEntity) || !isEntityInThePast(oldEntity))
        {
            // Locations are compared trimmed and lower-cased, with null as ---. Example: "Room A "
            // and "room a" count as unchanged.
            final String oldLocation = oldEntity.getLocation() == null ? "---" :
                oldEntity.getLocation().trim().toLowerCase();
            final String newLocation = newEntity.getLocation() == null ? "---" :
                newEntity.getLocation().trim().toLowerCase();

            final boolean isLocationChanged = !Objects.equal(oldLocation, newLocation);
            // Duration covers start, end and time zone; a time zone change alone counts.
            final boolean isDurationChanged =
                !Objects.equal(oldEntity.getStartAt(), newEntity.getStartAt()) ||
                !Objects.equal(oldEntity.getEndAt(), newEntity.getEndAt()) ||
                !Objects.equal(oldEntity.getTimeZone(), newEntity.getTimeZone());

            // Each kind of change needs its own config switch for the entity type.
            final boolean sendMailToMember = (_entityConfig.notifyMemberOnLocationChangeActivated(newEntity.getType()) &&
                isLocationChanged) ||
                (_entityConfig.notifyMemberOnDurationTimeChangeActivated(newEntity.getType()) && isDurationChanged);

            if (sendMailToMember)
            {
                final ImmutableSet.Builder<PersonId> receivers = ImmutableSet.builder();
                final List<EntityMemberWithPerson> allEntityMembers = _entityMemberService.getEntityMembersByEntityId(
                    newEntity.getId());
                for (final EntityMember member : allEntityMembers)
                {
                    // Only members with member rights receive the mail.
                    if (EntityMemberUtil.hasMemberRights(member))
                    {
                        receivers.add(member.getPersonId());
                    }
                }
                final MailTemplateContext context = new MailTemplateContext();

                // Subject and change text are resolved per recipient locale through the resolver;
                // the template context starts empty.
                _entityNotificationService.sendMembersNotifyMail(context, triggeringUser, newEntity, receivers.build(),
                    MailType.ENTITY_DATA_CHANGED, new EntityMemberNotificationService.MailI18nResolver()
                    {
                        @Override
                        public String getSubject(final String locale)
                        {
                            return _i18nService
                                .getEntityMailsByEntityType(oldEntity.getType(),
                                    locale)
                                .mailSubjectEntityDataChanged(
                                    oldEntity.getName());
                        }

                        @Override
                        public void addI18nDependedContextAttribute(final String locale,
                            final MailTemplateContext ctx)
                        {
                            final EntityConstants entityConstants = _i18nService
                                .getEntityConstantsByEntityType(newEntity.getType(),
                                    locale);
                            final StringBuffer oldData = new StringBuffer();
                            final StringBuffer newData = new StringBuffer();
                            // Only changed parts are listed, each as one label: value line in the
                            // old and the new data.
                            if (isLocationChanged)
                            {
                                oldData.append(entityConstants.location()).append(": ")
                                    .append(oldLocation).append("\n");
                                newData.append(entityConstants.location()).append(": ")
                                    .append(newLocation).append("\n");
                            }
                            if (isDurationChanged)
                            {
                                oldData.append(entityConstants.duration()).append(": ")
                                    .append(getLocalizedDurationString(oldEntity, locale))
                                    .append("\n");
                                newData.append(entityConstants.duration()).append(": ")
                                    .append(getLocalizedDurationString(newEntity, locale))
                                    .append("\n");
                            }
                            ctx.put(GlobalMailTemplateKeys.ENTITY_OLD_DATA, oldData.toString());
                            ctx.put(GlobalMailTemplateKeys.ENTITY_NEW_DATA, newData.toString());
                        }
                    });
            }
        }
    }

    /**
     * Formats the duration for a locale; null when either date is missing. The time zone is used
     * only for types configured WITH_TIME_ZONE.
     */
    @Override
    public String getLocalizedDurationString(final DBEntity entity, final String locale)
    {
        final DateWithoutTimezone startDate = entity.getStartAt();
        final DateWithoutTimezone endDate = entity.getEndAt();

        if (startDate != null && endDate != null)
        {
            final boolean hasTimeZone =
                _entityConfig.getDurationTimeOption(entity.getType()) == EntityDurationTimeOption.WITH_TIME_ZONE;
            final TimeZone timeZone = hasTimeZone ? entity.getTimeZone() : null;

            return Dates.formatDuration(_i18nService.dateFormatter(locale), startDate, endDate, timeZone);
        }
        return null;
    }


    /**
     * Null when the entity does not exist.
     */
    @Override
    public EntityInfo getInfoById(final EntityId id, final AuthorizationCheckContextWithLocale authorizationContext) {
        return getInfoMapByIds(ImmutableSet.of(id), authorizationContext).get(id);
    }

    /**
     * Infos hold full data only for entities the user may read; the others get a placeholder.
     */
    @Override
    public ImmutableMap<EntityId, EntityInfo> getInfoMapByIds(final Set<EntityId> ids, final AuthorizationCheckContextWithLocale authorizationContext) {
        if (CollectionUtil.isEmpty(ids)) {
            return ImmutableMap.of();
        }
        return createInfos(getByIds(ids).values(), authorizationContext);
    }

    /**
     * Infos follow the order of the first occurrence of each id; duplicates collapse and missing
     * entities are left out.
     */
    @Override
    public ImmutableList<EntityInfo> getInfosByIdsOrdered(final Iterable<EntityId> ids, final AuthorizationCheckContextWithLocale authorizationContext) {
        final ImmutableSet<EntityId> idSet = ImmutableSet.copyOf(ids);
        final Iterable<EntityInfo> result = getInfosByIdSet(idSet, authorizationContext);
        // Ordering.explicit ranks each info by the position of its id in the distinct id list.
        return Ordering.explicit(idSet.asList()).onResultOf(Identifiables.<EntityId>toId()).immutableSortedCopy(result);
    }

    @Nonnull
    private Iterable<EntityInfo> getInfosByIdSet(@Nullable final Set<EntityId> ids, @Nonnull final AuthorizationCheckContextWithLocale authorizationContext) {
        if (CollectionUtil.isEmpty(ids)) {
            return ImmutableList.of();
        }
        return createInfos(getByIds(ids).values(), authorizationContext).values();
    }

    @Override
    public EntityBadge getBadgeById(final EntityId id, final AuthorizationCheckContextWithUserId authorizationContext) {
        return getBadgesByIds(ImmutableSet.of(id), authorizationContext).get(id);
    }

    /**
     * Loads the entities, then the infos of all their parents in one batch, then builds badges
     * whose linked entities come from those infos.
     */
    @Override
    public ImmutableMap<EntityId, EntityBadge> getBadgesByIds(final Set<EntityId> ids, final AuthorizationCheckContextWithUserId authorizationContext) {
        final Map<EntityId, DBEntity> entities = getByIds(ids);
        final Set<EntityId> parentIds = Sets.newHashSet();
        entities.values().forEach(e -> parentIds.addAll(e.getLinkedEntityIds()));
        final Map<EntityId, EntityInfo> parentTeasers = getInfoMapByIds(parentIds, authorizationContext);
        return createBadges(entities.values(), parentTeasers, authorizationContext);
    }

    /**
     * Needs read permission; returns the view count and the direct subscriber count.
     */
    @Override
    public EntityStatistics getStatisticsById(final EntityId id, final AuthorizationCheckContextWithUserId authorizationContext) {
        authorizationContext.check(id, StaticEntityAction.ENTITY_READ_DETAILS);

        final int entityViews = _analyticsService.getItemViews(id);
        final int directSubscribers = _likeService.getDirectSubscribersCount(id);

        return new EntityStatistics(entityViews, directSubscribers);
    }

    /**
     * Looking up components may create missing ones first; a component type not configured for the
     * entity gives false.
     */
    @Override
    public boolean isEntityComponentVisible(final EntityId entityId, final ComponentType componentType) {
        final DBEntity entity = getByIdNotNull(entityId);
        final DBEntityComponent entityComponent = getComponentsByEntity(entity).get(componentType);
        return (entityComponent != null) && entityComponent.isVisible();
    }

    @Override
    public Map<ComponentType, DBEntityComponent> getComponentsByEntity(final DBEntity entity) {
        return getComponentsByEntities(ImmutableMap.of(entity.getId(), entity)).row(entity.getId());
    }

    /**
     * Creates any configured component that has no row, fires the resulting events, and returns
     * only components whose type is still configured.
     */
    @Override
    public ImmutableTable<EntityId, ComponentType, DBEntityComponent> getComponentsByEntities(final Map<EntityId, DBEntity> entities) {
        final EntityCompontenConfigCache entityComponentConfig = new EntityCompontenConfigCache();
        final CollectingServerEventCollector collector = new CollectingServerEventCollector();

        final ImmutableTable<EntityId, ComponentType, DBEntityComponent> finalComponents = buildMissingComponents(entityComponentConfig, entities, collector);
        // Events of components created here fire before the result is returned.
        collector.fireEvents(_eventBus);

        return buildComponentsByEntities(entities.values(), entityComponentConfig, finalComponents);
    }

    /**
     * Ensures that all possible components exist in the database.
     * @param entityComponentConfig Cache of allowed component types by entity type.
     * @param entities - All Entities to check. The {@link Map#keySet()} must exactly match the ids of all entities.
     * @param collector - Resulting events are collected in this instance. The client must fire them.
     * @return Table with the components from the database, reloaded if missing ones had to be added.
     */
    @ParametersAreNonnullByDefault
    @Nonnull
    private ImmutableTable<EntityId, ComponentType, DBEntityComponent> buildMissingComponents(
            final EntityCompontenConfigCache entityComponentConfig, final Map<EntityId, DBEntity> entities, final CollectingServerEventCollector collector) {
        // Rows currently stored for all given entities.
        final ImmutableTable<EntityId, ComponentType, DBEntityComponent> components = _entityDAO.getComponentsByEntityIds(entities.keySet());
        final ImmutableSet.Builder<DBEntityComponent> missingComponentBuilder = ImmutableSet.builder();
        for (final DBEntity entity : entities.values()) {
            final ImmutableSet<ComponentType> existingComponents = components.row(entity.getId()).keySet();
            final ImmutableMap<ComponentType, EntityTypeAllowedComponent> componentConfig = entityComponentConfig.get(entity.getType());
            for (final Map.Entry<ComponentType, EntityTypeAllowedComponent> configuredComponent : componentConfig.entrySet()) {
                // A configured component type without a row becomes a new default component.
                if (!existingComponents.contains(configuredComponent.getKey())) {
                    missingComponentBuilder.add(createDefaultEntityComponent(entity, configuredComponent.getValue(), configuredComponent.getKey()));
                }
            }
        }

        final ImmutableSet<DBEntityComponent> missingComponents = missingComponentBuilder.build();
        // Nothing missing: the first read is returned and no transaction is opened.
        if (missingComponents.isEmpty()) {
            return components;
        }

        // Rows and their module data are created together in one transaction.
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override protected void doInTransactionWithoutResult(final TransactionStatus status) {
                _entityDAO.addComponentToEntities(missingComponents);
                final ImmutableListMultimap.Builder<ComponentType, DBEntity> entitiesPerType = ImmutableListMultimap.builder();
                for (final DBEntityComponent component : missingComponents) {
                    // Looks up the entity by component parent id, which is why the map keys must
                    // equal the entity ids.
                    entitiesPerType.put(component.getComponentType(), entities.get(component.getParentId()));
                }
                // Module data is created per component type for all entities that just got it;
                // events go to the caller's collector.
                _moduleService.create(entitiesPerType.build(), collector);
            }
        });

        // Reloaded so the returned table contains the new rows as stored.
        return _entityDAO.getComponentsByEntityIds(entities.keySet());
    }

    /**
     *
     * @param entities All items
     * @param entityComponentConfig Cache with stored {@link #getEntityComponentConfig(EntityType)}
     * @param daoResult Table with the components loaded from the database. Missing configured ones are logged as error.
     * @return Components of the given entities, restricted to the configured component types.
     */
    @Nonnull
    private ImmutableTable<EntityId, ComponentType, DBEntityComponent> buildComponentsByEntities(
            @Nonnull final Iterable<DBEntity> entities,
            @Nonnull final EntityCompontenConfigCache entityComponentConfig,
            @Nonnull final ImmutableTable<EntityId, ComponentType, DBEntityComponent> daoResult) {
        // Keeps, per entity, only components whose type is configured for its entity type; stored
        // components of types no longer configured are dropped from the result.
        final ImmutableTable.Builder<EntityId, ComponentType, DBEntityComponent> resultBuilder = ImmutableTable.builder();

        for (final DBEntity entity : entities) {
            final EntityId entityId = entity.getId();
            final ImmutableMap<ComponentType, DBEntityComponent> result = daoResult.row(entityId);
            final EntityType entityType = entity.getType();
            final ImmutableSet<ComponentType> componentTypeSet = entityComponentConfig.get(entityType).keySet();
            // A configured type without a row is only logged; the entity is returned with the
            // components that exist.
            if (!result.keySet().containsAll(componentTypeSet)) {
                LOG.error("Not all modules can be loaded! Id:{}, Type:{}, Missing Modules: {}",
                        entityId, entityType, Sets.filter(componentTypeSet, Predicates.not(Predicates.in(result.keySet()))));
            }
            for (final DBEntityComponent component : result.values()) {
                final ComponentType componentType = component.getComponentType();
                if (componentTypeSet.contains(componentType)) {
                    resultBuilder.put(component.getParentId(), componentType, component);
                }
            }
        }

        return resultBuilder.build();
    }

    /**
     * creates a {@link DBEntityComponent} accoarding to the configuration.
     * @param entity - Parent entity.
     * @param configuredComponent - Configuration.
     * @param componentType - Component type to instanciate. Usally is equal to {@link EntityTypeAllowedComponent#getComponentType()}.
     * @return a new {@link DBEntityComponent}.
     */
    @Nonnull
    private DBEntityComponent createDefaultEntityComponent(
            @Nonnull final DBEntity entity, @Nonnull final EntityTypeAllowedComponent configuredComponent
            , @Nonnull final ComponentType componentType) {

        // Open-for roles default to the pre-selected options of the component's write-right
        // config.
        final ImmutableSet<String> defaultRoles = configuredComponent.getOptions().getOptionNamesFiltered(ConfOption.IS_PRE_SELECTED);
        return new DBEntityComponent(entity.getId(), componentType, configuredComponent.getPosition(), configuredComponent.getDefaultOrder()
                , configuredComponent.isDefaultVisible(), defaultRoles, configuredComponent.getOptionsAsAuthorityModels().asList(), null);
    }

    /**
     * Reads the component layout of an entity type from the config file. Only components with
     * options for ENTITY_WRITE are accepted, and the default order counts accepted components
     * across all positions. Example: entries A, B, C where B has no write options give A order 0
     * and C order 1. Config evaluation errors become a ServiceException.
     */
    @Nonnull
    private ImmutableMap<ComponentType, EntityTypeAllowedComponent> getEntityComponentConfig(final EntityType entityType) {
        try {
            final ConfFile configFile = _configFileService.getConfigFile();
            final ListMultimap<ComponentPosition, ConfComponentType> positions = configFile.getComponentPosition(Path.builder().add(entityType).build());

            final ImmutableMap.Builder<ComponentType, EntityTypeAllowedComponent> result = ImmutableMap.builder();
            // Running default order across positions, in the multimap's entry order.
            int order = 0;
            for (final Map.Entry<ComponentPosition, ConfComponentType> entry : positions.entries()) {
                final ConfComponentType confComponent = entry.getValue();
                final ComponentType componentType = confComponent.getComponentType();
                final ConfOptionsFor options = configFile.getConfOption(Path.builder().add(entityType).add(componentType).add(StaticRight.ENTITY_WRITE).build());
                // Components without write options are skipped and do not consume an order number.
                if (options != null) {
                    final EntityTypeAllowedComponent dbEntityTypeAllowedComponent = new EntityTypeAllowedComponent(componentType, entry.getKey(), order, options, confComponent.isDefaultVisible());
                    result.put(componentType, dbEntityTypeAllowedComponent);
                    order++;
                }
            }

            return result.build();
        } catch (final EvalException e) {
            LOG.error("Could not load default component configuration", e);
            throw new ServiceException(e);
        }

    }

    /**
     * Visible components with their module data; a component whose module reports no data is left
     * out.
     */
    @Override
    public ImmutableMap<ComponentType, ComponentModel> getVisibleComponentsByEntity(final EntityItem entity, final SearchAuthorizationCheckContext authorizationContext) {

        final Collection<ComponentPositionConfig> allowedComponents = getAllowedComponentsByEntity(entity, authorizationContext).values();

        final Iterable<ComponentPositionConfig> visibleComponents = Iterables.filter(allowedComponents, ComponentPositionConfig.IS_VISIBLE);
        final ImmutableMap.Builder<ComponentType, ComponentModel> result = ImmutableMap.builder();

        for (final ComponentPositionConfig c : visibleComponents) {
            try {
                final ModuleData correspondingModuleData = _moduleService.getModule(authorizationContext, entity, c.getType());
                // Null module data keeps the component, as does data that has content.
                if (correspondingModuleData == null || correspondingModuleData.hasData()) {
                    result.put(c.getType(), new ComponentModel(entity.getId(), c, correspondingModuleData));
                }
            }
            catch (final InvalidIDException e) {
                // A component whose module lookup reports an invalid id is logged and skipped; the
                // rest still load.
                LOG.warn(e.getMessage());
            }
        }
        return result.build();
    }

    /**
     * Needs read permission; returns the stored components of the entity combined with the
     * available roles from config.
     */
    @Override
    public Map<ComponentType, ComponentPositionConfig> getAllowedComponentsByEntity(final EntityItem item, final AuthorizationCheckContext authorizationContext) {
        authorizationContext.check(item, StaticEntityAction.ENTITY_READ_DETAILS);
        final DBEntity entity = item.getEntity();
        final Map<ComponentType, EntityTypeAllowedComponent> entityComponentConfig = getEntityComponentConfig(entity.getType());

        final Map<ComponentType, DBEntityComponent> componentsByEntity = getComponentsByEntity(entity);

        // Maps.transformValues returns a lazy view, so the function runs on each access to a
        // value.
        return Maps.transformValues(componentsByEntity, new Function<DBEntityComponent, ComponentPositionConfig>() {

            @Override
            public ComponentPositionConfig apply(final DBEntityComponent c) {
                final EntityTypeAllowedComponent entityTypeConfig = entityComponentConfig.get(c.getComponentType());
                final ImmutableSet<AuthorityModel> availableRolesToOpenFor = entityTypeConfig.getOptionsAsAuthorityModels();
                return new ComponentPositionConfig(c.getComponentType(), c.getPosition(), c.getOrder(), c.isVisible(), c.getOpenForAuthNames(), availableRolesToOpenFor,
                        c.getCustomizedTitle());
            }

        });
    }

    /**
     * @param searchDepth - how deep the parents are searched.
     * @return an iterator over the parents of the given entity.
     */
    @Override
    public Iterator<ObjectWithDepth<DBEntity>> getAllParents(final EntityId id
            , final boolean includeStartPointInResult, final boolean skipDuplicates, final EntityService.SearchDepth searchDepth) {
        // Walks parents breadth-first, skipping duplicates as requested; the search depth decides
        // which parents are followed and returned.
        return searchParentsWithDepth(id, new ParentSearchPredicates(id, searchDepth, includeStartPointInResult), skipDuplicates);
    }

    /**
     * @return an iterator over the parents found from the given start.
     */
    @Override
    public Iterator<DBEntity> searchParents(final EntityId start, final EntityService.SearchPredicates searchPredicates) {
        return searchParents(Collections.singletonList(start), searchPredicates);
    }

    /**
     * @param searchPredicates - predicate, that defines the actual behavior.
     * @param skipDuplicates - skip duplicates or no not return the duplicate.
     * @return an iterator over the parents found from the given starts.
     */
    @Override
    public Iterator<DBEntity> searchParents(final Collection<EntityId> starts, final EntityService.SearchPredicates searchPredicates, final boolean skipDuplicates) {
        // Same walk as searchParentsWithDepth, with the depth wrapper removed from each result.
        return Iterators.transform(new SearchIterator(starts, searchPredicates, this, skipDuplicates), new Function<ObjectWithDepth<DBEntity>, DBEntity>() {

            @Override
            public DBEntity apply(final ObjectWithDepth<DBEntity> input) {
                return input != null ? input.getObject() : null;
            }

        });
    }

    /**
     * @param searchPredicates - predicate, that defines the actual behavior.
     * @return an iterator over the parents found from the given starts, skipping duplicates.
     */
    @Override
    public Iterator<DBEntity> searchParents(final Collection<EntityId> starts, final EntityService.SearchPredicates searchPredicates) {
        return searchParents(starts, searchPredicates, true);
    }

    /**
     * @return an iterator over the parents found from the given start.
     *         The search depth is represented in the returned {@link ObjectWithDepth}.
     */
    @Override
    public Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(final EntityId start
            , final EntityService.SearchPredicates searchPredicates) {
        return searchParentsWithDepth(Collections.singletonList(start), searchPredicates);
    }

    /**
     * @return an iterator over the parents found from the given start.
     *         The search depth is represented in the returned {@link ObjectWithDepth}.
     */
    @Override
    public Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(final EntityId start
            , final EntityService.SearchPredicates searchPredicates, final boolean skipDuplicates) {
        return searchParentsWithDepth(Collections.singletonList(start), searchPredicates, skipDuplicates);
    }

    /**
     * @return an iterator over the parents found from the given starts.
     *         The search depth is represented in the returned {@link ObjectWithDepth}.
     */
    @Override
    public Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(final Collection<EntityId> starts, final EntityService.SearchPredicates searchPredicates) {
        return searchParentsWithDepth(starts, searchPredicates, true);
    }

    /**
     * @return an iterator over the parents found from the given starts.
     *         The search depth is represented in the returned {@link ObjectWithDepth}.
     */
    @Override
    public Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(final Collection<EntityId> starts
            , final EntityService.SearchPredicates searchPredicates, final boolean skipDuplicates) {
        // Returns a lazy iterator; entities are loaded one breadth level at a time as the iterator
        // advances.
        return new SearchIterator(starts, searchPredicates, this, skipDuplicates);
    }

    /**
     * Apply given action rights & adjust component position configuration.
     * The updated components are stored and an {@link EntityComponentPositionsChangedEvent} is posted.
     */
    @Override
    public void setEntityComponentPositions(final EntityId entityId
            , final Iterable<ComponentPositionConfig> positions, final AuthorizationCheckContext authorizationContext) {
        // Needs the settings-tab right; the entity's component config supplies the forced roles
        // below.
        final DBEntity entity = getByIdNotNull(entityId);
        final EntityItem entityItem = new EntityItem(entity);
        authorizationContext.check(entityItem, Actions.entityModifyTab(TabNameForConfiguration.SETTINGS));
        final Map<ComponentType, EntityTypeAllowedComponent> entityComponentConfig = getEntityComponentConfig(entity.getType());
        // Stored components are loaded through the LazyLoader only when existingOrNew needs them,
        // that is when a right is missing.
        final LazyLoader<ImmutableMap<ComponentType, ComponentPositionConfig>> components = new LazyLoader<ImmutableMap<ComponentType, ComponentPositionConfig>>() {
            @Override
            protected ImmutableMap<ComponentType, ComponentPositionConfig> load() {
                return ImmutableMap.copyOf(getAllowedComponentsByEntity(entityItem, authorizationContext));
            }
        };
        final boolean mayMove = authorizationContext.may(entityItem, StaticEntityAction.ENTITY_MOVE_COMPONENTS);
        final boolean mayEnable = authorizationContext.may(entityItem, StaticEntityAction.ENTITY_ENABLE_COMPONENTS);

        boolean didUpdate = false;
        for (final ComponentPositionConfig p : positions) {
            final ImmutableSet<String> openFor = p.getOpenFor();
            // Forced options of the component's write config; they are added to open-for even if
            // the submission left them out.
            final ImmutableSet<String> forcedByConfig = entityComponentConfig.get(p.getType()).getOptions().getOptionNamesFiltered(ConfOption.IS_FORCED);
            // A missing forced role is only logged, not rejected.
            final Sets.SetView<String> missing = Sets.difference(forcedByConfig, openFor);
            if (!missing.isEmpty()) {
                LOG.warn("MISSING FORCED-ROLE\nSomeone tried to save Component-Privacy for {} of type {} without the required roles {}", entity.getId(), p.getType(), missing);
            }
            // Example: a user who may enable but not move gets visibility from the submission and
            // position and order from the stored component.
            final ComponentPositionConfig visibilitySource = existingOrNew(mayEnable, components, p);
            final ComponentPositionConfig moveSource = existingOrNew(mayMove, components, p);
            // The available-role list is stored empty, and the customized title comes from the
            // submission whatever the rights.
            final DBEntityComponent dbc = new DBEntityComponent(entity.getId(), p.getType(), moveSource.getPosition(), moveSource.getOrder()
                    , visibilitySource.isVisible(), Sets.union(openFor, forcedByConfig), Lists.newArrayList(), p.getCustomizedTitle());
            _entityDataService.updateComponentPosition(dbc);
            didUpdate = true;
        }
        // One event for the whole batch, posted only if at least one component was submitted.
        if (didUpdate) {
            _eventBus.post(new EntityComponentPositionsChangedEvent(entityId));
        }
    }

    /**
     * Returns the given config if the change is allowed, otherwise the stored config of the same component type, if any.
     */
    @Nonnull
    private static ComponentPositionConfig existingOrNew(final boolean may, @Nonnull final LazyLoader<ImmutableMap<ComponentType, ComponentPositionConfig>> components, @Nonnull final ComponentPositionConfig p) {
        // With the right the submission wins; without it the stored component of that type wins,
        // falling back to the submission when nothing is stored.
        if (may) {
            return p;
        }
        final ComponentPositionConfig result = components.get().get(p.getType());
        return (result != null) ? result : p;
    }

  /**
   * True when the zone-less date, placed in the given time zone or the configured default zone,
   * lies before the current system time.
   */
  private boolean beforeNow(@Nonnull DateWithoutTimezone date, @Nullable TimeZone timeZone) {
    final Date withTimeZone = DateUtil.getServerDate(date, timeZone != null ? timeZone : _settings.getDefaultTimeZone());
    return withTimeZone.before(new Date());
  }

  /**
   * False without an end date or when the type has no duration option.
   */
  @Override
  public boolean isEntityInThePast(DBEntity entity) {
    final DateWithoutTimezone endAt = entity.getEndAt();
    return endAt != null &&
            _entityConfig.getDurationTimeOption(entity.getType()) != EntityDurationTimeOption.OFF &&
            beforeNow(endAt, entity.getTimeZone());
  }

  /**
   * Closed only with a closing date, closing dates enabled for the type, and that date passed.
   */
  @Override
  public boolean isEntityClosed(DBEntity entity) {
    final DateWithoutTimezone closingDate = entity.getClosingDate();
    return closingDate != null &&
            _entityConfig.closingDateActivated(entity.getType()) &&
            beforeNow(closingDate, entity.getTimeZone());
  }

  /**
   * One data-service call for all ids, then each entity's list is completed with missing child
   * types and available authorities.
   */
  @Override
  public ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> getEntityLinkedEntityPrivacies(Map<EntityId, DBEntity> entities) {
    final ImmutableListMultimap<EntityId, DBEntityLinkedEntityPrivacy> result =
            _entityDataService.getEntityLinkedEntityPrivacyByIds(entities.keySet());
    final ImmutableListMultimap.Builder<EntityId, DBEntityLinkedEntityPrivacy> b = ImmutableListMultimap.builder();
    for (final Map.Entry<EntityId, DBEntity> entry : entities.entrySet()) {
      b.putAll(entry.getKey(), fillPrivacyWithAvailableAuthorityNames(entry.getValue(), result.get(entry.getKey())));
    }
    return b.build();
  }

  @Override
  public ImmutableSet<EntityId> getEntityIdsByType(EntityType type) {
    return _entityDAO.getEntityIdsByType(type);
  }

  @Override
  public ImmutableSet<EntityId> getDirectChildEntityIds(EntityId id) {
    return _entityDAO.getChildEntityIds(id);
  }

  @Override
  public ImmutableListMultimap<EntityId, DBEntityLink> getDirectChildEntities(Set<EntityId> parentIds) {
    return _entityDAO.getDirectChildEntities(parentIds);
  }

  /**
   * Pages through entities of the given types with the platform search, sorted alphabetically
   * without facets. Only entity results become infos; other badge kinds map to null and are
   * dropped. The count comes from the search, not from the filtered page.
   */
  @Override
  public ListAndCount<EntityInfo> getEntityInfoForTypes(
          final ImmutableSet<EntityType> types, int offset, int count, SearchAuthorizationCheckContext authorizationContext
  ) {
    final ImmutableSet<FilterType> filterTypes = FluentIterable.from(types)
            .transform(FilterTypes.GET_BY_TYPE)
            .toSet();
    final SearchResult<FederatedSearchResultEntry> searchResult = _searchService.search(
            null,
            filterTypes,
            SortType.ALPHABETICAL,
            SearchContextModel.create(SearchContext.ENTIRE_PLATFORM, null),
            null,
            StaticSearchFacetParameters.NO_FACETS,
            offset,
            count,
            authorizationContext
    );
    final ImmutableList<FederatedSearchResultEntry> results = searchResult.getResults();
    final ImmutableList.Builder<EntityInfo> resultBuilder = ImmutableList.builder();
    for (final FederatedSearchResultEntry result : results) {
      final EntityInfo info = result.invite(new JucoOnlySearchResultVisitor<EntityInfo>() {
        @Override
        public EntityInfo visitSearchResultBadgeModel(SearchResultBadgeModel<?, ?> badge) {
          return badge.visit(new BadgeModelToEntityInfoVisitor());
        }
      });
      if (info != null) {
        resultBuilder.add(info);
      }
    }
    return new ListAndCount<EntityInfo>(searchResult.getNumberOfResults(), resultBuilder.build());
  }

  /**
   * The update handler gets an EntityUpdateEvent on every call; parent link changes add a parent
   * update notice.
   */
  private void notifyEntityUpdate(@Nonnull DBEntity oldEntity, @Nonnull DBEntity newEntity,
      @Nonnull ServerEventCollector eventCollector) {
    _updateHandler.onChange(new EntityUpdateEvent(newEntity.getId()));
    // Any added, removed or re-flagged parent link counts.
    if (!diffLinkedEntities(oldEntity, newEntity).isEmpty()) {
      _updateHandler.onChange(new EntityParentUpdateEvent(newEntity.getId()));
    }
    final int newLimit = newEntity.getParticipantLimit();
    final int oldLimit = oldEntity.getParticipantLimit();
    // a limit of -1 stands for no limit
    if (oldLimit >= 0 && (newLimit > oldLimit || newLimit == -1)) {
      // Example: 10 to 12 or 10 to -1 raise the event; -1 to anything, or 10 to 5, does not.
      eventCollector.add(new EntityParticipantLimitIncreasedEvent(newEntity.getId()));
    }
  }

  /**
   * Uses the clock's current time as the new modify date.
   */
  private void updateEntityModifyDate(@Nullable EntityId id, boolean skipForReleaseProcess) {
    updateEntityModifyDate(id, _clock.now(), skipForReleaseProcess);
  }

  /**
   * Moves an entity's modify date forward. Null ids and missing entities are ignored. With
   * skipForReleaseProcess the update is skipped for types whose release process is mandatory. The
   * date only moves forward: a stored 10:00 stays when the new date is 09:59.
   */
  private void updateEntityModifyDate(
          @Nullable final EntityId id, @Nonnull final DateTime newModifyDate, boolean skipForReleaseProcess) {
    if (id == null) {
      return;
    }
    final DBEntity entity = getById(id);
    if (entity == null) {
      return;
    }
    if ((!skipForReleaseProcess || !_entityConfig.releaseProcessMandatory(entity.getType())) &&
            newModifyDate.isAfter(new DateTime(entity.getModifyDate()))) {
      _entityDataService.updateEntityModifyDate(id, newModifyDate);
      _updateHandler.onChange(new EntityUpdateModifyDateEvent(id));
    }
  }

  /**
   * Finds the parent entity of a child item; an invalid child id is logged and the update skipped.
   */
  private void updateEntityModifyDateByChildId(@Nonnull final ItemId childId, boolean skipForReleaseProcess) {
    try {
      updateEntityModifyDate(_itemService.getParentEntityId(_itemService.getByIdNonNull(childId)), skipForReleaseProcess);
    } catch (InvalidIDException ex) {
      LOG.warn("Got unexpected InvalidIdException during updating entity modify date. We will skip updating modify date!", ex);
    }
  }

  /**
   * New workstream messages touch the owning entity, for every type.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onMicroblogPostingSaved(@Nonnull MicroblogPostingPublishedEvent e) {
    updateEntityModifyDateByChildId(e.getWorkstreamMessageId(), false);
  }

  /**
   * Only images of module albums placed directly under an entity count.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onImageCreated(@Nonnull ImageCreatedEvent e) {
    DBAlbum album = e.getAlbum();
    if (album.isModule() && ItemType.ENTITY.equals(album.getParentId().getType())) {
      updateEntityModifyDate(new EntityId(album.getParentId().getId()), false);
    }
  }

  /**
   * All affected entities get the same timestamp; documents without a resolvable parent are
   * skipped and each entity is updated once. Release-process types are skipped.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onDocumentsDeleted(@Nonnull DriveDocumentsDeletedEvent e) {
    DateTime now = _clock.now();
    e.getDocumentIds().stream()
            .map(this::getParentEntityIdOrNull)
            .filter(java.util.Objects::nonNull)
            .distinct()
            .forEach(entityId -> updateEntityModifyDate(entityId, now, true));
  }

  /**
   * Null for documents whose parent cannot be resolved, so the stream can filter them out.
   */
  @CheckForNull
  private EntityId getParentEntityIdOrNull(@Nonnull DriveDocumentId documentId) {
    try {
      return _itemService.getParentEntityId(documentId);
    } catch (InvalidIDException e) {
      return null;
    }
  }
  /**
   * Uses the document's change date, not the current time; release-process types are skipped and
   * failures to resolve the parent are ignored.
   */
  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void onDocumentUpdated(DriveDocumentUpdatedEvent e) {
    try {
      EntityId parentEntityId = _itemService.getParentEntityId(e.getDocumentId());
      updateEntityModifyDate(parentEntityId, e.getDocumentChangeDate(), true);
    } catch (InvalidIDException ignored) {
    }
  }

  /**
   * Videolinks touch the entity that owns their parent item.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onVideolinkCreated(@Nonnull VideolinkCreatedEvent e) {
    updateEntityModifyDateByChildId(e.getVideolink().getParentId(), false);
  }

  /**
   * Only major versions move the modify date.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onEntityVersionPublished(@Nonnull EntityVersionPublishedEvent e) {
    if (EntityVersionType.MAJOR.equals(e.getVersion().getVersionType())) {
      updateEntityModifyDate(e.getVersion().getEntityId(), false);
    }
  }

  /**
   * A published status touches the entity, except for types with a mandatory release process.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onEntityVersionStatusUpdated(@Nonnull EntityVersionStatusUpdateEvent event) {
    final EntityId entityId = event.getVersion().getEntityId();
    if (event.getVersion().getStatus().isPublished()) {
      updateEntityModifyDate(entityId, true);
    }
  }

  /**
   * Only updates of raw-editor content whose parent is an entity count.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onRawEditorVersionCreated(@Nonnull RawEditorVersionCreatedEvent e) {
    final GlobalId parentId = e.getParentId();
    if (e.isUpdate() && parentId instanceof EntityId) {
      updateEntityModifyDate((EntityId) parentId, false);
    }
  }

  /**
   * Comments touch the entity that owns the commented item.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onCommentCreated(@Nonnull CommentCreatedEvent e) {
    updateEntityModifyDateByChildId(e.getComment().getParentId(), false);
  }

  /**
   * Wiki versions touch the entity directly by id, for every type.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onNewWikiVersion(@Nonnull final NewWikiVersionEvent e) {
    updateEntityModifyDate(e.getParentEntityId(), false);
  }

  /**
   * Multi-wiki versions skip types with a mandatory release process.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void onNewMultiWikiVersion(@Nonnull final MultiWikiVersionCreatedEvent e) {
    updateEntityModifyDate(e.getEntityId(), true);
  }

  /**
   * Re-indexes entities whose searchable dynamic attributes reference the changed person.
   */
  @Override
  @Subscribe
  @AllowConcurrentEvents
  public void onProfileChanged(@Nonnull final ProfileChangedEvent e) {
    final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> attributes = _entityConfig.getSearchableDynamicAttributes();
    // Only attributes with a person-suggest input can hold a person, so the visitor accepts those
    // and rejects the other input kinds.
    final Set<DynamicAttributeId> profileDependentAttributes = attributes.values()
            .stream()
            .filter(
                    attribute -> attribute != null && attribute.getInput().accept(new Input.InputVisitor<Boolean>() {
                      @Override
                      public Boolean visit(SelectionInput selectionInput) {
                        return Boolean.FALSE;
                      }

                      @Override
                      public Boolean visit(TextInput textInput) {
                        return Boolean.FALSE;
                      }

                      @Override
                      public Boolean visit(TextAreaInput textAreaInput) {
                        return Boolean.FALSE;
                      }

                      @Override
                      public Boolean visit(PersonSuggestInput suggestInput) {
                        return Boolean.TRUE;
                      }

                      @Override
                      public Boolean visit(NumberInput numberInput) {
                        return Boolean.FALSE;
                      }

                      @Override
                      public Boolean visit(ArithmeticOperationInput arithmeticOperationInput) {
                        return Boolean.FALSE;
                      }
                    })
            )
            .map(DynamicAttributeConfig::getId)
            .collect(Collectors.toSet());
    // No person attribute configured means nothing to re-index.
    if (profileDependentAttributes.isEmpty()) {
      return;
    }
    // Stored values are matched against the person's numeric id in text form.
    final ImmutableSet<EntityId> entitiesToReindex =
            _entityDynamicAttributeDao.getEntityIdsWithDynamicAttributes(profileDependentAttributes, Set.of(e.getPersonId().idAsLongValue().toString()));
    if (!entitiesToReindex.isEmpty()) {
      // One batch of update notices, one per entity.
      _updateHandler.onChanges(entitiesToReindex.stream()
              .map(EntityUpdateEvent::new)
              .collect(Collectors.toSet()));
    }
  }

  @Override
  public EntityId getIdByNameAndType(String entityName, EntityType entityType) {
    return _entityDAO.getEntityIdByNameAndType(entityName, entityType);
  }

  /**
   * Deletes the rows for all given ids right away and attaches the cleanup to the deletion
   * context: image files, caches, delete events and update notices.
   */
  @Override
  public void deleteEntitiesAndDependants(Set<EntityId> entityIds, DeletionContext deletionContext) {
    // Loaded before deletion so that logo and icon names are still known to the attached cleanup.
    Map<EntityId, DBEntity> entityMap = getByIds(entityIds);

    _entityDataService.deleteEntities(entityIds);

    deletionContext.attach(() -> {
      // Delete logo and icon images if existent
      entityMap.values().forEach(entity -> {
        final String logo = entity.getLogo();
        if (!StringUtils.isBlank(logo)) {
          _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), logo);
        }
        final String icon = entity.getIcon();
        if (!StringUtils.isBlank(icon)) {
          _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), icon);
        }
      });

      _entityDataService.deleteEntityCache(entityIds);
      _entityMemberCacheService.invalidateCacheForDeletedEntities(entityIds);

      // One ItemDeletedEvent per given id, including ids that had no stored entity.
      entityIds.forEach(entityId -> _eventBus.post(new ItemDeletedEvent(entityId)));
      Set<EntityUpdateEvent> entityUpdates = entityIds.stream()
              .map(EntityUpdateEvent::new)
              .collect(Collectors.toSet());
      _updateHandler.onChanges(entityUpdates);
    });
  }

  /**
   * Deletes one entity if the user may and it has no direct children. An unknown id returns
   * silently.
   */
  @Override
  public void deleteEntity(EntityId id, final AuthorizationCheckContextWithUserId authorizationContext) {
    final DBEntity entity = getById(id);
    if (entity == null) {
      return;
    }

    // The deleting person must exist; its id is passed to the deletion service.
    final DBPerson personThatDeletes = _personService.getPersonByIdNotNull(authorizationContext.getUserId());

    // Permission is checked against the stored entity.
    authorizationContext.check(new EntityItem(entity), StaticEntityAction.ENTITY_DELETE);

    //check for direct children of this entity
    final ImmutableSet<EntityId> childEntityIds = _entityDAO.getChildEntityIds(id);
    // Direct children block deletion; the exception lists their infos in the order the DAO
    // returned the ids.
    if (!childEntityIds.isEmpty()) {
      throw new DeleteEntityReferenceException(getInfosByIdsOrdered(childEntityIds, authorizationContext));
    }

    final Stream.Builder<Runnable> afterCommitBuilder = Stream.builder();
    // The row is removed inside the deletion service's callback with a delete action for this id
    // and person.
    _deletionService.deleteInTransactionWithDeleteAction(id, personThatDeletes.getId(), new TransactionCallbackWithDeleteAction<Object>() {
      @Override
      public Object doInTransactionWithDeleteAction(TransactionStatus transactionStatus, DeleteAction deleteAction) {
        _entityDataService.deleteEntity(id);
        return this;
      }
    });
    afterCommitBuilder.build().forEach(Runnable::run);

    // Delete logo and icon images if existent
    final String logo = entity.getLogo();
    // Image files are deleted after the deletion call returns; blank names mean there is no file.
    if (!StringUtils.isBlank(logo)) {
      _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), logo);
    }
    final String icon = entity.getIcon();
    if (!StringUtils.isBlank(icon)) {
      _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), icon);
    }

    // Clears the entity cache and the member cache for the members the member service returns for
    // the entity.
    _entityDataService.deleteEntityCache(ImmutableSet.of(id));
    _entityMemberCacheService.invalidateCache(
            FluentIterable.from(_entityMemberService.getEntityMembersByEntityId(id)).transform(EntityMember.GET_PERSON_ID).toSet(),
            ImmutableSet.of(id)
    );

    _eventBus.post(new ItemDeletedEvent(id));
    _updateHandler.onChange(new EntityUpdateEvent(id));
  }

  /**
   * Returns the selection plus every forced option of the right's privacy config, selection first.
   * Example: selected {A} and forced {B} give {A, B} and log B as missing.
   */
  @Nonnull
  private ImmutableSet<String> joinWithForcedAuthorityNamesForRight(@Nonnull Collection<String> selectedNames, @Nonnull EntityType type,
                                                                    @Nonnull Right right) {
    ConfOptionsFor privacyOptionsForRight = _entityConfig.getEntityPrivacyOptions(type, right);
    ImmutableSet<String> forcedAuthorities = privacyOptionsForRight.getOptionNamesFiltered(ConfOption.IS_FORCED);

    ImmutableSet<String> result = ImmutableSet.<String> builder().addAll(selectedNames).addAll(forcedAuthorities).build();
    HashSet<String> missing = Sets.newHashSet(result);
    missing.removeAll(selectedNames);
    if (!missing.isEmpty()) {
      LOG.warn("MISSING FORCED-ROLE: Tried to save Entity-Privacy for type {} without the required role {}", type, missing);
    }
    return result;
  }

  /**
   * Pages the badges of entities of one type in which the person has roles, hiding archived ones
   * for types with a mandatory release process. Roles are shown sorted, and only on badges the
   * user may see.
   */
  @Override
  public ListAndCount<EntityBadgeWithRole> getBadgesWithRoleByEntityTypeAndPerson(EntityType type, PersonId personId, int offset, int limit,
                                                                                  AuthorizationCheckContextWithUserId authorizationContext) {

    ImmutableSetMultimap<EntityId, EntityMemberRole> allRoles =
        _entityMemberService.getMemberRolesByPersonIdAndEntityTypes(personId, ImmutableSet.of(type), authorizationContext);
    ImmutableSet<EntityId> nonArchivedEntities;
    // Only release-process types have versions to check for archiving.
    if (_entityConfig.releaseProcessMandatory(type)) {
      ImmutableMap<EntityId, EntityVersion> currentEntityVersions =
          _entityVersionService.getCurrentEntityVersions(allRoles.keySet(), authorizationContext);
      // Entities with no current version drop out too, since only keys of currentEntityVersions
      // pass the filter.
      Map<EntityId, EntityVersion> activeVersions =
          Maps.filterValues(currentEntityVersions,
                            Predicates.not(Predicates.compose(EntityStatus.IS_ARCHIVED, EntityVersion.TO_ENTITY_STATUS)));
      SetMultimap<EntityId, EntityMemberRole> filteredRoles = Multimaps.filterKeys(allRoles, Predicates.in(activeVersions.keySet()));
      nonArchivedEntities = ImmutableSet.copyOf(filteredRoles.keySet());
    } else {
      nonArchivedEntities = ImmutableSet.copyOf(allRoles.keySet());
    }

    // Badges for all remaining entities are built before CollectionUtil.subList cuts the page from
    // offset to offset + limit.
    Map<EntityId, EntityBadge> allBadges = getBadgesByIds(nonArchivedEntities, authorizationContext);

    // page over the badges of the non-archived entities
    List<EntityBadge> badges = CollectionUtil.subList(ImmutableList.copyOf(allBadges.values()), offset, offset + limit);

    // The capacity is the page size; max count is the number of remaining entities. Example: roles
    // in E1, E2 and E3 with E2 archived give max count 2, and offset 0 with limit 1 takes one
    // badge.
    ListAndCount<EntityBadgeWithRole> result = new ListAndCount<EntityBadgeWithRole>(badges.size());
    result.setMaxCount(nonArchivedEntities.size());
    for (EntityBadge badge : badges) {
      ImmutableSortedSet<EntityMemberRole> sorted = ImmutableSortedSet.copyOf(allRoles.get(badge.getId()));
      // Placeholder badges get an empty role set.
      result.add(new EntityBadgeWithRole(badge, badge.isVisible() ? sorted : ImmutableSortedSet.<EntityMemberRole> of()));
    }
    return result;
  }

  /**
   * Walks up from the child breadth-first until the ancestor is reached and records the path in a
   * list indexed by depth; returns null when the ancestor is never reached.
   */
  @Override
  public List<EntityId> searchPathFromEntityToEntity(EntityId childEntityId, EntityId ancestorEntityId) {
    final List<EntityId> path = new ArrayList<EntityId>(100);
    Iterator<DBEntity> search = searchParents(childEntityId, new EntityService.SearchPredicates() {

      @Override
      public boolean isResult(DBEntity e, int depth, EntityId childBefore) {
        // Before recording this entity, the child it was reached from is written one level below
        // it.
        if (childBefore != null && depth > 0) {
          if (path.size() > depth - 1) {
            path.set(depth - 1, childBefore);
          } else {
            path.add(depth - 1, childBefore);
          }
        }
        // Overwrites the slot for this depth when a later entity at the same depth is visited.
        if (path.size() > depth) {
          path.set(depth, e.getId());
        } else {
          path.add(depth, e.getId());
        }
        // Example: C has parent P and P has parent A; the search records C at 0, then P at 1 with
        // C at 0, then A at 2 with P at 1, giving [C, P, A].
        return e.getId().equals(ancestorEntityId);
      }

      @Override
      public boolean expand(DBEntity e, int depth, EntityId childBefore) {
        return true;
      }
    });

    // hasNext drives the search, and isResult fills the path as a side effect.
    if (search.hasNext()) {
      return path;
    }
    return null;
  }

  /**
   * Walks up breadth-first and stops at the first entity without parents, recording the path as
   * searchPathFromEntityToEntity does; breadth-first order makes the first root found one at the
   * smallest depth.
   */
  @Override
  public List<EntityId> searchShortestPathToRootEntity(EntityId entityId) {
    final List<EntityId> path = new ArrayList<EntityId>(100);
    Iterator<DBEntity> search = searchParents(entityId, new EntityService.SearchPredicates() {

      @Override
      public boolean isResult(DBEntity e, int depth, EntityId childBefore) {
        if (childBefore != null && depth > 0) {
          if (path.size() > depth - 1) {
            path.set(depth - 1, childBefore);
          } else {
            path.add(depth - 1, childBefore);
          }
        }
        if (path.size() > depth) {
          path.set(depth, e.getId());
        } else {
          path.add(depth, e.getId());
        }
        // An entity with no linked parents is a root.
        return CollectionUtil.isEmpty(e.getLinkedEntities());
      }

      @Override
      public boolean expand(DBEntity e, int depth, EntityId childBefore) {
        return true;
      }
    });

    if (search.hasNext()) {
      return path;
    }
    return path;

  }

  /**
   * Needs ENTITY_MODIFY. The whole entity is validated, so other invalid fields also fail a
   * description update; the sanitized description is stored, null as an empty string, together
   * with the clock's current time.
   */
  @Override
  public UpdateEntityResponse updateEntityDescription(AuthorizationCheckContextWithUserId authCtx, EntityId entityId, String description,
                                                      boolean notifySubscriber) throws InvalidIDException {
    PersonId personId = authCtx.getUserId();
    DBEntity entity = getByIdNotNull(entityId);
    authCtx.check(new EntityItem(entity), StaticEntityAction.ENTITY_MODIFY);
    entity.setDescription(description);
    UpdateEntityResponse result = checkEntityBaseData(entity);
    _entityDataService.updateEntityDescription(entityId, Strings.nullToEmpty(entity.getDescription()), _clock.now());
    // The event carries the caller's choice whether subscribers are notified.
    _eventBus.post(new EntityDescriptionUpdatedEvent(entity, personId, notifySubscriber));
    return result;
  }

  /**
   * Effective authority names per privacy type: forced options are always included, stored names
   * only if still configured. Example: options {A forced, B, C} and stored {B, X} give {A, B}.
   */
  @Override
  public ImmutableSetMultimap<DBPrivacyType, String> getPrivacySelectedAuthorityNames(EntityItem entityItem, Set<DBPrivacyType> privacyTypes) {
    ImmutableSetMultimap.Builder<DBPrivacyType, String> result = ImmutableSetMultimap.builder();

    // read the settings from the db
    EntityId id = entityItem.getId();
    // An entity without stored selections gets an empty list from the multimap.
    ImmutableList<DBPrivacySelection> privacyFromDB = _entityDataService.getPrivacySelectedAuthorities(ImmutableSet.of(id)).get(id);
    ImmutableSetMultimap<DBPrivacyType, String> namesFromDB = ImmutableSetMultimap
        .copyOf(Multimaps.transformValues(FluentIterable.from(privacyFromDB).index(DBPrivacySelection.TO_TYPE), DBPrivacySelection.TO_NAME));

    for (DBPrivacyType privacyType : privacyTypes) {
      Path path = Path.builder().add(entityItem).add(privacyType.getRight()).build();
      // Options are read per privacy type from the config path of the entity item and the type's
      // right.
      ImmutableCollection<ConfOption> options = _configFileService.getConfigFile().getConfOption(path).getOptions().values();

      ImmutableSet<String> fromDB = namesFromDB.get(privacyType);

      // copy forced+selected configurations from config into result
      for (ConfOption option : options) {
        if (option.isForced() || fromDB.contains(option.getName())) {
          result.put(privacyType, option.getName());
        }
      }
    }
    return result.build();
  }

  @Override
  public ImmutableSet<String> getPrivacySelectedAuthorityNames(EntityItem entityItem, DBPrivacyType privacyType) {
    return getPrivacySelectedAuthorityNames(entityItem, ImmutableSet.of(privacyType)).get(privacyType);
  }

  /**
   * Restricts the given names to the options configured for the privacy type, then replaces that
   * type's selection with them plus forced options in a transaction; the events fire after it.
   */
  @Override
  public void modifyPrivacyForImport(final DBEntity entity, final DBPrivacyType privacyType, ImmutableSet<String> visibility) {
    ConfOptionsFor privacyOptionsForRight = _entityConfig.getEntityPrivacyOptions(entity.getType(), privacyType.getRight());

    ImmutableSet<String> allowedAuthorities = privacyOptionsForRight.getOptionNames();
    final ImmutableSet<String> newVisibility = Roles.intersectRoles(visibility, allowedAuthorities);

    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {
        // save the privacy authorities
        savePrivacySelectedAuthorities(entity.getId(), new PrivacyModifyCommand() {

          @Override
          public ImmutableList<DBPrivacySelection> execute(ImmutableList<DBPrivacySelection> object) {
            return setPrivacySettingsForType(object, privacyType, newVisibility, entity.getType());
          }
        }, eventCollector);
      }
    });
    eventCollector.fireEvents(_eventBus);
  }

  /**
   * Overlays the base data on a freshly loaded copy, then saves the privacy settings and the
   * entity in one transaction. Events of both steps are collected and fired after the transaction
   * returns.
   */
  @Override
  public UpdateEntityResponse updateEntityBaseData(final AuthorizationCheckContextWithUserId authCtx, final EntityBaseData entityBaseData,
                                                   final boolean notifyMemberDataChange) {
    // An unknown id fails here, before any write.
    final DBEntity cleanEntity = getByIdNotNull(entityBaseData.getEntity().getId());
    final DBEntity entityToUpdate = enrichEntityWithNewBaseData(cleanEntity, entityBaseData);

    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
    UpdateEntityResponse response = _transactionHelper.doInTransaction(new TransactionCallback<UpdateEntityResponse>() {

      @Override
      public UpdateEntityResponse doInTransaction(TransactionStatus status) {
        // Each of the five types is replaced in turn; a null setting leaves that type as stored.
        EntityServiceImpl.this.savePrivacySelectedAuthorities(entityToUpdate.getId(), new PrivacyModifyCommand() {

          @Override
          public ImmutableList<DBPrivacySelection> execute(ImmutableList<DBPrivacySelection> object) {
            ImmutableList<DBPrivacySelection> visibility =
                setPrivacySettingsForType(object, DBPrivacyType.VISIBILITY, entityBaseData.getVisibility(), entityToUpdate.getType());
            ImmutableList<DBPrivacySelection> joining =
                setPrivacySettingsForType(visibility, DBPrivacyType.JOINING, entityBaseData.getJoinOption(), entityToUpdate.getType());
            ImmutableList<DBPrivacySelection> withJoinRequests =
                setPrivacySettingsForType(joining, DBPrivacyType.JOIN_REQUEST, entityBaseData.getJoinRequestOption(), entityToUpdate.getType());
            ImmutableList<DBPrivacySelection> withModifyTitle =
                setPrivacySettingsForType(withJoinRequests, DBPrivacyType.MODIFY_TITLE, entityBaseData.getModifyTitleRoles(),
                                          entityToUpdate.getType());

            return setPrivacySettingsForType(withModifyTitle, DBPrivacyType.ENTITY_EDIT, entityBaseData.getEntityEditRoles(),
                                             entityToUpdate.getType());
          }
        }, eventCollector);
        // Runs the full update path with the notification flag set, inside the same transaction.
        return EntityServiceImpl.this.updateEntityInternal(authCtx, entityToUpdate, notifyMemberDataChange, true, eventCollector);
      }
    });
    // Fired only after doInTransaction returns without throwing.
    eventCollector.fireEvents(_eventBus);
    return response;
  }

  /**
   * Create information about changes in inheritance flags or parents.<br/>
   * Changes between old and new parents are computed and mapped to inheritance boolean values:
   * <ul>
   * <li>If parent exists in old and new and an inheritance flag is changed -> admin or member inheritance changed</li>
   * <li>If parent existed in old, but not in new -> its inheritance flags count as changed</li>
   * <li>If parent is new and has one or more inheritance flags set -> those count as changed</li>
   * </ul>
   *
   * @param parentsBeforeUpdate the parent links before the update
   * @param parentsAfterUpdate the parent links defined in entity after the update
   * @return the information how the inheritance has changed
   */
  @Nonnull
  private ParentInheritanceChanges createInheritanceInformation(@Nullable List<DBEntityLink> parentsBeforeUpdate,
                                                                @Nullable List<DBEntityLink> parentsAfterUpdate) {

    // Parent ids in the new links must be unique, since Maps.uniqueIndex throws on duplicate keys.
    final ImmutableMap<EntityId, DBEntityLink> newParentsMap =
        parentsAfterUpdate == null ? ImmutableMap.<EntityId, DBEntityLink> of()
            : Maps.uniqueIndex(parentsAfterUpdate, DBEntityLink::getLinkedEntityId);
    final ImmutableSet<EntityId> oldParentsSet =
        parentsBeforeUpdate == null ? ImmutableSet.<EntityId> of()
            : FluentIterable.from(parentsBeforeUpdate).transform(DBEntityLink::getLinkedEntityId).toSet();

    // Set comparison, so reordering links alone is no change.
    boolean parentsChanged = !newParentsMap.keySet().equals(oldParentsSet);
    boolean adminsChanged = false;
    boolean membersChanged = false;

    // Example: old [P inherits admins, Q inherits members], new [P without admin inheritance, R]:
    // P's flag flip sets admins changed and the removed Q sets members changed, so the second loop
    // is skipped.
    if (parentsBeforeUpdate != null) {
      for (DBEntityLink oldParent : parentsBeforeUpdate) {
        DBEntityLink newParent = newParentsMap.get(oldParent.getLinkedEntityId());
        if (newParent != null) {
          adminsChanged = adminsChanged || (oldParent.isInheritsAdmins() != newParent.isInheritsAdmins());
          membersChanged = membersChanged || (oldParent.isInheritsMembers() != newParent.isInheritsMembers());
        } else {
          adminsChanged = adminsChanged || oldParent.isInheritsAdmins();
          membersChanged = membersChanged || oldParent.isInheritsMembers();
        }
        // Both flags set: nothing further can change them.
        if (adminsChanged && membersChanged) {
          break;
        }
      }
    }

    // Only newly added parents count here; existing ones were compared in the first loop.
    if (parentsAfterUpdate != null && (!adminsChanged || !membersChanged)) {
      for (DBEntityLink newParent : parentsAfterUpdate) {
        if (!oldParentsSet.contains(newParent.getLinkedEntityId())) {
          adminsChanged = adminsChanged || newParent.isInheritsAdmins();
          membersChanged = membersChanged || newParent.isInheritsMembers();
        }
        if (adminsChanged && membersChanged) {
          break;
        }
      }
    }

    return new ParentInheritanceChanges(parentsChanged, adminsChanged, membersChanged);
  }

  /**
   * Copies the editable base-data fields onto the given entity and returns it; description, type,
   * images and tenant stay as they are.
   */
  @Nonnull
  private DBEntity enrichEntityWithNewBaseData(@Nonnull DBEntity entityToEnrich, @Nonnull EntityBaseData entityBaseData) {
    DBEntity entity = entityBaseData.getEntity();
      entityToEnrich.setName(entity.getName());

    entityToEnrich.setTenantSubscriptionType(entity.getTenantSubscriptionType());

    entityToEnrich.setTags(entity.getTags());
    entityToEnrich.setTimeZone(entity.getTimeZone());
      entityToEnrich.setClosingDate(entity.getClosingDate());
    entityToEnrich.setStartAt(entity.getStartAt());
    entityToEnrich.setEndAt(entity.getEndAt());
    entityToEnrich.setLinkedEntities(entity.getLinkedEntities());
      entityToEnrich.setLocation(entity.getLocation());
    // The dynamic attributes take the id of the base-data entity.
    entityToEnrich.setDynamicAttributes(transform(entity.getId(), entityBaseData.getDynamicAttributes()));
    entityToEnrich.setParticipantLimit(entity.getParticipantLimit());
      entityToEnrich.setDefaultTab(entity.getDefaultTab());

    return entityToEnrich;
  }

  /**
   * Wraps each edit model as a client model for the given entity, keeping the order.
   */
  @Nonnull
  private ImmutableList<EntityDynamicAttributeClientModel> transform(@Nonnull EntityId entityId,
      @Nonnull ImmutableList<DynamicAttributeEditModel> formData) {

    ImmutableList.Builder<EntityDynamicAttributeClientModel> builder = ImmutableList.builder();
    for (DynamicAttributeEditModel model : formData) {
      builder.add(new EntityDynamicAttributeClientModel(entityId, model.getId(), model.getValues()));
    }

    return builder.build();
  }

  /**
   * Replaces an entity's stored values for every attribute configured for its type with the given
   * ones, then clears the entity cache.
   */
  private void updateDynamicAttributes(@Nonnull final EntityId entityId, @Nonnull EntityType entityType,
                                       @Nonnull final ImmutableList<? extends IEntityDynamicAttribute> attributes) {
    // Only configured attribute ids are deleted, so values of attributes no longer configured stay
    // stored.
    final ImmutableSet<DynamicAttributeId> configuredIds =
        FluentIterable.from(_entityConfig.getDynamicAttributesForType(entityType)).transform(Identifiables.toId()).toSet();

    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {
        // Skips the writes when the transaction is already marked rollback-only.
        if (!status.isRollbackOnly()) {
          _entityDynamicAttributeDao.deleteAttributesForEntity(entityId, configuredIds);
          _entityDynamicAttributeDao.insertAttributes(Lists.transform(attributes, EntityDynamicAttribute.FROM_INTERFACE));
        }
      }
    });
    // Cleared after the write so the next load recalculates the attributes.
    _entityDataService.deleteEntityCache(ImmutableSet.of(entityId)); // clear the cached entity
  }
    
    /**
     * Parents present in the new list but not in the old one. Example: old {P, Q} and new {Q, R}
     * give {R}.
     */
    @Nonnull
    private ImmutableSet< EntityId > getDifferingParents( @Nullable final List< DBEntityLink > oldParentList,
        @Nullable final List< DBEntityLink > newParentList )
    {
        final ImmutableSet< EntityId > oldParentIds =
                oldParentList != null ? FluentIterable.from( oldParentList ).transform( ENTITY_LINK_TO_ENTITY_ID )
                    .toSet() : ImmutableSet.< EntityId > of();
        
        final ImmutableSet< EntityId > newParentIds =
                newParentList != null ? FluentIterable.from( newParentList ).transform( ENTITY_LINK_TO_ENTITY_ID )
                    .toSet() : ImmutableSet.< EntityId > of();
        
        return Sets.difference( newParentIds, oldParentIds ).immutableCopy();
    }
    
    /**
     * Reads the stored selection, lets the command rewrite it, and saves the result through the
     * overload below.
     */
    private void savePrivacySelectedAuthorities( @Nonnull final EntityId id, @Nonnull final PrivacyModifyCommand command,
        @Nonnull final ServerEventCollector eventCollector )
    {
        final List< DBPrivacySelection > privacySelectedAuthorities =
                command.execute( _entityDataService.getPrivacySelectedAuthorities( ImmutableSet.of( id ) ).get( id ) );
        savePrivacySelectedAuthorities( id, privacySelectedAuthorities, eventCollector );
    }
    
    /**
     * Saves the full selection list and reports which privacy types changed in effective terms.
     * Both snapshots go through getPrivacySelectedAuthorityNames, so changes to names no longer
     * configured, or to forced ones, raise nothing.
     */
    @Override
    @VisibleForTesting
    public void savePrivacySelectedAuthorities( final EntityId id, final List< DBPrivacySelection > authorities,
        final ServerEventCollector eventCollector )
    {
        final EntityItem entityItem = new EntityItem( getByIdNotNull( id ) );
        final ImmutableSetMultimap< DBPrivacyType, String > oldVisibilities =
                getPrivacySelectedAuthorityNames( entityItem, ImmutableSet.copyOf( DBPrivacyType.values() ) );
        
        // Replaces the stored selection for the entity.
        _entityDataService.saveEntityPrivacies( id, authorities );
        
        final ImmutableSetMultimap< DBPrivacyType, String > newVisibilities =
                getPrivacySelectedAuthorityNames( entityItem, ImmutableSet.copyOf( DBPrivacyType.values() ) );
        // privacy types whose selected authority names differ after the save
        final ImmutableSet< DBPrivacyType > changedPrivacies =
                FluentIterable.from( DBPrivacyType.values() ).filter( privacyType ->
                    !oldVisibilities.get( privacyType ).equals( newVisibilities.get( privacyType ) ) ).toSet();
        // No effective change means no event and no update notice.
        if ( !changedPrivacies.isEmpty() )
        {
            // Visibility changes also notify the update handler directly, before the collected
            // event fires.
            if ( changedPrivacies.contains( DBPrivacyType.VISIBILITY ) )
            {
                _updateHandler.onChange( new EntityVisibilitiesUpdateEvent( id ) );
            }
            eventCollector.add( new EntityPrivacyChangedEvent( id, changedPrivacies ) );
        }
    }
    
    /**
     * Stores linked-entity privacy and the inviting and newsletter rules of an entity in one
     * transaction, then notifies the update handler and fires the privacy events.
     */
    @Override
    public void saveEntityExtendedData( final EntityExtendedData entityExtendedData )
    {
        final DBEntity entity = getByIdNotNull( entityExtendedData.getEntityId() );
        final EntityType entityType = entity.getType();
        
        // Forced options are added to each linked privacy, mutating the passed rows before they
        // are stored.
        for ( DBEntityLinkedEntityPrivacy linkPrivacy : entityExtendedData.getPrivacyData() )
        {
            final ImmutableSet< String > storeChangeParents =
                    joinWithForcedAuthorityNamesForRight( linkPrivacy.getSelectedAuthorityNames(), entityType,
                        Rights.entityChangeParent( linkPrivacy.getEntityType() ) );
            linkPrivacy.setSelectedAuthorityNames( storeChangeParents );
        }
        
        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
        
        _transactionHelper.doInTransactionWithoutResult( new TransactionCallbackWithoutResult()
        {
            
            @Override
            protected void doInTransactionWithoutResult( final TransactionStatus transactionstatus )
            {
                
                // The linked privacy rows are stored as passed by the caller, now including forced
                // options.
                _entityDAO.saveEntityLinkedEntityPrivacy( entity.getId(), entityExtendedData.getPrivacyData() );
                
                savePrivacySelectedAuthorities( entity.getId(), new PrivacyModifyCommand()
                {
                    @Override
                    public ImmutableList< DBPrivacySelection > execute(
                        final ImmutableList< DBPrivacySelection > object )
                    {
                        // Only inviting and newsletter are replaced; a null rule leaves its type
                        // unchanged.
                        final Map< DBPrivacyType, Collection< String > > newSettings = new HashMap<>( 3 );
                        newSettings.put( DBPrivacyType.INVITING, entityExtendedData.getInvitingRule() );
                        newSettings.put( DBPrivacyType.NEWSLETTER, entityExtendedData.getNewsletterRule() );
                        
                        return setPrivacySettingsForType( object, newSettings, entityType );
                    }
                    
                }, eventCollector );
                
                // The entity row is written back as loaded, in the same transaction.
                _entityDataService.updateEntity( entity );
            }
            
        } );
        
        _updateHandler.onChange( new EntityUpdateEvent( entity.getId() ) );
        
        eventCollector.fireEvents( _eventBus );
    }
    
    /**
     * Current time moved by whole hours with minutes and seconds cleared. Example: at 14:37, an
     * offset of 1 gives 15:00:00 and 2 gives 16:00:00.
     */
    @Nonnull
    private static DateWithoutTimezone getFullHourDateFromNow( final int hourOffset )
    {
        final Calendar result = Calendar.getInstance();
        result.set( Calendar.HOUR, result.get( Calendar.HOUR ) + hourOffset );
        result.set( Calendar.MINUTE, 0 );
        result.set( Calendar.SECOND, 0 );
        return new DateWithoutTimezone( result.getTime() );
    }
    
    /**
     * Adds hours on a fresh Calendar, rolling over the day when needed; the passed date is not
     * changed.
     */
    @Nonnull
    private static Date addHour( @Nonnull final Date date, final int hourToAdd )
    {
        final Calendar cal = Calendar.getInstance();
        cal.setTime( date );
        cal.add( Calendar.HOUR_OF_DAY, hourToAdd );
        return cal.getTime();
    }
    
    /**
     * Builds an unsaved entity template for the editor: name, type, recommended subscription,
     * parent link when allowed, default dates and time zone, and privacy defaults, some inherited
     * from the parent. It also returns which actions and edit tabs the user gets for the type and
     * the tenant name.
     */
    @Override
    public DefaultEntityBaseData defaultNewEntity( final EntityId parentId, final EntityType entityType,
        final String defaultName, final Date defaultDate, final AuthorizationCheckContextWithUserId auth )
    {
        final boolean canInherit = canInherit( entityType, parentId, auth );
        
        final DBEntity entity = new DBEntity();
        entity.setName( defaultName );
        entity.setTenantSubscriptionType( SubscriptionType.RECOMMENDED );
        
        entity.setType( entityType );
        
        final EntityInfo parentTeaser = canInherit ? getInfoById( parentId,
            auth ) : null;
        // The parent is linked without admin or member inheritance, and only if inheritance is
        // allowed.
        entity.setLinkedEntities( parentTeaser != null ? ImmutableList
                .of( new DBEntityLink( parentId, false, false ) ) : ImmutableList .< DBEntityLink > of() );
        if ( _entityConfig.getDurationTimeOption( entityType ) != EntityDurationTimeOption.OFF )
        {
            // Example: a given date of 10:00 gives 10:00 to 11:00; without a date at 14:37 the
            // template runs 15:00 to 16:00.
            if ( defaultDate != null )
            {
                entity.setStartAt( new DateWithoutTimezone( defaultDate ) );
                entity.setEndAt( new DateWithoutTimezone( addHour( defaultDate, 1 ) ) );
            }
            else
            {
                entity.setStartAt( getFullHourDateFromNow( 1 ) );
                entity.setEndAt( getFullHourDateFromNow( 2 ) );
            }
            // The time zone is preset only for types whose duration includes one.
            if ( _entityConfig.getDurationTimeOption( entityType ) == EntityDurationTimeOption.WITH_TIME_ZONE )
            {
                entity.setTimeZone( _personService.getTimeZoneOfUserOrDefault( auth.getUserId() ) );
            }
        }
        // Type defaults; modify-title and edit roles stay at these defaults.
        ImmutableSet< String > visibility = _entityConfig.getDefaultVisibilityRuleAuthNames( entityType );
        ImmutableSet< String > joining = _entityConfig.getDefaultJoiningRuleAuthNames( entityType );
        ImmutableSet< String > joinRequest = _entityConfig.getDefaultSendJoinRequestAllowedRuleAuthNames( entityType );
        ImmutableSet< String > modifyTitleRoles = _entityConfig.getDefaultModifyTitleRuleAuthNames( entityType );
        final ImmutableSet< String > editEntityRoles = _entityConfig.getDefaultEditEntityRuleAuthNames( entityType );
        // Visibility, joining and join request are taken from the parent only where the inherit
        // flags for the parent and child type say so.
        if ( canInherit )
        {
            final DBEntity parent = getByIdNotNull( parentId );
            final EntityItem parentItem = new EntityItem( parent );
            
            final ImmutableSet< EntityInheritValue > inheritSettings =
                    _entityConfig.entityInheritSettings( parent.getType(), entity.getType() );
            
            visibility =
                    inheritPrivacySettings( parentItem, DBPrivacyType.VISIBILITY, visibility,
                        inheritSettings.contains( EntityInheritValue.VISIBILITY_SETTING ) );
            joining =
                    inheritPrivacySettings( parentItem, DBPrivacyType.JOINING, joining,
                        inheritSettings.contains( EntityInheritValue.JOIN_SETTING ) );
            joinRequest =
                    inheritPrivacySettings( parentItem, DBPrivacyType.JOIN_REQUEST, joinRequest,
                        inheritSettings.contains( EntityInheritValue.JOIN_REQUEST_SETTING ) );
        }
        
        // All edit-tab actions plus tab settings, checked against a pseudo item of the type since
        // no entity exists.
        final ImmutableSet< Action > actions =
                FluentIterable.from( Actions.ENTITY_EDIT_TAB_ACTIONS )
                    .append( StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS ).toSet();
        final ImmutableSet< Action > checkedActions = auth.may( new PseudoEntityItem( entityType ), actions );
        
        // Type default linked privacy keyed by child type; it decides whether the privacy tab is
        // shown.
        final ImmutableMap< EntityType, DBEntityLinkedEntityPrivacy > linkedPrivacyByType =
                Maps.uniqueIndex( defaultLinkedEntityPrivacySettings( entityType ),
                    DBEntityLinkedEntityPrivacy::getEntityType );
        
        final ImmutableSet< EditEntityHistoryTokenTabName > visibleTabs =
                getVisibleEntityEditTabs( entityType, checkedActions, linkedPrivacyByType );
        
        final TenantId tenantId = auth.getTenantId();
        // A null tenant id gives a null tenant name.
        return new DefaultEntityBaseData( entity, visibility, joining, joinRequest, modifyTitleRoles, editEntityRoles,
            checkedActions, parentTeaser, visibleTabs, getTenantName( tenantId ) );
    }
    
    /**
     * The parent's effective names for the privacy type when inheriting and a parent exists,
     * otherwise the defaults.
     */
    @Nonnull
    private ImmutableSet<String> inheritPrivacySettings( @Nullable final EntityItem parent,
        @Nonnull final DBPrivacyType privacyType, @Nonnull final ImmutableSet<String> defaults,
        final boolean doInherit )
    {
        return doInherit && parent != null ? getPrivacySelectedAuthorityNames( parent, privacyType ) : defaults;
    }
    
    /**
     * Badge for an entity the user may not read: id, type, workflow and a localized secret-item
     * name, nothing else.
     */
    @Override
    public EntityBadge createPlaceholder( final DBEntity entity, final AuthorizationContextWithLocale authorizationContext )
    {
        final BasicConstants basicConstants =
                _i18nService.createProxy( BasicConstants.class, authorizationContext.getLocale() );
        return new EntityPlaceholderBadgeBean(
            entity.getId(),
            entity.getType(),
            basicConstants.secretItem(),
            _entityConfig.getEntityMemberWorkflow( entity.getType() ) );
    }

    /**
     * With fast set only info fields and description are copied; otherwise linked entity infos and
     * both versions too.
     */
    private void copyDBToBadge( final DBEntity db, final EntityBadgeSetters m,
                                @Nullable final EntityVersionClientModel currentVersion,
                                @Nullable final EntityVersionClientModel lastPublicVersion,
                                final boolean fast,
                                @Nonnull final AuthorizationCheckContextWithUserId authorizationContext )
    {
        copyDBToInfo( db, m );
        m.setDescription( db.getDescription() );
        if ( !fast )
        {
            m.setLinkedEntities( getInfosByIdsOrdered( db.getLinkedEntityIds(), authorizationContext ) );
            m.setVersion( currentVersion );
            m.setLastPublicVersion(lastPublicVersion);
        }
    }
    
    /**
     * Copies display fields from the stored entity; workflow and app are derived from its type.
     */
    @Override
    public void copyDBToInfo( final DBEntity db, final EntityInfoSetters m )
    {
        m.setId( db.getId() );
        m.setLogo( db.getLogo() );
        m.setIcon( db.getIcon() );
        m.setSlideshowImage( db.getSlideshowImage() );
        m.setName( db.getName() );
        m.setType( db.getType() );
        m.setStartAt( db.getStartAt() );
        m.setEndAt( db.getEndAt() );
        m.setTimeZone( db.getTimeZone() );
        m.setLocation( db.getLocation() );
        m.setMemberWorkflow( _entityConfig.getEntityMemberWorkflow( db.getType() ) );
        m.setApp( getAppForEntityType( db.getType() ) );
        m.setTenantId( db.getTenantId() );
    }
    
    /**
     * Membership, invitation, recommendation and event attendance actions shared by both action
     * sets.
     */
    @Nonnull
    private ImmutableSet< Action > getCommonEntityAndActions()
    {
        return ImmutableSet.< Action > builder()
                .add( StaticEntityAction.ENTITY_JOIN,
                    StaticEntityAction.ENTITY_JOIN_REQUEST,
                    StaticEntityAction.ENTITY_REMOVE_JOIN_REQUEST,
                    StaticEntityAction.ENTITY_LEAVE,
                    StaticEntityAction.ENTITY_INVITE,
                    StaticEntityAction.ENTITY_ACCEPT_INVITE,
                    StaticEntityAction.ENTITY_RECOMMEND,
                    StaticEntityAction.ENTITY_RECOMMEND_AS_TASK,
                    StaticEntityAction.EVENT_ATTEND,
                    StaticEntityAction.EVENT_DONT_ATTEND,
                    StaticEntityAction.EVENT_MAYBE_ATTEND,
                    StaticEntityAction.EVENT_INVITE )
                .build();
    }
    
    /**
     * Action set for the options module: static entity actions, the shared ones, select-parent and
     * modify-parent for every configured type, and modify-tab for every tab.
     */
    @Nonnull
    private ImmutableSet< Action > getClientCheckEntityActions()
    {
        return ImmutableSet.< Action > builder()
                .add(
                    StaticEntityAction.ENTITY_READ_DETAILS,
                    StaticEntityAction.ENTITY_MODIFY,
                    StaticEntityAction.ENTITY_MODIFY_TITLE,
                    StaticEntityAction.ENTITY_DELETE,
                    StaticEntityAction.ENTITY_SEND_NEWSLETTER,
                    StaticEntityAction.ENTITY_SEND_FEEDBACK,
                    StaticAction.COMMENT_CREATE,
                    StaticEntityAction.ENTITY_ENABLE_COMPONENTS,
                    StaticEntityAction.ENTITY_MOVE_COMPONENTS,
                    StaticEntityAction.ENTITY_VERSION_EDIT_DRAFT,
                    StaticEntityAction.ENTITY_VERSION_REVIEW,
                    StaticEntityAction.ENTITY_SELECT_HTML_CONTENT,
                    StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS )
                .addAll( getCommonEntityAndActions() )
                .addAll( Actions.createEntityTypeBasedAction( DynamicActionCreator.ENTITY_SELECT_PARENT,
                    _entityConfig.getOrderedEntityTypes() ) )
                .addAll( Actions.createEntityTypeBasedAction( DynamicActionCreator.ENTITY_MODIFY_PARENT,
                    _entityConfig.getOrderedEntityTypes() ) )
                .addAll( Actions.createTabNameBasedAction( DynamicActionCreator.ENTITY_MODIFY_TAB ) )
                .build();
    }
    
    /**
     * Smaller set for search badges: making admins and co-admins plus the shared actions.
     */
    @Nonnull
    private ImmutableSet< Action > getEntityBadgeActions()
    {
        return ImmutableSet.< Action > builder()
                .add(
                    StaticEntityAction.ENTITY_MAKE_ADMIN,
                    StaticEntityAction.ENTITY_MAKE_COADMIN )
                .addAll( getCommonEntityAndActions() )
                .build();
    }
    
    /**
     * Builds infos with one batch permission check for read details; readable entities get full
     * infos, others placeholders. Ids must be unique across the entities, since
     * ImmutableMap.Builder rejects duplicate keys.
     */
    @Override
    public ImmutableMap< EntityId, EntityInfo > createInfos( final Iterable< DBEntity > entities,
        final AuthorizationCheckContextWithLocale authorizationContext )
    {
        if ( CollectionUtil.isEmpty( entities ) )
        {
            return ImmutableMap.of();
        }
        final ImmutableSetMultimap< Optional< EntityId >, StaticEntityAction > may =
                authorizationContext.mayByIds( Iterables.transform( entities, Identifiables.< EntityId > toId() ),
                    ImmutableSet.< StaticEntityAction > of( StaticEntityAction.ENTITY_READ_DETAILS ) );
        final ImmutableMap.Builder< EntityId, EntityInfo > result = ImmutableMap.builder();
        for ( final DBEntity entity : entities )
        {
            final EntityId entityId = entity.getId();
            EntityInfo entityInfo;
            // The multimap returns an empty set for unknown ids, so a missing permission yields a
            // placeholder.
            if ( may.get( Optional.of( entityId ) ).contains( StaticEntityAction.ENTITY_READ_DETAILS ) )
            {
                EntityInfoBean eib = new EntityInfoBean();
                copyDBToInfo( entity, eib );
                entityInfo = eib;

            }
            else
            {
                entityInfo = createPlaceholder( entity, authorizationContext );
            }
            result.put( entityId, entityInfo );
        }        
        return result.build();
    }

    /**
     * Builds badges: versions are loaded only for types with a mandatory release process, then
     * read permission decides between a full badge and a placeholder. Parent infos come from the
     * caller.
     */
    @Nonnull
    public ImmutableMap<EntityId, EntityBadge> createBadges(final Iterable<DBEntity> entities,
            final Map<EntityId, EntityInfo> parentsAsTeaser,
            @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {

        // Null entries are skipped for the version lookups.
        final ImmutableSet<DBEntity> versionedEntities = FluentIterable.from(entities)
                .filter(new Predicate<DBEntity>() {
                    @Override
                    public boolean apply(DBEntity input) {
                        return input != null && _entityConfig.releaseProcessMandatory(input.getType());
                    }
                }).toSet();

        final ImmutableMap<EntityId, DBEntity> versionedEntitiesMap = Maps.uniqueIndex(versionedEntities,
                DBEntity.TO_ENTITY_ID);

        // Current and public versions are fetched in one call each for all versioned entities.
        final ImmutableMap<EntityId, EntityVersionClientModel> versions = ImmutableMap.copyOf(Maps.transformValues(
                _entityVersionService.getCurrentEntityVersions(versionedEntitiesMap.keySet(), authorizationContext),
                new Function<EntityVersion, EntityVersionClientModel>() {
                    @Override
                    public EntityVersionClientModel apply(final EntityVersion input) {
                        return new EntityVersionClientModel(input);
                    }
                }));

        final ImmutableMap<EntityId, EntityVersionClientModel> publicVersions = ImmutableMap.copyOf(Maps.transformValues(
                _entityVersionService.getPublicVersions(versionedEntitiesMap.keySet(), authorizationContext),
                new Function<EntityVersion, EntityVersionClientModel>() {
                    @Override
                    public EntityVersionClientModel apply(final EntityVersion input) {
                        return new EntityVersionClientModel(input);
                    }
                }));

        final ImmutableMap.Builder<EntityId, EntityBadge> result = ImmutableMap.builder();

        // Permission is checked on entity items in one batch call.
        final ImmutableSetMultimap<Optional<EntityId>, StaticEntityAction> allowedActions = //
                authorizationContext.may(Iterables.transform(entities, EntityItem.FROM_DBENTITY),
                        ImmutableSet.of(StaticEntityAction.ENTITY_READ_DETAILS));

        for (final DBEntity entity : entities) {
            final EntityId entityId = entity.getId();

            final EntityBadge badge;
            // Unversioned entities get null versions.
            if (allowedActions.get(Optional.of(entityId)).contains(StaticEntityAction.ENTITY_READ_DETAILS)) {
                final EntityBadgeBean ebb = new EntityBadgeBean();
                initialiseBadge(entity, ebb, parentsAsTeaser, versions.get(entityId), publicVersions.get(entityId),
                        authorizationContext);
                badge = ebb;
            } else {
                badge = createPlaceholder(entity, authorizationContext);
            }

            result.put(entity.getId(), badge);
        }

        return result.build();
    }
    /**
     * Fills a full badge through the fast copy, then resolves linked entities from the preloaded
     * parent infos instead of separate lookups.
     */
    private void initialiseBadge(@Nonnull final DBEntity dbBean, @Nonnull final EntityBadgeSetters badge,
            @Nullable final Map<EntityId, EntityInfo> parentsAsTeaser,
            @Nullable final EntityVersionClientModel currentVersion,
            @Nullable final EntityVersionClientModel lastPublicVersion,
            @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {

        copyDBToBadge(dbBean, badge, currentVersion, lastPublicVersion, true, authorizationContext);

        // Linked entities are set only when both the links and the teaser map exist.
        if ((dbBean.getLinkedEntities() != null) && (parentsAsTeaser != null)) {
            badge.setLinkedEntities(FluentIterable.from(dbBean.getLinkedEntityIds())
                    .transform(Functions.forMap(parentsAsTeaser, null)).toList());
        }
    }

    /**
     * Per entity the user's roles, empty when not a member, and whether the entity is closed.
     */
    @Override
    @Nonnull
    public ImmutableMap<EntityId, MyMemberStatus> getMyMemberStatus(
            @Nonnull final AuthorizationContextWithUserId authContext, @Nonnull final Map<EntityId, DBEntity> entities) {
        final PersonId userId = authContext.getUserId();

        final Map<EntityId, EntityMemberWithEntityType> memberships =
                _entityMemberService.getMemberByPersonIdAndEntityIds(userId, entities.keySet());

        return ImmutableMap.copyOf(Maps.transformValues(entities, new NullPermeableFunction<DBEntity, MyMemberStatus>() {
            @Override
            protected MyMemberStatus applySafe(@Nonnull final DBEntity input) {
                final EntityMemberWithEntityType member = memberships.get(input.getId());
                return new MyMemberStatus(member != null ? member.getRoles() : ImmutableSet.<EntityMemberRole> of(),
                        isEntityClosed(input));
            }
        }));
    }

    @Override
    @Nonnull
    public ImmutableListMultimap<EntityId, DBPrivacySelection> getPrivacySelectedAuthoritiesFromDB(
            final Set<EntityId> entityIds) {
        return _entityDataService.getPrivacySelectedAuthorities(entityIds);
    }

    /**
     * Version changes only notify the update handler.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void handleEntityVersionEvent(@Nonnull final EntityVersionUpdateEvent updateEvent) {
        final EntityId entityId = updateEvent.getVersion().getEntityId();
        _updateHandler.onChange(new EntityUpdateEvent(entityId));
    }

    /**
     * Releases move the modify date forward, for every type.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void handleEntityVersionEvent(@Nonnull final EntityVersionReleaseEvent releaseEvent) {
        updateEntityModifyDate(releaseEvent.getVersion().getEntityId(), false);
    }

    /**
     * Deleted versions only notify the update handler.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void handleEntityVersionDeleteEvent(@Nonnull final EntityVersionDeletedEvent deleteEvent) {
        final EntityId entityId = deleteEvent.getEntityId();
        _updateHandler.onChange(new EntityUpdateEvent(entityId));
    }

    /**
     * Collects parents with getAllParents, drops nulls and returns infos sorted by name, not by
     * depth.
     */
    @Override
    @Nonnull
    public ImmutableList<EntityInfo> getParentsEntityInfosSortedByName(final EntityId id,
            final boolean includeStartPointInResult, final boolean noDuplicates,
            final EntityService.SearchDepth searchDepth,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        final Iterator<ObjectWithDepth<DBEntity>> parents = getAllParents(id, includeStartPointInResult, noDuplicates,
                searchDepth);
        final ImmutableList<DBEntity> entities = ImmutableList
                .copyOf(Iterators.filter(Iterators.transform(parents, ObjectWithDepth.<DBEntity> getObjectFunction()),
                        Predicates.notNull()));

        final ImmutableMap<EntityId, EntityInfo> entityInfos = createInfos(entities, authorizationContext);
        return Ordering.from(EntityInfo.NAME_COMPARATOR).immutableSortedCopy(entityInfos.values());
    }

    /** Map {@link VisibleActionSet} to corresponding list of {@link Action Actions}. */
    @Nonnull
    private ImmutableSet<Action> getActionsFor(@Nonnull final VisibleActionSet actionEnv) {
        // Other action environments get no entity actions.
        switch (actionEnv) {
            case OPTIONS_MODULE:
                return getClientCheckEntityActions();
            case SEARCH_BADGES:
                return getEntityBadgeActions();
            default:
                return ImmutableSet.of();
        }
    }

    /**
     * Actions allowed per entity: permitted actions of the chosen set, subscribe or unsubscribe
     * from the subscription status, and archive when the version service allows it. subscriptions
     * needs an entry for every id in entities.
     */
    @Nonnull
    @Override
    public ImmutableSetMultimap<EntityId, Action> getAllowedEntityActions(
            @Nonnull final Set<EntityId> entities,
            @Nonnull final VisibleActionSet actionEnv, @Nonnull final Map<? extends ItemId, SubscriptionStatus> subscriptions,
            @Nonnull final AuthorizationCheckContextWithUserId auth) {
        final ImmutableSetMultimap.Builder<EntityId, Action> result = ImmutableSetMultimap.builder();
        final ImmutableSetMultimap<Optional<EntityId>, Action> may = auth.mayByIds(entities, getActionsFor(actionEnv));

        // Archive rights come from the version service in one call for all ids.
        final ImmutableSet<EntityId> mayArchive = _entityVersionService.mayArchiveEntities(entities, auth);

        for (final EntityId id : entities) {
            result.putAll(id, may.get(Optional.of(id)));

            final de.braretix.onx.like.shared.model.SubscriptionStatus subscriptionStatus = subscriptions.get(id);
            if (subscriptionStatus.maySubscribe()) {
                result.put(id, StaticItemAction.LIKE_SUBSCRIBE);
            }
            if (subscriptionStatus.mayUnsubscribe()) {
                result.put(id, StaticItemAction.UNLIKE_UNSUBSCRIBE);
            }
            if (mayArchive.contains(id)) {
                result.put(id, StaticEntityAction.ENTITY_ARCHIVE);
            }
        }

        return result.build();
    }

    /**
     * Loads the explicit subscription status for all ids and delegates.
     */
    @Nonnull
    @Override
    public ImmutableSetMultimap<EntityId, Action> getAllowedEntityActions(
            @Nonnull final Set<EntityId> entities,
            @Nonnull final VisibleActionSet actionEnv, @Nonnull final AuthorizationCheckContextWithUserId auth) {

        final ImmutableMap<ItemId, de.braretix.onx.like.shared.model.SubscriptionStatus> subscriptions = _likeService
                .getExplicitSubscriptionStatus(entities, auth);
        return getAllowedEntityActions(entities, actionEnv, subscriptions, auth);
    }

    @Nonnull
    @Override
    public MenuCreateEntityInfo getPageMenuCreateEntityInfo(
            @Nonnull final AuthorizationCheckContext authorizationContext) {
        return getMenuCreateEntityInfo(CoreApp.SOCIAL, authorizationContext);
    }

    @Nonnull
    @Override
    public MenuCreateEntityInfo getNewsMenuCreateEntityInfo(
            @Nonnull final AuthorizationCheckContext authorizationContext) {
        return getMenuCreateEntityInfo(CoreApp.ARCHIVED_NEWS, authorizationContext);
    }

    /**
     * Two-stage filter: types of the app that may be created from the start page, then those the
     * user may create at all. Example: app types {A, B}, start-page create allowed for both,
     * create allowed only for A gives {A}. With no start-page type the default entity id is left
     * null.
     */
    @Nonnull
    private MenuCreateEntityInfo getMenuCreateEntityInfo(@Nonnull final CoreApp app,
            @Nonnull final AuthorizationCheckContext authorizationContext) {
        // Each type maps to its own start-page action; uniqueIndex requires them distinct.
        final ImmutableMap<DynamicAction, EntityType> startpageCreateActions = Maps.uniqueIndex(
                _entityTypeAppMappingService.getEntityTypesForApp(app), Actions::startpageCreateEntity);
        final ImmutableSet<Action> createOnStartpageAllowedActions = authorizationContext
                .may(startpageCreateActions.keySet());

        final Collection<EntityType> allowedEntityTypesOnStartPage = Maps.filterKeys(startpageCreateActions,
                Predicates.in(createOnStartpageAllowedActions)).values();

        if (allowedEntityTypesOnStartPage.isEmpty()) {
            return new MenuCreateEntityInfo(ImmutableSet.of(), null);
        }

        final ImmutableMap<DynamicAction, EntityType> createActions = Maps.uniqueIndex(allowedEntityTypesOnStartPage,
                Actions::entityCreate);
        final ImmutableSet<Action> createAllowedAction = authorizationContext.may(createActions.keySet());
        final ImmutableSet<EntityType> allowedEntityTypes = ImmutableSet
                .copyOf(Maps.filterKeys(createActions, Predicates.in(createAllowedAction)).values());
        // The default entity id comes from settings.
        return new MenuCreateEntityInfo(allowedEntityTypes, _settings.getDefaultEntityId());
    }

    /**
     * Needs read permission. Returns the visible selected roles for visibility, joining, join
     * request and inviting, and whether a workstream-public role is among the visibility roles.
     */
    @Nonnull
    @Override
    public EntityInfoTabPrivacySettings getEntityInfoTabPrivacySettings(@Nonnull final EntityId entityId,
            @Nonnull final AuthorizationCheckContext authorizationContext) {
        DBEntity entity = getByIdNotNull(entityId);
        EntityItem item = new EntityItem(entity);
        authorizationContext.check(item, StaticEntityAction.ENTITY_READ_DETAILS);

        final ImmutableSet<String> workstreamPublicRoles = FluentIterable
                .from(_configService.getWorkstreamPublicRoles()).transform(Role.TO_NAME).toSet();

        final ImmutableSetMultimap<DBPrivacyType, String> privacySettings = getPrivacySelectedAuthorityNames(item,
                ImmutableSet.of(DBPrivacyType.VISIBILITY, DBPrivacyType.JOINING, DBPrivacyType.JOIN_REQUEST,
                        DBPrivacyType.INVITING));
        // True when any workstream-public role is selected for visibility.
        boolean workstreamPublicVisible = !Collections.disjoint(workstreamPublicRoles,
                privacySettings.get(DBPrivacyType.VISIBILITY));

        final ImmutableListMultimap<DBPrivacyType, AuthorityModel> allAvailableRuleAuthNames = _entityConfig
                .getAllAvailableRuleAuthNames(entity.getType());
        return new EntityInfoTabPrivacySettings(
                getVisibleRoles(allAvailableRuleAuthNames, privacySettings, DBPrivacyType.VISIBILITY),
                getVisibleRoles(allAvailableRuleAuthNames, privacySettings, DBPrivacyType.JOINING),
                getVisibleRoles(allAvailableRuleAuthNames, privacySettings, DBPrivacyType.JOIN_REQUEST),
                getVisibleRoles(allAvailableRuleAuthNames, privacySettings, DBPrivacyType.INVITING),
                workstreamPublicVisible, !workstreamPublicRoles.isEmpty());
    }
    @Nonnull
    private ImmutableSet<String> getVisibleRoles(@Nonnull final Multimap<DBPrivacyType, AuthorityModel> allAvailableRuleAuthNames,
            @Nonnull final SetMultimap<DBPrivacyType, String> privacySettings, @Nonnull final DBPrivacyType type) {
        return getVisibleRoles(privacySettings.get(type), allAvailableRuleAuthNames.get(type));
    }
    /**
     * Selected names that are available for the type and flagged visible, in the order of the
     * available list.
     */
    @Nonnull
    private ImmutableSet<String> getVisibleRoles(@Nonnull final Set<String> privacySetting,
            @Nonnull final Iterable<? extends AuthorityModel> availableRuleAuthNames) {
        return FluentIterable.from(availableRuleAuthNames) //
                .filter(Predicates.compose(Predicates.in(privacySetting), AuthorityModel.TO_NAME)) //
                .filter(AuthorityModel.IS_VISIBLE) //
                .transform(AuthorityModel.TO_NAME).toSet();
    }

    /**
     * Needs read permission; returns the visible selected roles of one privacy type, in the
     * config's order.
     */
    @Nonnull
    @Override
    public ImmutableSet<String> getPrivacySettings(@Nonnull EntityId entityId, @Nonnull DBPrivacyType type,
            @Nonnull AuthorizationCheckContext authCtx) {
        DBEntity entity = InvalidIdServiceException.check(getById(entityId));

        EntityItem entityItem = new EntityItem(entity);
        authCtx.check(entityItem, StaticEntityAction.ENTITY_READ_DETAILS);

        final ImmutableSet<String> rawRoleNames = getPrivacySelectedAuthorityNames(entityItem, type);
        final ImmutableList<AuthorityModel> availableRuleAuthNames = _entityConfig.getAvailableRuleAuthNames(entity.getType(),
                type);
        return getVisibleRoles(rawRoleNames, availableRuleAuthNames);
    }

    @Override
    public void updateLastDriveChangeVersion(final EntityId entityId, final int newLastDriveChangeVersion) {
        _entityDataService.updateLastDriveChangeVersion(entityId, newLastDriveChangeVersion);
    }

    /**
     * Compares parent-side clones of both link lists as sets, so order and null clones are
     * ignored.
     */
    @Override
    public boolean areLinkedEntitiesEqual(final DBEntity e0, final DBEntity e1) {
        return Objects.equal(FluentIterable.from(e0.getLinkedEntities())//
                .transform(DBEntityLink.CLONE_PARENT_SIDE)//
                .filter(Predicates.notNull()).toSet(), //
                FluentIterable.from(e1.getLinkedEntities()) //
                .transform(DBEntityLink.CLONE_PARENT_SIDE) //
                .filter(Predicates.notNull()).toSet());
    }

    /**
     * Tabs visible for the type, given the checked tab actions and the linked privacy.
     */
    @Override
    @Nonnull
    public ImmutableSet<EditEntityHistoryTokenTabName> getVisibleEntityEditTabs(
	    @Nonnull final EntityType type,
	    @Nonnull final ImmutableSet<Action> tabPermissions,
	    @Nonnull final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> entityLinkedPrivacy) {
        return new VisibleEntityEditTabPredicate(type, tabPermissions, entityLinkedPrivacy).allVisible();
    }

    /**
     * App of the entity itself or of the entity that owns the item; the default entity app when
     * none is found.
     */
    @Override
    @Nonnull
    public CoreApp getAppForGlobalId(@Nonnull final GlobalId globalId) {
        final DBEntity entity = getParentEntity(globalId);
        return entity != null ? getAppForEntityType(entity.getType()) : CoreApp.ENTITY_DEFAULT;
    }

    /**
     * Entity ids are looked up directly; other ids go through the item service, and invalid ids
     * give null.
     */
    @CheckForNull
    private DBEntity getParentEntity(@Nonnull final GlobalId globalId) {
        if (globalId instanceof EntityId) {
            return getById((EntityId) globalId);
        }

        try {
            return _itemService.getParentEntity(globalId);
        } catch (final InvalidIDException e) {
            return null;
        }
    }

    @Override
    @Nonnull
    public CoreApp getAppForEntityType(@Nonnull final EntityType entityType) {
        return _entityTypeAppMappingService.getAppForEntityType(entityType);
    }

    @Nonnull
    @Override
    public Set<EntityId> getAllForTenant(@Nonnull TenantId tenantId) {
        return _entityDAO.getAllForTenant(tenantId);
    }

    /**
     * Null for a null id or an unknown tenant.
     */
    @Override
    @CheckForNull
    public String getTenantName(@Nullable TenantId tenantId) {
        if (tenantId == null) {
            return null;
        }
        java.util.Optional<Tenant> tenant = _tenantService.getTenantById(tenantId);
        return tenant.map(Tenant::getName).orElse(null);
    }

    /**
     * Adds the role to visibility for each existing entity that lacks it; each entity is saved in
     * its own transaction.
     */
    @Override
    public void allowEntityReadForTenantReaders(@Nonnull Set<EntityId> entityIds, @Nonnull String allowForRole) {
        Map<EntityId, DBEntity> entityMap = getByIds(entityIds);
        entityMap.values().forEach(entity -> addAuthorityToPrivacyTypeForEntity(entity, DBPrivacyType.VISIBILITY,
                currentRoles -> !currentRoles.contains(allowForRole), allowForRole));
    }

	/**
	 * Adds the role to entity edit only where the member role already may edit.
	 */
	@Override
	public void allowEntityEditForRoleIfMemberMayEdit(Set<EntityId> entityIds, String allowForRole) {
		Map<EntityId, DBEntity> entityMap = getByIds(entityIds);
		entityMap.values().forEach(entity -> addAuthorityToPrivacyTypeForEntity(entity,
				DBPrivacyType.ENTITY_EDIT,
				currentRoles -> currentRoles.contains(StaticPredefinedRole.ENTITY_MEMBER.getName()),
				allowForRole));
	}

	/**
	 * Per entity: reads the current names of the type, asks the predicate whether to add, and if
	 * so replaces the type's selection with the old names, the new role and forced options. Events
	 * fire after the transaction.
	 */
	private void addAuthorityToPrivacyTypeForEntity(DBEntity entity, DBPrivacyType privacyType, java.util.function.Predicate<Set<String>> shouldAuthorityAddedToPrivacySettings, String authorityToAdd) {
		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				savePrivacySelectedAuthorities(entity.getId(), new PrivacyModifyCommand() {

					@Override
					public ImmutableList<DBPrivacySelection> execute(ImmutableList<DBPrivacySelection> currentSelection) {
						final Set<String> currentAllowedAuthoritiesForType = currentSelection.stream()
								.filter(s -> s.getPrivacyType().equals(privacyType))
								.map(DBPrivacySelection::getAuthorityName)
								.collect(Collectors.toUnmodifiableSet());

						// Returning the selection unchanged still goes through the save, which
						// then finds no effective change.
						if (!shouldAuthorityAddedToPrivacySettings.test(currentAllowedAuthoritiesForType)) {
							return currentSelection;
						}

						final ImmutableSet<String> newAuthoritiesForType = ImmutableSet.<String>builder()
								.addAll(currentAllowedAuthoritiesForType)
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
		eventCollector.fireEvents(_eventBus);
	}

	/**
	 * Decides which parents getAllParents follows. For the admin and member depths a parent is
	 * expanded and returned only if the child's link to it inherits admins or members and config
	 * enables that for the type pair; other depths follow every parent. The start entity can be
	 * excluded from results.
	 */
	private class ParentSearchPredicates implements EntityService.SearchPredicates {

		/**
		 * Entities seen by expand, by id, so a parent can find the child it was reached from;
		 * filled only for the two inheritance depths.
		 */
		private final Map<EntityId, DBEntity> _entities = new HashMap<>();
		private final boolean _includeStartPointInResult;
		private final EntityService.SearchDepth _searchDepth;
		private final EntityId _id;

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
						public boolean check(DBEntityLink entityLink, DBEntity parentEntity, DBEntity childEntity) {
							return entityLink.isInheritsAdmins() && _entityConfig.inheritsAdminEnabled(parentEntity.getType(), childEntity.getType());
						}
					});
				case DIRECT_AND_INDIRECT_MEMBER_PARENTS:
					return checkInheritsAdminMemberExpand(e, childBefore, new CheckInheritsHandler() {
						@Override
						public boolean check(DBEntityLink entityLink, DBEntity parentEntity, DBEntity childEntity) {
							return entityLink.isInheritsMembers() && _entityConfig.inheritsMemberEnabled(parentEntity.getType(), childEntity.getType());
						}
					});
				default:
					return true;
			}
		}

		/**
		 * SearchIterator calls expand on an entity before its parents are queued, so the child is
		 * cached when its parents arrive.
		 */
		private boolean checkInheritsAdminMemberExpand(
				@Nonnull DBEntity parentEntity,
				@Nullable EntityId childEntityId,
				@Nonnull CheckInheritsHandler handler) {
			_entities.put(parentEntity.getId(), parentEntity);
			// The start entity has no child; a null key finds nothing in the HashMap and the start
			// is expanded.
			DBEntity childEntity = _entities.get(childEntityId);
			if (childEntity == null) {
				return true;
			}
			// Looks for the child's link to this parent; the first matching link decides.
			for (DBEntityLink l : childEntity.getLinkedEntities()) {
				if (l.getLinkedEntityId().equals(parentEntity.getId())) {
					return handler.check(l, parentEntity, childEntity);
				}
			}
			// Without a matching link the parent is not followed.
			return false;
		}

		/**
		 * Results are the entities expand would follow, minus the start when it is excluded;
		 * isResult calls expand again with the same arguments.
		 */
		@Override
		public boolean isResult(DBEntity e, int depth, EntityId childBefore) {
			if (!_includeStartPointInResult && _id.equals(e.getId())) {
				return false;
			}
			return expand(e, depth, childBefore);
		}
	}

	/**
	 * Decides from the link and the entity pair whether inheritance continues upward.
	 */
	private static interface CheckInheritsHandler {

		public boolean check(@Nonnull DBEntityLink entityLink, @Nonnull DBEntity parentEntity, @Nonnull DBEntity childEntity);
	}

	/**
	 * Lazy breadth-first iterator over entities reachable through parent links. Ids of the next
	 * level collect in _idList and are loaded in one getByIds call when the queue runs dry. Each
	 * dequeued entity is expanded if the predicates allow, then returned only if isResult accepts
	 * it.
	 */
	private static class SearchIterator implements Iterator<ObjectWithDepth<DBEntity>> {

		/**
		 * Lookahead filled by hasNext and cleared by next; null means not yet computed or
		 * exhausted.
		 */
		private ObjectWithDepth<DBEntity> _nextResult = null;
		/**
		 * Loaded entities of the current level, in queue order.
		 */
		private final Queue<ObjectWithDepth<DBEntity>> _queue = Lists.newLinkedList();
		/**
		 * Ids waiting to be loaded as the next level, with their depth and the child id they were
		 * reached from.
		 */
		private final List<ObjectWithDepth<EntityId>> _idList = Lists.newLinkedList();
		/**
		 * Every id queued so far, starts included; consulted only when skipping duplicates.
		 */
		private final Set<EntityId> _visitedIds = Sets.newHashSet();
		private final EntityService.SearchPredicates _pred;
		private final EntityService _entityService;
		private final boolean _skipDuplicates;

		SearchIterator(Collection<EntityId> starts, EntityService.SearchPredicates pred, EntityService entityService, boolean skipDuplicates) {
			_pred = pred;
			for (EntityId s : starts) {
				_idList.add(new ObjectWithDepth<EntityId>(s, 0, null));
			}
			// Start ids are marked visited so a link back to a start is not queued again when
			// skipping duplicates.
			_visitedIds.addAll(starts);
			_entityService = entityService;
			_skipDuplicates = skipDuplicates;
		}

		/**
		 * Loads all pending ids in one batch and queues those that exist, keeping their order;
		 * missing ones are dropped.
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
		 * Returns null only when both the queue and the pending ids are empty.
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
		 * Pulls entities until one is a result or none is left. Example: start S with parent P; S
		 * at depth 0 is expanded, queuing P at depth 1 with child S; if S is not a result, P is
		 * loaded and tested next.
		 */
		private void fillNextResult() {
			ObjectWithDepth<DBEntity> e = null;
			do {
				e = nextFromQueue();
				// Expansion is decided before isResult, so an entity can be expanded without being
				// returned and the other way round.
				if (e != null && _pred.expand(e.getObject(), e.getDepth(), e.getChildEntityId())) {
					for (DBEntityLink l : e.getObject().getLinkedEntities()) {
						// With duplicates allowed, a parent reachable along two paths is queued
						// twice.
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
			// Null here ends the iteration.
			_nextResult = e;
		}

		/**
		 * Computes the next result at most once per call to next.
		 */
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

		/**
		 * Advancing clears the lookahead so the following hasNext searches again.
		 */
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

	/**
	 * Search badge visitor that keeps entity badges as infos and maps every other kind to null.
	 */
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
		public EntityInfo visitConversation(ConversationSearchResultBadgeModel conversation) {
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

	/**
	 * Rewrites a privacy selection list inside savePrivacySelectedAuthorities; the helpers replace
	 * the entries of one privacy type.
	 */
	private abstract class PrivacyModifyCommand implements Command<ImmutableList<DBPrivacySelection>> {

		/**
		 * Replaces every entry of the type with the new names plus forced options, keeping other
		 * types in their order and appending the new ones. Example: [V:A, J:B] with new V {C} and
		 * forced V {D} gives [J:B, V:C, V:D]. A null setting leaves the list as it is; an empty
		 * one leaves only forced names.
		 */
		@Nonnull
		protected ImmutableList<DBPrivacySelection> setPrivacySettingsForType(@Nonnull ImmutableList<DBPrivacySelection> destination, @Nonnull DBPrivacyType type, @Nullable Collection<String> newSetting, @Nonnull EntityType entityType) {
			if (newSetting == null) {
				return destination;
			}
			ImmutableSet<String> privacySettings = joinWithForcedAuthorityNamesForRight(newSetting, entityType, type.getRight());
			ImmutableList.Builder<DBPrivacySelection> result = ImmutableList.builder();
			for (DBPrivacySelection privacySelection : destination) {
				if (!type.equals(privacySelection.getPrivacyType())) {
					result.add(privacySelection);
				}
			}
			result.addAll(createPrivacySelection(privacySettings, type));

			return result.build();
		}

		/**
		 * Applies each map entry in turn, each working on the result of the previous one; an empty
		 * map returns the origin.
		 */
		@Nonnull
		protected ImmutableList<DBPrivacySelection> setPrivacySettingsForType(@Nonnull ImmutableList<DBPrivacySelection> origin, @Nonnull Map<DBPrivacyType, Collection<String>> newSettings, @Nonnull EntityType entityType) {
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

	/**
	 * Decides per edit tab whether it is shown, by visiting each tab name with the checked
	 * permissions, the type config and the linked privacy.
	 */
	@ParametersAreNonnullByDefault
	private class VisibleEntityEditTabPredicate implements Predicate<EditEntityHistoryTokenTabName>, EditEntityHistoryTokenTabName.Visitor<Boolean> {

		private final Set<? extends Action> _permissions;
		private final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> _entityLinkedPrivacy;
		private final EntityType _entityType;

		public VisibleEntityEditTabPredicate(EntityType entityType, Set<? extends Action> permissions, ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> entityLinkedPrivacy) {
			_entityType = entityType;
			_permissions = permissions;
			_entityLinkedPrivacy = entityLinkedPrivacy;
		}

		@Override
		public boolean apply(@Nullable EditEntityHistoryTokenTabName input) {
			return input != null && input.accept(this);
		}

		/**
		 * The base tab is visible whatever the permissions.
		 */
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

		/**
		 * Needs the image tab right and either logos or icons enabled for the type.
		 */
		@Override
		public Boolean visitImage() {
			return Boolean.valueOf(_permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.IMAGE)) && (_entityConfig.logoActivated(_entityType) || _entityConfig.iconActivated(_entityType)));
		}

		/**
		 * Needs the privacy tab right plus something to set: a visible inviting or newsletter
		 * option, or any linked privacy row.
		 */
		@Override
		public Boolean visitPrivacy() {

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

		/**
		 * Tests every tab name in enum order and keeps the visible ones.
		 */
		@Nonnull
		public ImmutableSet<EditEntityHistoryTokenTabName> allVisible() {
			return ImmutableSet.copyOf(Iterators.filter(
					Iterators.forArray(EditEntityHistoryTokenTabName.values()),
					this
			));
		}
	}
}
