/*
 * Gathers the client's localized text bundles into shared static fields, each made once by
 * GWT.create when the class initializes, and hands them to other code through a LocalizedMessages
 * implementation. The same bundles also feed a date and time format info, so GWT date formatting
 * uses the application's own patterns and month and weekday names. Class initialization also
 * parses a JSON list of genitive rules from BASIC_CONSTANTS into a map of compiled patterns, which
 * makeGenitive later reads. That static block must run after the fields it reads are set. A
 * case-insensitive comparator for display labels is exposed through the same interface.
 */
package com.ellebex.toro.client.mediator;

import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.i18n.DateAndTimeConstants;
import com.ellebex.toro.common.shared.i18n.DocumentConstants;
import com.ellebex.toro.common.shared.i18n.ExceptionConstants;
import com.ellebex.toro.common.shared.i18n.ExceptionMessages;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DefaultDateTimeFormatInfo;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONException;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.regexp.shared.RegExp;

import de.braretix.gwt.i18n.dynamic.client.I18nMessageUtil;
import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;
import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.design.shared.model.ThemeI18nMessages;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.person.shared.i18n.ProfileConstants;

import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.i18n.AlbumMessages;
import com.ellebex.toro.common.shared.i18n.DocumentMessages;
import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.ellebex.toro.common.shared.i18n.VideolinkConstants;
import com.ellebex.toro.common.shared.i18n.VideolinkMessages;
import de.braretix.onx.comments.shared.i18n.CommentConstants;
import de.braretix.onx.comments.shared.i18n.CommentMessages;
import de.braretix.onx.common.shared.i18n.CalendarConstants;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.i18n.EntityStatusMessages;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.like.shared.i18n.LikeMessages;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.person.shared.i18n.ProfileMessages;
import de.braretix.onx.raweditor.shared.i18n.RawEditorConstants;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamConstants;
import de.braretix.onx.workstream.shared.i18n.WorkstreamFilterMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamMessages;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one GWT.create instance of each i18n bundle in static fields, so every caller shares the
 * same bundles.
 */
public final class I18nMediator {

	/**
	 * Every member is static, so the class is only used through its fields and static methods.
	 */
	private I18nMediator() {

		// prevent instantiation
	}

	/**
	 * Kept because LOCALIZED_MESSAGES still returns it from basicConstantsOld().
	 */
	@Deprecated
	public static final BasicConstants		BASIC					= (BasicConstants) GWT.create(BasicConstants.class);
	/**
	 * Each GWT.create call runs once, while the class initializes, so all later reads of these
	 * fields see the same instance. The casts on some lines and their absence on others change
	 * nothing, because GWT.create returns its result typed to the target.
	 */
	public static final BasicMessages		BASIC_MESSAGES			= (BasicMessages) GWT.create(BasicMessages.class);
	public static final ExceptionConstants	EXCEPTION				= (ExceptionConstants) GWT.create(ExceptionConstants.class);
	public static final ExceptionMessages	EXCEPTION_MSG			= (ExceptionMessages) GWT.create(ExceptionMessages.class);
	public static final DateAndTimeConstants	DATETIME			= (DateAndTimeConstants) GWT.create(DateAndTimeConstants.class);
	public static final DocumentConstants		DOCUMENT			= (DocumentConstants) GWT.create(DocumentConstants.class);
	public static final ProfileConstants	PROFILE					= (ProfileConstants) GWT.create(ProfileConstants.class);
	/**
	 * This BasicConstants comes from the onx package and is a different type from the one behind
	 * BASIC. It supplies the date and time patterns and the genitive rule text read further down.
	 */
	public static final de.braretix.onx.common.shared.i18n.BasicConstants BASIC_CONSTANTS
																	= (de.braretix.onx.common.shared.i18n.BasicConstants) GWT
	 .create(de.braretix.onx.common.shared.i18n.BasicConstants.class);
	public static final AdministrationMessages ADMINISTRATION		= (AdministrationMessages) GWT.create(AdministrationMessages.class);
	public static final ThemeI18nMessages	THEME_CONSTANTS			= (ThemeI18nMessages) GWT.create(ThemeI18nMessages.class);
	public static final ImportMessages		IMPORT					= GWT.create(ImportMessages.class);
	public static final CalendarConstants	CALENDAR				= GWT.create(CalendarConstants.class);
	public static final WorkstreamMessages	WORKSTREAM_MSG			= GWT.create(WorkstreamMessages.class);
	public static final WorkstreamConstants	WORKSTREAM				= GWT.create(WorkstreamConstants.class);
	/**
	 * The same instance is handed out for every WorkstreamFilterId passed to
	 * workstreamFilterMessages.
	 */
	public static final WorkstreamFilterMessages WORKSTREAM_FILTER_MSG	= GWT.create(WorkstreamFilterMessages.class);
	public static final AlbumMessages		ALBUM_MSG				= GWT.create(AlbumMessages.class);
	public static final AlbumConstants		ALBUM					= GWT.create(AlbumConstants.class);
	public static final DocumentMessages	DOCUMENT_MSG			= GWT.create(DocumentMessages.class);
	public static final VideolinkMessages	VIDEOLINK_MSG			= GWT.create(VideolinkMessages.class);
	public static final VideolinkConstants	VIDEOLINK				= GWT.create(VideolinkConstants.class);
	public static final ProfileMessages		PROFILE_MSG				= GWT.create(ProfileMessages.class);
	public static final EntityVersionConstants ENTITY_VERSION_CONSTANTS = GWT.create(EntityVersionConstants.class);
	/**
	 * Their texts take the entity type as argument, so one bundle serves all entity types.
	 */
	public static final EntityConstants		ENTITY					= GWT.create(EntityConstants.class);
	public static final EntityMessages		ENTITY_MSG				= GWT.create(EntityMessages.class);
	/**
	 * Returned by entityStatusMessages whatever entity type id is given.
	 */
	public static final EntityStatusMessages ENTITY_STATUS_MSG		= GWT.create(EntityStatusMessages.class);
	public static final LikeMessages		LIKE_MSG				= GWT.create(LikeMessages.class);
	public static final SurveyMessages		SURVEY_MSG				= GWT.create(SurveyMessages.class);
	public static final SurveyConstants		SURVEY					= GWT.create(SurveyConstants.class);
	public static final CommentMessages		COMMENT_MSG				= GWT.create(CommentMessages.class);
	public static final CommentConstants	COMMENT					= GWT.create(CommentConstants.class);
	public static final WikiEditorConstants	WIKI_EDITOR				= GWT.create(WikiEditorConstants.class);
	public static final WikiEditorMessages	WIKI_EDITOR_MSG			= GWT.create(WikiEditorMessages.class);
	public static final MultiWikiMessages	MULTI_WIKI				= GWT.create(MultiWikiMessages.class);
	public static final RawEditorConstants	RAW_EDITOR				= GWT.create(RawEditorConstants.class);
	public static final SearchConstants		SEARCH					= GWT.create(SearchConstants.class);

	/**
	 * Hands the static bundles out through the LocalizedMessages interface. The methods read the
	 * fields only when called, so declaration order does not matter here.
	 */
	public static final LocalizedMessages	LOCALIZED_MESSAGES		= new LocalizedMessages() {

																		@Override
																		public ProfileConstants profileConstants() {
																			return PROFILE;
																		}

																		@Override
																		public de.braretix.onx.common.shared.i18n.BasicConstants basicConstants() {
																			return BASIC_CONSTANTS;
																		}

																		@Override
																		public BasicConstants basicConstantsOld() {
																			return BASIC;
																		}

                                                                        @Override
                                                                        public AdministrationMessages administration() {
                                                                        	return ADMINISTRATION;
                                                                        }

																		@Override
																		public ThemeI18nMessages themeI18nMessages() {
																			return THEME_CONSTANTS;
																		}

																		@Override
																		public ImportMessages importMessages() {
																			return IMPORT;
																		}

																		@Override
																		public CalendarConstants calendarConstants() {
																			return CALENDAR;
																		}

																		@Override
																		public WorkstreamMessages workstreamMessages() {
																			return WORKSTREAM_MSG;
																		}

																		@Override
																		public WorkstreamConstants workstreamConstants() {
																			return WORKSTREAM;
																		}

																		@Override
																		public AlbumMessages albumMessages() {
																			return ALBUM_MSG;
																		}

																		@Override
																		public AlbumConstants albumConstants() {
																			return ALBUM;
																		}

																		@Override
																		public DocumentMessages documentMessages() {
																			return DOCUMENT_MSG;
																		}

																		@Override
																		public DocumentConstants documentConstants() {
																			return DOCUMENT;
																		}

																		@Override
																		public VideolinkMessages videolinkMessages() {
																			return VIDEOLINK_MSG;
																		}

																		@Override
																		public VideolinkConstants videolinkConstants() {
																			return VIDEOLINK;
																		}

																		@Override
																		public ProfileMessages profileMessages() {
																			return PROFILE_MSG;
																		}

																		@Override
																		public EntityVersionConstants entityVersionConstants() {
																			return ENTITY_VERSION_CONSTANTS;
																		}

																		@Override
																		public BasicMessages basicMessages() {
																			return BASIC_MESSAGES;
																		}

																		// Delegates to the static lookup below, which
																		// returns ENTITY for every argument.
																		@Override
																		public EntityConstants entityConstants(final EntityType entityType) {
																			return getEntityConstantsByEntityType(entityType);
																		}

																		@Override
																		public EntityMessages entityMessages(final EntityType entityType) {
																			return getEntityMessagesByEntityType(entityType);
																		}

																		@Override
																		public DateAndTimeConstants dateAndTimeConstants() {
																			return DATETIME;
																		}

																		@Override
																		public LikeMessages likeMessages() {
																			return LIKE_MSG;
																		}

																		@Override
																		public SurveyMessages surveyMessages() {
																			return SURVEY_MSG;
																		}

																		@Override
																		public CommentMessages commentMessages() {
																			return COMMENT_MSG;
																		}

																		@Override
																		public CommentConstants commentConstants() {
																			return COMMENT;
																		}

																		@Override
																		public WikiEditorConstants wikiEditorConstants() {
																			return WIKI_EDITOR;
																		}

																		@Override
																		public WikiEditorMessages wikiEditorMessages() {
																			return WIKI_EDITOR_MSG;
																		}

																		@Override
																		public MultiWikiMessages multiWikiMessages() {
																			return MULTI_WIKI;
																		}

																		@Override
																		public RawEditorConstants rawEditorConstants() {
																			return RAW_EDITOR;
																		}

																		// The id argument is not used, so all entity types
																		// share this one bundle.
																		@Override
																		public EntityStatusMessages entityStatusMessages(final String entityTypeId) {
																			return ENTITY_STATUS_MSG;
																		}

																		@Override
																		public SearchConstants searchConstants() {
																			return SEARCH;
																		}

																		// The filterId argument is not used, so every filter
																		// gets WORKSTREAM_FILTER_MSG.
																		@Override
																		public WorkstreamFilterMessages workstreamFilterMessages(
																				final WorkstreamFilterId filterId) {
																			return WORKSTREAM_FILTER_MSG;
																		}

																		// LOCALIZED_COMPARATOR is declared later in the
																		// class, but it is read only when this method runs.
																		@Override
																		public Comparator<? super String> localizedComparator() {
																			return LOCALIZED_COMPARATOR;
																		}

		};

	/**
	 * Keys are compiled patterns. The map is filled once, in the static block below. If several
	 * patterns match one name, which replacement applies does not follow their order in the JSON,
	 * because HashMap iteration order is unspecified.
	 */
	private static final Map<RegExp, String> GENITIVE_RULE_CACHE	= new HashMap<RegExp, String>();

	static {
		// Static initializers run in textual order. This block must stay below the
		// GENITIVE_RULE_CACHE declaration and below BASIC_CONSTANTS, or the map is still null and
		// the bundle is not yet created.
		fillGenitiveRuleCache();
	}

	/**
	 * Expects a JSON array of objects with string fields "pattern" and "replacement". If
	 * parseStrict rejects the text, no rule is added, and makeGenitive then returns "no genitive"
	 * for every name.
	 */
	private static void fillGenitiveRuleCache() {

		// The try covers both the parse and the loop, so only JSONException from parsing reaches
		// the catch.
		try {
			// parseStrict accepts only well-formed JSON and throws JSONException on any other
			// text.
			final JSONValue parsed = JSONParser.parseStrict(BASIC_CONSTANTS.genitiveRules());
			// isArray returns null when the parsed value is not a JSON array.
			final JSONArray rules = parsed.isArray();
			for (int i = 0; i < rules.size(); ++i) {
				// Each element is read as an object with "pattern" and "replacement" keys. An
				// array with two such objects yields two map entries.
				final JSONObject jsonObject = rules.get(i).isObject();
				final JSONString pattern = jsonObject.get("pattern").isString();
				final JSONString replacement = jsonObject.get("replacement").isString();
				// The replacement is kept as raw text and later passed to RegExp.replace, so "$1"
				// and similar markers in it refer to groups captured by the pattern.
				GENITIVE_RULE_CACHE.put(RegExp.compile(pattern.stringValue()), replacement.stringValue());
			}
		} catch (final JSONException e) {
			// Only the parse error is logged; class initialization continues.
			LoggingUtil.warn(null, "error parsing genitive rules '" + BASIC_CONSTANTS.genitiveRules() + "', " + e.getMessage());
		}
	}

	/**
	 * Returns the shared format info, which takes patterns and names from the application bundles
	 * instead of GWT's locale data.
	 */
	public static DefaultDateTimeFormatInfo getDynamicI18nDateTimeFormatInfo() {

		// The format info is created lazily by the nested class's getInstance, so this call builds
		// it the first time and reuses it afterwards.
		return DynamicI18nDateTimeFormatInfo.getInstance();
	}

	/**
	 * Full and long dates use dateFormat, while medium and short use the fixed-width form. Time
	 * full and default include seconds, long and medium are fixed-width, and short is the plain
	 * timeFormat.
	 */
	private static final class DynamicI18nDateTimeFormatInfo extends DefaultDateTimeFormatInfo {

		/**
		 * Private, so instances come only from getInstance.
		 */
		private DynamicI18nDateTimeFormatInfo() {

			super();
		}

		/**
		 * Stays null until the first getInstance call.
		 */
		private static DynamicI18nDateTimeFormatInfo _instance = null;

		/**
		 * Created on first call and reused afterwards.
		 */
		public static synchronized DynamicI18nDateTimeFormatInfo getInstance() {

			// The check and the assignment run under the class lock, so two threads cannot both
			// see null and each build an instance.
			if (_instance == null) {
				_instance = new DynamicI18nDateTimeFormatInfo();
			}
			return _instance;
		}

		@Override
		public String dateFormat() {

			// Each pattern method reads the bundle on every call; no pattern is cached in this
			// object.
			return BASIC_CONSTANTS.dateFormat();
		}

		@Override
		public String dateFormatFull() {

			return BASIC_CONSTANTS.dateFormat();
		}

		@Override
		public String dateFormatLong() {

			return BASIC_CONSTANTS.dateFormat();
		}

		@Override
		public String dateFormatMedium() {

			// Medium and short share the fixed-width date pattern, so both give dates of the same
			// textual form.
			return BASIC_CONSTANTS.dateFormatFixedWidth();
		}

		@Override
		public String dateFormatShort() {

			return BASIC_CONSTANTS.dateFormatFixedWidth();
		}

		/**
		 * A new array is built on every call, so a caller that changes it does not affect later
		 * calls.
		 */
		@Override
		public String[] ampms() {

			// Index 0 is AM and index 1 is PM.
			return new String[] {
					DATETIME.am(), DATETIME.pm()
			};
		}

		@Override
		public String[] monthsFull() {

			// Exactly twelve entries, with index 0 being January, matching
			// DefaultDateTimeFormatInfo's month indexing.
			return new String[] {
					DATETIME.january(), DATETIME.february(), DATETIME.march(), DATETIME.april(), DATETIME.may(), DATETIME.june(),
					DATETIME.july(), DATETIME.august(), DATETIME.september(), DATETIME.october(), DATETIME.november(),
					DATETIME.december()
			};
		}

		/**
		 * Standalone forms reuse the formatting-context names; the bundle has no separate
		 * standalone names.
		 */
		@Override
		public String[] monthsFullStandalone() {

			// Returns the array from monthsFull, so its size and index order are the same: twelve
			// entries, January first.
			return monthsFull();
		}

		@Override
		public String[] monthsNarrow() {

			// Twelve narrow names in calendar order, January at index 0, the same layout as
			// monthsFull.
			return new String[] {
					DATETIME.januaryNarrow(), DATETIME.februaryNarrow(), DATETIME.marchNarrow(), DATETIME.aprilNarrow(),
					DATETIME.mayNarrow(), DATETIME.juneNarrow(), DATETIME.julyNarrow(), DATETIME.augustNarrow(),
					DATETIME.septemberNarrow(), DATETIME.octoberNarrow(), DATETIME.novemberNarrow(), DATETIME.decemberNarrow()
			};
		}

		@Override
		public String[] monthsNarrowStandalone() {

			// Standalone narrow names are the narrow formatting names, as for the full month
			// names.
			return monthsNarrow();
		}

		@Override
		public String[] weekdaysNarrow() {

			// Index 0 is Sunday, with seven entries, as DefaultDateTimeFormatInfo expects.
			return new String[] {
					DATETIME.sundayNarrow(), DATETIME.mondayNarrow(), DATETIME.tuesdayNarrow(), DATETIME.wednesdayNarrow(),
					DATETIME.thursdayNarrow(), DATETIME.fridayNarrow(), DATETIME.saturdayNarrow()
			};
		}

		@Override
		public String[] weekdaysNarrowStandalone() {

			// Shares weekdaysNarrow's array layout: seven entries, Sunday first.
			return weekdaysNarrow();
		}

		@Override
		public String[] weekdaysShort() {

			// Seven short names, Sunday at index 0, in the same order as weekdaysNarrow.
			return new String[] {
					DATETIME.sundayShort(), DATETIME.mondayShort(), DATETIME.tuesdayShort(), DATETIME.wednesdayShort(),
					DATETIME.thursdayShort(), DATETIME.fridayShort(), DATETIME.saturdayShort()
			};
		}

		@Override
		public String[] weekdaysShortStandalone() {

			return weekdaysShort();
		}

		/**
		 * The default time pattern and the full one are the same fixed-width form with seconds.
		 */
		@Override
		public String timeFormat() {

			return BASIC_CONSTANTS.timeFormatFixedWidthWithSeconds();
		}

		@Override
		public String timeFormatFull() {

			return BASIC_CONSTANTS.timeFormatFixedWidthWithSeconds();
		}

		@Override
		public String timeFormatLong() {

			// Long and medium both drop seconds but keep the fixed-width layout.
			return BASIC_CONSTANTS.timeFormatFixedWidth();
		}

		@Override
		public String timeFormatMedium() {

			return BASIC_CONSTANTS.timeFormatFixedWidth();
		}

		@Override
		public String timeFormatShort() {

			// Only the short time format uses the plain timeFormat pattern.
			return BASIC_CONSTANTS.timeFormat();
		}
	}

	/**
	 * Compares labels for display: case-insensitively, and on equal letters by the exact text.
	 */
	private static final Comparator<String> LOCALIZED_COMPARATOR = new Comparator<String>() {
		@Override
		public int compare(final String left, final String right) {
			// compareToIgnoreCase throws NullPointerException for a null argument and compareTo
			// dereferences left, so null labels cannot be compared. For example, "apple" and
			// "Banana" compare by 'a' against 'b', which gives a negative result, so "apple" sorts
			// first.
			final int result = left.compareToIgnoreCase(right);
			// The tie-break keeps the order total and stable for labels that differ only in case.
			// For "a" and "A", the case-insensitive result is 0, then compareTo gives 97 minus 65,
			// a positive number, so "A" sorts before "a".
			return result != 0 ? result : left.compareTo(right);
		}
	};

	/**
	 * The entity texts take the entity type as argument; the type selects the texts of that type.
	 */
	public static EntityConstants getEntityConstantsByEntityType(final EntityType entityType) {
		// Returns ENTITY for every argument, null included; the entity type is not read here.
		return ENTITY;
	}

	/**
	 * Like the constants lookup, this returns the one shared ENTITY_MSG for every entity type,
	 * null included.
	 */
	public static EntityMessages getEntityMessagesByEntityType(final EntityType entityType) {
		return ENTITY_MSG;
	}

	public static String resolveMessage(final I18nMessage message) {

		// Passes the message straight to I18nMessageUtil, which does all the resolution.
		return I18nMessageUtil.resolveMessage(message);
	}

	/**
	 * Applies the first matching rule found. For example, a rule with pattern "^(.*)$" and
	 * replacement "$1s" turns "Paul" into "Pauls". Names that match no rule yield the literal "no
	 * genitive".
	 */
	public static String makeGenitive(final String name) {

		// When the map is empty, the loop body never runs and the method falls through to the
		// fallback text.
		for (final Map.Entry<RegExp, String> entry : GENITIVE_RULE_CACHE.entrySet()) {
			final RegExp pattern = entry.getKey();
			// test reports a match anywhere in the name unless the pattern is anchored. For
			// example, the rule "s$" with the replacement "s'" matches "James", and replace then
			// gives "James'".
			if (pattern.test(name)) {
				// Patterns are compiled without flags, so only the first match is replaced.
				return pattern.replace(name, entry.getValue());
			}
		}
		// The fallback is returned as ordinary text, not null, so callers get a string either way.
		return "no genitive";
	}
}
