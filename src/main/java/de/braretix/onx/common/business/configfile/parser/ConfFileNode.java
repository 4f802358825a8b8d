/*
 * Gathers the parsed elements of a configuration file (actions, authority hierarchies, option
 * blocks, configuration blocks, person roles, component position lists and entity types) through
 * add methods, then turns them into a ConfFile in checkAndAnalyze. That method builds one
 * authority map from the static authorities plus the declared person roles. It reads the direct
 * "is" edges of the hierarchy from that map and expands each authority into a disjunction of
 * itself and every authority that transitively is it. It rewrites action and option expressions
 * with that disjunction and registers each block under its path in a path matcher. Path words that
 * are not known names are only logged, not rejected. Option expressions are rewritten in place on
 * the ConfOption objects, so the option blocks hold their substituted expressions after
 * checkAndAnalyze has run.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.DeprecatedRoleNames;
import de.braretix.onx.authorization.business.InvalidAuthorityException;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticPermissionRole;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.authorization.business.StaticRoles;
import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfNode;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.ImmutableBoolContext;
import de.braretix.onx.common.business.configfile.pathmatcher.PathMatcher;
import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.util.Enums2;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.right.DynamicRightCreator;
import de.braretix.onx.container.shared.model.right.StaticRight;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.authorization.TaskRole;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filled by the parser through the add methods and read once through checkAndAnalyze; the getters
 * hand out the live lists, not copies.
 */
public class ConfFileNode
    extends
    AbstractConfNode
{
    /**
     * Built once at class load: the static, permission and task roles and the rights. A name shared
     * by a deprecated name and a current role or right maps to the current one, which is added later.
     */
    public static final ImmutableMap<String, AuthorityCreator> STATIC_ALL_AUTHORITIES =
        createStaticValues();

    /**
     * Word used to define entities that are used for defining global settings,
     * without caring about what entity these setting define. i.e. all settings
     * which are used when the startpage is loaded.
     */
    public static final String GLOBAL_SETTINGS = "GLOBAL_SETTINGS";

    /**
     * These words are just ignored when parsing the settings, as we had these
     * words in our configuration, and if we want to kick them something new may
     * have to take their place currently using a word which is not present hides
     * the problem for now
     */
    public static final ImmutableSet<String> IGNORED_WORDS =
        ImmutableSet.of("NEWSLETTER",//
            "ADMIN_SEND_NEWSLETTER_TO_CURRENT_USER",//
            "ADMIN_REMOVE_OBSOLETE_PERSONS",//
            "GET_LINK_INFO",//
            "PERSON_SEE_PRESENCE",//
            "PROFILE_MODIFY_PRIVACY",//
            "PROFILE_READ",//
            "ADMIN_GET_CHAT_PASSWORD",//
            "ADMIN_MODIFY_DEFAULT_NAVIGATION",//
            "REPORT_VIOLATION",//
            "PERSON_GREET",//
            "GREETINGS",//
            "ADMIN_EXPORT_MODIFIED_PERSONS",//
            "INVITE_EXTERNAL",//
            "ENTITY_INVITE_EXTERNAL",//
            "NEWSBLOG",//
            "NEWSBLOG_CREATE",//
            "NEWSBLOG_READ",//
            "NEWSBLOG_DELETE",//
            "NEWSBLOG_UPDATE",//
            "NEWSBLOG_ARTICLE",//
            "NEWSBLOG_ARTICLE_AUTHOR",//
            "ADMIN_IMPORT_I18N",//
            "ADMIN_EXPORT_I18N",//
            "ADMIN_SUPEROPERTY_TRANSLATION_EDIT",//
            "ADMIN_SYNC_JABBER_CONTACTS",//
            "CONVERSATION",//
            "CONVERSATION_CREATE",//
            "CONVERSATION_READ",//
            "CONVERSATION_MODIFY",//
            "CONVERSATION_DELETE",//
            "CONNECT_USE",//
            "CHAT_MESSAGE",//
            "CHAT_MESSAGE_DELETE",//
            "DOCUMENT_MODIFY",//
            "DOCUMENT_DELETE",//
            "DOCUMENT_VERSION_CREATE",//
            "DOCUMENT_VERSION_READ",//
            "DOCUMENT_VERSION_DELETE",//
            "DOCUMENT_SHOW_ACTIONS",//
            "VIDEOLINK_READ",//
            "VIDEOLINK_CREATE",//
            "VIDEOLINK_DELETE",//
            "VIDEOLINK_UPDATE",//
            "VIDEOLINK_SHOW_ACTIONS",//
            "VIDEOLINK",//
            "VIDEO",//
            "WORKSTREAM_PIN",//
            "WORKSTREAM_FORCE_SUBSCRIPTION_MAIL",//
            "PROFILE_FRIENDS",//
            "SEARCH_TEXTBOX_FILTER_SEARCH_CONTEXT",//
            "SEARCH_TEXTBOX_FILTER_PROVIDER",//
            "SEARCH_TEXTBOX_FILTER",//
            "SEARCH_TEXTBOX_FILTER_ID",//
            "SEARCH_TEXTBOX_TYPE_FILTER",//
            "DEFAULT_HIERARCHY_CHILD_FILTER",//
            "HIERARCHY_CHILD_FILTER",//
            "NAVIGATOR_DEFAULT_SORT_TYPE",//
            "NAVIGATOR_SEARCHABLE",//
            "USE_EXTERNAL_SEARCH_PROVIDER",//
            "WORKSTREAM_FILTERS",//
            "PREVENT_ACTIVITY_MESSAGE_TYPES",//
            "WORKSTREAM_MESSAGE_IMAGE_PRESENTATION_TYPE",//
            "WORKSTREAM",//
            "ALBUMS",//
            "ALBUM_CREATE",//
            "ALBUM_READ",//
            "ALBUM_UPDATE",//
            "ALBUM_DELETE",//
            "ALBUM_SHOW_ACTIONS",//
            "COMMENTS",//
            "COMMENT_CREATE",//
            "COMMENT_EDIT",//
            "COMMENT_DELETE",//
            "COMMENTS_READ",//
            "STARTPAGE",//
            "SURVEY",//
            "SURVEY_CREATE",//
            "SURVEY_DELETE",//
            "SURVEY_UPDATE",//
            "SURVEY_READ",//
            "SURVEY_PARTICIPATE",//
            "SURVEY_CHANGE_OWN_GIVEN_ANSWER",//
            "SURVEY_READ_RESULT",//
            "MULTI_WIKI",//
            "MULTI_WIKI_READ",//
            "MULTI_WIKI_SAVE",//
            "MULTI_WIKI_READ_WITHOUT_ENTITY_CHECK",//
            "MULTI_WIKI_VIEW_AS_ROLE",//
            "WIKI_DELETE",//
            "WIKI_READ_VERSIONS",//
            "WIKI_READ_BACKUP",//
            "WIKI_READ_BACKUP_TEASER",//
            "WIKI_READ",//
            "WIKI_SAVE",//
            "WIKI_EDITOR",//
            "ENABLE_BROWSER_SEARCH",//
            "HIERARCHY_ENTITY_TYPES",//
            "ENTITY_SUGGEST_PARENTS_FOR_TYPES",//
            "ENTITY_VERSION_REVIEWER_OPTIONS",//
            "SOCIAL_APP_START_ENTITY_ID",//
            "WIKI_APP_ENTITY_TYPES",//
            "WIKI_APP_START_ENTITY_ID",//
            "DURATION_TIME_OPTION",//
            "ENTITY_SHOW_SAVE_BUTTON",//
            "ENTITY_INHERIT_SETTINGS",//
            "CHILD_ENTITY_TEASER_SORT_ORDER",//
            "RELEASE_ACTIVATION_DATE_VISIBILITY",//
            "RELEASE_EXPIRATION_DATE_VISIBILITY",//
            "RELEASE_VERSION_TYPE_VISIBILITY",//
            "RELEASE_CHANGE_MESSAGE_VISIBILITY",//
            "RELEASE_COMMENT_FOR_REVIEWER_VISIBILITY",//
            "ENTITY_MEMBER_WORKFLOW",//
            "ENTITY_TAB_ORDER",//
            "HEADER_CALENDAR_ENTITY_TYPE",//
            "TEASER_LEFT",//
            "TEASER_CENTER",//
            "TEASER_RIGHT",//
            "RELEASE_PROCESS_MANDATORY",//
            "RELEASE_CHOOSE_REVIEWER_WITH_TYPEAHEAD",//
            "ENTITY_VERSION_MAX_ACTIVE_DAYS",//
            "WORKSTREAM_PUBLIC_ROLES",//
            "COPY_ADDRESS_ICON_ACTIVATED",//
            "TAGS_ENABLED",//
            "TAGS_DOCUMENTS_ENABLED",//
            "SHOW_PINNED_WORKSTREAM",//
            "ENTITY_ADMIN",//
            "ENTITY_MEMBER",//
            "ENTITY_MEMBER_OF_PARENT",//
            "ENTITY_ADMIN_OF_PARENT",//
            "ENTITY_HAS_REJECTED",//
            "ENTITY_HAS_SEND_JOINREQUEST",//
            "ENTITY_UNDECIDED",//
            "ENTITY_HAS_INVITATION",//
            "CO_ADMIN",//
            "ADMIN",//
            "SURVEY_PARTICIPANT",//
            "EVENT_HAS_NO_STATUS",//
            "EVENT_IS_ATTENDING",//
            "EVENT_IS_NOT_ATTENDING",//
            "EVENT_IS_MAYBE_ATTENDING",//
            "EVENT_IS_ON_WAITINGLIST",//
            "EVENT_IS_INVITED",//
            "EVENT_HAS_REJECTED_INVITATION",//
            "PERSON_HAS_INVITED",//
            "PERSON_HAS_INVITATION",//
            "PERSON_MEMBER_OF_SAME_ENTITY",//
            "ENTITY_VERSION_REVIEWER",//
            "UNSUBSCRIBER",//
            "ENTITY_CO_ADMIN",//
            "WORKSTREAM_MESSAGE_AUTHOR",//
            "WIKI_VERSION_AUTHOR",//
            "WIKI_BACKUP_AUTHOR",//
            "ENTITY_ASSIGNEE");

    /**
     * These words are just ignored when substituting authorities, as we had
     * these words in our configuration, and if we want to kick them something new
     * may have to take their place currently using a word which is not present
     * hides the problem for now
     */
    public static final ImmutableSet<String> IGNORED_VARIABLES = ImmutableSet
        .of("CONVERSATION_PARTICIPANT", "DOCUMENT_OWNER_OF_ALL_VERSIONS",//
            "DOCUMENT_VERSION_AUTHOR", "VIDEOLINK_AUTHOR", "PERSON_FRIEND",
            "SEARCH_TEXTBOX_FILTER_SEARCH_CONTEXT",//
            "SEARCH_TEXTBOX_FILTER_PROVIDER", "SEARCH_TEXTBOX_FILTER",
            "SEARCH_TEXTBOX_FILTER_ID", "SEARCH_TEXTBOX_TYPE_FILTER",
            "DEFAULT_HIERARCHY_CHILD_FILTER", "HIERARCHY_CHILD_FILTER",
            "NAVIGATOR_DEFAULT_SORT_TYPE", "NAVIGATOR_SEARCHABLE",
            "USE_EXTERNAL_SEARCH_PROVIDER", "entitytypes", "ENTITY_READ",
            "ENTITY_READ_DETAILS", "ENTITY_WRITE", "ENTITY_EDIT");

    /**
     * A person role whose name is one of these words or the name of any static role is rejected by
     * checkPersonRoles, so a declared role cannot take the name of a static role or of these
     * literal and operator words.
     */
    private static final ImmutableSet<String> FORBIDDEN_ROLE_NAMES =
        ImmutableSet.<String> builder().add(
            //
            "TRUE", "FALSE", "and", "or",
            "not",//
            "null"//
        ).addAll(
            FluentIterable.from(StaticRoles.VALUES).transform(
                StaticRole.TO_NAME)).build();
    /**
     * Used to warn about deprecated or unknown words instead of failing the load.
     */
    private static final Logger LOG = LoggerFactory
        .getLogger(ConfFileNode.class);

    /**
     * The order of the calls is the precedence: buildKeepingLast lets a later put win on a
     * duplicate key, where a plain build() would throw. A name present in both StaticRight and
     * DynamicRightCreator therefore maps to the DynamicRightCreator constant.
     */
    private static ImmutableMap<String, AuthorityCreator> createStaticValues() {
        ImmutableMap.Builder<String, AuthorityCreator> all = ImmutableMap.builder();
        addAllEnumValues(all, DeprecatedRoleNames.class);
        addAllEnumValues(all, StaticPredefinedRole.class);
        addAllEnumValues(all, StaticPermissionRole.class);
        addAllEnumValues(all, TaskRole.class);
        addAllEnumValues(all, StaticRight.class);
        addAllEnumValues(all, DynamicRightCreator.class);
        return all.buildKeepingLast();
    }

    /**
     * Keys each constant by its getName() value, not by Enum.name(), so the map key is whatever
     * name the constant reports for itself.
     */
    private static <E extends Enum<?> & AuthorityCreator> void addAllEnumValues(
        final ImmutableMap.Builder<String, AuthorityCreator> builder, final Class<E> clz) {
        // The raw Enum loop variable is cast back to AuthorityCreator; the bound on E guarantees
        // that every constant implements it.
        for (Enum e : clz.getEnumConstants()) {
            builder.put(((AuthorityCreator) e).getName(), (AuthorityCreator) e);
        }
    }

    private final List<ConfAction> _actions = Lists.newLinkedList();

    private final List<ConfAuthHierarchy> _authHierarchies =
        Lists.newLinkedList();

    private final List<ConfOptionsFor> _optionsFor = Lists.newLinkedList();

    private final List<ConfigurationFor> _configurationFor =
        Lists.newLinkedList();

    private final List<ConfPersonRole> _personRoles = Lists.newLinkedList();

    private final List<ConfComponentPosList> _componentPosLists = Lists.newLinkedList();

    private final List<ConfEntityType> _entityTypes = Lists.newLinkedList();

    /**
     * The position may be null, for a node not tied to a place in a file.
     */
    public ConfFileNode(@Nullable final ConfFilePosition pos) {
        super(pos);
    }

    /**
     * Appended in call order; the same action may be added more than once, and every copy is
     * registered in getActions.
     */
    public void addAction(final ConfAction confAction) {
        _actions.add(confAction);
    }

    public List<ConfAction> getActions() {
        return _actions;
    }

    public void addAuthHierarchy(final ConfAuthHierarchy confAuthHierarchy) {
        _authHierarchies.add(confAuthHierarchy);
    }

    public List<ConfAuthHierarchy> getAuthHierarchies() {
        return _authHierarchies;
    }

    public void addOption(final ConfOptionsFor confOptionsFor) {
        _optionsFor.add(confOptionsFor);
    }

    public void addFacilities(final ConfigurationFor facilitiesFor) {
        _configurationFor.add(facilitiesFor);
    }

    public void addComponentPosList(final ConfComponentPosList componentPosList) {
        _componentPosLists.add(componentPosList);
    }

    public List<ConfComponentPosList> getComponentPosLists() {
        return _componentPosLists;
    }

    /**
     * Keeps the first declaration of an entity type, so the order of the types is the order in
     * which they are first named.
     */
    public void addEntityType(final ConfEntityType confEntityType) {
        // Relies on ConfEntityType.equals and scans the whole list on each add, so a repeated type
        // leaves the first entry and its position unchanged.
        if (!_entityTypes.contains(confEntityType)) {
            _entityTypes.add(confEntityType);
        }
    }

    public List<ConfEntityType> getEntityTypes() {
        return _entityTypes;
    }

    public List<ConfOptionsFor> getOptionsFor() {
        return _optionsFor;
    }

    public List<ConfigurationFor> getConfigurationFor() {
        return _configurationFor;
    }

    /**
     * Returns a map containing the directly defined 'is' relations, the transitive
     * completion has to be computed by the caller.
     */
    private ImmutableSetMultimap<Authority, Authority> extractAuthorityIsA(
        final Map<String, AuthorityCreator> authorities)
        throws LoadConfigFileException
    {
        // A set multimap, so an edge declared twice is stored once.
        ImmutableSetMultimap.Builder<Authority, Authority> result =
            ImmutableSetMultimap.builder();
        // Each hierarchy entry resolves its own authority and each "is" target against the map,
        // which already holds the person roles, so custom roles can appear on either side.
        for (ConfAuthHierarchy h : getAuthHierarchies()) {
            try {
                Authority a =
                    AuthorityUtil.valueOf(authorities, h.getNameAndParam());
                for (NameAndParam is : h.getIsNameParam()) {
                    // Only the ignored target is dropped; the other targets of the same entry are
                    // still added.
                    if (!IGNORED_WORDS.contains(is.getName())) {
                        result.put(a, AuthorityUtil.valueOf(authorities, is));
                    } else {
                        LOG.warn("config contains deprecated option {}",
                            is.getName());
                    }
                }
            } catch (final IllegalArgumentException e) {
                // If resolving throws for an ignored word, the rest of this entry is skipped, but
                // edges that the entry already put into the builder before the failure stay in the
                // result. Any other resolution error fails the load with the entry's position.
                if (e instanceof InvalidAuthorityException) {
                    final String invalidAuthority =
                        ((InvalidAuthorityException) e).getInvalidAuthority();
                    if (IGNORED_WORDS.contains(invalidAuthority)) {
                        LOG.warn(
                            "config contains deprecated authority {}",
                            invalidAuthority);
                        continue;
                    }
                }
                throw new LoadConfigFileException(h.getPos(), e.toString(), e);
            }
        }
        return result.build();
    }

    /**
     * Maps each authority to the disjunction of itself and all authorities
     * that transitively are it.
     */
    private Map<NameAndParam, BoolExpr> extractAuthoritySubstitute(
        final ImmutableSetMultimap<Authority, Authority> replacements)
    {

        // The inverse maps each authority to those that declare they are it. With "A is B" and "B
        // is C" the edges are A to B and B to C, and the inverse gives B to {A} and C to {B}.
        ImmutableSetMultimap<Authority, Authority> inverted =
            replacements.inverse();
        ImmutableMap.Builder<NameAndParam, BoolExpr> authoritySubstitute =
            ImmutableMap.builder();
        // Only authorities named as an "is" target get a substitute; in the example above A has no
        // entry and stays as written in expressions.
        for (final Authority a : inverted.keySet()) {
            // A breadth-first walk over the inverse, collecting a variable for each authority
            // reached.
            Set<BoolExpr> or = Sets.newHashSet();
            Queue<Authority> q = Lists.newLinkedList();
            q.add(a);
            // For C: poll C, add var C, queue B; poll B, add var B, queue A; poll A, add var A,
            // nothing left to queue. The result is C mapped to (C or B or A).
            for (Authority b = q.poll(); b != null; b = q.poll()) {
                // add returns false for a variable already collected, so its successors are not
                // queued again and a cycle such as "A is B", "B is A" ends.
                if (or.add(BoolExpr.var(b.getNameAndParam()))) {
                    q.addAll(inverted.get(b));
                }
            }
            // Keyed by NameAndParam because expression variables are NameAndParam values, so the
            // substitution keeps parameters apart.
            authoritySubstitute.put(a.getNameAndParam(), BoolExpr.or(or));
        }
        return authoritySubstitute.build();
    }

    /**
     * Helper function to check if the given list formed by the transform function
     * contains any of the forbidden values.
     */
    private static <T extends ConfNode, O> void checkList(
        final Iterable<T> listToCheck, final Function<? super T, O> transform,
        final Set<? extends O> forbidden, final String msg)
    {
        // Stops at the first value in the forbidden set and throws with that element's position
        // and the value put into the message.
        for (final T t : listToCheck) {
            final O o = transform.apply(t);
            if (forbidden.contains(o)) {
                throw new LoadConfigFileException(t.getPos(), String.format(msg,
                    o));
            }
        }
    }

    /**
     * Check the person roles for illegal role names.
     */
    private void checkPersonRoles() {
        // Every role is checked against the forbidden names first; the length rule below runs only
        // if none of them match.
        checkList(_personRoles, Functions.compose(Role.TO_NAME,
            ConfPersonRole::getRole), FORBIDDEN_ROLE_NAMES,
            "You may not use '%s' for a role name.");

        for (ConfPersonRole role : _personRoles) {
            String roleName = role.getRole().getName();
            // Fails if role name is more than 15 chars
            if (roleName.length() > 15) {
                throw new LoadConfigFileException(
                    role.getPos(),
                    "person role \""
                        + roleName
                        + "\" is too long, a role should have at most 15 characters");
            }

        }
    }

    /**
     * failOnMissingAuthorities makes every variable in an action or option expression a known
     * authority name or the load fails. When it is false, unknown names are kept as they are.
     */
    public ConfFile checkAndAnalyze(final boolean failOnMissingAuthorities)
        throws LoadConfigFileException
    {

        // A mutable copy of the static map. Putting a person role replaces any static entry with
        // the same name; static role names cannot collide, because checkPersonRoles has already
        // rejected them.
        final Map<String, AuthorityCreator> authorities =
            Maps.newHashMap(STATIC_ALL_AUTHORITIES);
        // Must run before the hierarchy is read so that "is" entries can resolve declared person
        // roles; it also runs the person role checks, which can abort the load here.
        final ImmutableSet<PersonRole> personRoles = getAllPersonRoles();
        for (final PersonRole role : personRoles) {
            authorities.put(role.getName(), role);
        }

        final ImmutableSetMultimap<Authority, Authority> replacements =
            extractAuthorityIsA(authorities);
        final Map<NameAndParam, BoolExpr> authoritySubstitute =
            extractAuthoritySubstitute(replacements);

        // A live key view of the map, covering static authorities and person roles alike.
        final Set<String> authorityNames = authorities.keySet();

        // All four sets start with the item type names. itemsAndActions gets the action names and
        // itemsComponentAndRights the right names; itemsAndComponents stays equal to the item names.
        final Set<String> items = new HashSet<String>();
        // Each set is the list of words accepted in one kind of path, used only to warn about
        // unknown words.
        final Set<String> itemsAndActions = new HashSet<String>();
        final Set<String> itemsComponentAndRights = new HashSet<String>();
        final Set<String> itemsAndComponents = new HashSet<String>();

        for (final ItemType i : ItemType.values()) {
            items.add(i.name());
            itemsAndActions.add(i.name());
            itemsComponentAndRights.add(i.name());
            itemsAndComponents.add(i.name());
        }

        // Names of every action enum, accepted as words in action paths.
        final ImmutableSet.Builder<Enum<?>> actionBuilder =
            ImmutableSet.<Enum<?>> builder();
        actionBuilder.add(StaticAction.values());
        actionBuilder.add(StaticEntityAction.values());
        actionBuilder.add(StaticItemAction.values());
        actionBuilder.add(TaskAction.values());
        actionBuilder.add(DynamicActionCreator.values());
        actionBuilder.add(StaticPermissionAction.values());

        itemsAndActions.addAll(FluentIterable.from(actionBuilder.build())
            .transform(Enums2.NAME).toSet());
        // Rights from StaticRight and DynamicRightCreator, accepted in option paths.
        itemsComponentAndRights.addAll(FluentIterable.from(ImmutableSet.<Enum<?>> builder()
            .add(StaticRight.values()).add(DynamicRightCreator.values()).build()).transform(Enums2.NAME).toSet());
        // Must run before getAllAuthorities, which reads the option expressions that getOptionsFor
        // rewrites.
        final PathMatcher<BoolExpr, ImmutableBoolContext> actions =
            getActions(authoritySubstitute, authorityNames, itemsAndActions,
                failOnMissingAuthorities);

        final PathMatcher<ConfOptionsFor, ImmutableBoolContext> optionsFor =
            getOptionsFor(authoritySubstitute, authorityNames,
                itemsComponentAndRights, failOnMissingAuthorities);

        // Receives only the item type names; getConfiguration adds GLOBAL_SETTINGS to them.
        final PathMatcher<ConfigurationFor, ImmutableBoolContext> configurationFor =
            getConfiguration(itemsAndComponents);

        // Gathers the options of every configuration block without regard to its path.
        final ImmutableListMultimap<OptionName<?>, Object> allConfigurations =
            getAllConfigurations();

        final PathMatcher<ImmutableListMultimap<ComponentPosition, ConfComponentType>, ImmutableBoolContext> componentPositions =
            getComponentPositions(itemsAndComponents);

        // ImmutableSet keeps iteration order, so entity types stay in the order in which they were
        // first declared.
        final ImmutableSet<EntityType> entityTypes =
            FluentIterable.from(_entityTypes).transform(ConfEntityType.GET_ENTITY_TYPE).toSet();

        // getHiddenPersonRoles runs the person role checks a second time; they pass here, since
        // they already passed above.
        return new ConfFileImpl(actions, optionsFor, componentPositions, configurationFor,
            entityTypes, allConfigurations, personRoles, getHiddenPersonRoles(),
            getAllAuthorities());
    }

    /**
     * Collects every variable used in action and option expressions, options first and then
     * actions, with duplicates removed. Option expressions have already been substituted at this
     * point, while ConfAction expressions are read as parsed, since getActions does not store its
     * rewritten expression back.
     */
    private ImmutableSet<NameAndParam> getAllAuthorities() {
        final Iterable<BoolExpr> boolExprsFromActions =
            FluentIterable.from(_actions).transform(ConfAction.GET_EXPR);
        final Iterable<BoolExpr> boolExprsFromOptions =
            FluentIterable.from(_optionsFor)
                .transformAndConcat(ConfOptionsFor.GET_CONF_OPTIONS)
                .transform(ConfOption.GET_EXPR);
        return FluentIterable
            .from(boolExprsFromOptions)
            .append(boolExprsFromActions)
            .transformAndConcat(BoolExpr.GET_USED_VARIABLES).toSet();
    }

    private static void checkAllowedWords(final Set<String> allowedWords,
        final List<? extends ConfPathElement> path)
    {
        // Warns about each unknown word in the path; it never throws.
        for (final ConfPathElement pathElement : path) {
            checkAllowedWord(allowedWords, pathElement);
        }
    }

    private static void checkAllowedWord(final Set<String> allowedWords,
        final ConfPathElement pathElement)
    {
        final String word = pathElement.getWord();
        switch (word) {
            // The wildcards and the empty word are always accepted.
            case "*":
            case "**":
            case "":
                return;
            default:
        }
        // An unknown word is only logged; the caller still registers the block under that path.
        if (!allowedWords.contains(word)) {
            LOG.warn(
                "{} - The value \"{}\" is deprecated or was deleted and is getting ignored. Please remove this value from configuration.",
                pathElement.getPos(), word);
        }
    }

    private PathMatcher<BoolExpr, ImmutableBoolContext> getActions(
        final Map<NameAndParam, BoolExpr> authoritySubstitute,
        final Set<String> authorityNames, final Set<String> itemsAndActions,
        final boolean failOnMissingAuthorities)
    {
        final PathMatcher<BoolExpr, ImmutableBoolContext> actions =
            new PathMatcher.ReversedPathMatcher<BoolExpr, ImmutableBoolContext>();

        for (final ConfAction a : getActions()) {
            // Variables are checked as written, before substitution adds names from the hierarchy.
            if (failOnMissingAuthorities) {
                a.getExpr().checkVariables(authorityNames);
            }
            // Action paths accept item type and action names.
            checkAllowedWords(itemsAndActions, a.getPath());
            BoolExpr expr = a.getExpr();
            // With the substitute (C or B or A) for C, an action requiring C becomes (C or B or
            // A), so holding A or B also grants it; simplify then reduces the expanded expression.
            expr = expr.substitute(authoritySubstitute);
            expr = expr.simplify();
            // The rewritten expression is stored in the matcher; the ConfAction itself keeps its
            // original expression.
            actions.add(a.getPath(), expr);
        }
        return actions;
    }

    private PathMatcher<ConfOptionsFor, ImmutableBoolContext> getOptionsFor(
        final Map<NameAndParam, BoolExpr> authoritySubstitute,
        final Set<String> authorityNames,
        final Set<String> itemsComponentAndRights,
        final boolean failOnMissingAuthorities)
    {
        final PathMatcher<ConfOptionsFor, ImmutableBoolContext> optionsFor =
            new PathMatcher.ReversedPathMatcher<ConfOptionsFor, ImmutableBoolContext>();
        for (final ConfOptionsFor os : getOptionsFor()) {
            // Every option of a block is rewritten before the block is registered, so the matcher
            // never holds a block with unsubstituted expressions.
            for (final ConfOption o : os.getOptions().values()) {
                // As for actions, the check uses the names as written in the option.
                if (failOnMissingAuthorities) {
                    o.getExpr().checkVariables(authorityNames);
                }
                // Same substitution and simplification as in getActions, but the result is written
                // back into the ConfOption.
                BoolExpr expr = o.getExpr();
                expr = expr.substitute(authoritySubstitute);
                expr = expr.simplify();
                //TODO: Bit hacky - replace with something orthogonal to the substitution
                o.setExpr(expr);
            }
            // Option paths accept item type and right names, not action names.
            checkAllowedWords(itemsComponentAndRights, os.getPath());
            optionsFor.add(os.getPath(), os);
        }
        return optionsFor;
    }

    private PathMatcher<ConfigurationFor, ImmutableBoolContext> getConfiguration(
        final Set<String> items)
    {
        // Configuration paths accept item type names and the GLOBAL_SETTINGS word.
        final ImmutableSet<String> words =
            ImmutableSet.<String> builder().addAll(items).add(GLOBAL_SETTINGS)
                .build();
        final PathMatcher<ConfigurationFor, ImmutableBoolContext> entityConfiguration =
            new PathMatcher.ReversedPathMatcher<ConfigurationFor, ImmutableBoolContext>();

        for (final ConfigurationFor f : getConfigurationFor()) {
            // Unknown words only produce a warning; the block is still added under its path.
            checkAllowedWords(words, f.getPath());
            entityConfiguration.add(f.getPath(), f);
        }
        return entityConfiguration;
    }

    private PathMatcher<ImmutableListMultimap<ComponentPosition, ConfComponentType>, ImmutableBoolContext> getComponentPositions(
        final Set<String> itemsAndComponents)
    {
        final PathMatcher<ImmutableListMultimap<ComponentPosition, ConfComponentType>, ImmutableBoolContext> componentPositions =
            new PathMatcher.ReversedPathMatcher<ImmutableListMultimap<ComponentPosition, ConfComponentType>, ImmutableBoolContext>();
        for (final ConfComponentPosList l : _componentPosLists) {
            // Component paths accept only item type names.
            checkAllowedWords(itemsAndComponents, l.getPath());
            // Positions named twice in one block collect the component types of both, in file
            // order.
            final ImmutableListMultimap.Builder<ComponentPosition, ConfComponentType> positions =
                ImmutableListMultimap.builder();
            // A list multimap keeps duplicates, so a component type listed twice at one position
            // appears twice.
            for (final ConfComponentPos p : l.getComponentPos()) {
                positions.putAll(p.getComponentPosition(), p.getComponentTypes());
            }
            // One multimap per block, registered under that block's path.
            componentPositions.add(l.getPath(), positions.build());
        }
        return componentPositions;
    }

    @SuppressWarnings({
        "rawtypes", "unchecked"
    })
    private ImmutableListMultimap<OptionName<?>, Object> getAllConfigurations() {
        final ImmutableListMultimap.Builder<OptionName<?>, Object> result =
            ImmutableListMultimap.builder();
        for (final ConfigurationFor f : getConfigurationFor()) {
            // Multimaps.forMap views each block's map as a multimap; the raw cast is needed
            // because the value type differs per OptionName. An option set in two blocks yields
            // two values in block order.
            result.putAll((Multimap) Multimaps.forMap(f.getOptions()));
        }
        return result.build();
    }

    /**
     * removeAll with a one-element set drops every existing entry equal to the new one, then
     * appends it, so for roles the last declaration wins and moves to the end, unlike
     * addEntityType, which keeps the first.
     */
    public void addPersonRole(final ConfPersonRole confPersonRole) {
        _personRoles.removeAll(ImmutableSet.of(confPersonRole));
        _personRoles.add(confPersonRole);
    }

    @VisibleForTesting
    ImmutableSet<PersonRole> getAllPersonRoles() {
        // Checks run on every call, so a bad role name surfaces here as a LoadConfigFileException.
        checkPersonRoles();
        return FluentIterable.from(_personRoles).transform(
            ConfPersonRole::getRole).toSet();
    }

    @VisibleForTesting
    ImmutableSet<PersonRole> getHiddenPersonRoles() {
        checkPersonRoles();
        // The subset of the declared roles marked hidden, after the same checks.
        return FluentIterable.from(_personRoles).filter(ConfPersonRole::isHidden)
            .transform(ConfPersonRole::getRole).toSet();
    }

}
