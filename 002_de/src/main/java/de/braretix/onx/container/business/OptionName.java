/*
 * Defines typed option keys: each constant pairs a name string with an OptionType and a default
 * value whose Java type is tied to that OptionType through the shared parameter R. All constants
 * are gathered in VALUES, which is then indexed by name so that optionNameForString can turn a
 * stored string back into its key. Static fields initialize top to bottom, so the constants must
 * precede VALUES, and VALUES must precede the index. Keys compare and hash by name alone, and
 * because construction is private, only the constants declared here exist.
 */
package de.braretix.onx.container.business;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.PersonRole;

import org.jspecify.annotations.Nullable;

public final class OptionName<R> {

	/**
	 * The default is written as 370L because create binds the default to the OptionType's
	 * parameter; with LONG_TYPE an int literal would not compile, while COMMENTS_DISPLAYED_LENGTH
	 * uses INT_TYPE and so takes a plain 370.
	 */
	public static final OptionName<Long> WORKSTREAM_MESSAGE_DISPLAYED_LENGTH = //
			create("WORKSTREAM_MESSAGE_DISPLAYED_LENGTH", OptionType.LONG_TYPE, 370L);

	public static final OptionName<Integer> COMMENTS_DISPLAYED_LENGTH = //
			create("COMMENTS_DISPLAYED_LENGTH", OptionType.INT_TYPE, 370);

	public static final OptionName<Long> NOTIFICATION_MESSAGE_DISPLAYED_LENGTH = //
			create("NOTIFICATION_MESSAGE_DISPLAYED_LENGTH", OptionType.LONG_TYPE, 370L);

	public static final OptionName<Boolean> EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT = //
			create("EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<Boolean> EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE = //
			create("EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE", OptionType.BOOL_TYPE, Boolean.TRUE);

	/**
	 * LONG_TYPE again, so the default count of three is written as 3L.
	 */
	public static final OptionName<Long> AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW = //
			create("AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW", OptionType.LONG_TYPE, 3L);

	public static final OptionName<Boolean> ENTITY_NAME_PRESET = //
			create("ENTITY_NAME_PRESET", OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Boolean> CLOSING_DATE_ACTIVATED = //
			create("CLOSING_DATE_ACTIVATED", OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Boolean> FREETEXT_LOCATION_ACTIVATED = //
			create("FREETEXT_LOCATION_ACTIVATED", OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Boolean> LINKED_ENTITY_REQUIRED = //
			create("LINKED_ENTITY_REQUIRED", OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Boolean> NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED = //
			create("NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED", OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Boolean> NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED = //
			create("NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED", OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Boolean> NOTIFY_MEMBER_ON_DELETE_ACTIVATED = //
			create("NOTIFY_MEMBER_ON_DELETE_ACTIVATED", OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Boolean> LOGO_ACTIVATED = //
			create("LOGO_ACTIVATED", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<Boolean> ICON_ACTIVATED = //
			create("ICON_ACTIVATED", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<Boolean> DELETE_BY_ADMIN_ACTIVATED = //
			create("DELETE_BY_ADMIN_ACTIVATED", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<Boolean> ENTITY_TYPE_ACTIVATED = //
			create("ENTITY_TYPE_ACTIVATED", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<Boolean> DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY = //
			create("DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY", OptionType.BOOL_TYPE,
					Boolean.FALSE);

	public static final OptionName<Boolean> SHOW_OPTION_AGGREGATE_WORKSTREAM= //
			create("SHOW_OPTION_AGGREGATE_WORKSTREAM", OptionType.BOOL_TYPE,Boolean.TRUE);

	public static final OptionName<Boolean> DEFAULT_AGGREGATE_WORKSTREAM = //
			create("DEFAULT_AGGREGATE_WORKSTREAM", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<Boolean> DEFAULT_STREAM_WORKSTREAM_TO_PARENTS= //
			create("DEFAULT_STREAM_WORKSTREAM_TO_PARENTS", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<Boolean> SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS = //
			create("SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<Boolean> SHOW_NUMBER_OF_SUBSCRIBERS = //
			create("SHOW_NUMBER_OF_SUBSCRIBERS", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<Boolean> SHOW_TAB_COUNTS= //
			create("SHOW_TAB_COUNTS", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<String> EDITOR_TOOLBAR= //
			create("EDITOR_TOOLBAR", OptionType.STRING_TYPE, "");
	
	public static final OptionName<Boolean> SHOW_DESCRIPTION_IN_SEARCH_BADGE = //
			create("SHOW_DESCRIPTION_IN_SEARCH_BADGE", OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Boolean> LEAVE_ALLOWED = //
			create("LEAVE_ALLOWED", OptionType.BOOL_TYPE, Boolean.TRUE);

	/**
	 * The defaults here and in MAX_PARENT_COUNT are 0 and 10000; this class does not check that
	 * the minimum stays below the maximum.
	 */
	public static final OptionName<Long> MIN_PARENT_COUNT = //
			create("MIN_PARENT_COUNT", OptionType.LONG_TYPE, 0L);

	public static final OptionName<Long> MAX_PARENT_COUNT = //
			create("MAX_PARENT_COUNT", OptionType.LONG_TYPE, 10000L);

	public static final OptionName<Boolean> DISPLAY_AS_LIST_BOX = //
			create("DISPLAY_AS_LIST_BOX", OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Boolean> ICON_VISIBLE_ON_HEADER = //
			create("ICON_VISIBLE_ON_HEADER", OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Boolean> ADD_CONTENT_BUTTON_ENABLED = //
			create("ADD_CONTENT_BUTTON_ENABLED", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<Boolean> INHERITS_ADMIN_ENABLED = //
			create("INHERITS_ADMIN_ENABLED", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<Boolean> INHERITS_ADMIN_DEFAULT_VALUE = //
			create("INHERITS_ADMIN_DEFAULT_VALUE", OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Boolean> INHERITS_MEMBER_ENABLED = //
			create("INHERITS_MEMBER_ENABLED", OptionType.BOOL_TYPE, Boolean.TRUE);

	public static final OptionName<Boolean> INHERITS_MEMBER_DEFAULT_VALUE = //
			create("INHERITS_MEMBER_DEFAULT_VALUE", OptionType.BOOL_TYPE, Boolean.FALSE);

	/**
	 * setType wraps STRING_TYPE, so the value is an ImmutableSet of strings; the default is a
	 * one-element set holding "ALL".
	 */
	public static final OptionName<ImmutableSet<String>> VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES = //
			create("VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES", OptionType.setType(OptionType.STRING_TYPE),
					ImmutableSet.of("ALL"));

	public static final OptionName<Boolean> CHECK_ENTITY_DUPLICATE_NAME = //
			create("CHECK_ENTITY_DUPLICATE_NAME", OptionType.BOOL_TYPE, Boolean.TRUE);

	/** whether to show a search filter on the search page so that the user can decide whether to include archived entities in the search results or not */
	public static final OptionName<Boolean> SHOW_ARCHIVE_SEARCH_FILTER = //
			create("SHOW_ARCHIVE_SEARCH_FILTER", OptionType.BOOL_TYPE, Boolean.FALSE);

	/** whether to show a search filter for the entity status on the search page */
	public static final OptionName<Boolean> SHOW_ENTITY_STATUS_SEARCH_FILTER = //
			create("SHOW_ENTITY_STATUS_SEARCH_FILTER", OptionType.BOOL_TYPE, Boolean.FALSE);

	/** whether the JuCo print button is visible */
	public static final OptionName<Boolean> JUCO_PRINT_BUTTON_VISIBLE = //
			create("JUCO_PRINT_BUTTON_VISIBLE", OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Long> ENTITY_TAB_COUNT = //
			create("ENTITY_TAB_COUNT", OptionType.LONG_TYPE, 2L);

	/**
	 * optionalType makes the value an Optional of String, and the default is an absent Optional
	 * rather than null.
	 */
	public static final OptionName<Optional<String>> SOCIAL_APP_START_TOKEN = //
			create("SOCIAL_APP_START_TOKEN", OptionType.optionalType(OptionType.STRING_TYPE),
					Optional.<String>absent());

    public static final OptionName<Boolean> APP_SWITCHER_ENABLED = //
                create("APP_SWITCHER_ENABLED", OptionType.BOOL_TYPE,
                        Boolean.FALSE);

    /**
     * The default is an empty PersonRole set, with its element type inferred from the declared
     * field type.
     */
    public static final OptionName<ImmutableSet<PersonRole>> DEFAULT_PERSON_ROLES = //
            create("DEFAULT_PERSON_ROLES", OptionType.setType(OptionType.PERSON_ROLE), ImmutableSet.of());

	public static final OptionName<Boolean> HEADER_CALENDAR_ICON_ENABLED = //
			create("HEADER_CALENDAR_ICON_ENABLED", OptionType.BOOL_TYPE, Boolean.TRUE);

	/** Indicates the age limit of events on the calendar feed. */
	public static final OptionName<Long> CALENDAR_FEED_EVENT_MAX_AGE = //
			create("CALENDAR_FEED_EVENT_MAX_AGE",	OptionType.LONG_TYPE, 1826L);

	public static final OptionName<Boolean> REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED = //
			create("REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED",	OptionType.BOOL_TYPE, Boolean.FALSE);

	public static final OptionName<Boolean> CONTENT_BUTTONS_SHOW_SUBPAGES = //
			create("CONTENT_BUTTONS_SHOW_SUBPAGES", OptionType.BOOL_TYPE, Boolean.TRUE);

	/**
	 * Registry that drives lookup by name: a constant left out of this list still works when
	 * referenced directly, but optionNameForString will not find it. The list must stay below
	 * every constant it names, because static initialization runs in declaration order.
	 */
	public static final ImmutableList<OptionName<?>> VALUES = ImmutableList.<OptionName<?>>of( //
			WORKSTREAM_MESSAGE_DISPLAYED_LENGTH, COMMENTS_DISPLAYED_LENGTH, //
			NOTIFICATION_MESSAGE_DISPLAYED_LENGTH, //
			EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT, EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE, //
			AMOUNT_OF_TEASERS_IN_CHILD_PREVIEW, ENTITY_NAME_PRESET, //
			CLOSING_DATE_ACTIVATED, FREETEXT_LOCATION_ACTIVATED,
			LINKED_ENTITY_REQUIRED, NOTIFY_MEMBER_ON_LOCATION_CHANGE_ACTIVATED,
			NOTIFY_MEMBER_ON_DURATION_CHANGE_ACTIVATED, NOTIFY_MEMBER_ON_DELETE_ACTIVATED,
			LOGO_ACTIVATED, ICON_ACTIVATED, DELETE_BY_ADMIN_ACTIVATED, ENTITY_TYPE_ACTIVATED, DISPLAY_JOIN_CHILD_POPUP_ON_JOIN_ENTITY,
			SHOW_OPTION_AGGREGATE_WORKSTREAM, DEFAULT_AGGREGATE_WORKSTREAM, //
			SHOW_OPTION_STREAM_WORKSTREAM_TO_PARENTS, DEFAULT_STREAM_WORKSTREAM_TO_PARENTS,
			SHOW_NUMBER_OF_SUBSCRIBERS, SHOW_TAB_COUNTS,
			EDITOR_TOOLBAR, SHOW_DESCRIPTION_IN_SEARCH_BADGE,
			LEAVE_ALLOWED, //
			MIN_PARENT_COUNT, MAX_PARENT_COUNT, //
			DISPLAY_AS_LIST_BOX, ICON_VISIBLE_ON_HEADER, ADD_CONTENT_BUTTON_ENABLED, //
			INHERITS_ADMIN_ENABLED, INHERITS_ADMIN_DEFAULT_VALUE, //
			INHERITS_MEMBER_ENABLED, INHERITS_MEMBER_DEFAULT_VALUE, //
			VISIBLE_ENTITY_PARENT_ASSIGNMENT_TYPES, CHECK_ENTITY_DUPLICATE_NAME, //
			SHOW_ARCHIVE_SEARCH_FILTER, JUCO_PRINT_BUTTON_VISIBLE, //
			ENTITY_TAB_COUNT, SHOW_ENTITY_STATUS_SEARCH_FILTER, //
			SOCIAL_APP_START_TOKEN,
	        APP_SWITCHER_ENABLED,
	        DEFAULT_PERSON_ROLES,
	        HEADER_CALENDAR_ICON_ENABLED,
			CALENDAR_FEED_EVENT_MAX_AGE,
			REDIRECT_TO_SURVEY_ON_NEW_MEMBER_ENABLED,
			CONTENT_BUTTONS_SHOW_SUBPAGES
	);

	/**
	 * Maps.uniqueIndex keys each option by getName and throws IllegalArgumentException on a
	 * repeated key, so two constants sharing a name string make class initialization fail instead
	 * of one silently shadowing the other.
	 */
	private static final ImmutableMap<String, OptionName<?>> OPTION_NAME_BY_NAME_STRING = Maps
			.uniqueIndex(VALUES, new Function<OptionName<?>, String>() {
				@Override
				public String apply(final OptionName<?> optionName) {
					return optionName.getName();
				}
			});

	/**
	 * The exact string used both as the lookup key in the name index and as the sole basis for
	 * equals and hashCode.
	 */
	private final String _name;
	private final OptionType<R> _optionType;
	/**
	 * Returned as is by getDefaultValue, so for set-valued options every caller receives the same
	 * immutable set instance.
	 */
	private final R _defaultValue;

	/**
	 * Private, so instances come only from create calls inside this class.
	 */
	private OptionName(final String name, final OptionType<R> optionType, final R defaultValue) {
		_name = name;
		_optionType = optionType;
		_defaultValue = defaultValue;
	}

	/**
	 * Factory whose single type parameter R binds optionType and defaultValue together, letting
	 * the compiler reject a default whose type differs from the option's type while the diamond
	 * infers R.
	 */
	private static <R> OptionName<R> create(final String name, final OptionType<R> optionType, final R defaultValue) {
		return new OptionName<>(name, optionType, defaultValue);
	}

	/**
	 * Looks up the exact string in the name index; an unknown name, including a different letter
	 * case such as "logo_activated", yields null because the keys are the exact constant names.
	 */
	public static @Nullable OptionName<?> optionNameForString(final String name) {
		return OPTION_NAME_BY_NAME_STRING.get(name);
	}

	public OptionType<R> getOptionType() {
		return _optionType;
	}

	public R getDefaultValue() {
		return _defaultValue;
	}

	public String getName() {
		return _name;
	}

	/**
	 * Hashes only the name, which keeps it consistent with equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(_name);
	}

	/**
	 * Ignores option type and default value: two keys are equal exactly when their name strings
	 * are equal, so identity and name match always agree for the constants here.
	 */
	@Override
	public boolean equals(final Object obj) {
		return this == obj
				|| obj != null
						&& obj instanceof OptionName<?>
						&& Objects.equal(this._name, ((OptionName<?>) obj)._name);
	}

	/**
	 * Produces, for example, OptionName(LOGO_ACTIVATED); use getName for the bare form that
	 * optionNameForString accepts.
	 */
	@Override
	public String toString() {
		return "OptionName(" + _name + ")";
	}

}
