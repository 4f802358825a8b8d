/*
 * Serves wiki content for entities: it reads wikis, their versions and their sections through the
 * read data service, checks or filters them against authorization contexts, and writes new
 * versions and sections through the write data service inside transactions. Reading a wiki starts
 * from its parent entity, whose current entity version is mapped to a wiki version; when no wiki
 * version is linked yet, one with a single default section is created. Saving and restoring both
 * first confirm that the caller's version is still the newest, then insert a new version and write
 * its sections at positions counted up from zero. Who may read a section depends on role options
 * read from the config file under the path of entity type, wiki and section-read right. Version
 * creation collects server events in a list and posts them to the event bus once the transaction
 * callback has returned.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.html.HtmlEscapers;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.common.business.AntiSamyService;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.boolexpr.EvalException;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.IEntityVersion;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ConcurrentUpdateException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.model.right.StaticRight;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.multiwiki.business.MultiWikiReadDataService;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.business.MultiWikiWriteDataService;
import de.braretix.onx.multiwiki.business.events.MultiWikiVersionCreatedEvent;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionChangedEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionClientModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiSectionUnchangedEditModel;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.IMultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.IMultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.IMultiWikiVersionSection;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.person.business.attributes.i18n.MultiLangBook;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.util.server.HtmlDiffUtil;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.xml.transform.TransformerConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.xml.sax.SAXException;

@Service
public class MultiWikiServiceImpl
    implements MultiWikiService {
  private static final Logger LOG = LoggerFactory.getLogger(MultiWikiServiceImpl.class);
  
  /**
   * Actions reported to the client in the wiki model, and only when the wiki is not being viewed
   * as another role.
   */
  private final static ImmutableSet<Action> WIKI_CHECK_ACTIONS =
      ImmutableSet.of(StaticAction.MULTI_WIKI_SAVE, StaticAction.MULTI_WIKI_VIEW_AS_ROLE);
  
  @Autowired
  private Settings _settings;
  
  @Autowired
  private I18nService _i18nService;

  @Autowired
  private AlbumService _albumService;

  @Autowired
  private TransactionHelper _transactionHelper;

  @Autowired
  private MultiWikiReadDataService _multiWikiReadDataService;

  @Autowired
  private MultiWikiWriteDataService _multiWikiWriteDataService;

  @Autowired
  private EntityConfigService _entityConfigService;

  @Autowired
  private EntityVersionService _entityVersionService;

  @Autowired
  private EntityService _entityService;

  @Autowired
  private JCEventBus _eventBus;

  @Autowired
  private ConfigFileService _configFileService;

  @Autowired
  private PersonService _personService;

  @Autowired
  private PersonRoleService _personRoleService;

  @Autowired
  private EntityAdministrationWorkflowService _entityAdministrationService;

  /**
   * Cleans the HTML of changed section text before it is stored on save.
   */
  @Autowired
  private AntiSamyService _antiSamyService;

  /**
   * Supplies each person's stored default role for viewing a wiki, which the module data request
   * uses.
   */
  @Autowired
  private PersonSettingService _personSettingService;

  /**
   * Looks up a single wiki through the batch lookup with a one-element set.
   * InvalidIDException.check gets the map entry for the id, which is null when the id is unknown.
   */
  @Nonnull
  private MultiWiki getMultiWikiByIdNonnull(@Nonnull final MultiWikiId id)
      throws InvalidIDException {
    return InvalidIDException.check(id, _multiWikiReadDataService.getWikisByIds(ImmutableSet.of(id)).get(id));
  }

  /**
   * Same one-element batch lookup as for wikis, but for a wiki version.
   */
  @Nonnull
  private MultiWikiVersion getWikiVersionByIdNonnull(@Nonnull final MultiWikiVersionId id)
      throws InvalidIDException {
    return InvalidIDException.check(id, _multiWikiReadDataService.getWikiVersionsByIds(ImmutableSet.of(id)).get(
        id));
  }

  /**
   * The version is loaded before the read check runs, so an unknown id fails during the lookup
   * rather than during authorization.
   */
  @Override
  public MultiWikiVersion getWikiVersionById(final MultiWikiVersionId id,
      final AuthorizationCheckContext authCtx)
      throws InvalidIDException {
    // Throws InvalidIDException for an unknown id before any authorization takes place.
    final MultiWikiVersion version = getWikiVersionByIdNonnull(id);
    authCtx.check(version, StaticAction.MULTI_WIKI_READ);
    return version;
  }

  /**
   * One-element batch lookup for a single section of a wiki version.
   */
  @Nonnull
  private MultiWikiVersionSection getWikiSectionByIdNonnull(
      @Nonnull final MultiWikiVersionSectionId id)
      throws InvalidIDException {
    return InvalidIDException.check(id, _multiWikiReadDataService.getWikiSectionsByIds(ImmutableSet.of(id))
        .get(id));
  }

  /**
   * Reads the section, then rebuilds it so that its selected read roles hold only verified role
   * names, and runs the read check on that rebuilt copy. Building the function loads the same
   * section again with the non-null lookup, so an unknown id throws there.
   */
  @Override
  public MultiWikiVersionSection getWikiSectionById(final MultiWikiVersionSectionId id,
      final AuthorizationCheckContext authCtx)
      throws InvalidIDException {
    final MultiWikiVersionSection sectionFromDb = _multiWikiReadDataService.getWikiSectionsByIds(
        ImmutableSet.of(id)).get(id);
    // The function resolves the section's version, wiki and entity type, so all of these must
    // exist.
    final MultiWikiVersionSection section = versionSectionModelFunction(id).apply(
        sectionFromDb);
    authCtx.check(section, StaticAction.MULTI_WIKI_READ);
    return section;
  }

  /**
   * Resolves the chain from section to version to wiki to entity type once, and captures the wiki
   * and the entity type in the returned function. The function then copies any section it is
   * given, replacing the section's selected read roles with the verified subset. The lookups use
   * the given id, not the section later passed to apply.
   */
  @Nonnull
  private Function<MultiWikiVersionSection, MultiWikiVersionSection> versionSectionModelFunction(
      @Nonnull final MultiWikiVersionSectionId id)
      throws InvalidIDException {
    final MultiWikiVersionSection versionSection = getWikiSectionByIdNonnull(id);
    final MultiWikiVersion wikiVersion = getWikiVersionByIdNonnull(versionSection.getParentId());
    final MultiWiki parentWiki = getMultiWiki(wikiVersion);
    final EntityType parentEntityType = getEntityType(parentWiki.getId());
    return new Function<MultiWikiVersionSection, MultiWikiVersionSection>() {
      @Override
      public MultiWikiVersionSection apply(final MultiWikiVersionSection section) {
        // Null input yields null, so a missing section passes through to the caller's read check
        // unchanged.
        if (section == null) {
          return null;
        }
        final ImmutableSet<String> verifiedRoleNameList =
            getVerifiedRoleNames(section.getSelectedRolesAllowedToRead(), parentWiki.getId(), parentEntityType);
        return new MultiWikiVersionSection(section, verifiedRoleNameList);
      }
    };
  }

  /**
   * Builds the conversion from a stored section to the client model. The wiki, entity type and
   * version id are fixed for each call, but getVerifiedRoleNames loads the wiki's config options
   * again for every section that is converted.
   */
  @Nonnull
  private Function<MultiWikiVersionSection, MultiWikiSectionClientModel> sectionClientModelFunction(
      @Nonnull final MultiWiki parentWiki, @Nonnull final EntityType parentEntityType,
      @Nonnull final MultiWikiVersionId parentWikiVersionId)
      throws InvalidIDException {
    return new Function<MultiWikiVersionSection, MultiWikiSectionClientModel>() {
      @Override
      public MultiWikiSectionClientModel apply(final MultiWikiVersionSection section) {
        if (section == null) {
          return null;
        }
        // Only role names that the config accepts for this wiki reach the client. The order is
        // that of the verified set: forced options first.
        final ImmutableList<String> verifiedRoleNameList =
            getVerifiedRoleNames(section.getSelectedRolesAllowedToRead(), parentWiki.getId(), parentEntityType)
                .asList();
        return new MultiWikiSectionClientModel(section.getSectionId(), section.getHeadline(),
            section.getText(), verifiedRoleNameList, parentWikiVersionId);
      }
    };
  }

  /**
   * Entry point for the entity's module: it finds the entity's wiki, takes the user's stored
   * default view-as role and delegates to getCurrentWiki. The stored role may be null, which means
   * the user's own view.
   */
  @Override
  public MultiWikiClientModel getModuleData(
      final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity,
      final ComponentType componentType) throws InvalidIDException {
    final MultiWikiId wikiId = getWikiIdByParentId(entity.getId());
    final PersonId personId = authorizationContext.getUserId();
    final String roleToViewMultiWiki = getDefaultViewRole(personId);
    return getCurrentWiki(wikiId, roleToViewMultiWiki, authorizationContext);
  }

  /**
   * Returns null when the person's settings hold no role, and getCurrentWiki treats that as no
   * view-as role.
   */
  @CheckForNull
  private String getDefaultViewRole(@Nullable final PersonId personId) {
    return _personSettingService.getSettings(personId).getRoleToViewMultiWiki();
  }

  /**
   * Builds the client model of the wiki content that is current for its parent entity, optionally
   * as seen by another role. Three things are derived: which role to apply, which roles the user
   * may choose for viewing, and which context and action filter the sections.
   */
  @Override
  public MultiWikiClientModel getCurrentWiki(final MultiWikiId wikiId,
      final String viewAsMemberOfRole, final AuthorizationCheckContextWithUserId currentUserAuthCtx)
      throws InvalidIDException {
    final MultiWiki wiki = getMultiWikiByIdNonnull(wikiId);
    // A single query tells which of the three actions the user has on the wiki; the checks below
    // test this set.
    final ImmutableSet<Action> may =
        currentUserAuthCtx.may(wiki, StaticAction.MULTI_WIKI_VIEW_AS_ROLE, StaticAction.MULTI_WIKI_SAVE,
            StaticAction.MULTI_WIKI_READ);
    final boolean mayViewAsRole = may.contains(StaticAction.MULTI_WIKI_VIEW_AS_ROLE);
    final EntityId parentEntityId = wiki.getParentId();
    final DBEntity parentEntity = _entityService.getByIdNotNull(parentEntityId);

    ImmutableList<AuthorityModel> rolesForViewAs = ImmutableList.of();
    // All read-role options configured for this wiki, including invisible ones; they are filtered
    // for visibility only when the model is built.
    final ImmutableList<AuthorityModel> rolesAvailableByConfig =
        ImmutableList.copyOf(getVisibilityRoleNames(parentEntity.getType(), wikiId));

    // The requested role is kept only if the user may view as a role and the name is a configured
    // option. Example: a request for a name that is not in the config turns into null, and the
    // wiki is then read normally.
    String roleToApply =
        mayViewAsRole ? isValidRoleByConfig(viewAsMemberOfRole, rolesAvailableByConfig) ? viewAsMemberOfRole
            : null :
            null;

    if (mayViewAsRole) {
      // Users who may save are offered every configured role for viewing.
      if (may.contains(StaticAction.MULTI_WIKI_SAVE)) {
        rolesForViewAs = ImmutableList.copyOf(rolesAvailableByConfig);
      } else if (may.contains(StaticAction.MULTI_WIKI_READ)) {
        // Users with read right alone may only view as roles they actually hold on the wiki. The
        // option names are resolved to Role objects so that the context can report which of them
        // the user has.
        final ImmutableSet<Role> rolesFromAuthorities = getRolesFromAuthorities(rolesAvailableByConfig);
        final ImmutableSet<String> personAuthorities =
            AuthorityUtil.names(currentUserAuthCtx.hasAuthorities(wiki, rolesFromAuthorities));
        // A requested role that the user does not hold is dropped, and the user sees the wiki as
        // themselves.
        if (!personAuthorities.contains(roleToApply)) {
          roleToApply = null;
        }
        // The choice list is filled only when the user holds at least two of the configured roles.
        // With one or none it stays empty, since there would be nothing to switch between.
        if (personAuthorities.size() >= 2) {
          final ImmutableMap<String, AuthorityModel> configAuthorityMap =
              Maps.uniqueIndex(rolesAvailableByConfig, AuthorityModel.TO_NAME);
          // Maps each held role name back to its config model and drops names without one. The
          // order follows the held-role set.
          rolesForViewAs =
              FluentIterable.from(personAuthorities).transform(Functions.forMap(configAuthorityMap, null))
                  .filter(Predicates.notNull()).toList();
        }
      }
    }

    final StaticAction action;
    final AuthorizationCheckContext authCtx;

    // Viewing as a role swaps in a context that holds that role's implicit roles, together with
    // the read action variant that skips the entity check. Otherwise the user's own context and
    // the plain read action are used.
    if (roleToApply != null) {
      action = StaticAction.MULTI_WIKI_READ_WITHOUT_ENTITY_CHECK;
      authCtx = currentUserAuthCtx.getContextForRoles(getImplicitUserRolesFor(roleToApply));
    } else {
      action = StaticAction.MULTI_WIKI_READ;
      authCtx = currentUserAuthCtx;
    }
    // The current version is resolved with the user's own context, not the role context. When the
    // entity version has no wiki version linked yet, this call creates one.
    final ImmutableMap<EntityId, MultiWikiVersionId> currentMultiWikiVersions =
        getCurrentMultiWikiVersions(ImmutableMap.of(parentEntityId, parentEntity),
            ImmutableMap.of(parentEntityId, wikiId), currentUserAuthCtx);
    // Throws for the parent entity id when no version could be mapped, for example when the entity
    // has no current entity version.
    final MultiWikiVersionId versionId =
        InvalidIDException.check(parentEntityId, currentMultiWikiVersions.get(parentEntityId));

    return getCurrentWikiInternal(wiki, versionId, action, authCtx, rolesAvailableByConfig, rolesForViewAs,
        roleToApply);

  }

  /**
   * The role set a viewer in the named role would have: the role itself plus ALL and LOGGED_IN.
   * Viewing as ALL yields ALL alone, so sections limited to logged-in users stay hidden in that
   * view.
   */
  @Nonnull
  private ImmutableSet<Role> getImplicitUserRolesFor(@Nonnull final String roleName) {
    final Role ownRole = AuthorityUtil.valueOf(_personRoleService.getAllPersonAndStaticRoles(), roleName);
    if (StaticPredefinedRole.ALL.equals(ownRole)) {
      return ImmutableSet.<Role>of(StaticPredefinedRole.ALL);
    }
    return ImmutableSet.<Role>of(ownRole, StaticPredefinedRole.ALL, StaticPredefinedRole.LOGGED_IN);
  }

  /**
   * A null name counts as valid because it means no role was requested; any other name must equal
   * the name of a configured option.
   */
  private boolean isValidRoleByConfig(@Nullable final String viewAsMemberOfRole,
      @Nonnull final ImmutableList<AuthorityModel> rolesAvailableByConfig) {
    if (viewAsMemberOfRole == null) {
      return true;
    }
    final ImmutableSet<String> configRoleNames =
        ImmutableSet.copyOf(Lists.transform(rolesAvailableByConfig, AuthorityModel.TO_NAME));
    return configRoleNames.contains(viewAsMemberOfRole);
  }

  /**
   * Resolves authority names to roles through the map of all person and static roles. Null inputs
   * and names that are missing from the map are dropped.
   */
  @Nonnull
  private ImmutableSet<Role> getRolesFromAuthorities(
      @Nonnull final ImmutableList<AuthorityModel> authorities) {
    final ImmutableMap<String, ? extends Role> allPersonAndStaticRoles =
        _personRoleService.getAllPersonAndStaticRoles();
    return FluentIterable.from(authorities).transform(new Function<AuthorityModel, Role>() {
      @Override
      public Role apply(final AuthorityModel input) {
        if (input == null) {
          return null;
        }
        return allPersonAndStaticRoles.get(input.getAuthority());
      }
    }).filter(Predicates.notNull()).toSet();
  }

  /**
   * Filters the version's sections with the given action in the given context, converts the
   * visible ones to client models, and assembles the wiki model with its limits, its
   * table-of-contents setting and the role lists.
   */
  @Nonnull
  private MultiWikiClientModel getCurrentWikiInternal(@Nonnull final MultiWiki wiki,
      @Nonnull final MultiWikiVersionId versionId, @Nonnull final Action filterAllowedSectionsWith,
      @Nonnull final AuthorizationCheckContext authCtx,
      @Nonnull final ImmutableList<AuthorityModel> rolesForSectionRead,
      @Nonnull final ImmutableList<AuthorityModel> rolesForViewAs,
      @Nullable final String viewedAsRole)
      throws InvalidIDException {
    final ImmutableList<MultiWikiVersionSection> sections =
        _multiWikiReadDataService.getSectionsInVersion(versionId);
    // Looks up the album whose parent is this wiki and takes its id.
    final AlbumId albumId = _albumService.getNoModuleDBAlbumByParentId(wiki.getId()).getId();
    final EntityType entityType = getEntityType(wiki);
    // The filter depends on the action: with the role-view action the sections are checked against
    // the swapped role context only.
    final Iterable<MultiWikiVersionSection> visibleSections =
        authCtx.filterAllowedItems(sections, filterAllowedSectionsWith);
    final MultiWikiVersion multiWikiVersion = getWikiVersionByIdNonnull(versionId);
    final ImmutableList<MultiWikiSectionClientModel> clientSections =
        ImmutableList.copyOf(Iterables.transform(visibleSections, sectionClientModelFunction(wiki, entityType,
            multiWikiVersion.getId())));

    // Permitted actions are computed only outside view-as mode; in that mode the client gets an
    // empty set, so saving and further view switching are not offered. Only visible options are
    // sent as section read roles, while the view-as list is passed as it is.
    return new MultiWikiClientModel(wiki.getId(), versionId, albumId, clientSections,
        (viewedAsRole == null) ? authCtx.may(wiki.getId(), WIKI_CHECK_ACTIONS) : ImmutableSet.<Action>of(),
        _entityConfigService.multiWikiMaxSections(entityType), _entityConfigService.multiWikiToc(entityType),
        FluentIterable.from(rolesForSectionRead).filter(AuthorityModel.IS_VISIBLE).toList(), rolesForViewAs,
        viewedAsRole);
  }

  /**
   * Returns the sections of the published MultiWiki version of each entity: for entities with a mandatory
   * release process the newest version with published status, for all other entities the newest version.
   */
  @Override
  public ImmutableListMultimap<EntityId, MultiWikiVersionSection> getCurrentPublishedSections(
      final Set<EntityId> entityIds) {
    // Entities for which no version could be resolved get no key in the result. Sections keep the
    // order the read service returns.
    final ImmutableMap<EntityId, MultiWikiVersionId> versions = getPublishedMultiWikiVersionId(entityIds);
    final ImmutableListMultimap<MultiWikiVersionId, MultiWikiVersionSection> sections =
        _multiWikiReadDataService.getSectionsInVersions(ImmutableSet.copyOf(versions.values()));
    final ImmutableListMultimap.Builder<EntityId, MultiWikiVersionSection> result =
        ImmutableListMultimap.builder();
    for (final Entry<EntityId, MultiWikiVersionId> entry : versions.entrySet()) {
      result.putAll(entry.getKey(), sections.get(entry.getValue()));
    }
    return result.build();
  }

  /**
   * Renders each given version as HTML, restricted to the sections the caller may read, and
   * returns an HTML diff of the two. Returns null when both ids are null.
   */
  @Override
  public String getCompareData(final SearchAuthorizationCheckContext authCtx,
      final MultiWikiVersionId firstVersionId, final MultiWikiVersionId secondVersionId) {

    if (firstVersionId == null && secondVersionId == null) {
      return null;
    }

    // Only non-null ids are loaded, so comparing a version against nothing renders the single
    // version.
    final ImmutableMap<MultiWikiVersionId, MultiWikiVersion> versions =
        _multiWikiReadDataService.getWikiVersionsByIds(FluentIterable
            .from(Arrays.asList(firstVersionId, secondVersionId)).filter(Predicates.<MultiWikiVersionId>notNull())
            .toSet());
    final ImmutableSet<MultiWikiId> wikiIds =
        FluentIterable.from(versions.values()).transform(MultiWikiVersion.GET_PARENT_ID).toSet();

    // Guava's getOnlyElement throws when the versions belong to different wikis, or when none of
    // the ids were found.
    final MultiWikiId wikiId = Iterables.getOnlyElement(wikiIds);

    // Each loaded version must pass the read check; a failure aborts the whole comparison.
    for (final MultiWikiVersion version : versions.values()) {
      authCtx.check(version, ImmutableSet.of(StaticAction.MULTI_WIKI_READ));
    }

    final MultiWiki wiki = _multiWikiReadDataService.getWikisByIds(ImmutableSet.of(wikiId)).get(wikiId);

    final DBEntity entity = _entityService.getById(wiki.getParentId());
    final EntityType entityType = InvalidIdServiceException.check(entity).getType();

    // A missing side becomes an empty string, so the diff runs against an empty document.
    final String firstVersionString =
        (firstVersionId != null ? getMultiWikiVersionAsHtmlInternal(firstVersionId, wikiId, entityType, authCtx)
            : "");
    final String secondVersionString =
        (secondVersionId != null ? getMultiWikiVersionAsHtmlInternal(secondVersionId, wikiId, entityType, authCtx)
            : "");

    // The checked exceptions thrown by the diff are wrapped in the unchecked ServiceException.
    try {
      return HtmlDiffUtil.htmlDiff(firstVersionString, secondVersionString);
    } catch (final TransformerConfigurationException e) {
      throw new ServiceException(e);
    } catch (final SAXException e) {
      throw new ServiceException(e);
    } catch (final IOException e) {
      throw new ServiceException(e);
    }
  }

  /**
   * Checks read access on the version, then resolves its wiki and the parent entity's type, which
   * are needed for the role labels in the HTML.
   */
  @Override
  public String getMultiWikiVersionAsHtml(final SearchAuthorizationCheckContext authCtx,
      final MultiWikiVersionId versionId) {

    final MultiWikiVersion version =
        _multiWikiReadDataService.getWikiVersionsByIds(ImmutableSet.of(versionId)).get(versionId);
    authCtx.check(version, StaticAction.MULTI_WIKI_READ);

    final MultiWikiId wikiId = version.getParentId();
    final MultiWiki wiki = _multiWikiReadDataService.getWikisByIds(ImmutableSet.of(wikiId)).get(wikiId);

    final DBEntity entity = _entityService.getById(wiki.getParentId());

    // InvalidIdServiceException.check is applied to the entity before its type is read.
    return getMultiWikiVersionAsHtmlInternal(versionId, wiki.getId(), InvalidIdServiceException.check(
        entity).getType(), authCtx);
  }

  /**
   * Builds one info box per section the caller may read: the escaped headline, then the visible
   * role labels, then the stored section text. The text is appended as stored; changed text was
   * passed through AntiSamy when it was saved.
   */
  @Nonnull
  private String getMultiWikiVersionAsHtmlInternal(@Nonnull final MultiWikiVersionId versionId,
      @Nonnull final MultiWikiId multiWikiId, @Nonnull final EntityType entityType,
      @Nonnull final SearchAuthorizationCheckContext authCtx) {
    final StringBuilder builder = new StringBuilder();
    final ImmutableList<MultiWikiVersionSection> sections =
        _multiWikiReadDataService.getSectionsInVersion(versionId);
    final Iterable<MultiWikiVersionSection> visibleSections =
        authCtx.filterAllowedItems(sections, StaticAction.MULTI_WIKI_READ);
    for (final MultiWikiVersionSection section : visibleSections) {
      builder.append("<div class=\"infobox clearfix\">");
      builder.append("<div class=\"ib_header\">");
      builder.append("<span class=\"multi-wiki-compare-section-header\">");
      appendHeadlineHtml(builder, section);
      builder.append("</span>");
      appendVisibilityRoles(builder, section, multiWikiId, entityType, authCtx.getLocale());
      builder.append("</div>");
      builder.append("<div class=\"infoContent\">");
      builder.append(section.getText());
      builder.append("</div></div>");
    }
    return builder.toString();
  }

  /**
   * Headlines are HTML-escaped, and a null headline adds nothing.
   */
  private void appendHeadlineHtml(@Nonnull final StringBuilder builder,
      @Nonnull final MultiWikiVersionSection section) {
    final String headline = section.getHeadline();
    builder.append(headline == null ? "" : HtmlEscapers.htmlEscaper().escape(headline));
  }

  /**
   * Appends "(label: role1, role2)", with each verified role translated into the caller's locale.
   * Nothing is appended when no verified roles remain.
   */
  private void appendVisibilityRoles(@Nonnull final StringBuilder builder,
      @Nonnull final MultiWikiVersionSection section, @Nonnull final MultiWikiId multiWikiId,
      @Nonnull final EntityType entityType, @Nonnull final String locale) {
    final ImmutableSet<String> roles =
        getVerifiedRoleNames(section.getSelectedRolesAllowedToRead(), multiWikiId, entityType);
    if (!roles.isEmpty()) {
      final MultiLangBook translations = _personService.getRolesTranslation();
      final MultiWikiMessages wikiMessages = _i18nService.createProxy(MultiWikiMessages.class, locale);
      builder.append("<span>(").append(wikiMessages.visibility()).append(": </span>");
      int i = 0;
      final int max = roles.size();
      for (final String role : roles) {
        // Each role name is translated through the roles translation book for the language of the
        // locale.
        builder.append("<span>").append(translations.getI18n(role).getFor(Language.of(locale))).append("</span>");
        // A comma goes between names but not after the last. With three roles, max is 3, so commas
        // follow i = 0 and i = 1 only.
        if (i < max - 1) {
          builder.append(", ");
        }
        i++;
      }
      builder.append(")");
    }
  }

  /**
   * Maps each entity to the wiki version linked to its current entity version. Entities without a
   * current entity version are skipped. When the entity version has no wiki version yet and the
   * entity has a wiki, an initial version is created and linked to it, so this read path may
   * insert data.
   */
  @Nonnull
  private ImmutableMap<EntityId, MultiWikiVersionId> getCurrentMultiWikiVersions(
      @Nonnull final Map<EntityId, DBEntity> entities, @Nonnull final Map<EntityId, MultiWikiId> multiWikis,
      @Nonnull final AuthorizationCheckContext authCtx) {
    final Set<EntityId> entityIds = entities.keySet();
    // Current versions are looked up with the given context, so which entity version counts as
    // current can depend on the caller.
    final ImmutableMap<EntityId, EntityVersion> entityVersions =
        _entityVersionService.getCurrentEntityVersions(entityIds, authCtx);
    final ImmutableSet<EntityVersionId> entityVersionsIds =
        ImmutableSet.copyOf(Iterables.transform(entityVersions.values(), IEntityVersion.GET_ID));
    final ImmutableMap<EntityVersionId, MultiWikiVersionId> multiWikiVersionsForEntityVersions =
        _entityVersionService.getMultiWikiVersionsForEntityVersions(entityVersionsIds);

    // The builder fails on duplicate keys; entities come from a map, so each entity id is put at
    // most once.
    final ImmutableMap.Builder<EntityId, MultiWikiVersionId> result = ImmutableMap.builder();
    for (final DBEntity entity : entities.values()) {
      final EntityId entityId = entity.getId();
      final EntityVersion version = entityVersions.get(entityId);
      if (version != null) {
        final MultiWikiVersionId multiWikiVersionId = multiWikiVersionsForEntityVersions.get(version.getId());
        if (multiWikiVersionId != null) {
          result.put(entityId, multiWikiVersionId);
        } else {
          final MultiWikiId wikiId = multiWikis.get(entityId);
          if (wikiId != null) {
            result.put(entityId, createInitialMultiWikiVersion(entity, wikiId, version.getId()));
          }
        }
      }
    }
    return result.build();
  }

  /**
   * Returns, for each entity, the text of the first section in version order that the context may
   * read. Entities with no readable section are left out of the map.
   */
  @Override
  public ImmutableMap<EntityId, String> getTeaserTexts(final Map<EntityId, DBEntity> entities,
      final AuthorizationCheckContext authCtx) {
    // Empty input returns before any lookup, so no initial version is created for it.
    if (entities.isEmpty()) {
      return ImmutableMap.of();
    }
    final ImmutableMap<EntityId, MultiWikiId> multiWikis = _multiWikiReadDataService.getWikisByParentIds(
        entities.keySet()
    );
    final ImmutableMap<EntityId, MultiWikiVersionId> versions =
        getCurrentMultiWikiVersions(entities, multiWikis, authCtx);
    final ImmutableListMultimap<MultiWikiVersionId, MultiWikiVersionSection> sectionsByVersion =
        _multiWikiReadDataService.getSectionsInVersions(ImmutableSet.copyOf(versions.values()));
    // A single batch permission query covers every section of every version; its result is keyed
    // by the optional section id.
    final ImmutableSetMultimap<Optional<MultiWikiVersionSectionId>, StaticAction> may =
        authCtx.may(sectionsByVersion.values(),
            ImmutableSet.of(StaticAction.MULTI_WIKI_READ));
    final ImmutableMap.Builder<EntityId, String> result = ImmutableMap.builder();
    for (final Entry<EntityId, MultiWikiVersionId> entry : versions.entrySet()) {
      final ImmutableList<MultiWikiVersionSection> sections = sectionsByVersion.get(entry.getValue());
      final Optional<MultiWikiVersionSection> firstVisible =
          Iterables.tryFind(sections, new Predicate<MultiWikiVersionSection>() {
            @Override
            public boolean apply(@Nullable final MultiWikiVersionSection input) {
              // The lookup key must be wrapped as Optional.of(id) to match the keys of the
              // multimap.
              return input != null && may.get(Optional.of(input.getId())).contains(StaticAction.MULTI_WIKI_READ);
            }
          });
      if (firstVisible.isPresent()) {
        result.put(entry.getKey(), firstVisible.get().getText());
      }
    }
    return result.build();
  }

  /**
   * Returns a map from the given {@link EntityId}s to their published {@link MultiWikiVersionId}: the newest
   * version with published status for entities with a mandatory release process, the newest version otherwise.
   */
  @Nonnull
  private ImmutableMap<EntityId, MultiWikiVersionId> getPublishedMultiWikiVersionId(
      @Nonnull final Set<EntityId> entityIds) {
    // Ids not returned by getByIds drop out of both branches below.
    final Map<EntityId, DBEntity> entities = _entityService.getByIds(entityIds);
    // A null entity counts as having no mandatory release process.
    final Predicate<DBEntity> releaseProcessMandatory = new Predicate<DBEntity>() {
      @Override
      public boolean apply(final DBEntity entity) {
        return entity != null && _entityConfigService.releaseProcessMandatory(entity.getType());
      }
    };
    // Entities with a mandatory release process only show what was released: the newest entity
    // version with the published status decides.
    final Map<EntityId, DBEntity> versioned = Maps.filterValues(entities, releaseProcessMandatory);
    final ImmutableMap<EntityId, EntityVersion> activePublicVersions =
        _entityVersionService.getNewestVersionsWithStatus(versioned.keySet(),
            _entityConfigService.getPublishedEntityStatus());
    // Published entity versions without a linked wiki version produce no entry.
    final ImmutableMap<EntityVersionId, MultiWikiVersionId> multiWikiVersionsForEntityVersions =
        _entityVersionService.getMultiWikiVersionsForEntityVersions(ImmutableSet.copyOf(Iterables
            .transform(activePublicVersions.values(), IEntityVersion.GET_ID)));
    final ImmutableMap.Builder<EntityId, MultiWikiVersionId> result = ImmutableMap.builder();
    for (final Entry<EntityId, EntityVersion> activePublicVersion : activePublicVersions.entrySet()) {
      final MultiWikiVersionId mwv = multiWikiVersionsForEntityVersions.get(activePublicVersion.getValue().getId());
      if (mwv != null) {
        result.put(activePublicVersion.getKey(), mwv);
      }
    }
    // All other entities use their wiki's newest version, whatever the entity's status.
    final ImmutableMap<EntityId, MultiWikiId> wikiByParents =
        _multiWikiReadDataService.getWikisByParentIds(Sets.difference(entities.keySet(), versioned.keySet()));
    final ImmutableMap<MultiWikiId, MultiWikiVersionId> newestVersions =
        _multiWikiReadDataService.getNewestVersions(ImmutableSet.copyOf(wikiByParents.values()));
    for (final Entry<EntityId, MultiWikiId> wikiByParent : wikiByParents.entrySet()) {
      final MultiWikiVersionId mwv = newestVersions.get(wikiByParent.getValue());
      if (mwv != null) {
        result.put(wikiByParent.getKey(), mwv);
      }
    }
    return result.build();
  }

  /**
   * Creates a wiki for each entity, each in its own transaction callback: it inserts the wiki,
   * then an initial version that is tied to the entity rather than to an entity version.
   */
  @Override
  public void create(final ComponentType componentType, final Iterable<DBEntity> entities,
      final ServerEventCollector eventCollector) {
    for (final DBEntity parentEntity : entities) {
      _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
        @Override
        protected void doInTransactionWithoutResult(final TransactionStatus status) {
          final MultiWikiId wikiId = _multiWikiWriteDataService.insertWiki(parentEntity.getId());
          createInitialMultiWikiVersion(parentEntity, wikiId, null);
        }
      });
    }
  }

  /**
   * Inserts a version with one default section at position 0, with a null section id, the default
   * headline and text, and the default visibility roles. The version is linked to the given entity
   * version when one is given, and to the entity otherwise.
   */
  @Nonnull
  private MultiWikiVersionId createInitialMultiWikiVersion(@Nonnull final DBEntity parentEntity,
      @Nonnull final MultiWikiId wikiId, @Nullable final EntityVersionId entityVersionId) {
    // The default texts are read before the transaction opens, because they depend on the entity
    // admin's language.
    final I18nDefaultContents defaultTexts = getI18nDefaultContents(parentEntity);
    final ImmutableList.Builder<ServerEvent> events = ImmutableList.builder();
    // Events are collected inside the transaction and posted only after its commit (within an
    // entity's creation, that one's). Listeners therefore see committed data, and nothing is
    // posted if the transaction throws.
    final MultiWikiVersionId result = _transactionHelper.doInTransaction(new TransactionCallback<MultiWikiVersionId>() {
      @Override
      public MultiWikiVersionId doInTransaction(final TransactionStatus status) {
        final MultiWikiVersionId versionId = _multiWikiWriteDataService.insertVersion(wikiId);
        if (entityVersionId != null) {
          _entityVersionService.createEntityVersionComponents(versionId, entityVersionId, events::add);
        } else {
          _entityVersionService.createEntityVersionComponents(versionId, parentEntity.getId(), events::add);
        }
        final EntityType entityType = parentEntity.getType();
        _multiWikiWriteDataService.insertVersionSection(versionId, null, defaultTexts._defaultHeadline,
            defaultTexts._defaultSectionText, 0, getDefaultVisibilityRoleNames(entityType, wikiId));
        return versionId;
      }
    });
    // The created event is added after the callback returns, so it comes last in the posted list.
    events.add(new MultiWikiVersionCreatedEvent(parentEntity.getId()));
    _transactionHelper.doAfterTransaction(() -> _eventBus.post(events.build()));
    return result;
  }

  /**
   * Picks the language of the entity admin's person for the default section texts. When there is
   * no admin or no person, it logs an error and uses the configured default language.
   */
  @Nonnull
  private I18nDefaultContents getI18nDefaultContents(@Nonnull final DBEntity parentEntity) {
    final EntityMember admin = _entityAdministrationService.getAdmin(parentEntity.getId());
    DBPerson person = null;
    if (admin != null) {
      final PersonId adminId = admin.getPersonId();
      person = _personService.getPersonById(adminId);
    }

    EntityConstants entityConstants = null;
    if (person != null) {
      entityConstants = _i18nService.getEntityConstantsByEntityType(parentEntity.getType(), person.getLanguageId());
    } else {
      LOG.error("Could not find admin for entity with id: " + parentEntity.getId()
          + ". Applying default language.");
      entityConstants = _i18nService.getEntityConstantsByEntityType(parentEntity.getType(), _settings.defaultLanguage());
    }
    return new I18nDefaultContents(entityConstants.defaultMultiWikiSectionHeadline(),
        entityConstants.defaultMultiWikiSectionText());
  }

  /**
   * Pair of default headline and section text that is handed to the initial version insert.
   */
  private static class I18nDefaultContents {
    final String _defaultHeadline;
    final String _defaultSectionText;

    public I18nDefaultContents(@Nonnull final String defaultHeadline, @Nonnull final String defaultSectionText) {
      this._defaultHeadline = defaultHeadline;
      this._defaultSectionText = defaultSectionText;
    }
  }

  /**
   * A null id yields null. A non-null id must match a section in the list, otherwise
   * InvalidIDException is thrown.
   */
  @CheckForNull
  private MultiWikiVersionSection getSectionInSections(
      @Nonnull final List<MultiWikiVersionSection> oldSections, @Nullable final MultiWikiSectionId sectionId)
      throws InvalidIDException {
    if (sectionId != null) {
      for (final MultiWikiVersionSection section : oldSections) {
        if (section.getSectionId().equals(sectionId)) {
          return section;
        }
      }
      throw new InvalidIDException(sectionId);
    }
    return null;
  }

  /**
   * Saves a full edit of the wiki as a new version. It checks the save right first, then, inside
   * one transaction, it checks that the caller's version is still current, enforces the section
   * limit, writes every section through the visitor and creates a new draft entity version.
   */
  @Override
  public MultiWikiVersionId saveMultiWiki(final MultiWikiId wikiId, final MultiWikiVersionId currentVersion,
      final Iterable<? extends MultiWikiSectionEditModel> sections,
      final AuthorizationCheckContextWithUserId authCtx) throws InvalidIDException {

    authCtx.check(wikiId, StaticAction.MULTI_WIKI_SAVE);

    final MultiWiki wiki = getMultiWikiByIdNonnull(wikiId);

    final ImmutableList.Builder<ServerEvent> events = ImmutableList.builder();

    final MultiWikiVersionId result = _transactionHelper.doInTransaction(new TransactionCallback<MultiWikiVersionId>() {

      @Override
      public MultiWikiVersionId doInTransaction(final TransactionStatus status) {
        // Optimistic concurrency: when someone saved in between, ConcurrentUpdateException aborts
        // the transaction before anything is written.
        checkVersionToEditIsCurrentVersion(wikiId, currentVersion);
        // Guava's uniqueIndex throws if two sections of the current version share a section id.
        final ImmutableMap<MultiWikiSectionId, MultiWikiVersionSection> currentSectionsById =
            Maps.uniqueIndex(_multiWikiReadDataService.getSectionsInVersion(currentVersion),
                IMultiWikiVersionSection.GET_SECTION_ID);

        final int multiWikiMaxSections = _entityConfigService.multiWikiMaxSections(getEntityType(wiki));
        // existingSectionsCount is the size of the id set built from the edit models, and the
        // models beyond it count as new. Example: max 5, 3 ids among 6 models gives 3 new against
        // 2 allowed, so the save fails.
        final int existingSectionsCount = Identifiables.toIdSet(sections).size();
        // Math.max keeps the allowance at 0 when a wiki already exceeds its maximum; any new
        // section is then refused, but existing ones may still be saved.
        final int allowedNewSections = Math.max(multiWikiMaxSections - existingSectionsCount, 0);
        if (Iterables.size(sections) - existingSectionsCount > allowedNewSections) {
          throw new ServiceException("Only " + multiWikiMaxSections
              + " sections are allowed. You must not add new sections.");
        } else {
          final MultiWikiVersionId newVersionId = _multiWikiWriteDataService.insertVersion(wikiId);
          final MultiWikiSectionEditModel.MultiWikiSectionEditModelVisitor<MultiWikiVersionSectionId> saveSectionsVisitor =
              new SaveMultiWikiSectionEditModelVisitor(newVersionId, currentSectionsById);
          // Visiting in input order gives each section its position in the new version.
          for (final MultiWikiSectionEditModel sectionEditModel : sections) {
            sectionEditModel.accept(saveSectionsVisitor);
          }
          // Links the new wiki version to a new draft entity version based on the version that was
          // edited.
          _entityVersionService.createNewDraftVersionForMultiWikiVersion(wiki.getParentId(), currentVersion,
              newVersionId, authCtx, events::add);
          return newVersionId;
        }
      }
    });
    // The events are posted right after the transaction call returns, not deferred with
    // doAfterTransaction as they are when an initial version is created.
    events.add(new MultiWikiVersionCreatedEvent(wiki.getParentId()));
    _eventBus.post(events.build());
    return result;
  }

  /**
   * Writes each edit model as a section of the new version. Positions rise by one per visit,
   * starting at 0. Section ids are carried over only when they exist in the version being edited,
   * so any other id is stored as a new section with a null id.
   */
  @ParametersAreNonnullByDefault
  private final class SaveMultiWikiSectionEditModelVisitor
      implements MultiWikiSectionEditModel.MultiWikiSectionEditModelVisitor<MultiWikiVersionSectionId> {
    private final ImmutableMap<MultiWikiSectionId, MultiWikiVersionSection> _currentSectionsById;
    private final MultiWikiVersionId _newVersion;
    private int _position = 0;

    private SaveMultiWikiSectionEditModelVisitor(final MultiWikiVersionId newVersion,
        final ImmutableMap<MultiWikiSectionId, MultiWikiVersionSection> currentSectionsById) {
      _currentSectionsById = currentSectionsById;
      _newVersion = newVersion;
    }

    @Override
    public MultiWikiVersionSectionId visit(final MultiWikiSectionChangedEditModel editModel) {
      // Changed text passes through AntiSamy cleaning; headline and roles are stored as submitted.
      return _multiWikiWriteDataService.insertVersionSection(_newVersion, getValidSectionIdOrNull(editModel.getId()),
          editModel.getHeadline(), _antiSamyService.checkAndCleanHtml(editModel.getText()), nextPosition(),
          editModel.getSelectedRolesAllowedToRead());
    }

    @Override
    public MultiWikiVersionSectionId visit(final MultiWikiSectionUnchangedEditModel editModel) {
      // Unchanged sections are copied from the stored section that has the same id in the current
      // version, so the client's copy of their content is not used.
      final MultiWikiVersionSection unchangedSection = _currentSectionsById.get(editModel.getId());
      return _multiWikiWriteDataService.insertVersionSection(_newVersion,
          getValidSectionIdOrNull(unchangedSection.getSectionId()), unchangedSection.getHeadline(),
          unchangedSection.getText(), nextPosition(), unchangedSection.getSelectedRolesAllowedToRead());
    }

    @CheckForNull
    private MultiWikiSectionId getValidSectionIdOrNull(@Nullable final MultiWikiSectionId sectionId) {
      return sectionId != null && _currentSectionsById.containsKey(sectionId) ? sectionId : null;
    }

    /**
     * Post-increment: the first call returns 0, the next 1, and so on.
     */
    private int nextPosition() {
      return _position++;
    }
  }

  /**
   * Restores an old version by copying it into a new newest version. It checks save and read
   * rights on the version to restore and reads its sections before the transaction. Inside the
   * transaction it checks that the caller's version is current, then copies the sections in order
   * with their original section ids and positions 0 to n-1.
   */
  @Override
  public MultiWikiVersionId restoreVersion(final MultiWikiId wikiId,
      final MultiWikiVersionId currentVersion, final MultiWikiVersionId versionIdToRestore,
      final AuthorizationCheckContext authCtx) throws InvalidIDException {

    authCtx.check(versionIdToRestore, StaticAction.MULTI_WIKI_SAVE);
    final MultiWikiVersion version = getWikiVersionById(versionIdToRestore, authCtx);
    final ImmutableList<MultiWikiVersionSection> oldSections =
        _multiWikiReadDataService.getSectionsInVersion(versionIdToRestore);
    return _transactionHelper.doInTransaction(new TransactionCallback<MultiWikiVersionId>() {

      @Override
      public MultiWikiVersionId doInTransaction(final TransactionStatus status) {
        checkVersionToEditIsCurrentVersion(wikiId, currentVersion);
        // The new version goes to the restored version's wiki, which is taken from the version
        // rather than from the wikiId argument.
        final MultiWikiVersionId newVersionId = _multiWikiWriteDataService.insertVersion(version.getParentId());
        int i = 0;
        for (final MultiWikiVersionSection s : oldSections) {
          _multiWikiWriteDataService.insertVersionSection(newVersionId, s.getSectionId(), s.getHeadline(),
              s.getText(), i, s.getSelectedRolesAllowedToRead());
          i++;
        }
        return newVersionId;
      }
    });
  }

  /** returns all verified roles for entity type. */
  @Nonnull
  private ImmutableSet<String> getVerifiedRoleNames(@Nonnull final Set<String> roleNamesToVerify,
      @Nonnull final MultiWikiId multiWikiId, @Nonnull final EntityType entityType) {
    // The result is the names of options that are both forced and visible, plus those selected
    // roles that are configured options. Example: options A (forced, visible), B and C, with C and
    // X selected, give {A, C}.
    final ImmutableMap<String, ConfOption> options =
        getMultiWikiPrivacyOptionsForEntityType(entityType, multiWikiId, StaticRight.MULTI_WIKI_VERSION_SECTION_READ)
            .getOptions();
    final Set<String> forcedRoles =
        FluentIterable.from(options.values()).filter(ConfOption.IS_FORCED).filter(ConfOption.IS_VISIBLE)
            .transform(ConfOption.GET_OPTION_NAME).append(Sets.intersection(roleNamesToVerify, options.keySet()))
            .toSet();
    return ImmutableSet.copyOf(forcedRoles);
  }

  /** returns all available roles for entity type. */
  @Override
  public ImmutableList<AuthorityModel> getVisibilityRoleNames(final EntityType entityType,
      final MultiWikiId multiWikiId) {
    // Every configured option, visible or not, in config order; getCurrentWikiInternal filters out
    // the invisible ones.
    final ImmutableMap<String, ConfOption> options =
        getMultiWikiPrivacyOptionsForEntityType(entityType, multiWikiId, StaticRight.MULTI_WIKI_VERSION_SECTION_READ)
            .getOptions();
    return FluentIterable.from(options.values()).transform(ConfOption.GET_AUTHORITY_MODEL).toList();
  }

  /** returns default roles for entity type. */
  @Nonnull
  private ImmutableSet<String> getDefaultVisibilityRoleNames(@Nonnull final EntityType entityType,
      @Nonnull final MultiWikiId multiWikiId) {
    // Names of the options marked as default, which the initial section of a new version receives.
    final ImmutableMap<String, ConfOption> options =
        getMultiWikiPrivacyOptionsForEntityType(entityType, multiWikiId, StaticRight.MULTI_WIKI_VERSION_SECTION_READ)
            .getOptions();
    final Set<String> visibleRoles =
        FluentIterable.from(options.values()).filter(ConfOption.IS_DEFAULT).transform(ConfOption.GET_OPTION_NAME)
            .toSet();
    return ImmutableSet.copyOf(visibleRoles);
  }

  /**
   * Loads the config options under the path of entity type, then wiki, then right. Both config
   * evaluation errors and unknown wikis are logged and rethrown as ServiceException, so callers
   * need not handle checked exceptions.
   */
  @Nonnull
  private ConfOptionsFor getMultiWikiPrivacyOptionsForEntityType(@Nonnull final EntityType entityType,
      @Nonnull final MultiWikiId multiWikiId, @Nonnull final Right right) {
    try {
      // The wiki is looked up again on every call, because the config path needs the full object.
      final MultiWiki multiWiki = getMultiWikiByIdNonnull(multiWikiId);
      return _configFileService.getConfigFile().getConfOption(
          Path.builder().add(entityType).add(multiWiki).add(right).build());
    } catch (final EvalException e) {
      LOG.error("Could not load default component configuration", e);
      throw new ServiceException(e);
    } catch (final InvalidIDException e) {
      LOG.error("Wiki with id " + multiWikiId + " not found." + e.getMessage(), e);
      throw new ServiceException("Wiki with id " + multiWikiId + " not found.");
    }
  }

  /**
   * Builds the config path for reading each section with three batch lookups: versions, then
   * wikis, then entities. Sections whose chain breaks at any step get no entry in the result.
   */
  @Override
  public ImmutableMap<MultiWikiVersionSectionId, Path> getPathsForWikiSectionRead(
      final Map<MultiWikiVersionSectionId, MultiWikiVersionSection> sections) {

    final ImmutableSet<MultiWikiVersionId> versionIds =
        FluentIterable.from(sections.values()).transform(IMultiWikiVersionSection.GET_PARENT_ID)
            .filter(Predicates.<MultiWikiVersionId>notNull()).toSet();
    final ImmutableMap<MultiWikiVersionId, MultiWikiVersion> wikiVersions =
        _multiWikiReadDataService.getWikiVersionsByIds(versionIds);

    final ImmutableSet<MultiWikiId> wikiIds =
        FluentIterable.from(wikiVersions.values()).transform(IMultiWikiVersion.GET_PARENT_ID)
            .filter(Predicates.<MultiWikiId>notNull()).toSet();
    final ImmutableMap<MultiWikiId, MultiWiki> multiWikis = _multiWikiReadDataService.getWikisByIds(wikiIds);

    final ImmutableSet<EntityId> entityIds =
        FluentIterable.from(multiWikis.values()).transform(IMultiWiki.GET_PARENT_ID)
            .filter(Predicates.<EntityId>notNull()).toSet();
    final Map<EntityId, DBEntity> entities = _entityService.getByIds(entityIds);

    // transformValues gives a lazy view; the copyOf below evaluates each path once.
    final Map<MultiWikiVersionSectionId, Path> result =
        Maps.transformValues(sections, new NullPermeableFunction<MultiWikiVersionSection, Path>() {
          @Override
          protected Path applySafe(final MultiWikiVersionSection input) {
            final MultiWikiVersion wikiVersion = wikiVersions.get(input.getParentId());
            if (wikiVersion == null) {
              return null;
            }
            final MultiWiki multiWiki = multiWikis.get(wikiVersion.getParentId());
            if (multiWiki == null) {
              return null;
            }
            final DBEntity entity = entities.get(multiWiki.getParentId());
            if (entity == null) {
              return null;
            }
            return Path.builder().add(new EntityItem(entity)).add(multiWiki).add(
                StaticRight.MULTI_WIKI_VERSION_SECTION_READ).build();
          }
        });

    // Paths that came out null are dropped, so the result has only sections whose whole chain
    // resolved.
    return ImmutableMap.copyOf(Maps.filterValues(result, Predicates.<Path>notNull()));
  }

  /**
   * Loads the wiki and then its parent entity; getByIdNotNull is used for the entity.
   */
  @Nonnull
  private EntityType getEntityType(@Nonnull final MultiWikiId wikiId)
      throws InvalidIDException {
    return getEntityType(getMultiWikiByIdNonnull(wikiId));
  }

  @Nonnull
  private EntityType getEntityType(@Nonnull final MultiWiki wiki) {
    return _entityService.getByIdNotNull(wiki.getParentId()).getType();
  }

  @Nonnull
  private MultiWiki getMultiWiki(@Nonnull final MultiWikiVersion multiWikiVersion)
      throws InvalidIDException {
    return getMultiWikiByIdNonnull(multiWikiVersion.getParentId());
  }

  /**
   * Throws for an entity that has no wiki.
   */
  @Override
  public MultiWikiId getWikiIdByParentId(final EntityId entityId)
      throws InvalidIDException {
    return InvalidIDException.check(entityId, _multiWikiReadDataService
        .getWikisByParentIds(ImmutableSet.of(entityId)).get(entityId));
  }

  @Override
  public ImmutableList<MultiWikiVersionSection> getSectionsInVersion(
      final MultiWikiVersionId versionId) {
    return _multiWikiReadDataService.getSectionsInVersion(versionId);
  }

  /**
   * Returns the wiki's newest version, which is not necessarily the one linked to the entity's
   * current version that getCurrentWiki uses.
   */
  @Override
  public MultiWikiVersionId getCurrentWikiVersionId(final MultiWikiId wikiId,
      final AuthorizationCheckContext authCtx) throws InvalidIDException {
    authCtx.check(wikiId, StaticAction.MULTI_WIKI_READ);
    return _multiWikiReadDataService.getNewestVersion(wikiId);
  }

  /**
   * Throws ConcurrentUpdateException unless the newest version equals expectedVersion, so a null
   * expectation never matches a non-null newest version. The checked InvalidIDException is
   * rethrown unchecked because transaction callbacks cannot throw checked exceptions.
   */
  private void checkVersionToEditIsCurrentVersion(@Nonnull final MultiWikiId wikiId,
      @Nullable final MultiWikiVersionId expectedVersion) {
    try {
      if (!_multiWikiReadDataService.getNewestVersion(wikiId).equals(expectedVersion)) {
        throw new ConcurrentUpdateException();
      }
    } catch (final InvalidIDException e) {
      throw new InvalidIdServiceException(
          e.getMessage());
    }
  }

  /**
   * False when the entity has no visible wiki component or no published sections. Otherwise only
   * the first published section is tested for read access.
   */
  @Override
  public boolean isFirstMultiWikiSectionVisible(final EntityId parentId,
      final AuthorizationCheckContext authCtx) {
    final DBEntity dbEntity = _entityService.getByIdNotNull(parentId);
    final Map<ComponentType, DBEntityComponent> components = _entityService.getComponentsByEntity(dbEntity);

    final DBEntityComponent multiWikiComponent = components.get(StaticComponentType.MULTI_WIKI);
    if (multiWikiComponent != null && multiWikiComponent.isVisible()) {
      final ImmutableList<MultiWikiVersionSection> sections =
          getCurrentPublishedSections(ImmutableSet.of(parentId)).get(parentId);
      if (sections.isEmpty()) {
        return false;
      }
      // The cast to Item selects the may overload for a single item.
      return authCtx.may((Item) sections.get(0), StaticAction.MULTI_WIKI_READ);
    }
    return false;
  }

  /**
   * Returns the sections of each wiki's newest version, regardless of release status. Every given
   * id is iterated in order; ids without a wiki or without a newest version add no entries.
   */
  @Override
  public ImmutableListMultimap<EntityId, IMultiWikiVersionSection> getNewestSections(
      final Set<EntityId> entityIds) {
    final ImmutableMap<EntityId, MultiWikiId> wikiIds = _multiWikiReadDataService.getWikisByParentIds(entityIds);
    final ImmutableMap<MultiWikiId, MultiWikiVersionId> newest = _multiWikiReadDataService.getNewestVersions(
        ImmutableSet.copyOf(wikiIds.values()));
    final ImmutableListMultimap<MultiWikiVersionId, MultiWikiVersionSection> sections =
        _multiWikiReadDataService.getSectionsInVersions(ImmutableSet.copyOf(newest.values()));
    final ImmutableListMultimap.Builder<EntityId, IMultiWikiVersionSection> result =
        ImmutableListMultimap.builder();
    for (final EntityId entityId : entityIds) {
      result.putAll(entityId, sections.get(newest.get(wikiIds.get(entityId))));
    }
    return result.build();
  }


}
