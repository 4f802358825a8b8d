/*
 * Defines a fixed catalogue of typed option keys, each pairing a string name with an OptionType<R>
 * that fixes the Java type of the option's value, plus a non-null default of that type. Every
 * instance is built during static initialization through the private create factory, then
 * collected in VALUES, then indexed by name in OPTION_NAME_BY_NAME_STRING so that
 * optionNameForString can turn a stored string back into its typed key. Java runs static
 * initializers in textual order, so each constant must be declared before VALUES, and VALUES
 * before the index. Equality and hashing use only the name, so a key is identified by its string
 * alone.
 */
package de.braretix.onx.container.business;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.model.EntityVersionReviewerConfigModel;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInheritValue;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.multiwiki.shared.model.MultiWikiTocType;
import de.braretix.onx.person.shared.model.startpage.StartpageComponentConf;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterModel;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * R ties the key's OptionType to its default at compile time, so a caller holding an
 * OptionName<Long> gets a Long-typed OptionType and a Long default without casts. The class is
 * final and its only constructor is private, so every instance is made by create inside this
 * class.
 */
public final class OptionName<R>
{
  /**
   * Three keys share the 370 length default, but this one and
   * NOTIFICATION_MESSAGE_DISPLAYED_LENGTH are Long while COMMENTS_DISPLAYED_LENGTH is Integer. The
   * L suffix is required here because create infers R as Long from LONG_TYPE, and an int literal
   * cannot box to Long.
   */
  public static final OptionName<Long> WORKSTREAM_MESSAGE_DISPLAYED_LENGTH = create("WORKSTREAM_MESSAGE_DISPLAYED_LENGTH",
                                                                                    OptionType.LONG_TYPE,
                                                                                    370L);

  /**
   * Uses INT_TYPE, so R is Integer and the plain literal 370 boxes to Integer. Writing 370L here,
   * or switching to LONG_TYPE while keeping the plain literal, would not compile, because the type
   * and the default must agree on R.
   */
  public static final OptionName<Integer> COMMENTS_DISPLAYED_LENGTH = create("COMMENTS_DISPLAYED_LENGTH",
                                                                             OptionType.INT_TYPE,
                                                                             370);

  public static final OptionName<Long> NOTIFICATION_MESSAGE_DISPLAYED_LENGTH = create("NOTIFICATION_MESSAGE_DISPLAYED_LENGTH",
                                                                                      OptionType.LONG_TYPE,
                                                                                      370L);

  /**
   * The CONCERN_ME DEFAULT and VISIBLE entries are two independent keys that both start as TRUE.
   * Nothing in this class ties one to the other, so a configuration can override either one alone.
   */
  public static final OptionName<Boolean> EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT = create("EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT",

                                                                                         OptionType.BOOL_TYPE,
                                                                                         Boolean.TRUE);
  /**
   * Paired with EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT above. It is looked up by its own exact name
   * string, so renaming it breaks any stored value saved under the old string.
   */
  public static final OptionName<Boolean> EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE = create("EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE",

                                                                                          OptionType.BOOL_TYPE,
                                                                                          Boolean.TRUE);

  /**
   * Long-typed count defaulting to 3. Like every LONG_TYPE key here, its default needs the L
   * suffix so that R stays Long.
   */
  public static final OptionName<Long> AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW = create("AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW",
                                                                                   OptionType.LONG_TYPE,
                                                                                   3L);

  /**
   * enumType(EntityDurationTimeOption.class) yields an OptionType whose R is that enum, so the
   * default must be one of its constants, here OFF. Passing a constant of any other enum would
   * fail to compile.
   */
  public static final OptionName<EntityDurationTimeOption> DURATION_TIME_OPTION = create("DURATION_TIME_OPTION",
                                                                                         OptionType.enumType(EntityDurationTimeOption.class),
                                                                                         EntityDurationTimeOption.OFF);

  public static final OptionName<Boolean> ENTITY_NAME_PRESET = create("ENTITY_NAME_PRESET", OptionType.BOOL_TYPE, Boolean.FALSE);

  public static final OptionName<Boolean> CLOSING_DATE_ACTIVATED = create("CLOSING_DATE_ACTIVATED",
                                                                          OptionType.BOOL_TYPE,
                                                                          Boolean.FALSE);

  /**
   * Independent of CLOSING_DATE_ACTIVATED above; both default to FALSE, and each is stored and
   * looked up under its own name.
   */
  public static final OptionName<Boolean> FREETEXT_LOCATION_ACTIVATED = create("FREETEXT_LOCATION_ACTIVATED",
                                                                               OptionType.BOOL_TYPE,
                                                                               Boolean.FALSE);

  /**
   * FALSE by default. This class holds only the key and its default and performs no check of its
   * own based on the flag.
   */
  public static final OptionName<Boolean> LINKED_ENTITY_REQUIRED = create("LINKED_ENTITY_REQUIRED",
                                                                          OptionType.BOOL_TYPE,
                                                                          Boolean.FALSE);

  /**
   * The three NOTIFY_MEMBER_ON_* keys are separate, each defaulting to FALSE, so enabling one
   * leaves the defaults of the others unchanged.
   */
  public static final OptionName<Boolean> NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED = create("NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED",

                                                                                              OptionType.BOOL_TYPE,
                                                                                              Boolean.FALSE);
  /**
   * Same shape as the location-change key above: Boolean, FALSE by default, and resolved by its
   * exact name string.
   */
  public static final OptionName<Boolean> NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED = create("NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED",

                                                                                              OptionType.BOOL_TYPE,
                                                                                              Boolean.FALSE);
  /**
   * Last of the three NOTIFY_MEMBER_ON_* flags. It is listed in VALUES directly after the other
   * two, keeping them together in iteration order.
   */
  public static final OptionName<Boolean> NOTIFY_MEMBER_ON_DELETE_ACTIVATED = create("NOTIFY_MEMBER_ON_DELETE_ACTIVATED",
                                                                                     OptionType.BOOL_TYPE,
                                                                                     Boolean.FALSE);
  /**
   * LOGO_ACTIVATED and ICON_ACTIVATED both default to TRUE. ICON_ACTIVATED is distinct from the
   * ICON key, which holds an IconType value rather than a flag.
   */
  public static final OptionName<Boolean> LOGO_ACTIVATED = create("LOGO_ACTIVATED", OptionType.BOOL_TYPE, Boolean.TRUE);

  /**
   * Not to be confused with ICON_VISIBLE_ON_HEADER, which is a separate key defaulting to FALSE.
   */
  public static final OptionName<Boolean> ICON_ACTIVATED = create("ICON_ACTIVATED", OptionType.BOOL_TYPE, Boolean.TRUE);

  /**
   * Defaults to TRUE, unlike most other *_ACTIVATED flags in this class, which default to FALSE.
   */
  public static final OptionName<Boolean> DELETE_BY_ADMIN_ACTIVATED = create("DELETE_BY_ADMIN_ACTIVATED",
                                                                             OptionType.BOOL_TYPE,
                                                                             Boolean.TRUE);

  /**
   * TRUE by default. It holds a flag, not an EntityType; HEADER_CALENDAR_ENTITY_TYPE further down
   * is the key whose value is an EntityType.
   */
  public static final OptionName<Boolean> ENTITY_TYPE_ACTIVATED = create("ENTITY_TYPE_ACTIVATED", OptionType.BOOL_TYPE, Boolean.TRUE);

  /**
   * FALSE by default, so this key has an effect only when a configuration sets it explicitly.
   */
  public static final OptionName<Boolean> DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY = create("DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY",

                                                                                           OptionType.BOOL_TYPE,
                                                                                           Boolean.FALSE);

  /**
   * SHOW_OPTION_AGGREGATE_WORKSTREAM and DEFAULT_AGGREGATE_WORKSTREAM are two keys, both TRUE by
   * default. Each is stored and resolved separately, so a configuration may set one without the
   * other.
   */
  public static final OptionName<Boolean> SHOW_OPTION_AGGREGATE_WORKSTREAM = create("SHOW_OPTION_AGGREGATE_WORKSTREAM",
                                                                                    OptionType.BOOL_TYPE,
                                                                                    Boolean.TRUE);

  /**
   * Counterpart of SHOW_OPTION_AGGREGATE_WORKSTREAM. Both names must stay distinct, or building
   * the name index fails.
   */
  public static final OptionName<Boolean> DEFAULT_AGGREGATE_WORKSTREAM = create("DEFAULT_AGGREGATE_WORKSTREAM",
                                                                                OptionType.BOOL_TYPE,
                                                                                Boolean.TRUE);

  /**
   * In VALUES this key is listed after SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS, the reverse of
   * declaration order. Position in VALUES decides iteration order of VALUES and of the name index.
   * Declaration position only has to come before VALUES.
   */
  public static final OptionName<Boolean> DEFAULT_STREAM_WORKSTREAM_TO_PARENTS = create("DEFAULT_STREAM_WORKSTREAM_TO_PARENTS",
                                                                                        OptionType.BOOL_TYPE,
                                                                                        Boolean.TRUE);

  /**
   * TRUE by default, matching DEFAULT_STREAM_WORKSTREAM_TO_PARENTS, the same pattern as the
   * aggregate-workstream pair above.
   */
  public static final OptionName<Boolean> SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS = create("SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS",
                                                                                             OptionType.BOOL_TYPE,
                                                                                             Boolean.TRUE);

  /**
   * TRUE by default, as is SHOW_TAB_COUNTS below; the two are separate keys.
   */
  public static final OptionName<Boolean> SHOW_NUMBER_OF_SUBSCRIBERS = create("SHOW_NUMBER_OF_SUBSCRIBERS",
                                                                              OptionType.BOOL_TYPE,
                                                                              Boolean.TRUE);
  /**
   * Boolean flag, TRUE by default. It is unrelated to ENTITY_TAB_COUNT, which is a Long.
   */
  public static final OptionName<Boolean> SHOW_TAB_COUNTS = create("SHOW_TAB_COUNTS", OptionType.BOOL_TYPE, Boolean.TRUE);

  /**
   * A text option defaults to the empty string rather than null, unlike SOCIAL_APP_START_TOKEN,
   * which wraps its string in optionalType to express the absence of a value.
   */
  public static final OptionName<String> EDITOR_TOOLBAR = create("EDITOR_TOOLBAR", OptionType.STRING_TYPE, "");

  /**
   * FALSE by default, like the other SHOW_*_SEARCH_FILTER keys further down.
   */
  public static final OptionName<Boolean> SHOW_DESCRIPTION_IN_SEARCH_BADGE = create("SHOW_DESCRIPTION_IN_SEARCH_BADGE",
                                                                                     OptionType.BOOL_TYPE,
                                                                                     Boolean.FALSE);
  /**
   * The three TEASER_* keys share TEASER_TYPE_TYPE and the StaticTeaser.ICON_WITH_TEASER_TEXT
   * default. R is TeaserType, so the compiler accepts that constant only because it is assignable
   * to TeaserType.
   */
  public static final OptionName<TeaserType> TEASER_LEFT = create("TEASER_LEFT",
                                                                  OptionType.TEASER_TYPE_TYPE,
                                                                  StaticTeaser.ICON_WITH_TEASER_TEXT);
  /**
   * Same type and default as TEASER_LEFT; the keys differ only in their name strings.
   */
  public static final OptionName<TeaserType> TEASER_CENTER = create("TEASER_CENTER",
                                                                    OptionType.TEASER_TYPE_TYPE,
                                                                    StaticTeaser.ICON_WITH_TEASER_TEXT);
  /**
   * Third of the teaser keys. Changing one teaser default does not affect the other two, since
   * each key holds its own default reference.
   */
  public static final OptionName<TeaserType> TEASER_RIGHT = create("TEASER_RIGHT",
                                                                   OptionType.TEASER_TYPE_TYPE,
                                                                   StaticTeaser.ICON_WITH_TEASER_TEXT);

  /**
   * TRUE by default.
   */
  public static final OptionName<Boolean> LEAVE_ALLOWED = create("LEAVE_ALLOWED", OptionType.BOOL_TYPE, Boolean.TRUE);

  /**
   * MIN_PARENT_COUNT and MAX_PARENT_COUNT are separate Long keys with defaults 0 and 10000.
   * Nothing in this class checks that a configured minimum stays at or below the configured
   * maximum.
   */
  public static final OptionName<Long> MIN_PARENT_COUNT = create("MIN_PARENT_COUNT", OptionType.LONG_TYPE, 0L);

  /**
   * Default 10000 keeps the default range 0..10000 ordered with MIN_PARENT_COUNT. Any other pair
   * is left to whoever reads the two keys.
   */
  public static final OptionName<Long> MAX_PARENT_COUNT = create("MAX_PARENT_COUNT", OptionType.LONG_TYPE, 10000L);

  /**
   * FALSE by default.
   */
  public static final OptionName<Boolean> DISPLAY_AS_LIST_BOX = create("DISPLAY_AS_LIST_BOX", OptionType.BOOL_TYPE, Boolean.FALSE);

  /**
   * TRUE by default.
   */
  public static final OptionName<Boolean> ENTITY_SHOW_SAVE_BUTTON = create("ENTITY_SHOW_SAVE_BUTTON", OptionType.BOOL_TYPE, Boolean.TRUE);

  /**
   * The types are nested: listType wraps enumType(EntityInheritValue.class), giving R =
   * ImmutableList<EntityInheritValue>. The empty ImmutableList.of() default takes its element type
   * from that inference, so it still matches R.
   */
  public static final OptionName<ImmutableList<EntityInheritValue>> ENTITY_INHERIT_SETTINGS = create("ENTITY_INHERIT_SETTINGS",
                                                                                                     OptionType.listType(OptionType.enumType(EntityInheritValue.class)),
                                                                                                     ImmutableList.of());

  /**
   * The default IconType.SITEMAP comes from the gwtbootstrap IconType enum, so this key depends on
   * that library's enum constants being present.
   */
  public static final OptionName<IconType> ICON = create("ICON", OptionType.enumType(IconType.class), IconType.SITEMAP);

  /**
   * FALSE by default. It is independent of ICON_ACTIVATED, which defaults to TRUE.
   */
  public static final OptionName<Boolean> ICON_VISIBLE_ON_HEADER = create("ICON_VISIBLE_ON_HEADER",
                                                                          OptionType.BOOL_TYPE,
                                                                          Boolean.FALSE);

  /**
   * Enum-typed key whose default is the DEFAULT constant of ChildEntityTeaserSortType.
   */
  public static final OptionName<ChildEntityTeaserSortType> CHILD_ENTITY_TEASER_SORT_ORDER = create("CHILD_ENTITY_TEASER_SORT_ORDER",
                                                                                                     OptionType.enumType(ChildEntityTeaserSortType.class),
                                                                                                     ChildEntityTeaserSortType.DEFAULT);

  /**
   * RELEASE_PROCESS_MANDATORY and RELEASE_CHOOSE_REVIEWER_WITH_TYPEAHEAD are both FALSE by
   * default.
   */
  public static final OptionName<Boolean> RELEASE_PROCESS_MANDATORY = create("RELEASE_PROCESS_MANDATORY",
                                                                             OptionType.BOOL_TYPE,
                                                                             Boolean.FALSE);
  public static final OptionName<Boolean> RELEASE_CHOOSE_REVIEWER_WITH_TYPEAHEAD = create("RELEASE_CHOOSE_REVIEWER_WITH_TYPEAHEAD",
                                                                                          OptionType.BOOL_TYPE,
                                                                                          Boolean.FALSE);

  /**
   * Long count in days, defaulting to 365. It is listed in VALUES after the RELEASE_*_VISIBILITY
   * keys, although it is declared before them.
   */
  public static final OptionName<Long> ENTITY_VERSION_MAX_ACTIVE_DAYS =
    create("ENTITY_VERSION_MAX_ACTIVE_DAYS", OptionType.LONG_TYPE, 365L);

  /**
   * The five RELEASE_*_VISIBILITY keys share enumType(EntityVersionReleaseDataOption.class). The
   * activation date, expiration date and reviewer comment keys default to VISIBLE, while the
   * version type and change message keys default to MANDATORY.
   */
  public static final OptionName<EntityVersionReleaseDataOption> RELEASE_ACTIVATION_DATE_VISIBILITY =
    create("RELEASE_ACTIVATION_DATE_VISIBILITY",
           OptionType.enumType(EntityVersionReleaseDataOption.class),
           EntityVersionReleaseDataOption.VISIBLE);

  public static final OptionName<EntityVersionReleaseDataOption> RELEASE_EXPIRATION_DATE_VISIBILITY =
    create("RELEASE_EXPIRATION_DATE_VISIBILITY",
           OptionType.enumType(EntityVersionReleaseDataOption.class),
           EntityVersionReleaseDataOption.VISIBLE);

  /**
   * One of the two release keys defaulting to MANDATORY rather than VISIBLE.
   */
  public static final OptionName<EntityVersionReleaseDataOption> RELEASE_VERSION_TYPE_VISIBILITY =
    create("RELEASE_VERSION_TYPE_VISIBILITY",
           OptionType.enumType(EntityVersionReleaseDataOption.class),
           EntityVersionReleaseDataOption.MANDATORY);

  /**
   * Second MANDATORY default among the release keys; the value type is the same enum as its
   * neighbours.
   */
  public static final OptionName<EntityVersionReleaseDataOption> RELEASE_CHANGE_MESSAGE_VISIBILITY =
    create("RELEASE_CHANGE_MESSAGE_VISIBILITY",
           OptionType.enumType(EntityVersionReleaseDataOption.class),
           EntityVersionReleaseDataOption.MANDATORY);

  public static final OptionName<EntityVersionReleaseDataOption> RELEASE_COMMENT_FOR_REVIEWER_VISIBILITY =
    create("RELEASE_COMMENT_FOR_REVIEWER_VISIBILITY",
           OptionType.enumType(EntityVersionReleaseDataOption.class),
           EntityVersionReleaseDataOption.VISIBLE);

  /**
   * Long limit defaulting to 20. It is not tied to MULTI_WIKI_TOC in this class.
   */
  public static final OptionName<Long> MULTI_WIKI_MAX_SECTIONS = create("MULTI_WIKI_MAX_SECTIONS", OptionType.LONG_TYPE, 20L);

  /**
   * listType(STRING_TYPE) makes R ImmutableList<String>; the default is an empty list, never null.
   */
  public static final OptionName<ImmutableList<String>> WORKSTREAM_PUBLIC_ROLES = create("WORKSTREAM_PUBLIC_ROLES",
                                                                                         OptionType.listType(OptionType.STRING_TYPE),
                                                                                         ImmutableList.of());

  /**
   * Default NONE of MultiWikiTocType.
   */
  public static final OptionName<MultiWikiTocType> MULTI_WIKI_TOC = create("MULTI_WIKI_TOC",
                                                                           OptionType.enumType(MultiWikiTocType.class),
                                                                           MultiWikiTocType.NONE);

  /**
   * FALSE by default.
   */
  public static final OptionName<Boolean> COPY_ADDRESS_ICON_ACTIVATED = create("COPY_ADDRESS_ICON_ACTIVATED",
                                                                               OptionType.BOOL_TYPE,
                                                                               Boolean.FALSE);

  /**
   * TAGS_ENABLED and TAGS_DOCUMENTS_ENABLED are separate keys, both TRUE by default; this class
   * does not make one depend on the other.
   */
  public static final OptionName<Boolean> TAGS_ENABLED = create("TAGS_ENABLED", OptionType.BOOL_TYPE, Boolean.TRUE);

  public static final OptionName<Boolean> TAGS_DOCUMENTS_ENABLED = create("TAGS_DOCUMENTS_ENABLED", OptionType.BOOL_TYPE, Boolean.TRUE);

  /**
   * FALSE by default, as is ENABLE_BROWSER_SEARCH below.
   */
  public static final OptionName<Boolean> USE_EXTERNAL_SEARCH_PROVIDER = create("USE_EXTERNAL_SEARCH_PROVIDER",
                                                                                OptionType.BOOL_TYPE,
                                                                                Boolean.FALSE);

  public static final OptionName<Boolean> ENABLE_BROWSER_SEARCH = create("ENABLE_BROWSER_SEARCH", OptionType.BOOL_TYPE, Boolean.FALSE);


  /**
   * The default comes from EntityVersionReviewerConfigModel.getDefaultInstance(), called once
   * while this class initializes. That single object is then returned by every getDefaultValue
   * call on this key.
   */
  public static final OptionName<EntityVersionReviewerConfigModel> ENTITY_VERSION_REVIEWER_OPTIONS =
    create("ENTITY_VERSION_REVIEWER_OPTIONS",
           OptionType.ENTITY_VERSION_REVIEWER_CONFIG_TYPE,
           EntityVersionReviewerConfigModel.getDefaultInstance());

  /**
   * Unlike the other listType calls, this one also receives
   * EntityDynamicAttributeConfigValidator.INSTANCE as a second argument, whose use is defined by
   * OptionType.listType. R is ImmutableList<DynamicAttributeConfig> and the default is empty.
   */
  public static final OptionName<ImmutableList<DynamicAttributeConfig>> ENTITY_DYNAMIC_ATTRIBUTES =
    create("ENTITY_DYNAMIC_ATTRIBUTES",
           OptionType.listType(OptionType.DYNAMIC_ATTRIBUTE_CONFIG_TYPE, EntityDynamicAttributeConfigValidator.INSTANCE),
           ImmutableList.of());

  /**
   * HIERARCHY_ENTITY_TYPES and ENTITY_SUGGEST_PARENTS_FOR_TYPES both use setType over
   * ENTITY_TYPE_TYPE, so R is ImmutableSet<EntityType>. Both default to an empty set.
   */
  public static final OptionName<ImmutableSet<EntityType>> HIERARCHY_ENTITY_TYPES =
    create("HIERARCHY_ENTITY_TYPES", OptionType.setType(OptionType.ENTITY_TYPE_TYPE), ImmutableSet.of());

  /**
   * Same type and empty default as HIERARCHY_ENTITY_TYPES, but a separate key.
   */
  public static final OptionName<ImmutableSet<EntityType>> ENTITY_SUGGEST_PARENTS_FOR_TYPES =
    create("ENTITY_SUGGEST_PARENTS_FOR_TYPES", OptionType.setType(OptionType.ENTITY_TYPE_TYPE), ImmutableSet.of());

  /**
   * TRUE by default.
   */
  public static final OptionName<Boolean> ADD_CONTENT_BUTTON_ENABLED = create("ADD_CONTENT_BUTTON_ENABLED", OptionType.BOOL_TYPE,
                                                                              Boolean.TRUE);

  /**
   * The INHERITS_ADMIN_* and INHERITS_MEMBER_* keys come in ENABLED and DEFAULT_VALUE pairs. Both
   * ENABLED keys default to TRUE and both DEFAULT_VALUE keys default to FALSE.
   */
  public static final OptionName<Boolean> INHERITS_ADMIN_ENABLED = create("INHERITS_ADMIN_ENABLED", OptionType.BOOL_TYPE, Boolean.TRUE);

  /**
   * Counterpart of INHERITS_ADMIN_ENABLED, with a FALSE default.
   */
  public static final OptionName<Boolean> INHERITS_ADMIN_DEFAULT_VALUE = create("INHERITS_ADMIN_DEFAULT_VALUE",
                                                                                OptionType.BOOL_TYPE,
                                                                                Boolean.FALSE);

  /**
   * Member variant of the admin pair above, with the same TRUE default.
   */
  public static final OptionName<Boolean> INHERITS_MEMBER_ENABLED = create("INHERITS_MEMBER_ENABLED", OptionType.BOOL_TYPE, Boolean.TRUE);

  /**
   * FALSE by default, matching INHERITS_ADMIN_DEFAULT_VALUE.
   */
  public static final OptionName<Boolean> INHERITS_MEMBER_DEFAULT_VALUE = create("INHERITS_MEMBER_DEFAULT_VALUE",
                                                                                 OptionType.BOOL_TYPE,
                                                                                 Boolean.FALSE);

  /**
   * The default list model is built from WorkstreamFilterId("ALL") and a one-entry map from
   * another WorkstreamFilterId("ALL") to WorkstreamFilterModel.ALL. The two ids are separate
   * objects, so matching one against the other relies on WorkstreamFilterId's own equality. The
   * whole default is built once during class initialization.
   */
  public static final OptionName<WorkstreamFilterListModel> WORKSTREAM_FILTERS = create("WORKSTREAM_FILTERS",
                                                                                        OptionType.WORKSTREAM_FILTER_TYPE,
                                                                                        new WorkstreamFilterListModel(new WorkstreamFilterId("ALL"),
                                                                                                                      ImmutableMap.of(new WorkstreamFilterId("ALL"),
                                                                                                                                      WorkstreamFilterModel.ALL)));

  /**
   * setType over WORKSTREAM_FILTER_MESSAGE_TYPE; the set is empty by default.
   */
  public static final OptionName<ImmutableSet<WorkstreamFilterMessageType>> PREVENT_ACTIVITY_MESSAGE_TYPES =
    create("PREVENT_ACTIVITY_MESSAGE_TYPES",
           OptionType.setType(OptionType.WORKSTREAM_FILTER_MESSAGE_TYPE),
           ImmutableSet.of());

  /**
   * A set of strings that defaults to a one-element set holding "ALL", unlike the other set-typed
   * keys here, which default to empty.
   */
  public static final OptionName<ImmutableSet<String>> VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES =
    create("VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES", OptionType.setType(OptionType.STRING_TYPE), ImmutableSet.of("ALL"));

  /**
   * TRUE by default.
   */
  public static final OptionName<Boolean> CHECK_ENTITY_DUPLICATE_NAME = create("CHECK_ENTITY_DUPLICATE_NAME",
                                                                                OptionType.BOOL_TYPE,
                                                                                Boolean.TRUE);

  /**
   * Enum-typed key with default AUTHOR.
   */
  public static final OptionName<WorkstreamMessageImagePresentationType> WORKSTREAM_MESSAGE_IMAGE_PRESENTATION_TYPE =
    create("WORKSTREAM_MESSAGE_IMAGE_PRESENTATION_TYPE",
           OptionType.enumType(WorkstreamMessageImagePresentationType.class),
           WorkstreamMessageImagePresentationType.AUTHOR);

  /**
   * The default holds one filter. Its id "default" is constructed three times, as the list model's
   * id, as the map key and inside the filter model itself, so renaming it means changing all
   * three. The null fifth argument sits inside the default object, not in place of the default, so
   * the non-null default rule still holds.
   */
  public static final OptionName<SearchTextBoxFilterListModel> SEARCH_TEXTBOX_FILTER =
    create("SEARCH_TEXTBOX_FILTER",
           OptionType.SEARCH_TEXTBOX_FILTER,
           new SearchTextBoxFilterListModel(new SearchTextBoxFilterId("default"),
                                            ImmutableMap.of(new SearchTextBoxFilterId("default"),
                                                            new SearchTextBoxFilterModel(new SearchTextBoxFilterId("default"),
                                                                                         SearchContext.ENTIRE_PLATFORM,
                                                                                         SearchProviderId.JUCO_ID,
                                                                                         StaticFilterType.ALL,
                                                                                         null,
                                                                                         false))));

  /**
   * FALSE by default.
   */
  public static final OptionName<Boolean> SHOW_ARCHIVE_SEARCH_FILTER = create("SHOW_ARCHIVE_SEARCH_FILTER",
                                                                              OptionType.BOOL_TYPE,
                                                                              Boolean.FALSE);

  /**
   * Declared here but listed in VALUES after HIERARCHY_CHILD_FILTER. Lookup by name does not
   * depend on that position.
   */
  public static final OptionName<Boolean> SHOW_ENTITY_STATUS_SEARCH_FILTER = create("SHOW_ENTITY_STATUS_SEARCH_FILTER",
                                                                              OptionType.BOOL_TYPE,
                                                                              Boolean.FALSE);


  /**
   * FALSE by default.
   */
  public static final OptionName<Boolean> SHOW_PINNED_WORKSTREAM = create("SHOW_PINNED_WORKSTREAM",
                                                                          OptionType.BOOL_TYPE,
                                                                          Boolean.FALSE);

  /**
   * R is an ImmutableListMultimap from ComponentPosition to StartpageComponentConf, so several
   * components can share one position, and their order within a position is kept. The default is
   * an empty multimap.
   */
  public static final OptionName<ImmutableListMultimap<ComponentPosition, StartpageComponentConf>> STARTPAGE_COMPONENTS =
    create("STARTPAGE_COMPONENTS",
           OptionType.STARTPAGE_COMPONENTS,
           ImmutableListMultimap.of());

  /**
   * FALSE by default.
   */
  public static final OptionName<Boolean> JUCO_PRINT_BUTTON_VISIBLE = create("JUCO_PRINT_BUTTON_VISIBLE",
                                                                             OptionType.BOOL_TYPE,
                                                                             Boolean.FALSE);

  /**
   * Enum-typed key with default MEMBER.
   */
  public static final OptionName<EntityMemberWorkflow> ENTITY_MEMBER_WORKFLOW = create("ENTITY_MEMBER_WORKFLOW",
                                                                                       OptionType.enumType(EntityMemberWorkflow.class),
                                                                                       EntityMemberWorkflow.MEMBER);

  /**
   * R is ImmutableList<EntityTab>, so the six StaticEntityTab constants in the default must be
   * assignable to EntityTab. Being a list, the default keeps the order in which the tabs are
   * written.
   */
  public static final OptionName<ImmutableList<EntityTab>> ENTITY_TAB_ORDER =
    create("ENTITY_TAB_ORDER",
           OptionType.listType(OptionType.ENTITY_TAB_TYPE),
           ImmutableList.of(StaticEntityTab.DASHBOARD,
                            StaticEntityTab.INFORMATION,
                            StaticEntityTab.MEMBER,
                            StaticEntityTab.DOCUMENTS,
                            StaticEntityTab.ALBUMS,
                            StaticEntityTab.VIDEOS));

  /**
   * Long defaulting to 2. It is separate from ENTITY_TAB_ORDER, whose default has six entries, and
   * nothing here relates the two values.
   */
  public static final OptionName<Long> ENTITY_TAB_COUNT = create("ENTITY_TAB_COUNT", OptionType.LONG_TYPE, 2L);

  /**
   * optionalType wraps STRING_TYPE, so R is Guava's Optional<String>. The absent Optional meets
   * the non-null default requirement while still expressing no value.
   */
  public static final OptionName<Optional<String>> SOCIAL_APP_START_TOKEN = create("SOCIAL_APP_START_TOKEN",
                                                                                   OptionType.optionalType(OptionType.STRING_TYPE),
                                                                                   Optional.absent());

  /**
   * FALSE by default.
   */
  public static final OptionName<Boolean> APP_SWITCHER_ENABLED = create("APP_SWITCHER_ENABLED", OptionType.BOOL_TYPE, Boolean.FALSE);

  /**
   * Shared public empty set used as the default of HIERARCHY_CHILD_FILTER below. It must stay
   * declared above that key: static fields initialize in textual order, a later declaration would
   * still be null when create runs, and create does not check for null.
   */
  public static final ImmutableSet<FilterType> DEFAULT_HIERARCHY_CHILD_FILTER = ImmutableSet.of();

  /**
   * setType over SEARCH_TEXTBOX_TYPE_FILTER gives R = ImmutableSet<FilterType>; the default is the
   * shared constant above.
   */
  public static final OptionName<ImmutableSet<FilterType>> HIERARCHY_CHILD_FILTER = create("HIERARCHY_CHILD_FILTER",
                                                                                           OptionType.setType(OptionType.SEARCH_TEXTBOX_TYPE_FILTER),
                                                                                           DEFAULT_HIERARCHY_CHILD_FILTER);
  /**
   * Set of PersonRole, empty by default.
   */
  public static final OptionName<ImmutableSet<PersonRole>> DEFAULT_PERSON_ROLES = create("DEFAULT_PERSON_ROLES",
                                                                                         OptionType.setType(OptionType.PERSON_ROLE),
                                                                                         ImmutableSet.of());

  /**
   * presentEnumSetType receives the ThemeAttributeType class and a set of eleven names as strings,
   * and how it uses them is defined in OptionType. The default is every ThemeAttributeType
   * constant, copied once into an ImmutableSet when this class initializes.
   */
  public static final OptionName<ImmutableSet<ThemeAttributeType>> EDITABLE_THEME_ATTRIBUTES = create("EDITABLE_THEME_ATTRIBUTES",
                                                                                                       OptionType.presentEnumSetType(ThemeAttributeType.class,
                                                                                                                                     ImmutableSet.of("APP_CHAT_ICON",
                                                                                                                                                     "APP_CONNECT_ICON",
                                                                                                                                                     "APP_WIKI_ICON",
                                                                                                                                                     "APP_DRIVE_ICON",
                                                                                                                                                     "APP_TASKS_ICON",
                                                                                                                                                     "APP_PEOPLE_ICON",
                                                                                                                                                     "APP_NEWS_ICON",
                                                                                                                                                     "APP_WIKI_BACKGROUND_COLOR",
                                                                                                                                                     "MOBILE_LOGO_IMAGE",
                                                                                                                                                     "EMAIL_SHADED_BOX_COLOR",
                                                                                                                                                     "EMAIL_BACKGROUND_COLOR")),
                                                                                                       ImmutableSet.copyOf(ThemeAttributeType.values()));

  /**
   * TRUE by default. It is paired with HEADER_CALENDAR_ENTITY_TYPE below, but each is resolved
   * separately.
   */
  public static final OptionName<Boolean> HEADER_CALENDAR_ICON_ENABLED = create("HEADER_CALENDAR_ICON_ENABLED",
                                                                                OptionType.BOOL_TYPE,
                                                                                Boolean.TRUE);

  /**
   * Holds a single EntityType rather than a set, and defaults to APPOINTMENT.
   */
  public static final OptionName<EntityType> HEADER_CALENDAR_ENTITY_TYPE = create("HEADER_CALENDAR_ENTITY_TYPE",
                                                                                  OptionType.ENTITY_TYPE_TYPE,
                                                                                  EntityType.APPOINTMENT);

  /**
   *  max age in days
   */
  public static final OptionName<Long> CALENDAR_FEED_EVENT_MAX_AGE = create("CALENDAR_FEED_EVENT_MAX_AGE",
                                                                            OptionType.LONG_TYPE,
                                                                            1826L);


  /**
   * Enum-typed key with default ACTIVITY of SortType.
   */
  public static final OptionName<SortType> NAVIGATOR_DEFAULT_SORT_TYPE = create("NAVIGATOR_DEFAULT_SORT_TYPE",
                                                                                OptionType.enumType(SortType.class),
                                                                                SortType.ACTIVITY);

  /**
   * FALSE by default.
   */
  public static final OptionName<Boolean> NAVIGATOR_SEARCHABLE = create("NAVIGATOR_SEARCHABLE", OptionType.BOOL_TYPE, Boolean.FALSE);

  /**
   * FALSE by default.
   */
  public static final OptionName<Boolean> REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED = create("REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED",
                                                                                            OptionType.BOOL_TYPE,
                                                                                            Boolean.FALSE);

  /**
   * TRUE by default. It is the last named constant listed in VALUES before the three inline
   * entries.
   */
  public static final OptionName<Boolean> CONTENT_BUTTONS_SHOW_SUBPAGES = create("CONTENT_BUTTONS_SHOW_SUBPAGES",
                                                                                 OptionType.BOOL_TYPE,
                                                                                 Boolean.TRUE);

  /**
   * These are plain strings, not OptionName keys, and none of them appears in VALUES, so
   * optionNameForString returns null for each of them. This class itself never reads the set.
   */
  public static final ImmutableSet<String> IGNORED_OPTION_NAMES = ImmutableSet.of("AVAILABLE_APPS",
                                                                                  "EXTERNAL_APPS",
                                                                                  "DEFAULT_NOTIFICATION_FILTER",
                                                                                  "DEFAULT_APP",
                                                                                  "EMAIL_NOTIFICATION_OTHER_ITEMS_VISIBLE",
                                                                                  "EMAIL_NOTIFICATION_OTHER_ITEMS_DEFAULT",
                                                                                  "EMAIL_NOTIFICATION_PROFILES_DEFAULT",
                                                                                  "EMAIL_NOTIFICATION_PROFILES_VISIBLE",
                                                                                  "EMAIL_NOTIFICATION_ROOT_ITEMS_DEFAULT",
                                                                                  "EMAIL_NOTIFICATION_ROOT_ITEMS_VISIBLE",
                                                                                  "SEARCH_DEFAULT_ORDER",
                                                                                  "SEARCH_PROFILE_DEFAULT_ORDER",
                                                                                  "SECRECY_CHANGEABLE_BY_USER",
                                                                                  "ROOT_ENTITY_TYPE",
                                                                                  "DESIGN_AND_HORIZONTAL_NAVIGATION_ACTIVATED",
                                                                                  "DEFAULT_LAYOUT_ACTIVATED",
                                                                                  "SUBDOMAIN_ACTIVATED",
                                                                                  "EXTERNAL_DOMAIN_ACTIVATED",
                                                                                  "MULTI_TENANT_SYSTEM",
                                                                                  "NG_LOGIN_PAGE_BACKGROUND_GRADIENT_END_COLOR");

  /**
   * VALUES is the only source of the name index, so a key left out of this list cannot be found by
   * optionNameForString. Every referenced constant must be declared earlier, because a later one
   * would still be null and ImmutableList.of rejects nulls, failing class initialization. The last
   * three entries are created inline without fields, so code reaches them only through VALUES or a
   * name lookup.
   */
  public static final ImmutableList<OptionName<?>> VALUES = ImmutableList.<OptionName<?>>of(WORKSTREAM_MESSAGE_DISPLAYED_LENGTH,
                                                                                             COMMENTS_DISPLAYED_LENGTH,
                                                                                             NOTIFICATION_MESSAGE_DISPLAYED_LENGTH,
                                                                                             EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT,
                                                                                             EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE,
                                                                                             AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW,
                                                                                             DURATION_TIME_OPTION,
                                                                                             ENTITY_NAME_PRESET,
                                                                                             CLOSING_DATE_ACTIVATED,
                                                                                             FREETEXT_LOCATION_ACTIVATED,
                                                                                             LINKED_ENTITY_REQUIRED,
                                                                                             NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED,
                                                                                             NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED,
                                                                                             NOTIFY_MEMBER_ON_DELETE_ACTIVATED,
                                                                                             LOGO_ACTIVATED,
                                                                                             ICON_ACTIVATED,
                                                                                             DELETE_BY_ADMIN_ACTIVATED,
                                                                                             ENTITY_TYPE_ACTIVATED,
                                                                                             DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY,
                                                                                             SHOW_OPTION_AGGREGATE_WORKSTREAM,
                                                                                             DEFAULT_AGGREGATE_WORKSTREAM,
                                                                                             SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS,
                                                                                             DEFAULT_STREAM_WORKSTREAM_TO_PARENTS,
                                                                                             SHOW_NUMBER_OF_SUBSCRIBERS,
                                                                                             SHOW_TAB_COUNTS,
                                                                                             EDITOR_TOOLBAR,
                                                                                             SHOW_DESCRIPTION_IN_SEARCH_BADGE,
                                                                                             TEASER_LEFT,
                                                                                             TEASER_CENTER,
                                                                                             TEASER_RIGHT,
                                                                                             LEAVE_ALLOWED,
                                                                                             MIN_PARENT_COUNT,
                                                                                             MAX_PARENT_COUNT,
                                                                                             DISPLAY_AS_LIST_BOX,
                                                                                             ENTITY_SHOW_SAVE_BUTTON,
                                                                                             ENTITY_INHERIT_SETTINGS,
                                                                                             ICON,
                                                                                             ICON_VISIBLE_ON_HEADER,
                                                                                             CHILD_ENTITY_TEASER_SORT_ORDER,
                                                                                             RELEASE_PROCESS_MANDATORY,
                                                                                             RELEASE_CHOOSE_REVIEWER_WITH_TYPEAHEAD,
                                                                                             RELEASE_ACTIVATION_DATE_VISIBILITY,
                                                                                             RELEASE_EXPIRATION_DATE_VISIBILITY,
                                                                                             RELEASE_VERSION_TYPE_VISIBILITY,
                                                                                             RELEASE_CHANGE_MESSAGE_VISIBILITY,
                                                                                             RELEASE_COMMENT_FOR_REVIEWER_VISIBILITY,
                                                                                             ENTITY_VERSION_MAX_ACTIVE_DAYS,
                                                                                             MULTI_WIKI_MAX_SECTIONS,
                                                                                             MULTI_WIKI_TOC,
                                                                                             WORKSTREAM_PUBLIC_ROLES,
                                                                                             COPY_ADDRESS_ICON_ACTIVATED,
                                                                                             TAGS_ENABLED,
                                                                                             TAGS_DOCUMENTS_ENABLED,
                                                                                             USE_EXTERNAL_SEARCH_PROVIDER,
                                                                                             ENABLE_BROWSER_SEARCH,
                                                                                             ENTITY_DYNAMIC_ATTRIBUTES,
                                                                                             HIERARCHY_ENTITY_TYPES,
                                                                                             ENTITY_SUGGEST_PARENTS_FOR_TYPES,
                                                                                             ADD_CONTENT_BUTTON_ENABLED,
                                                                                             INHERITS_ADMIN_ENABLED,
                                                                                             INHERITS_ADMIN_DEFAULT_VALUE,
                                                                                             INHERITS_MEMBER_ENABLED,
                                                                                             INHERITS_MEMBER_DEFAULT_VALUE,
                                                                                             WORKSTREAM_FILTERS,
                                                                                             PREVENT_ACTIVITY_MESSAGE_TYPES,
                                                                                             VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES,
                                                                                             CHECK_ENTITY_DUPLICATE_NAME,
                                                                                             ENTITY_VERSION_REVIEWER_OPTIONS,
                                                                                             WORKSTREAM_MESSAGE_IMAGE_PRESENTATION_TYPE,
                                                                                             SEARCH_TEXTBOX_FILTER,
                                                                                             SHOW_ARCHIVE_SEARCH_FILTER,
                                                                                             SHOW_PINNED_WORKSTREAM,
                                                                                             STARTPAGE_COMPONENTS,
                                                                                             ENTITY_MEMBER_WORKFLOW,
                                                                                             JUCO_PRINT_BUTTON_VISIBLE,
                                                                                             ENTITY_TAB_ORDER,
                                                                                             ENTITY_TAB_COUNT,
                                                                                             HIERARCHY_CHILD_FILTER,
                                                                                             SHOW_ENTITY_STATUS_SEARCH_FILTER,
                                                                                             SOCIAL_APP_START_TOKEN,
                                                                                             APP_SWITCHER_ENABLED,
                                                                                             DEFAULT_PERSON_ROLES,
                                                                                             EDITABLE_THEME_ATTRIBUTES,
                                                                                             HEADER_CALENDAR_ICON_ENABLED,
                                                                                             HEADER_CALENDAR_ENTITY_TYPE,
                                                                                             CALENDAR_FEED_EVENT_MAX_AGE,
                                                                                             NAVIGATOR_DEFAULT_SORT_TYPE,
                                                                                             NAVIGATOR_SEARCHABLE,
                                                                                             REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED,
                                                                                             CONTENT_BUTTONS_SHOW_SUBPAGES,
                                                                                             create("SOCIAL_APP_START_ENTITY_ID",
                                                                                                    OptionType.optionalType(OptionType.ENTITY_ID_TYPE),
                                                                                                    Optional.absent()),
                                                                                             create("WIKI_APP_ENTITY_TYPES",
                                                                                                    OptionType.setType(OptionType.ENTITY_TYPE_TYPE),
                                                                                                    ImmutableSet.of()),
                                                                                             create("WIKI_APP_START_ENTITY_ID",
                                                                                                    OptionType.ENTITY_ID_TYPE,
                                                                                                    new EntityId(2L))
                                                                                             );

  /**
   * The exact key string. It is the only field used by equals, hashCode, toString and the name
   * index.
   */
  private final String _name;

  /**
   * Describes the value type R. It is stored next to the default so that one key supplies both.
   */
  private final OptionType<R> _optionType;

  /**
   * The default of type R, stored as given and never copied. The collection defaults in this class
   * are Guava immutable types, so handing that one object to every caller cannot alter it.
   */
  private final R _defaultValue;

  /**
   * Maps.uniqueIndex keys each element of VALUES by getName and throws IllegalArgumentException on
   * a repeated name, so a duplicate name makes class initialization fail. The field must be
   * declared after VALUES, since VALUES would still be null if this ran first. Map iteration
   * follows the order of VALUES.
   */
  private static final ImmutableMap<String, OptionName<?>> OPTION_NAME_BY_NAME_STRING =
    Maps.uniqueIndex(VALUES, OptionName::getName);

  private OptionName(@Nonnull String name, @Nonnull OptionType<R> optionType, @Nonnull R defaultValue)
  {
    _name = name;
    _optionType = optionType;
    _defaultValue = defaultValue;
  }

  /**
   * R is inferred from both the option type and the default, so a key compiles only when the two
   * agree, and the constant's declared OptionName<R> must agree as well. For example,
   * COMMENTS_DISPLAYED_LENGTH accepts 370 only because INT_TYPE makes R Integer.
   */
  @Nonnull
  private static <R> OptionName<R> create(@Nonnull String name, @Nonnull OptionType<R> optionType, @Nonnull R defaultValue)
  {
    return new OptionName<>(name, optionType, defaultValue);
  }

  /**
   * Exact, case-sensitive map lookup that returns null rather than throwing for any name not in
   * VALUES, including every entry of IGNORED_OPTION_NAMES. The result is OptionName<?> because the
   * value type is known only at run time; the key's OptionType tells the caller what the value
   * holds.
   */
  @CheckForNull
  public static OptionName<?> optionNameForString(@Nonnull String name)
  {
    return OPTION_NAME_BY_NAME_STRING.get(name);
  }

  @Nonnull
  public OptionType<R> getOptionType()
  {
    return _optionType;
  }

  /**
   * Returns the object created during class initialization on every call, not a fresh copy.
   */
  @Nonnull
  public R getDefaultValue()
  {
    return _defaultValue;
  }

  @Nonnull
  public String getName()
  {
    return _name;
  }

  /**
   * Consistent with equals, which also compares only the name. Guava's Objects.hashCode with one
   * argument yields 31 plus the name's hash code.
   */
  @Override
  public int hashCode()
  {
    return Objects.hashCode(_name);
  }

  @Override
  public boolean equals(Object obj)
  {
    // Two keys are equal when their names match, regardless of option type or default. Within
    // VALUES each name occurs once, or the index build fails. The raw cast is needed because the
    // other key's R is unknown.
    return this == obj || (obj != null && obj instanceof OptionName && Objects.equal(_name, ((OptionName) obj)._name));
  }

  @Override
  public String toString()
  {
    // Shows only the name; for the ICON key the result is OptionName(ICON).
    return "OptionName(" + _name + ")";
  }
}
