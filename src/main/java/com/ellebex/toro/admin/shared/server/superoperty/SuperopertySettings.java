/*
 * Exposes the platform's configurable settings through the Settings interface, each backed by a
 * Property registered on a SuperopertyContainer under a slash-separated path, with a converter, an
 * optional converter argument, a description and a default in text form. The constructor is the
 * only place that registers properties, so it must finish before any accessor is used. Most
 * accessors call Property.getValue() on every call and convert the result through a few private
 * helpers (asInt, asInteger, asString, asBoolean, asSet, asList, asEnum and the entity-id,
 * entity-type and filter-type mappers), so a value changed in the container is seen at the next
 * call and no copy is cached here. Other accessors return the Property itself, so callers can read
 * it later, use its text form or react to changes. Apart from the final Property references and a
 * few constants, the class keeps no state of its own.
 */
package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.container.CollectionConverter;
import com.ellebex.superoperty.container.DateTimeConverter;
import com.ellebex.superoperty.container.EnumConverter;
import com.ellebex.superoperty.container.FilterTypeCollectionConverter;
import com.ellebex.superoperty.container.MenulinksConverter;
import com.ellebex.superoperty.converter.BooleanConverter;
import com.ellebex.superoperty.converter.ListConverter;
import com.ellebex.superoperty.converter.LongConverter;
import com.ellebex.superoperty.converter.RegexpCheckConverter;
import com.ellebex.superoperty.converter.SimpleStringConverter;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.business.superoperty.PeriodConverter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.server.util.RegExUtilServer;
import de.braretix.onx.container.server.shared.model.EntityPreviewAmount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.server.model.CustomMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MenuLinkDefinition;
import de.braretix.onx.menu.shared.model.ExpandStatus;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.message.model.ChatUserGroupMode;
import de.braretix.onx.person.business.ShowBirthdayOption;
import de.braretix.onx.person.shared.model.ProductHintsOption;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;
import de.braretix.onx.workstream.shared.model.WorkstreamReadConfig;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;

/**
 * Settings backed by a SuperopertyContainer. Every setting is a Property defined once in the
 * constructor. Accessors either convert the current value on each call, or return the Property
 * itself so the caller reads it at use time or listens for changes.
 */
public class SuperopertySettings implements Settings {

	/**
	 * Path prefixes group the settings. Changing a prefix changes the path of every setting built
	 * from it.
	 */
	private static final String PATH_STARTPAGE = "Settings/Startpage";
	/**
	 * Prefix for the password reset, ADFS and user impersonation settings. Its lower-case segment
	 * becomes part of each full path built from it.
	 */
	private static final String PATH_LOGIN = "Settings/login";
	/**
	 * Used by the learn-to-rank, index path, suggest fields and filter settings. Two indexing
	 * settings spell the same "Settings/Search" text literally, so renaming this constant would
	 * move only part of the group.
	 */
	private static final String PATH_SEARCH = "Settings/Search";
	/**
	 * Holds the page menu links and the 'my contents' teaser count.
	 */
	private static final String PATH_MENU = "Settings/Menu";
	/**
	 * Shared by the register email pattern and the invite email blacklist. Both take wildcard
	 * lists that are turned into Patterns further down.
	 */
	private static final String PATH_EMAIL_PATTERN = "Settings/EmailPattern";
	/**
	 * Prefix for the default entity, terms, opt-in, parent auto-join, person fields, blocking and
	 * password reset code settings.
	 */
	private static final String PATH_REGISTRATION = "Settings/Registration";
	/**
	 * Prefix for the four workstream settings: read polling config, poll ratio, read min date and
	 * aggregate time limit.
	 */
	private static final String PATH_WORKSTREAM = "Settings/Workstream";
	/**
	 * The segment contains a space, and only the product hints setting uses this prefix.
	 */
	private static final String PATH_HORIZONTAL_NAVIGATION = "Settings/Horizontal Navigation";
	/**
	 * Only the breadcrumb entity-type flag is built from this prefix.
	 */
	private static final String PATH_BREADCRUMB = "Settings/Breadcrumb";
	/**
	 * Prefix for the two person field lists, the power bar default, the admin transfer id and the
	 * blocked-profile mail roles.
	 */
	private static final String PATH_PROFILE = "Settings/profile";
	/**
	 * The largest group: email sender cron, chat cleanup, chat and bot toggles, user group mode,
	 * push and pub/sub flags, both TTLs, the participant limit and the session check interval.
	 */
	private static final String PATH_CHAT = "Settings/Chat";
	/**
	 * Only the wiki cleanup setting uses this prefix.
	 */
	private static final String PATH_WIKI = "Settings/Wiki";
	/**
	 * The four inherited-subscription flags append '/auto/member' or '/auto/admin' and an event
	 * segment to this prefix.
	 */
	private static final String PATH_SUBSCRIPTIONS = "Settings/subscriptions";
	/**
	 * Prefix for the tracking, device lock and legacy entity type settings.
	 */
	private static final String PATH_MOBILE = "Settings/mobile";
	/**
	 * Prefix for the two recommendation settings.
	 */
	private static final String PATH_RECOMMENDATION = "Settings/Recommendation";
	/**
	 * Holds the app files port and base path and the list app and page app toggles.
	 */
	private static final String PATH_APP = "Settings/App";
	/**
	 * Used for the migration date, upload size and mime types, history compactor and deletion
	 * delay. The public links flag is spelled outside it, directly under Settings.
	 */
	private static final String PATH_DRIVE = "Settings/Drive";
	/**
	 * Only the entity preview amount sits under this prefix.
	 */
	private static final String PATH_REST = "Settings/rest";
	/**
	 * Only the show icons flag is built from this prefix.
	 */
	private static final String PATH_ICONS = "Settings/Icons";
	/**
	 * Holds the shadow table minimum time and its delete task cron.
	 */
	private static final String PATH_DATA_RETENTION = "Settings/Data Retention";
	/**
	 * Feature toggles. Several add another segment, such as '/admin', '/security', '/wiki' or
	 * '/news', below this prefix.
	 */
	private static final String PATH_FEATURE_TOGGLE = "Settings/Feature Toggle";
	private static final String PATH_MAIL = "Settings/Mail";
	/**
	 * Prefix for the analytics URL, site id and token. All three are handed out only as Property
	 * objects.
	 */
	private static final String PATH_PIWIK = "Settings/Piwik";
	/**
	 * Only the invite email max message length uses this prefix.
	 */
	private static final String PATH_INVITATION = "Settings/Invitation";
	/**
	 * Only the notification mail cron uses this prefix.
	 */
	private static final String PATH_NOTIFICATION = "Settings/Notification";
	/**
	 * Prefix for quick polls, the news deletion delay and channel content listing.
	 */
	private static final String PATH_NEWS = "Settings/News";

	/**
	 * Used only by getImageIconSmallSizeX and getImageIconSmallSizeY.
	 */
	private static final int IMAGE_ICON_SMALL_SIZE_X = 16;
	/**
	 * Equal to the X size, which gives a square 16 x 16 icon. The two constants are independent,
	 * so changing one leaves the other as it is.
	 */
	private static final int IMAGE_ICON_SMALL_SIZE_Y = 16;

	/**
	 * Holds a Joda Period produced by PeriodConverter. It becomes a Duration only when
	 * getWorkstreamAggregateTimeLimit is called.
	 */
	private final Property _workstreamAggregateTimeLimit;
	/**
	 * Exposed both as an int and as the Property, so callers can read the value once or keep the
	 * Property and read it again later.
	 */
	private final Property _clientPollingInterval;
	private final Property _smtpServer;
	private final Property _smtpUsername;
	private final Property _smtpPassword;
	private final Property _smtpSender;
	private final Property _enableTls;
	private final Property _listUnsubscribeUrls;
	/**
	 * Read as a boxed Long by getSmtpPort instead of through asInt.
	 */
	private final Property _smtpPort;
	/**
	 * The stored value is resolved to a TimeZone constant by asEnum, either as an instance or by
	 * name.
	 */
	private final Property _defaultTimeZone;
	private final Property _isProfileImageLegalAgreementRequired;
	private final Property _searchIndexFetchSize;
	private final Property _searchIndexQueueMaxminutesInProcess;
	private final Property _learnToRankEnabled;
	private final Property _learnToRankReRankDocCount;
	private final Property _indexPath;
	private final Property _searchSuggestQueryFields;
	private final Property _myContentTeaserCount;
	private final Property _pageMenuLinks;
	private final Property _showIcons;
	private final Property _mobileTrackingEnabled;
	/**
	 * Backs four accessors: getRegisterEmailPattern, getEmailPattern and their two RegEx variants.
	 */
	private final Property _registerEmailPattern;
	/**
	 * Empty text here means getEmailBlacklistPattern builds no Pattern and returns null.
	 */
	private final Property _emailBlacklist;
	private final Property _inviteEmailMaxMessageLength;
	private final Property _defaultSiteTitle;
	private final Property _systemMinDateYear;
	private final Property _systemMaxDateYear;
	private final Property _importPersonsEnabled;
	private final Property _importUserGroupsEnabled;
	private final Property _importQueueCronJobExpression;
	private final Property _failedImportResultRecipient;
	private final Property _importPassiveSubscriptionDefaultEntityIds;
	private final Property _importRecommendedSubscriptionDefaultEntityIds;
	private final Property _importMembershipDefaultEntityIds;
	private final Property _importDefaultStaticRoles;
	private final Property _migrationLdapExportCronJobExpression;
	private final Property _migrationBatchSize;
	private final Property _termsAcceptanceRequired;
	private final Property _additionalTermsAcceptanceRequired;
	private final Property _activationViaOptInEnabled;
	/**
	 * getDefaultEntityId treats a negative or missing value as "no default entity".
	 */
	private final Property _defaultEntityId;
	private final Property _registrationAutoJoinEntityIds;
	/**
	 * Read lazily through asFilterTypeIterable. It is the only property for which this class
	 * offers a method to register a change listener.
	 */
	private final Property _activeFilterTypes;
	private final Property _collapseToRestrictingFilters;
	private final Property _alwaysShowSearchContextFilter;
	private final Property _googleAnalyticsAccount;
	private final Property _registrationAutoJoinForParentEntitiesEnabled;
	private final Property _isClientLoggingEnable;
	private final Property _defaultLanguage;
	private final Property _favIcon;
	private final Property _showProductHints;
	private final Property _searchContextShown;
	private final Property _showFooterPageTermsInSameWindow;
	private final Property _showFooterPageDataProtectionInSameWindow;
	private final Property _showFooterPageHelpInSameWindow;
	private final Property _showFooterPageImprintInSameWindow;
	private final Property _showFooterPagePressInSameWindow;
	private final Property _showFooterPageAboutInSameWindow;
	private final Property _showFooterPageArticleOfAssociationInSameWindow;
	private final Property _displayEntityTypeInBreadCrumbs;
	private final Property _modificationRestrictedPersonFields;
	private final Property _hiddenPersonFields;
	private final Property _isPasswordResetEnabled;
	/**
	 * Returned by two Property accessors and read by one boolean accessor.
	 */
	private final Property _adfsEnabled;
	private final Property _defaultPowerBarOption;
	private final Property _newChatMessagesEmailSenderCronExpr;
	private final Property _cleanupChatsAfter;
	private final Property _cleanupWikiAfter;
	private final Property _ordinaryUsersMayInviteMembers;
	private final Property _ordinaryUsersMayRecommendToMembers;
	/**
	 * getPersonIdForAdminTransfer maps the value -1 to null.
	 */
	private final Property _personIdForAdminTransfer;
	private final Property _mailReceivingRolesWhenProfileBlockedList;
	private final Property _inheritedSubscriptionForMembersOnJoin;
	private final Property _inheritedSubscriptionForAdminsOnJoin;
	private final Property _inheritedSubscriptionForMembersOnEntityUpdate;
	private final Property _inheritedSubscriptionForAdminsOnEntityUpdate;
	private final Property _showBirthdaysOnStartPage;
	private final Property _csvExportColumns;
	private final Property _registerPersonFields;
	private final Property _blockUserAfterRegistration;
	private final Property _appFilesPort;
	private final Property _appFilesBasePath;
	/**
	 * Holds a WorkstreamReadConfig, which the getter reads by direct cast and not through asEnum.
	 */
	private final Property _workstreamReadPollingConfig;
	private final Property _workstreamReadMinDate;
	private final Property _workstreamReadPollRatio;
	private final Property _dataRetentionMinimumTime;
	private final Property _dataRetentionDeleteTaskCronExpr;
	private final Property _entityPreviewAmount;
	private final Property _sendPasswordResetCodeMailAfterRegistration;
	private final Property _drivePublicLinksEnabled;
	/**
	 * Defined without a default, so its value can be null until someone sets it.
	 */
	private final Property _driveDocumentMigrationDate;
	private final Property _driveUploadMaxFileSize;
	private final Property _driveUploadAllowedMimeTypes;
	private final Property _historyCompactorCron;
	private final Property _piwikUrl;
	private final Property _piwikSiteId;
	private final Property _piwikTokenAuth;
	private final Property _deviceLockRequired;
	private final Property _mobileSupportedLegacyEntityTypes;
	private final Property _entityTypesToAddUsersAsMembersOnRecommendationTask;
	private final Property _notificationMailCron;
	private final Property _browserPushServiceEnabled;
	private final Property _isAccountLockEnabled;
	private final Property _newAccountSettingsEnabled;
	private final Property _isQuickPollsEnabled;
	private final Property _isAdaSSOConfigEnabled;
	private final Property _isUserImpersonationEnabled;
	private final Property _driveDeletionDelay;
	private final Property _newsDeletionDelay;
	private final Property _defaultDeletionDelay;
	private final Property _emailEnabled;
	private final Property _personImportFieldMappingsFromDatabaseEnabled;
	private final Property _deactivateNotImportedUsersEnabled;
	private final Property _deactivateNotImportedUsersAfterDays;
	private final Property _deactivateNotImportedUsersCronJobExpression;
	private final Property _isScimEnabled;
	private final Property _isPublicApiMenuEnabled;
	private final Property _isAntivirusEnabled;
	private final Property _isSubdomainsEnabled;
	private final Property _isMobileEditWikiArticleEnabled;
	private final Property _isWikiApprovalProcessEnabled;
	private final Property _isNewsArchiveEnabled;
	private final Property _isBigFooterPageEnabled;
	private final Property _listAppEnabled;
	private final Property _pageAppEnabled;
	private final Property _nextSearchEnabled;
	private final Property _channelContentListingEnabled;
	private final Property _chatEnabled;
	private final Property _chatBotEnabled;
	/**
	 * Read as a boxed Long, and -1 stands for "no bot".
	 */
	private final Property _chatBotPersonId;
	private final Property _chatUserGroupMode;
	private final Property _chatViaPubSubEnabled;
	private final Property _chatIosPushDelayEnabled;
	/**
	 * Read with asInt. The default of 7,776,000 is well within int range.
	 */
	private final Property _conversationChangesTTLSeconds;
	private final Property _deletedChatsTTLSeconds;
	private final Property _maxParticipantsInConversation;
	private final Property _sessionCheckIntervalSeconds;

	/**
	 * Defines every setting on the container. Each call passes a path, a converter class and a
	 * converter-specific argument. That argument is an enum class name, a list provider or a
	 * regex, and null otherwise. A description and a default in its text form follow. All fields
	 * are final and are assigned only here.
	 */
	public SuperopertySettings(final SuperopertyContainer container) {
		// The enum class name is the converter argument and the default is the constant's name(),
		// so the default text is exactly 'ENABLED'.
		_workstreamReadPollingConfig =
			container.defineFinalProperty(
							   PATH_WORKSTREAM + "/Workstream read polling config",
								EnumConverter.class,
							   WorkstreamReadConfig.class.getName(),
							   "Configure if clients shall actively poll for unread workstream entries, mark entities as unread in the UI only or if it is completely disabled. " +
							   "Consider setting \"Workstream read min date\" to current date, when enabling this from complete disabled state.",
							   WorkstreamReadConfig.ENABLED.name());
		// Stored through LongConverter but read with asInt. By its description, the default of 1
		// means a single poll event is enough for a read poll.
		_workstreamReadPollRatio = container.defineFinalProperty(
							   PATH_WORKSTREAM + "/Workstream read poll ratio",
								LongConverter.class,
							   null,
							   "This ratio defines how many poll events are needed for a workstream read poll.",
							   "1");
		// The default is the moment this constructor runs, turned into text by DateTimeConverter.
		_workstreamReadMinDate = container.defineFinalProperty(
							   PATH_WORKSTREAM + "/Workstream read min date",
								DateTimeConverter.class,
							   null,
							   "This is the lower bound for workstream messages which are shown as unread. Change this value to current date, if you turn polling on or if you want to test.",
							   new DateTimeConverter().convertFromObject(new DateTime()));

		// PeriodConverter parses text such as the default '12h'. The period is stored as it is and
		// becomes a Duration only when read.
		_workstreamAggregateTimeLimit =
			container.defineFinalProperty(
				PATH_WORKSTREAM + "/Workstream aggregate time limit",
				PeriodConverter.class,
							   null,
							   "Do not aggregate workstream messages when more than the specified " +
							   "period has passed between creation of the two message.", "12h");

		// The value is read with asInt. A configured 0 is returned unchanged, so callers must
		// treat 0 as polling off.
		_clientPollingInterval =
				container.defineFinalProperty(
						"Settings/Client polling interval",
								LongConverter.class,
								null,
								"The interval for polling from the client (in seconds). An interval of 0 deactivates the polling completely.",
								"60");

		// The SMTP settings use literal paths directly under Settings rather than a prefix
		// constant.
		_smtpServer =
				container.defineFinalProperty(
						"Settings/SMTP Server",
						SimpleStringConverter.class,
						null,
						"The SMTP server to be used for sending mail",
						"127.0.0.1");

		// Defined with LongConverter, so getSmtpPort receives a Long, e.g. 25 for the default.
		_smtpPort =
				container.defineFinalProperty(
						"Settings/SMTP Port",
						LongConverter.class,
						null,
						"The SMTP PORT to be used for sending mail",
						"25");


		_smtpUsername =
				container.defineFinalProperty(
						"Settings/SMTP Username",
						SimpleStringConverter.class,
						null,
						"The username for the SMTP server. Leave empty for no authorization",
						"");

		_smtpPassword =
				container.defineFinalProperty(
						"Settings/SMTP Password",
						SimpleStringConverter.class,
						null,
						"The password for the SMTP server",
						"");

		// The default combines a display name with an address in angle brackets. getSmtpSender
		// returns that text unchanged.
		_smtpSender =
				container.defineFinalProperty(
						"Settings/SMTP Sender",
						SimpleStringConverter.class,
						null,
						"The email address that appears in the \"From\" field",
						"Sample Portal <no-reply@sample-portal.example>");

        // The description is just the path segment repeated. The value is read with asBoolean, so
        // TLS is on only when the converter yields Boolean.TRUE.
        _enableTls =
            container.defineFinalProperty(
                "Settings/enableTls",
                BooleanConverter.class,
                null,
                "enableTls",
                "false");

        // CollectionConverter turns the text into a collection. The default holds a single entry,
        // and getListUnsubscribeUrls reads the collection as a set.
        _listUnsubscribeUrls =
            container.defineFinalProperty(
                "Settings/Mail/listUnsubscibeHeader",
                CollectionConverter.class,
                null,
                "This List of URLs is appended to the E-Mail header to help bypassing spam filters. " +
                    "You can add multple URLs here, or make it empty.",
                "https://support.sample-portal.example/hc/de/articles/115003298865");


	// Another literal path; the path segment and the description are the same text.
	_isProfileImageLegalAgreementRequired =
			container.defineFinalProperty(
					"Settings/enableProfileImageLegalAgreement",
					BooleanConverter.class,
					null,
					"enableProfileImageLegalAgreement",
					"false");

	// Spelled out literally, but the prefix equals PATH_SEARCH.
	_searchIndexFetchSize =
			container.defineFinalProperty("Settings/Search/max indexing fetch size",
										   LongConverter.class,
										   null,
										   "Max fetch size of entries used during indexing solr",
										   "1000");

	// Also spelled literally under the search prefix. It is read with asInt, and the default is 60
	// minutes.
	_searchIndexQueueMaxminutesInProcess =
			container.defineFinalProperty("Settings/Search/max minutes in process",
							   LongConverter.class,
										   null,
										   "Max time in minutes an item should be in process before the search indexer will retry to index this item",
										   "60");

		// The converter argument names LearnToRankToggleValue, so stored text must be one of that
		// enum's constant names.
		_learnToRankEnabled =
				container.defineFinalProperty(
										   PATH_SEARCH + "/learn to rank enabled"
										   , EnumConverter.class,
										   LearnToRankToggleValue.class.getName(),
										   "Enable the learn to rank search feature. If enabled, user identifiable search tracking is also enabled.",
										   LearnToRankToggleValue.ENABLED.name());

		// Read with asInt; the default re-ranks the top 1000 documents.
		_learnToRankReRankDocCount =
				container.defineFinalProperty(PATH_SEARCH + "/learn to rank re-rank document count",
						LongConverter.class,
						null,
						"Define the count of the top documents we want to re-rank during applying learn to rank.",
						"1000");

		// A BooleanConverter flag, read by isIndexPathEnabled with asBoolean; the default is off.
		_indexPath =
				container.defineFinalProperty(PATH_SEARCH + "/index path",
							   BooleanConverter.class,
										   null,
										   "Enable the ability to search in the path (taxonomy) of elements. Activating this feature may severely impact performance (aka deadly sin)!",
										   "false");

		// Plain text passed on as it is by getSuggestSearchQueryFields. The default holds two
		// field names separated by a space.
		_searchSuggestQueryFields =
				container.defineFinalProperty(
										   PATH_SEARCH + "/suggest query fields",
							   SimpleStringConverter.class,
							   null,
										   "Defines the qf-Parameter of the solr search that is executed for typeahead searches in Sample Portal. " +
										   "Only change this value, if you know what you are doing.",
										   "name name_substring");

		// The default is built as objects and converted to the converter's text form. It holds two
		// level-0, always-expanded links visible to the LOGGED_IN role, each with labels keyed by
		// language code.
		_pageMenuLinks =
				container.defineFinalProperty(
										   PATH_MENU + "/menu links"
										   , MenulinksConverter.class,
										   null,
							   "A list of links which are shown in the upper part of the left navigation of the Page/News app.",
										   MenulinksConverter.convertFromObject(ImmutableList.of(
	new CustomMenuLinkDefinition(new MenuLinkLevel(0, ExpandStatus.ALWAYS_EXPANDED), ImmutableSet.of("LOGGED_IN"), IconType.LINK, "#/people/users", ImmutableMap.of("de", "Nutzer", "en", "Users"))
, new CustomMenuLinkDefinition(new MenuLinkLevel(0, ExpandStatus.ALWAYS_EXPANDED), ImmutableSet.of("LOGGED_IN"), IconType.LINK, "#/people/groups", ImmutableMap.of("de", "Gruppen", "en", "Groups"))
										   )));

		// Read by showIcons with asBoolean, so an unset value reads as false, the same as the
		// default.
		_showIcons =
				container.defineFinalProperty(
										   PATH_ICONS + "/show icons"
										   , BooleanConverter.class,
										   null,
										   "Should Juco display first level menu icons and icons for the origin type in microblog header?",
										   "false");

		// Exposed both as a boolean and as the Property.
		_mobileTrackingEnabled =
				container.defineFinalProperty(
										   PATH_MOBILE + "/tracking enabled"
										   , BooleanConverter.class,
					null,
										   "Toggle to en-/disable tracking in the mobile web page or app.",
										   "false");

		// ListConverter gets a list provider class name as its argument. The default is stored as
		// the constant's name, which asEnum resolves by name.
		_defaultTimeZone =
				container.defineFinalProperty(
						"Settings/Default Timezone",
						ListConverter.class,
						TimeZoneListProvider.class.getName(),
						"defines the default timezone of the platform",
						TimeZone.GERMANY.name());
		// Per its description, the default '*' admits every address. getRegisterEmailPatternRegEx
		// and getEmailPatternRegEx both turn this text into a Pattern on each call.
		_registerEmailPattern =
				container.defineFinalProperty(
						PATH_EMAIL_PATTERN + "/register email pattern",
						SimpleStringConverter.class,
						null,
						"defines which email addresses are allowed to sign up. Use '*' and '?' as wildcards and ' ', ',' or ';'\n" +
							"to separate emails. e.g. '*@sample-portal.example' or '*@*google.com, *@yahoo.com, jane.doe@othercorp.example'.\n" +
								"Use '*' to allow every email or '' to allow no email.",
						"*");
		// Empty by default, so getEmailBlacklistPattern returns null until a list is configured.
		_emailBlacklist =
				container.defineFinalProperty(
										   PATH_EMAIL_PATTERN + "/invite email blacklist",
						SimpleStringConverter.class,
						null,
										   "defines which email addresses are filtered out when sending external invites. Use '*' and '?' as wildcards and ' ', ',' or ';'\n" +
										   "to separate emails. e.g. '*@example.com' " +
											"Use '' to disable the blacklist. ",
						"");
		// Read with asInt by getInviteEmailMaxMessageLength. getMaxDirectMessageLength is separate
		// and returns a fixed number.
		_inviteEmailMaxMessageLength = container.defineFinalProperty(
										   PATH_INVITATION + "/invite email max message length"
										   , LongConverter.class,
										   null,
										   "The maximum number of characters in an invitation email. Default is 10000, but should be much lower for open platforms like cloud.sample-portal.example",
										   "10000");


		// Returned by getDefaultSiteTitle through a plain String cast.
		_defaultSiteTitle =
				container.defineFinalProperty(
										   "Settings/Default Title",
						SimpleStringConverter.class,
						null,
						"The default title of platform",
										   "Sample Portal");

		// Read with asInteger, so an unset value reaches the caller as null rather than as an
		// exception.
		_systemMinDateYear =
				container.defineFinalProperty(
										   "Settings/min selectable system date Year",
						LongConverter.class,
						null,
										   "The min. year we are accepted in the date time select Widgets.\n" +
											"These Widgets are use in appointments during creating and filtering.",
										   "1950");
		// Read the same way as the min year; the two defaults span 1950 to 2050.
		_systemMaxDateYear =
				container.defineFinalProperty(
										   "Settings/max selectable system date Year",
										   LongConverter.class,
										   null,
										   "The max. year we are accepted in the date time select Widgets.\n" +
											"These Widgets are use in appointments during creating and filtering.",
										   "2050");
		// Stored as a Long. With the default of 1, getDefaultEntityId returns EntityId(1), and
		// with -1 it returns null.
		_defaultEntityId =
				container.defineFinalProperty(
										   PATH_REGISTRATION + "/Default Entity Id",
							   LongConverter.class,
					null,
										   "Defines the default entity id for registration.\n" +
											"A new registered user without an explicitly selected entity will become a member of this entity.\n"+
											"If you don't want to define a default entity, use the id -1.",
										   "1");
		// The path is not built from PATH_REGISTRATION, so this setting sits directly under
		// Settings.
		_registrationAutoJoinEntityIds =
				container.defineFinalProperty(
										   "Settings/registration auto join entities",
							   CollectionConverter.class,
										   null,
										   "Your can define entity id in this list. \n"+
											"Users who will register a new account will automatically join \n"+
											"the entities you have define here. If you want to automatically join to all entities of type network,\n"+
											"enter NETWORK instead an entity id. Attion: only use the all NETWORK or other entity type options, if you are\n"+
											"sure, that the amount of this entity type is not too big. Too much automatically invitation may cause\n"+
											"performance issues. Available entity types are:\n"+
											"NETWORK, GROUP, WIKI, APPOINTMENT, PUBLICATION",
										   "");
		// The default holds nine names. asFilterTypeIterable maps each one through
		// FilterTypes.VALUE_OF_FUNCTION and drops any that map to null.
		_activeFilterTypes =
				container.defineFinalProperty(
										   PATH_SEARCH + "/active filter types" ,
										   FilterTypeCollectionConverter.class,
										   null,
										   "A comma separated list of filter types available for the search. " +
										   "The values defined here are always shown to the user in the filter box. \n"+
										   "Possible values are: \n" +
										   "ALL,PROFILES,DOCUMENTS,POST,WORKSTREAMS,CHATS,ENTITY_*.\n" +
										   "To include certain entity types in this list use the notation ENTITY_* and replace '*' with the entity name defined in the configuration file.",
										   "ALL,PROFILES,DOCUMENTS,WORKSTREAMS,ENTITY_GROUP,ENTITY_NETWORK,WIKI_WIKIS,WIKI_CHAPTERS,WIKI_ARTICLES");
		// Read with asBoolean by isCollapseToRestrictingFilters; the default is false.
		_collapseToRestrictingFilters =
			container.defineFinalProperty(
				PATH_SEARCH + "/collapse to restricting filters",
				BooleanConverter.class,
				null,
				"If enabled the show less link in the search filter panel will collapse all unrestricting filters and show only filters which are limiting the result. If disabled collapse will hide all filters.",
				"false");
		// Read with asBoolean by isAlwaysShowSearchContextFilter; the default is false.
		_alwaysShowSearchContextFilter =
			container.defineFinalProperty(
					PATH_SEARCH + "/always show search context filter",
					BooleanConverter.class,
					null,
					"If enabled: Always show my search context filter and the entity search context filter",
					"false");
		// Read both as a boolean and as a Property.
		_importPersonsEnabled =
				container.defineFinalProperty(
							"Settings/Migration/Import/import persons enabled",
							BooleanConverter.class,
							null,
							"Switch for enabling a data import of persons from external sources.",
							"false");
		// Read through asEntityIdSet, which parses each distinct text into an EntityId.
		_importMembershipDefaultEntityIds =
				container.defineFinalProperty(
							"Settings/Migration/Import/person import membership default entity ids",
							CollectionConverter.class,
							null,
							"Specifies a list of entity ids that are used as defaultEntities in membership imports (if not explicitly deactivated in membership import). Example: 1,4711.",
							"");
		// Parsed into EntityIds the same way as the membership default ids.
		_importPassiveSubscriptionDefaultEntityIds =
				container.defineFinalProperty(
							"Settings/Migration/Import/person import passive subscription default entity ids",
							CollectionConverter.class,
							null,
							"Specifies a list of entity ids that are used as defaultEntities in passive subsciption imports (if not explicitly deactivated in subscription import). Example: 1,4711.",
							"");
		// Parsed into EntityIds the same way as the passive subscription ids.
		_importRecommendedSubscriptionDefaultEntityIds =
				container.defineFinalProperty(
							"Settings/Migration/Import/person import recommended subscription default entity ids",
							CollectionConverter.class,
							null,
							"Specifies a list of entity ids that are used as defaultEntities in recommended subsciption imports (if not explicitly deactivated in subscription import). Example: 1,4711.",
							"");
		// Read by asSet as plain role names, with no further mapping.
		_importDefaultStaticRoles =
				container.defineFinalProperty(
							"Settings/Migration/Import/person import default static roles",
							CollectionConverter.class,
							null,
							"Specifies a list of static roles that are used as default roles in static role imports. Example: INTERN.",
							"");
		// isImportUserGroupsEnabled exposes this as a boolean, and getImportUserGroupsEnabled
		// exposes it as a Property.
		_importUserGroupsEnabled =
				container.defineFinalProperty(
						"Settings/Migration/Import/import user groups enabled",
						BooleanConverter.class,
						null,
						"Switch for enabling a data import of user groups from external sources.",
						"false");
		// The path ends with a space; that exact string, space included, is the path handed to the
		// container.
		_importQueueCronJobExpression =
				container.defineFinalProperty(
							"Settings/Migration/Import/import queue cron job expression ",
							SimpleStringConverter.class,
							null,
							"The cron job expresssion for the import queue. The format is <sec.> <min.> <hour> <day of month> <month> <day of week>."
									+ " The default is \"0 0 3 * * ?\" which is every day, 3 o'clock in the morning."
									+ "An empty value will import never",
							"0 0 3 * * ?");
		// Returned as text by getFailedImportResultRecipient.
		_failedImportResultRecipient =
				container.defineFinalProperty(
							"Settings/Migration/Import/failed import result recipient",
							SimpleStringConverter.class,
							null,
							"E-Mail address of the user that should be notified should the import fail.",
							"");
		// Read with asInt by getMigrationBatchSize; the default is 1000.
		_migrationBatchSize =
				container.defineFinalProperty(
						"Settings/Migration/migration batch size",
						LongConverter.class,
						null,
						"The batch size for fetching persons for the  export and import",
						"1000");
		// The path ends with a space as well. The default fires every minute during hours 8
		// through 22.
		_migrationLdapExportCronJobExpression =
				container.defineFinalProperty(
							"Settings/Migration/Export/ldap export cron job expression ",
							SimpleStringConverter.class,
							null,
							"The cron job expression for the ldap export (s m h dom mon dow). Empty to disable.",
							"0 * 8-22 * * ?");
		// Read through getStringValue rather than asString, so the caller gets the container's
		// text form.
		_googleAnalyticsAccount =
				container.defineFinalProperty(
										   "Settings/google analytics account",
										   SimpleStringConverter.class,
										   null,
										   "Enter your google analytics account here (e.g. 'UA-XXXXXXX-X')",
										   "");
		// Read with asBoolean by isAdditionalTermsAcceptanceRequired; the default is false.
		_additionalTermsAcceptanceRequired =
				container.defineFinalProperty(
							PATH_REGISTRATION + "/additional terms acceptance required",
							BooleanConverter.class,
							null,
							"Switch to make the acceptance of additional terms within the registration mandatory.",
							"false");
		// Read with asBoolean by isTermsAcceptanceRequired; the default is false.
		_termsAcceptanceRequired =
				container.defineFinalProperty(
							PATH_REGISTRATION + "/terms acceptance required",
							BooleanConverter.class,
							null,
							"Switch to make the acceptance terms within the registration mandatory.",
							"false");
		// Read with asBoolean by isActivationViaOptInEnabled; the default is false.
		_activationViaOptInEnabled =
				container.defineFinalProperty(
							PATH_REGISTRATION + "/activation via opt-in enabled",
							BooleanConverter.class,
							null,
							"Switch to enable the activation via opt-in for a new registered account. If set to true, the user"
							+ "must click on the link in the received activation email to activate his account after registration.",
							"false");
		// The only registration flag defined here whose default is true.
		_registrationAutoJoinForParentEntitiesEnabled =
				container.defineFinalProperty(
						PATH_REGISTRATION + "/registration auto join for parent entities enabled",
						BooleanConverter.class,
						null,
						"Switch to enable automatic join to parent entities during registration.",
						"true");
		// Read with asBoolean by isClientLoggingEnable.
		_isClientLoggingEnable =
				container.defineFinalProperty(
											   "Settings/client logging",
											   BooleanConverter.class,
											   null,
										   "True, if you want get javascript logging on client side",
										   "false");
		// Read through getStringValue by defaultLanguage; the default is 'de'.
		_defaultLanguage =
				container.defineFinalProperty(
											   "Settings/default language",
											   SimpleStringConverter.class,
											   null,
											   "The default language we used, if we got an unknown language",
											   "de");
		// The path adds a '/url' sub-segment. The value is read through getStringValue.
		_favIcon =
				container.defineFinalProperty("Settings/favIcon/url",
											   SimpleStringConverter.class,
											   null,
										   "The Url of the favIcon",
										   "/toro/www/favicon.png");

		// Resolved by asEnum with the fallback OFF, which is the same as this default.
		_showProductHints =
				container.defineFinalProperty(
										   PATH_HORIZONTAL_NAVIGATION + "/show product hints",
										   EnumConverter.class,
										   ProductHintsOption.class.getName(),
										   "If and how to show product hints to the user.",
										   ProductHintsOption.OFF.name());
		// Read with asBoolean by getSearchContextShown.
		_searchContextShown =
				container.defineFinalProperty(
					PATH_SEARCH + "/show search context",
					BooleanConverter.class,
					null,
					"Show the search context on the search page?",
					"false");

		// The seven footer flags share the literal 'Settings/footer' segment, and all default to
		// true.
		_showFooterPageTermsInSameWindow =
				container.defineFinalProperty(
											   "Settings/footer/show terms in same window",
											   BooleanConverter.class,
											   null,
										   "True if you want to open the terms page in the same browser window.",
										   "true");
		_showFooterPageDataProtectionInSameWindow =
				container.defineFinalProperty(
											   "Settings/footer/show data protection in same window",
											   BooleanConverter.class,
											   null,
										   "True if you want to open the data protection page in the same browser window.",
										   "true");
		_showFooterPageHelpInSameWindow =
				container.defineFinalProperty(
											   "Settings/footer/show help page in same window",
											   BooleanConverter.class,
											   null,
										   "True if you want to open the help page in the same browser window.",
										   "true");
		_showFooterPageImprintInSameWindow =
				container.defineFinalProperty(
											   "Settings/footer/show imprint page in same window",
											   BooleanConverter.class,
											   null,
										   "True if you want to open the imprint page in the same browser window.",
										   "true");
		_showFooterPagePressInSameWindow =
				container.defineFinalProperty(
											   "Settings/footer/show press page in same window",
											   BooleanConverter.class,
											   null,
										   "True if you want to open the press page in the same browser window.",
										   "true");

		_showFooterPageAboutInSameWindow =
				container.defineFinalProperty(
											   "Settings/footer/show about page in same window",
											   BooleanConverter.class,
											   null,
										   "True if you want to open the about page in the same browser window.",
										   "true");

		_showFooterPageArticleOfAssociationInSameWindow =
				container.defineFinalProperty(
											   "Settings/footer/show article of association page in same window",
											   BooleanConverter.class,
											   null,
										   "True if you want to open the article of association page in the same browser window.",
										   "true");
		// Read with asBoolean by isDisplayEntityTypeInBreadCrumbs.
		_displayEntityTypeInBreadCrumbs =
				container.defineFinalProperty(
										   PATH_BREADCRUMB + "/display entity type in breadcrumbs"
										   , BooleanConverter.class,
										   null,
										   "True if you want to display the entity type in the breadcrumbs of entities pages",
										   "false");

		// Read as a list, so the configured order is kept. The default is empty.
		_modificationRestrictedPersonFields =
				container.defineFinalProperty(
											   PATH_PROFILE + "/modificationRestrictedPersonFields"
											   , CollectionConverter.class,
											   null,
										   "Contains the list of person fields that are not allowed to be modified by the user.\n" +
										   "as defined in de.braretix.onx.person.model.PersonFields.",
										   "");

		// The default lists eight field keys, and getHiddenPersonFields reads them as a set.
		_hiddenPersonFields =
				container.defineFinalProperty(
											   PATH_PROFILE + "/hiddenPersonFields"
											   , CollectionConverter.class,
										   null,
										   "Contains a list of person fields that are not visible to users.",
										   "person.home-city,"
										   + "person.current-city,"
										   + "person.home-country,"
										   + "person.current-country,"
										   + "person.title,"
										   + "person.additionalTitle,"
										   + "person.timezone,"
										   + "person.birthday"
										   );

		// The default is true. Read with asBoolean by isPasswordResetEnabled.
		_isPasswordResetEnabled =
				container.defineFinalProperty(
											   PATH_LOGIN + "/isPasswordResetEnabled"
											   , BooleanConverter.class,
										   null,
										   "Set this property to true if password reset functionality is enabled.",
										   "true");

		// Read both as a boolean and through two Property accessors.
		_adfsEnabled =
				container.defineFinalProperty(
											   PATH_LOGIN + "/ADFS enabled"
											   , BooleanConverter.class,
										   null,
										   "Set this property to true, to enable ADFS SSO",
										   "false");

		// Read with asBoolean by defaultPowerBarOption.
		_defaultPowerBarOption =
				container.defineFinalProperty(
											   PATH_PROFILE + "/defaultPowerBarOption"
											   , BooleanConverter.class,
										   null,
										   "defines the default setting of the powerbar",
										   "false");

		// A literal path under Settings, whereas the matching recommendation flag is built from
		// PATH_RECOMMENDATION.
		_ordinaryUsersMayInviteMembers =
				container.defineFinalProperty(
											   "Settings/ordinary users may invite members"
											   , BooleanConverter.class,
										   null,
										   "Indicates whether non-admins of an entity may invite all the members of that entity into another entity." +
											" If false then only admins and the super-admin may do this.",
										   "true");
		// With the default of -1, getPersonIdForAdminTransfer returns null.
		_personIdForAdminTransfer =
				container.defineFinalProperty(
											   PATH_PROFILE + "/personIdForAdminTransfer"
											   , LongConverter.class,
										   null,
										   "The id of the person to transfer the admin rights to when deleting a person with admin rights.\n"+
										   "If = -1 no transfer will be performed.",
										   "-1");
		// The default holds one role name. The roles are read in order as a list.
		_mailReceivingRolesWhenProfileBlockedList =
				container.defineFinalProperty(
											   PATH_PROFILE + "/mailReceiversWhenProfileIsSetBlocked"
											   , CollectionConverter.class,
									   null,
										   "A list of role names. All persons who are in at least one of these roles will receive a notification email\n"+
										   "when an arbitrary person is set blocked.\n"+
										   "The role names to be entered must match the role names as stated in database table 'person_roles'.",
										   "SUPERADMIN");

		// "0 0/30" fires at minutes 0 and 30 of every hour.
		_newChatMessagesEmailSenderCronExpr =
				container.defineFinalProperty(
											   PATH_CHAT + "/newChatMessagesEmailSenderCronExpr"
											   , SimpleStringConverter.class,
										   null,
										   "The cron job expresssion for the unread chat message email sender (seconds minutes hours day_of_month month day_of_week)\n" +
										   "See also: http://www.quartz-scheduler.org/documentation/quartz-1.8.6/tutorials/TutorialLesson06",
										   "0 0/30 * * * ?");

		// Held as text, not a number. getCleanupChatsAfter hands out the Property, so the reader
		// must parse the day count.
		_cleanupChatsAfter =
				container.defineFinalProperty(
											   PATH_CHAT + "/cleanupChatsAfter"
											   , SimpleStringConverter.class,
										   null,
										   "Cleanup deleted Opticon Chats after x days",
										   "90");

		// Text as well. Per the description, negative means disabled, 0 deletes at once and a
		// positive number is a day count.
		_cleanupWikiAfter =
				container.defineFinalProperty(
											   PATH_WIKI + "/cleanupWikiAfter"
											   , SimpleStringConverter.class,
										   null,
										   "Cleanup deleted Wiki Articles/Chapters/Wikis:\n" +
												"negative values = disabled\n" +
												"0 value = enabled and delete immediately\n" +
												"positive values = enabled and delete after x days",
										   "-1");
		// The four subscription flags default to false, and each is read with asBoolean.
		_inheritedSubscriptionForMembersOnJoin =
				container.defineFinalProperty(
										   PATH_SUBSCRIPTIONS + "/auto/member/on join"
										   , BooleanConverter.class,
										   null,
										   "Defines whether a new member of an entity should be subscribed to all entities that inherit this new member as well",
										   "false");
		_inheritedSubscriptionForAdminsOnJoin =
				container.defineFinalProperty(
										   PATH_SUBSCRIPTIONS + "/auto/admin/on join"
										   , BooleanConverter.class,
										   null,
										   "Defines whether a new admin or co-admin of an entity should be subscribed to all entities that inherit this new co-admin as well",
										   "false");
		_inheritedSubscriptionForMembersOnEntityUpdate =
				container.defineFinalProperty(
										   PATH_SUBSCRIPTIONS + "/auto/member/on entity update"
										   , BooleanConverter.class,
										   null,
										   "Defines whether a change to the inheritence tree of entities should also subscribe any newly inherited members",
										   "false");
		_inheritedSubscriptionForAdminsOnEntityUpdate =
				container.defineFinalProperty(
										   PATH_SUBSCRIPTIONS + "/auto/admin/on entity update"
										   , BooleanConverter.class,
										   null,
										   "Defines whether a change to the inheritence tree of entities should also subscribe any newly inherited co-admins",
										   "false");

		// The allowed values come from regexForEnum, so a new ShowBirthdayOption constant extends
		// them without touching this call.
		_showBirthdaysOnStartPage =
				container.defineFinalProperty(
											   PATH_STARTPAGE + "/showBirthdaysOnStartPage"
											   , RegexpCheckConverter.class,
											   regexForEnum(ShowBirthdayOption.class),
										  "define which users can be shown in the birthday widget, possible values are:\n" +
										   "PLATFORM - all users of the platform are shown\n" +
										   "FRIENDS - only friends are shown\n" +
									   "NONE - the widget is not shown\n",
										   "PLATFORM");
		// Read with asInt; the default is 100 teasers.
		_myContentTeaserCount =
				container.defineFinalProperty(
											   PATH_MENU + "/'my contents' teaser count"
											   , LongConverter.class,
											   null,
											   "Defines how many teasers are displayed in the 'my contents' section of the left menu.",
											   "100");


		// The default lists sixteen column keys in export order, and getCSVExportColumns keeps
		// that order.
		_csvExportColumns = container.defineFinalProperty(
											   "Settings/CSV export columns"
											   , CollectionConverter.class,
											   null,
											   "Defines the list of fields that shall be exported into the CSV file"
											   + " that can be generated in the member settings of each entity",
											   "ENTITY_NAME"
												+ ",PERSON_ID"
												+ ",PERSON_FIRST_NAME"
												+ ",PERSON_LAST_NAME"
												+ ",BASIC.profileStatusLabel"
												+ ",PERSON_IS_ACTIVE"
												+ ",MEMBER_STATUS"
												+ ",email"
												+ ",tel"
												+ ",mobile"
												+ ",fax"
												+ ",room"
												+ ",building"
												+ ",street"
												+ ",plz"
												+ ",city");
		// Read with asBoolean by isOrdinaryUsersMayRecommendToMembers; the default is true.
		_ordinaryUsersMayRecommendToMembers =
				container.defineFinalProperty(
											   PATH_RECOMMENDATION + "/ordinary users may recommend to members"
											   , BooleanConverter.class,
										   null,
										   "Indicates whether non-admins of an entity may recommend another entity to all the members of that entity. If"
											+ "\n false then only admins and the super-admin may do this.",
										   "true");
		// Read through asEntityTypeSet, which looks up each distinct name with
		// EntityType.getEntityTypeByName.
		_entityTypesToAddUsersAsMembersOnRecommendationTask =
				container.defineFinalProperty(
											   PATH_RECOMMENDATION + "/entities to add users as members upon recommendation task"
											   , CollectionConverter.class,
										   null,
										   "If an entity of the types listed here is recommended to users, who are not allowed to see the recommended entity,\n" +
											"these users are added to the member list of the recommended entity.\n" +
											"This is done in order to ensure that the users can see the entity.\n" +
											"They are not added if they can already read the entity details without membership.\n" +
											"Be careful with this setting as the adding of new members might not be obvious to the users of the recommendation feature.\n" +
											"The list is comma separated, e.g. NETWORK,GROUP\n" +
											"By default users are not added as members for any entity type.",
					   "");
		// The default lists four field keys. They are read as a list, so the order given here is
		// kept.
		_registerPersonFields =
				container.defineFinalProperty(
										   PATH_REGISTRATION + "/available person fields"
										   , CollectionConverter.class,
										   null,
										   "A list of person fields, that the user may enter during the registration.\n" +
										   "The user may always enter the following fields. Those fields, however,\n" +
										   "may be included in the list below, to change their order.\n" +
											"  person.firstname\n" +
											"  person.lastname\n" +
											"  person.birthday\n" +
											"  person.email\n" +
											"  person.password",
										   "person.firstname,person.lastname,person.email,person.password");
		// Read with asBoolean by isBlockUserAfterRegistrationEnabled; the default is false.
		_blockUserAfterRegistration =
				container.defineFinalProperty(
										   PATH_REGISTRATION + "/block user after registration"
										   , BooleanConverter.class,
										   null,
										   "Indicates whether newly registered users should be blocked. " +
										   "This is useful when users should get activated manually by an administrator.",
										   "false");
		// Read with asInt; the default port is 80.
		_appFilesPort =
				container.defineFinalProperty(
										   PATH_APP + "/app files port",
										   LongConverter.class,
							   null,
										   "Port of the url under which the app files for the wrapper app are loaded.",
										   "80");
		// Returned as text. This class does no slash handling on it.
		_appFilesBasePath =
				container.defineFinalProperty(
						PATH_APP + "/app files base path",
						SimpleStringConverter.class,
						null,
						"Base path of the url under which the app files for the wrapper app are loaded. We handle leading and trailing slashes ('/') for you. So you don't need to worry about them.",
						"app-files/");
		// The default of Integer.MAX_VALUE minutes is about 4,086 years (2147483647 / 525600), so
		// by default shadow data is kept for good. The value is read with asInt, so anything above
		// 2147483647 would narrow.
		_dataRetentionMinimumTime =
				container.defineFinalProperty(
											   PATH_DATA_RETENTION + "/minimum time",
											   LongConverter.class,
											   null,
											   "Define the minimum time in minutes data should be kept in the shadow tables.\n" +
										   "To never store data in the shadow tables, i.e. to delete all data immediately, set the amount to 0.\n",
											   String.valueOf(Integer.MAX_VALUE));
		// The default fires once a day at 06:00.
		_dataRetentionDeleteTaskCronExpr =
				container.defineFinalProperty(
											   PATH_DATA_RETENTION + "/Delete task cron expression",
											   SimpleStringConverter.class,
											   null,
										   "The cron job expresssion for the task deleting old data from the shadow tables (seconds minutes hours day_of_month month day_of_week)\n" +
										   "See also: http://www.quartz-scheduler.org/documentation/quartz-1.8.6/tutorials/TutorialLesson06",
										   "0 0 6 * * ?");
		// Resolved by asEnum with the fallback BASIC, the same value as this default.
		_entityPreviewAmount =
				container.defineFinalProperty(
										   PATH_REST + "/entity preview amount",
										   EnumConverter.class,
										   EntityPreviewAmount.class.getName(),
										   "The default amount of entity preview data to return from the REST API (/entity/<ID>/preview",
										   EntityPreviewAmount.BASIC.name());
		// The default fires once a day at midnight.
		_notificationMailCron =
				container.defineFinalProperty(
						PATH_NOTIFICATION + "/mail cron",
						SimpleStringConverter.class,
						null,
						"Cron expression to schedule job to send unread notifications by mail.",
						"0 0 0 * * ?");
		// Read with asBoolean by sendPasswordResetCodeMailAfterRegistration; the default is false.
		_sendPasswordResetCodeMailAfterRegistration =
				container.defineFinalProperty(
						PATH_REGISTRATION + "/send password reset code after registration",
						BooleanConverter.class,
						null,
						"If set to true, an email containing a password reset code link will be sent after successful registration.",
						"false");
		// A literal path under Settings rather than PATH_DRIVE. It is returned as a Property by
		// drivePublicLinksEnabled.
		_drivePublicLinksEnabled =
				container.defineFinalProperty(
						"Settings/drive public links enabled",
						BooleanConverter.class,
						null,
						"Set to true, if users shall be able to share DRIVE files via publicly accessible links. When this is set to false, then already generated links are also not accessible, anymore.",
						"true");

		// Defined with a null default, and getDriveDocumentMigrationDate casts the value without a
		// fallback.
		_driveDocumentMigrationDate =
			container.defineFinalProperty(
				PATH_DRIVE + "/document migration date",
				DateTimeConverter.class,
				null,
				"The date of the document migration."
					+ " This value is used to publish all entity document versions which"
					+ " are created before that timestamp."
					+ " Only needed if all document-versions migrated from the old documents module must be"
					+ " marked as public.",
				null);

		// Text such as 250MB rather than a byte count; the reader of the Property parses it.
		_driveUploadMaxFileSize =
			container.defineFinalProperty(
				PATH_DRIVE + "/maximum upload file size",
				SimpleStringConverter.class,
				null,
				"The maximum file size allowed for upload. Specify as data size, e.g. 1GB or 50MB. Please"
					+ " note that the value must NOT contain whitespace.",
				"250MB");

		// Text returned as a Property. Per the description, the empty default allows every file
		// type.
		_driveUploadAllowedMimeTypes =
			container.defineFinalProperty(
				PATH_DRIVE + "/allowed mime-types for upload",
				SimpleStringConverter.class,
				null,
				"The mime-types of files that are allowed for upload (e.g. image/*,video/* if only images and videos are "
					+ "allowed). default empty, to allow all files.",
				"");

		// The default '0 0 5 * * SAT' fires at 05:00:00 every Saturday.
		_historyCompactorCron =
			container.defineFinalProperty(
				PATH_DRIVE + "/drive history compactor cron",
				SimpleStringConverter.class,
				null,
				"Cron expression to schedule job for compacting Drive history. Leave empty to deactivate.",
				"0 0 5 * * SAT");

		// The three analytics settings are returned only as Property objects, never as converted
		// values.
		_piwikUrl =
			container.defineFinalProperty(
					PATH_PIWIK + "/piwik url",
					SimpleStringConverter.class,
					null,
					"The base URL of the Piwik Server, e.g. https://piwik.sample-portal.example.",
					"https://piwik.sample-portal.example");
		// Held as text, even though the description calls it an integer.
		_piwikSiteId =
			container.defineFinalProperty(
					PATH_PIWIK + "/site id",
					SimpleStringConverter.class,
					null,
					"The ID of the site to track as defined by Piwik. The ID is an integer number.",
					"");
		_piwikTokenAuth =
			container.defineFinalProperty(
					PATH_PIWIK + "/token auth",
					SimpleStringConverter.class,
					null,
					"The authentication token of a Piwik user with admin rights for the site. Can be found by clicking " +
							"Administration (top of the page),then API in the left menu. You can find the token_auth value there, e.g. <your-token-auth>",
					"");
		// Read with asBoolean by isDeviceLockRequired; the default is false.
		_deviceLockRequired =
				container.defineFinalProperty(
										   PATH_MOBILE + "/require device lock to use app",
										   BooleanConverter.class,
										   null,
										   "Prevent usage of our mobile apps if there is no device lock enabled on the user's phone.",
										   "false");
		// Read through asEntityTypeSet by getSupportedLegacyEntityTypes.
		_mobileSupportedLegacyEntityTypes =
				container.defineFinalProperty(
										   PATH_MOBILE + "/supported legacy entity types",
										   CollectionConverter.class,
										   null,
										   "Entity types of the legacy Wiki/Social app that are supported in the mobile webclient",
										   "");
		// Exposed both as a boolean and as the Property.
		_browserPushServiceEnabled =
				container.defineFinalProperty(
										   PATH_FEATURE_TOGGLE + "/browser push service (SSE) enabled",
										   BooleanConverter.class,
										   null,
										   "Feature Toggle for enabling the browser push service (SSE)",
										   "true");
		// Read with asBoolean by isAccountLockEnabled; the default is true.
		_isAccountLockEnabled =
			container.defineFinalProperty(
				PATH_FEATURE_TOGGLE + "/security/account lock enabled",
				BooleanConverter.class,
				null,
				"Toggle for enabling account lockouts after too many failed login attempts.\n" +
				"Failed attempts are counted and locks written to the DB even when this toggle is set to false" +
				"but they are not enforced.",
				"true");
		// Read with asBoolean by newAccountSettingsEnabled; the default is false.
		_newAccountSettingsEnabled =
			container.defineFinalProperty(
				PATH_FEATURE_TOGGLE + "/new account settings enabled",
				BooleanConverter.class,
				null,
				"Feature toggle for the new account settings. If enabled, the settings link in the profile menu opens the settings tab of the profile.",
				"false");
		// Built from PATH_NEWS, not from the feature toggle prefix.
		_isQuickPollsEnabled =
			container.defineFinalProperty(
				PATH_NEWS + "/quick polls enabled",
				BooleanConverter.class,
				null,
				"toggle quick polls in news app",
				"true");
		// Returned as a Property by getAdaSSOConfigEnabled.
		_isAdaSSOConfigEnabled =
				container.defineFinalProperty(
						PATH_FEATURE_TOGGLE + "/admin/sso config enabled",
						BooleanConverter.class,
						null,
						"toggle HOIC / SSO / OpenId Connect config in ada",
						"true");
		// Read with asBoolean by isUserImpersonationEnabled; the default is false.
		_isUserImpersonationEnabled =
			container.defineFinalProperty(
				PATH_LOGIN + "/user impersonation enabled",
				BooleanConverter.class,
				null,
				"When enabled, we can configure an oauth-client that will be allowed to issue JWTs for any non-admin user," +
				" effectively allowing to 'become' that user.",
				"false");
		// Text durations such as 90d; parsing is left to the reader of the Property, as for
		// _newsDeletionDelay.
		_driveDeletionDelay =
			container.defineFinalProperty(
				PATH_DRIVE + "/deletionDelay",
				SimpleStringConverter.class,
				null,
				"Cleanup deleted Shares after configured time (default 90d)",
				"90d");
		_newsDeletionDelay =
			container.defineFinalProperty(
				PATH_NEWS + "/deletionDelay",
				SimpleStringConverter.class,
				null,
				"Cleanup deleted News items after configured time (default 90d)",
				"90d");
		// Has the same '90d' text default as the drive and news delays, and is returned as a
		// Property.
		_defaultDeletionDelay =
			container.defineFinalProperty(
				"Settings/defaultDeletionDelay",
				SimpleStringConverter.class,
				null,
				"Cleanup all data of deleted tenants after configured time (default 90d)",
				"90d");
		// Read with asBoolean by isEmailEnabled; the default is true.
		_emailEnabled =
			container.defineFinalProperty(
				"Settings/email enabled",
				BooleanConverter.class,
				null,
				"true, if the system should send emails (e.g. notification emails etc.)",
				"true");
		// Read with asBoolean by isPersonImportFieldMappingsFromDatabaseEnabled; the default is
		// true.
		_personImportFieldMappingsFromDatabaseEnabled =
			container.defineFinalProperty(
				"Settings/Migration/Import/person import field mappings from database enabled",
				BooleanConverter.class,
				null,
				"If true, the LDAP, CSV and database person imports use the field mappings stored in the database (managed via /api/v1/import/fieldmappings). " +
					"If false, they use their configured fieldmapping files again, even if those are outdated.",
				"true");
		// Read with asBoolean by isDeactivateNotImportedUsersEnabled; the default is false.
		_deactivateNotImportedUsersEnabled =
			container.defineFinalProperty(
				"Settings/Migration/Import/deactivate not imported users enabled",
				BooleanConverter.class,
				null,
				"Should users that have not been imported for a specific time (see \"deactivate not imported users after days\") be deactivated?",
				"false");
		// Read with asInt; the default is 30 days.
		_deactivateNotImportedUsersAfterDays =
			container.defineFinalProperty(
				"Settings/Migration/Import/deactivate not imported users after days",
				LongConverter.class,
				null,
				"The number of days after which users that are no longer imported should be deactivated.",
				"30");
		// The default '0 0 6 * * ?' fires daily at 06:00:00. Only the Property is exposed.
		_deactivateNotImportedUsersCronJobExpression =
			container.defineFinalProperty(
				"Settings/Migration/Import/deactivate not imported users cron",
				SimpleStringConverter.class,
				null,
				"The cron job expresssion for deactivating users that are no longer imported.\n" +
					"The format is <sec.> <min.> <hour> <day of month> <month> <day of week>.\n" +
					"The default is \"0 0 6 * * ?\" which is every day, 6 o'clock in the morning.\n" +
					"An empty value will run never.\n",
				"0 0 6 * * ?");
		// Returned as a Property by isScimEnabled.
		_isScimEnabled =
			container.defineFinalProperty(
				"Settings/Migration/Import/scim enabled",
				BooleanConverter.class,
				null,
				"Enables SCIM endpoints/configuration",
				"false");
		// Returned as a Property by getIsPublicApiMenuEnabled.
		_isPublicApiMenuEnabled =
			container.defineFinalProperty(
				PATH_FEATURE_TOGGLE + "/admin/public api menu enabled",
				BooleanConverter.class,
				null,
				"Shows the Public API UI in ADA to add/edit/delete Public API clients",
				"true");
		// Returned as a Property by isAntivirusEnabled.
		_isAntivirusEnabled =
			container.defineFinalProperty(
				PATH_FEATURE_TOGGLE + "/antivirus enabled",
				BooleanConverter.class,
				null,
				"Enables antivirus feature.",
				"true");
		// Exposed both as a boolean and as a Property.
		_isSubdomainsEnabled =
			container.defineFinalProperty(
				PATH_FEATURE_TOGGLE + "/subdomains enabled",
				BooleanConverter.class,
				null,
				"Enables subdomains feature.",
				"false");
		// Read with asBoolean by isMobileEditWikiArticleEnabled; the default is false.
		_isMobileEditWikiArticleEnabled =
			container.defineFinalProperty(
				PATH_FEATURE_TOGGLE + "/mobile edit wiki article enabled",
				BooleanConverter.class,
				null,
				"Feature toggle for editing wiki articles in the mobile webclient ",
				"false");
		// Exposed both as a boolean and as a Property.
		_isWikiApprovalProcessEnabled =
			container.defineFinalProperty(
				PATH_FEATURE_TOGGLE + "/wiki/approval process enabled",
				BooleanConverter.class,
				null,
				"Enables wiki approval process feature. Actual approval process has to be actived in the respective wikis settings.",
				"true");
		// Exposed both as a boolean and as a Property.
		_isNewsArchiveEnabled =
			container.defineFinalProperty(
				PATH_FEATURE_TOGGLE + "/news/archive posts",
				BooleanConverter.class,
				null,
				"Temporally feature toggle to archive news posts and events",
				"true");
		// Returned as a Property by isBigFooterPageEnabled.
		_isBigFooterPageEnabled =
			container.defineFinalProperty(
				PATH_FEATURE_TOGGLE + "/admin/big footer page enabled",
				BooleanConverter.class,
				null,
				"Feature toggle to enable adding, editing, and deleting footer pages in ADA.",
				"false");
		// getListAppEnabled returns the Property, and isListAppEnabled returns the boolean.
		_listAppEnabled =
			container.defineFinalProperty(
				PATH_APP + "/list app enabled",
				BooleanConverter.class,
				null,
				"Enables the list app (tasks). If disabled, the app is not offered to the users.",
				"true");
		// Exposed as a Property and as a boolean, the same way as the list app toggle.
		_pageAppEnabled =
			container.defineFinalProperty(
				PATH_APP + "/page app enabled",
				BooleanConverter.class,
				null,
				"Enables the page app (social pages). If disabled, the app is not offered to the users.",
				"false");
		// nextSearchEnabled returns the boolean, and isNextSearchEnabled returns the Property.
		_nextSearchEnabled =
			container.defineFinalProperty(
				PATH_FEATURE_TOGGLE + "/next search enabled",
				BooleanConverter.class,
				null,
				"Enables the next search. It is switched on by the update process if the page app is not enabled.",
				"false");
		// Read with asBoolean by getChannelContentListingEnabled.
		_channelContentListingEnabled =
			container.defineFinalProperty(
				PATH_NEWS + "/channel content listing enabled",
				BooleanConverter.class,
				null,
				"If enabled, news channels list their contents.",
				"false");
		// Exposed both as a boolean and as a Property.
		_chatEnabled =
			container.defineFinalProperty(
				PATH_CHAT + "/chat enabled",
				BooleanConverter.class,
				null,
				"Enables the chat. If disabled, no XMPP connections are held and chat operations are not processed.",
				"true");
		// Exposed both as a boolean and as a Property.
		_chatBotEnabled =
			container.defineFinalProperty(
				PATH_CHAT + "/chat bot enabled",
				BooleanConverter.class,
				null,
				"Enables the chat bot. The bot is only active if \"chat bot person id\" names a person as well.",
				"false");
		// Read as a boxed Long by getChatBotPersonId.
		_chatBotPersonId =
			container.defineFinalProperty(
				PATH_CHAT + "/chat bot person id",
				LongConverter.class,
				null,
				"The id of the person that answers as chat bot. If = -1 no chat bot is configured.",
				"-1");
		// Resolved by asEnum with the fallback ALL_USER_GROUPS, the same as this default.
		_chatUserGroupMode =
			container.defineFinalProperty(
				PATH_CHAT + "/user group mode",
				EnumConverter.class,
				ChatUserGroupMode.class.getName(),
				"Which user groups may be added to conversations: NO_USER_GROUPS, ALL_USER_GROUPS or USER_GROUPS_WITHOUT_ALL_TENANT_GROUP.",
				ChatUserGroupMode.ALL_USER_GROUPS.name());
		// Read with asBoolean by isChatViaPubSubEnabled.
		_chatViaPubSubEnabled =
			container.defineFinalProperty(
				PATH_CHAT + "/chat via pubsub enabled",
				BooleanConverter.class,
				null,
				"If enabled, messages of multi-user chats are distributed via XMPP pub/sub instead of being sent to each recipient.",
				"false");
		// Read with asBoolean by isChatIosPushDelayEnabled.
		_chatIosPushDelayEnabled =
			container.defineFinalProperty(
				PATH_CHAT + "/ios push delay enabled",
				BooleanConverter.class,
				null,
				"If enabled, iOS receivers get a loud push notification about new chat messages even while they are online.",
				"false");
		// Both TTLs are in seconds; negative values disable the clean-up, the default is 90 days.
		_conversationChangesTTLSeconds =
			container.defineFinalProperty(
				PATH_CHAT + "/conversation changes ttl seconds",
				LongConverter.class,
				null,
				"Conversation changes older than this number of seconds are deleted. A negative value disables the clean-up.",
				String.valueOf(90 * 24 * 60 * 60));
		// 90 * 24 * 60 * 60 is computed in int arithmetic: 90 * 86,400 = 7,776,000 seconds, well
		// within int range.
		_deletedChatsTTLSeconds =
			container.defineFinalProperty(
				PATH_CHAT + "/deleted chats ttl seconds",
				LongConverter.class,
				null,
				"Abandoned conversations are deleted after this number of seconds. A negative value disables the clean-up.",
				String.valueOf(90 * 24 * 60 * 60));
		// Read with asInt; the default is 500 participants.
		_maxParticipantsInConversation =
			container.defineFinalProperty(
				PATH_CHAT + "/max participants in conversation",
				LongConverter.class,
				null,
				"The maximum number of participants of a conversation.",
				"500");
		// Read with asInt; the default is 60 seconds.
		_sessionCheckIntervalSeconds =
			container.defineFinalProperty(
				PATH_CHAT + "/session check interval seconds",
				LongConverter.class,
				null,
				"The interval in seconds in which chat clients check their session.",
				"60");
	}

	/**
	 * Builds the alternation handed to RegexpCheckConverter from each constant's toString(). For
	 * constants A, B and C the result is "|A|B|C". The leading '|' makes the empty string one of
	 * the alternatives.
	 */
	@Nonnull
	private static String regexForEnum(@Nonnull final Class<? extends Enum<?>> enumClz) {
		// getEnumConstants returns the constants in declaration order, and Joiner uses each one's
		// toString(). A constant that overrides toString therefore contributes that text rather
		// than its name.
		return "|" + Joiner.on('|').join(enumClz.getEnumConstants());
	}

	/**
	 * Narrows via Number.intValue(). A null value throws NullPointerException. A long outside int
	 * range keeps only its low 32 bits, e.g. 2147483648 becomes -2147483648.
	 */
	private static int asInt(@Nonnull final Property property) {
		// A non-Number value throws ClassCastException.
		return ((Number)property.getValue()).intValue();
	}

	/**
	 * A null value throws NullPointerException; a non-Number value throws ClassCastException.
	 */
	private static long asLong(@Nonnull final Property property) {
		return ((Number)property.getValue()).longValue();
	}

	/**
	 * Null-tolerant variant of asInt: an absent value gives null instead of an exception.
	 * Out-of-range longs still narrow as in asInt.
	 */
	@CheckForNull
	private static Integer asInteger(@Nonnull final Property property) {
		// Read once into a local, so the null check and the conversion see the same value even if
		// the Property changes between them.
		final Object value = property.getValue();
		if(value == null){
			return null;
		}
		// Narrows the same way as asInt. A non-Number value throws ClassCastException.
		return Integer.valueOf(((Number)value).intValue());
	}

	/**
	 * Plain cast: a null value stays null, and a non-String value throws ClassCastException.
	 */
	@CheckForNull
	private static String asString(@Nonnull final Property property) {
		return (String)property.getValue();
	}

	/**
	 * Only Boolean.TRUE reads as true. Null or any other object gives false rather than an
	 * exception.
	 */
	private static boolean asBoolean(@Nonnull final Property property) {
		// A String such as "true" is not Boolean.TRUE and reads as false, so these flags depend on
		// the converter producing a Boolean.
		return Boolean.TRUE.equals(property.getValue());
	}

	/**
	 * Unchecked cast; the element type is not verified here. ImmutableSet.copyOf throws
	 * NullPointerException on a null collection or null elements. It drops duplicates and keeps
	 * first-seen order.
	 */
	@Nonnull
	private static <T> ImmutableSet<T> asSet(@Nonnull final Property property) {
		// The cast to Collection<T> is unchecked, so a wrong element type shows up only where a
		// caller uses an element.
		final Collection<T> collection = (Collection<T>)property.getValue();
		// The result is immutable, so callers cannot change the held collection through it.
		return ImmutableSet.copyOf(collection);
	}

	/**
	 * Keeps order and duplicates, which matters where order is meaningful, as for registration
	 * fields and CSV columns. A null collection or null elements throw NullPointerException.
	 */
	@Nonnull
	private static <T> ImmutableList<T> asList(@Nonnull final Property property) {
		// The same unchecked cast as in asSet; the element type is not checked here.
		final Collection<T> collection = (Collection<T>)property.getValue();
		return ImmutableList.copyOf(collection);
	}

	@Override
	public int getClientPollingInterval() {
		return asInt(_clientPollingInterval);
	}

	@Override
	public Property getClientPollingIntervalProperty() {
		// Returns the Property that getClientPollingInterval reads, for callers that read it again
		// later or listen to it.
		return _clientPollingInterval;
	}

	@Override
	public String getDefaultSiteTitle() {
		// A plain cast, so a null value is returned as null.
		return asString(_defaultSiteTitle);
	}

	@Override
	public String getSmtpPassword() {
		return asString(_smtpPassword);
	}

	@Override
	public String getSmtpSender() {
		return asString(_smtpSender);
	}

	@Override
	public String getSmtpServer() {
		// Returns the text as stored; the default is 127.0.0.1.
		return asString(_smtpServer);
	}

	@Override
	public String getSmtpUsername() {
		return asString(_smtpUsername);
	}

	@Override
	public boolean isEnableTls() {
		// Read with asBoolean, so an unset value means TLS is off.
		return asBoolean(_enableTls);
	}

    /**
     * Read as a set, so duplicate URLs collapse and first-seen order is kept.
     */
    @Override
    public ImmutableSet<String> getListUnsubscribeUrls() {
        return asSet(_listUnsubscribeUrls);
    }

	/**
	 * Returned boxed, so a null value stays null instead of throwing as asInt would. A non-Long
	 * value throws ClassCastException.
	 */
	@Override
	public Long getSmtpPort() {
		return (Long)_smtpPort.getValue();
	}

	@Override
	public ImmutableList<MenuLinkDefinition> getPageMenuLinks() {
		// Elements are cast to MenuLinkDefinition without a check. The configured order and any
		// duplicates are kept.
		return asList(_pageMenuLinks);
	}

	@Override
	public boolean showIcons() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_showIcons);
	}

	/**
	 * getAdfsEnabledProperty and isAdfsEnabledProperty return the same Property.
	 */
	@Override
	public Property getAdfsEnabledProperty() {
		return _adfsEnabled;
	}

	@Override
	public Property getImportPersonsEnabledProperty() {
		// The Property view of the flag that isImportPersonsEnabled reads.
		return _importPersonsEnabled;
	}

	@Override
	public Property getMobileTrackingEnabledProperty() {
		return _mobileTrackingEnabled;
	}

	@Override
	public boolean isMobileTrackingEnabled() {
		// Read with asBoolean, so an unset value means tracking is off.
		return asBoolean(_mobileTrackingEnabled);
	}

	@Override
	public TimeZone getDefaultTimeZone() {
		// The value comes from a ListConverter and may be held as text. asEnum then matches it by
		// constant name and falls back to GERMANY.
		return asEnum(_defaultTimeZone, TimeZone.GERMANY);
	}

	@Override
	public String getEmailBlacklist() {
		// Returns the raw wildcard text; getEmailBlacklistPattern converts it.
		return asString(_emailBlacklist);
	}


	/**
	 * Null or empty text gives a null Pattern, so callers must treat null as no blacklist. The
	 * register pattern below is converted even when empty.
	 */
	@Override
	public Pattern getEmailBlacklistPattern() {
		// Goes through getEmailBlacklist, so both accessors read the same value.
		final String blacklistString = getEmailBlacklist();

		// Trace: '' gives null, while a value such as '*@example.com' is passed to
		// wildcardsListToRegEx.
		return Strings.isNullOrEmpty(blacklistString)
			? null
			:  RegExUtilServer.wildcardsListToRegEx(blacklistString)
		;
	}

	@Override
	public int getInviteEmailMaxMessageLength() {
		// Read with asInt; the default is 10000.
		return asInt(_inviteEmailMaxMessageLength);
	}

	@Override
	public String getRegisterEmailPattern() {
		// Returns the raw wildcard text; the default is '*'.
		return asString(_registerEmailPattern);
	}

	/**
	 * The text is passed on even when empty. How '' and '*' turn into patterns is left to
	 * RegExUtilServer.wildcardsListToRegEx.
	 */
	@Override
	public Pattern getRegisterEmailPatternRegEx() {
		return RegExUtilServer.wildcardsListToRegEx(getRegisterEmailPattern());
	}

	/**
	 * Alias: getEmailPattern and getRegisterEmailPattern both read _registerEmailPattern, so one
	 * setting drives both.
	 */
	@Override
	public String getEmailPattern() {
		return getRegisterEmailPattern();
	}

	/**
	 * Same source as getRegisterEmailPatternRegEx, so both return patterns built from the same
	 * text.
	 */
	@Override
	public Pattern getEmailPatternRegEx() {
		// wildcardsListToRegEx is called on every call, and no Pattern is cached here, so a
		// changed setting applies at the next call.
		return RegExUtilServer.wildcardsListToRegEx(getEmailPattern());
	}

	@Override
	public Integer getSystemMaxDateYear() {
		// The default 2050 comes back as Integer 2050, and an unset value comes back as null.
		return asInteger(_systemMaxDateYear);
	}

	@Override
	public Integer getSystemMinDateYear() {
		// The default 1950 comes back as Integer 1950, and an unset value comes back as null.
		return asInteger(_systemMinDateYear);
	}

	/**
	 * A null value and any negative id, such as the documented -1, both mean no default entity and
	 * give null.
	 */
	@Override
	public EntityId getDefaultEntityId() {
		// Cast to Long, so any other Number type throws ClassCastException.
		final Long id = (Long)_defaultEntityId.getValue();
		// Trace: the default 1 gives EntityId(1), 0 gives EntityId(0), and -1 or null gives null.
		if(id != null && id.longValue() >= 0L){
			return new EntityId(id.longValue());
		}else{
			return null;
		}
	}

	/**
	 * Declared as Collection but backed by an ImmutableSet, so repeated ids or type names
	 * collapse.
	 */
	@Override
	public Collection<String> getRegistrationAutoJoinEntityIds() {
		// The result is backed by an ImmutableSet.
		return asSet(_registrationAutoJoinEntityIds);
	}

	@Override
	public Iterable<FilterType> getActiveFilterTypes() {
		// Delegates to asFilterTypeIterable. A caller that iterates twice maps the names twice.
		return asFilterTypeIterable(_activeFilterTypes);
	}

	/**
	 * The listener is added to the property itself; this class offers no way to remove it.
	 */
	@Override
	public void registerActiveFilterTypesChangedListener(final SuperopertyChangeListener listener) {
		// Covers this one property only. No other setting has a listener registration method here.
		_activeFilterTypes.addSuperopertyChangeListener(listener);
	}

	@Override
	public boolean isCollapseToRestrictingFilters() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_collapseToRestrictingFilters);
	}

	@Override
	public boolean isAlwaysShowSearchContextFilter() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_alwaysShowSearchContextFilter);
	}

	/**
	 * Returns a lazy view, not a copy. Each iteration maps the strings held at call time through
	 * FilterTypes.VALUE_OF_FUNCTION again. Names that map to null are skipped, so unrecognised
	 * filter types vanish without an error.
	 */
	@Nonnull
	private static Iterable<FilterType> asFilterTypeIterable(@Nonnull final Property property) {
		// The cast is unchecked. If the value is null, Iterables.transform throws
		// NullPointerException right here, not during iteration.
		final Iterable<String> value = (Iterable<String>)property.getValue();
		// filter wraps transform, so each name is mapped first and then tested. If one of three
		// names maps to null, iteration yields only the other two FilterTypes.
		return Iterables.filter(
				Iterables.transform(
						value, FilterTypes.VALUE_OF_FUNCTION),
				Predicates.notNull());
	}

	@Override
	public String getGoogleAnalyticsAccount() {
		// Reads the container's text form via getStringValue instead of casting the raw value.
		return _googleAnalyticsAccount.getStringValue();
	}

	@Override
	public boolean isImportPersonsEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_importPersonsEnabled);
	}

	/**
	 * Unparseable ids are dropped by asEntityIdSet, not reported.
	 */
	@Override
	public ImmutableSet<EntityId> getImportMembershipDefaultEntityIds() {
		return asEntityIdSet(_importMembershipDefaultEntityIds);
	}

	@Override
	public ImmutableSet<String> getImportDefaultStaticRoles() {
		// Plain strings, with no mapping to other types.
		return asSet(_importDefaultStaticRoles);
	}

	@Override
	public String getLdapExportCronJobExpression() {
		// The text form via getStringValue. Per the description, an empty expression disables the
		// export.
		return _migrationLdapExportCronJobExpression.getStringValue();
	}

	@Override
	public Property getLdapExportCronJobExpressionProperty() {
		// The Property behind getLdapExportCronJobExpression, for callers that read it again.
		return _migrationLdapExportCronJobExpression;
	}

	@Override
	public ImmutableSet<EntityId> getImportPassiveSubscriptionDefaultEntityIds() {
		// Parsed through asEntityIdSet.
		return asEntityIdSet(_importPassiveSubscriptionDefaultEntityIds);
	}

	@Override
	public ImmutableSet<EntityId> getImportRecommendedSubscriptionDefaultEntityIds() {
		// Parsed through asEntityIdSet.
		return asEntityIdSet(_importRecommendedSubscriptionDefaultEntityIds);
	}

	/**
	 * Entries for which EntityId.parse returns null are dropped. The result is a set, so repeated
	 * ids collapse to one.
	 */
	@Nonnull
	private ImmutableSet<EntityId> asEntityIdSet(Property entityIdsProperty) {
		// Duplicate strings collapse before parsing, so each distinct text is parsed once.
		final ImmutableSet<String> stringSet = asSet(entityIdsProperty);
		// An exception thrown by EntityId.parse is not caught. Distinct texts that parse to equal
		// ids collapse again in the result set.
		return stringSet.stream()
				.map(EntityId::parse)
				.filter(Objects::nonNull)
				.collect(ImmutableSet.toImmutableSet());
	}

	@Override
	public boolean isImportUserGroupsEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_importUserGroupsEnabled);
	}

	@Override
	public String getImportQueueCronJobExpression() {
		// The text form of the cron expression. The Property accessor below serves callers that
		// read it again.
		return _importQueueCronJobExpression.getStringValue();
	}

	@Override
	public Property getImportQueueCronJobExpressionProperty() {
		// The Property behind getImportQueueCronJobExpression.
		return _importQueueCronJobExpression;
	}

	@Override
	public String getFailedImportResultRecipient() {
		// A plain cast; the default is empty text.
		return asString(_failedImportResultRecipient);
	}

    @Override
    public boolean isAdditionalTermsAcceptanceRequired() {
        // Read with asBoolean; unset reads as false.
        return asBoolean(_additionalTermsAcceptanceRequired);
    }

    @Override
    public boolean isActivationViaOptInEnabled() {
        // Read with asBoolean; unset reads as false.
        return asBoolean(_activationViaOptInEnabled);
    }

    @Override
	public boolean isTermsAcceptanceRequired() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_termsAcceptanceRequired);
	}

	@Override
	public boolean isRegistrationAutoJoinForParentEntitiesEnabled() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_registrationAutoJoinForParentEntitiesEnabled);
	}

	@Override
	public boolean isClientLoggingEnable() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_isClientLoggingEnable);
	}

	@Override
	public String defaultLanguage() {
		// The text form via getStringValue; the default is 'de'.
		return _defaultLanguage.getStringValue();
	}

	@Override
	public String getFavIconUrl() {
		// The text form via getStringValue; the default is '/toro/www/favicon.png'.
		return _favIcon.getStringValue();
	}

	@Override
	public int getMigrationBatchSize() {
		// Read with asInt; the default is 1000.
		return asInt(_migrationBatchSize);
	}

	/**
	 * The fallback OFF matches the defined default.
	 */
	@Override
	public ProductHintsOption getShowProductHints() {
		return asEnum(_showProductHints, ProductHintsOption.OFF);
	}

	/**
	 * Fixed value, not read from any property. The invitation message length setting does not
	 * change it.
	 */
	@Override
	public int getMaxDirectMessageLength() {
		return 10000;
	}

	@Override
	public boolean getSearchContextShown() {
		// Returns a boolean read with asBoolean, although the name starts with "get".
		return asBoolean(_searchContextShown);
	}

	@Override
	public boolean isShowFooterPageTermsInSameWindow() {
		// Each footer accessor reads its own flag with asBoolean. Unset reads as false, although
		// every footer default is true.
		return asBoolean(_showFooterPageTermsInSameWindow);
	}

	@Override
	public boolean isShowFooterPageDataProtectionInSameWindow() {
		return asBoolean(_showFooterPageDataProtectionInSameWindow);
	}

	@Override
	public boolean isShowFooterPageHelpInSameWindow() {
		return asBoolean(_showFooterPageHelpInSameWindow);
	}

	@Override
	public boolean isShowFooterPageImprintInSameWindow() {
		return asBoolean(_showFooterPageImprintInSameWindow);
	}

	@Override
	public boolean isShowFooterPagePressInSameWindow() {
		return asBoolean(_showFooterPagePressInSameWindow);
	}

	@Override
	public boolean isShowFooterPageAboutInSameWindow() {
		return asBoolean(_showFooterPageAboutInSameWindow);
	}

	@Override
    public boolean isShowFooterPageArticleOfAssociationInSameWindow() {
        return asBoolean(_showFooterPageArticleOfAssociationInSameWindow);
    }

	@Override
	public boolean isDisplayEntityTypeInBreadCrumbs() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_displayEntityTypeInBreadCrumbs);
	}

	/**
	 * A list, so the configured order and any duplicates are kept.
	 */
	@Override
	public ImmutableList<String> getModificationRestrictedPersonFields() {
		return asList(_modificationRestrictedPersonFields);
	}

	/**
	 * A set: repeated field names collapse to one.
	 */
	@Override
	public ImmutableSet<String> getHiddenPersonFields() {
		return asSet(_hiddenPersonFields);
	}

	@Override
	public boolean isPasswordResetEnabled() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_isPasswordResetEnabled);
	}

	@Override
	public boolean isAdfsEnabled() {
		// The boolean view of the flag that two accessors also return as a Property.
		return asBoolean(_adfsEnabled);
	}

	@Override
	public Property isAdfsEnabledProperty() {
		return _adfsEnabled;
	}

	@Override
	public boolean defaultPowerBarOption() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_defaultPowerBarOption);
	}

	@Override
	public boolean isOrdinaryUsersMayInviteMembers() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_ordinaryUsersMayInviteMembers);
	}

	/**
	 * Only exactly -1 means no transfer and gives null. Comparing on the boxed -1 with equals
	 * avoids unboxing a null value. Any other value, including null or another negative number, is
	 * passed to PersonId.valueOf.
	 */
	@Override
	public PersonId getPersonIdForAdminTransfer() {
		// The cast to Long throws ClassCastException for any other Number type, such as an
		// Integer.
		final Long configuredId = (Long)_personIdForAdminTransfer.getValue();
		// Trace: -1 gives null, 42 gives PersonId.valueOf(42L), and -2 is not special and is
		// passed on as well.
		return Long.valueOf(-1L).equals(configuredId) ? null : PersonId.valueOf(configuredId);
	}

	/**
	 * A list: role names keep their configured order and duplicates.
	 */
	@Override
	public List<String> getMailReceivingRolesWhenProfileBlockedList() {
		// Backed by an ImmutableList.
		return asList(_mailReceivingRolesWhenProfileBlockedList);
	}

	/**
	 * Returns the Property rather than the expression text, so the reader sees changes at use
	 * time.
	 */
	@Override
	public Property getNewChatMessagesEmailSenderCronExpr() {
		return _newChatMessagesEmailSenderCronExpr;
	}

	@Override
	public Property getCleanupChatsAfter() {
		// Text holding a day count, such as the default '90'.
		return _cleanupChatsAfter;
	}

	@Override
	public Property getCleanupWikiAfter() {
		// Text such as the default '-1'.
		return _cleanupWikiAfter;
	}

	@Override
	public boolean getInheritedSubscriptionForMembersOnJoin() {
		// The four subscription accessors read with asBoolean, so an unset flag reads as false,
		// the same as the defaults.
		return asBoolean(_inheritedSubscriptionForMembersOnJoin);
	}

	@Override
	public boolean getInheritedSubscriptionForAdminsOnJoin() {
		return asBoolean(_inheritedSubscriptionForAdminsOnJoin);
	}

	@Override
	public boolean getInheritedSubscriptionForMembersOnEntityUpdate() {
		return asBoolean(_inheritedSubscriptionForMembersOnEntityUpdate);
	}

	@Override
	public boolean getInheritedSubscriptionForAdminsOnEntityUpdate() {
		return asBoolean(_inheritedSubscriptionForAdminsOnEntityUpdate);
	}

	@Override
	public ShowBirthdayOption getShowBirthdaysOnStartPage() {
		// Falls back to FRIENDS when the value is null or not a constant name, which is not the
		// defined default PLATFORM.
		return asEnum(_showBirthdaysOnStartPage, ShowBirthdayOption.FRIENDS);
	}

	/**
	 * Resolves an enum setting in three steps. A null value gives defaultValue. A value that is
	 * already an instance of the enum is returned as is. Anything else is looked up by constant
	 * name from getStringValue(). Any RuntimeException from that lookup, such as an unknown name,
	 * also gives defaultValue, so bad stored text does not reach the caller as an exception.
	 */
	@Nonnull
	private static <E extends Enum<E>> E asEnum(final Property property, @Nonnull final E defaultValue) {
		// getDeclaringClass rather than getClass: a constant with its own body is an anonymous
		// subclass, and Enum.valueOf needs the enum type itself.
		final Class<E> enumClz = defaultValue.getDeclaringClass();
		final Object result = property.getValue();
		// A null value takes the fallback before any type check or name lookup.
		if(result == null){
			return defaultValue;
		}

		// isAssignableFrom on the runtime class also accepts constants that are such subclasses.
		if(enumClz.isAssignableFrom(result.getClass())){
			// An unchecked cast, already shown to be compatible by the isAssignableFrom check
			// above.
			final E casted = (E)result;
			return casted;
		}

		// Reached when the value is neither null nor an enum instance, e.g. text held by a list or
		// string converter.
		try {
			// Enum.valueOf needs the exact constant name and is case-sensitive, so text such as
			// "germany" fails and gives the fallback.
			return Enum.valueOf(enumClz, property.getStringValue());
		} catch(final RuntimeException e) {
			// Also reached when getStringValue returns null, because Enum.valueOf throws
			// NullPointerException for a null name.
			return defaultValue;
		}
	}

	/**
	 * Small icon size is fixed at 16 x 16 by the constants above and cannot be configured.
	 */
	@Override
	public int getImageIconSmallSizeX() {
		return IMAGE_ICON_SMALL_SIZE_X;
	}

	@Override
	public int getImageIconSmallSizeY() {
		return IMAGE_ICON_SMALL_SIZE_Y;
	}

	@Override
	public int getMyContentTeaserCount() {
		// Read with asInt; the default is 100.
		return asInt(_myContentTeaserCount);
	}

	/**
	 * Returned as a list so the configured column order is kept.
	 */
	@Override
	public Iterable<String> getCSVExportColumns() {
		return asList(_csvExportColumns);
	}

	@Override
	public boolean isProfileImageLegalAgreementRequired() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_isProfileImageLegalAgreementRequired);
	}

	@Override
	public boolean isOrdinaryUsersMayRecommendToMembers() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_ordinaryUsersMayRecommendToMembers);
	}

	/**
	 * A list, so the order configured here is kept; the description uses this order to arrange the
	 * always-available fields.
	 */
	@Override
	public ImmutableList<String> getConfiguredRegisterPersonFields() {
		return asList(_registerPersonFields);
	}

	@Override
	public boolean isBlockUserAfterRegistrationEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_blockUserAfterRegistration);
	}

	@Override
	public int getSearchIndexFetchSize() {
		// Read with asInt; the default is 1000.
		return asInt(_searchIndexFetchSize);
	}

	/**
	 * Plain cast with no fallback; a null value is returned as null.
	 */
	@Override
	public DateTime getWorkstreamReadMinDate() {
		return (DateTime)_workstreamReadMinDate.getValue();
	}

	@Override
	public int getSearchIndexQueueMaxminutesInProcess() {
		// Read with asInt; the default is 60 minutes.
		return asInt(_searchIndexQueueMaxminutesInProcess);
	}

	@Override
	public int getAppFilesPort() {
		// Read with asInt; the default is 80.
		return asInt(_appFilesPort);
	}

	@Override
	public String getAppFilesBasePath() {
		// A plain cast. Leading and trailing slashes are returned as stored.
		return asString(_appFilesBasePath);
	}

	@Override
	public boolean isDeviceLockRequired() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_deviceLockRequired);
	}

	/**
	 * Unknown type names are dropped by asEntityTypeSet, not reported.
	 */
	@Override
	public ImmutableSet<EntityType> getSupportedLegacyEntityTypes() {
		return asEntityTypeSet(_mobileSupportedLegacyEntityTypes);
	}

	/**
	 * Names for which EntityType.getEntityTypeByName returns null are dropped. Repeated names
	 * collapse to one entry.
	 */
	@Nonnull
	private ImmutableSet<EntityType> asEntityTypeSet(Property entityTypesProperty) {
		// asSet removes repeated names first, so each distinct name is looked up once.
		final ImmutableSet<String> strings = asSet(entityTypesProperty);
		// An exception thrown by getEntityTypeByName is not caught here.
		return strings.stream()
				.map(EntityType::getEntityTypeByName)
				.filter(Objects::nonNull)
				.collect(ImmutableSet.toImmutableSet());
	}

	@Override
	public WorkstreamReadConfig getWorkstreamReadConfig() {
		// A null value reads as DISABLED, not as the defined default ENABLED. The value is cast
		// directly, so a non-null value must already be a WorkstreamReadConfig instance.
		return MoreObjects.firstNonNull((WorkstreamReadConfig)_workstreamReadPollingConfig.getValue(), WorkstreamReadConfig.DISABLED);
	}

	/**
	 * Read with asInt, so a null value throws NullPointerException.
	 */
	@Override
	public int getWorkstreamReadPollRatio() {
		return asInt(_workstreamReadPollRatio);
	}

	@Override
	public Property getWorkstreamReadConfigProperty() {
		// The Property behind getWorkstreamReadConfig, for callers that read it again.
		return _workstreamReadPollingConfig;
	}

	/**
	 * Period.toStandardDuration counts a day as 24 hours and a week as 7 days. A period containing
	 * months or years throws UnsupportedOperationException, and a null value throws
	 * NullPointerException. The default 12h gives 43,200,000 ms.
	 */
	@Override
	public Duration getWorkstreamAggregateTimeLimit() {
		return ((Period)_workstreamAggregateTimeLimit.getValue()).toStandardDuration();
	}

	@Override
	public int getDataRetentionMinimumTime() {
		// Read with asInt. The default Integer.MAX_VALUE comes back as 2147483647, and 0 per the
		// description means immediate deletion.
		return asInt(_dataRetentionMinimumTime);
	}

	@Override
	public Property getDataRetentionDeleteTaskCronExpr() {
		// Returned as a Property; the default fires daily at 06:00.
		return _dataRetentionDeleteTaskCronExpr;
	}

	/**
	 * The fallback BASIC matches the defined default.
	 */
	@Override
	public EntityPreviewAmount entityPreviewAmount() {
		return asEnum(_entityPreviewAmount, EntityPreviewAmount.BASIC);
	}

	@Override
	public boolean sendPasswordResetCodeMailAfterRegistration() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_sendPasswordResetCodeMailAfterRegistration);
	}

	/**
	 * Returns the Property, not its value, so a change applies at the next read.
	 */
	@Override
	public Property drivePublicLinksEnabled() {
		return _drivePublicLinksEnabled;
	}

	@Override
	public DateTime getDriveDocumentMigrationDate() {
		// Returns null while the date is unset, because the property has no default.
		return (DateTime) _driveDocumentMigrationDate.getValue();
	}

	@Override
	public Property driveUploadMaxFileSize() {
		// Text such as '250MB'. Turning it into a size is left to the caller.
		return _driveUploadMaxFileSize;
	}

	@Override
	public Property driveUploadAllowedMimeTypes() {
		return _driveUploadAllowedMimeTypes;
	}

	@Override
	public Property getHistoryCompactorCron() {
		// Returned as a Property; the default fires at 05:00 on Saturdays.
		return _historyCompactorCron;
	}

	@Override
	public LearnToRankToggleValue getLearnToRankEnabled() {
		// Falls back to DISABLED on a null or unknown value, while the defined default is ENABLED.
		return asEnum(_learnToRankEnabled, LearnToRankToggleValue.DISABLED);
	}

	@Override
	public int getLearnToRankReRankDocCount() {
		// Read with asInt; the default is 1000.
		return asInt(_learnToRankReRankDocCount);
	}

	@Override
	public boolean isIndexPathEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_indexPath);
	}

	@Override
	public Property getPiwikUrlProperty() {
		// Returned as a Property holding the analytics base URL.
		return _piwikUrl;
	}

	@Override
	public Property getPiwikSiteIdProperty() {
		// Returned as a Property holding the site id as text.
		return _piwikSiteId;
	}

	@Override
	public Property getPiwikTokenAuthProperty() {
		// Returned as a Property holding the token as text.
		return _piwikTokenAuth;
	}

	@Override
	public String getSuggestSearchQueryFields() {
		// A plain cast; the default is 'name name_substring'.
		return asString(_searchSuggestQueryFields);
	}

	/**
	 * Same rule: names without a matching EntityType are dropped.
	 */
	@Override
	public ImmutableSet<EntityType> entityTypesToAddUsersAsMembersOnRecommendationTask() {
		return asEntityTypeSet(_entityTypesToAddUsersAsMembersOnRecommendationTask);
	}

    @Override
    public String getNotificationMailCron() {
        // A plain cast of the text. The Property accessor below exposes the same setting.
        return asString(_notificationMailCron);
    }

    @Override
    public Property getNotificationMailCronProperty() {
        // The Property behind getNotificationMailCron.
        return _notificationMailCron;
    }

	@Override
	public boolean isBrowserPushServiceEnabled() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_browserPushServiceEnabled);
	}

	@Override
	public Property getBrowserPushServiceEnabledProperty() {
		// The Property behind isBrowserPushServiceEnabled.
		return _browserPushServiceEnabled;
	}

	@Override
	public boolean isAccountLockEnabled() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_isAccountLockEnabled);
	}

	@Override
	public boolean newAccountSettingsEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_newAccountSettingsEnabled);
	}

	@Override
	public boolean isQuickPollsEnabled() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_isQuickPollsEnabled);
	}

	@Override
	public Property getAdaSSOConfigEnabled() {
		// Returned as a Property, not as a boolean.
		return _isAdaSSOConfigEnabled;
	}

	@Override
	public boolean isUserImpersonationEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_isUserImpersonationEnabled);
	}

	@Override
	public Property getNewsDeletionDelay() {
		// Text such as '90d', for the caller to parse.
		return _newsDeletionDelay;
	}

	@Override
	public Property getDriveDeletionDelay() {
		// Text such as '90d', for the caller to parse.
		return _driveDeletionDelay;
	}

	@Override
	public Property getDefaultDeletionDelay() {
		// Text such as '90d', for the caller to parse.
		return _defaultDeletionDelay;
	}

	@Override
	public boolean isEmailEnabled() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_emailEnabled);
	}

	@Override
	public Property getImportUserGroupsEnabled() {
		// The Property view; isImportUserGroupsEnabled gives the boolean.
		return _importUserGroupsEnabled;
	}

	@Override
	public boolean isPersonImportFieldMappingsFromDatabaseEnabled() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_personImportFieldMappingsFromDatabaseEnabled);
	}

	@Override
	public boolean isDeactivateNotImportedUsersEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_deactivateNotImportedUsersEnabled);
	}

	@Override
	public int getDeactivateNotImportedUsersAfterDays() {
		// Read with asInt; the default is 30.
		return asInt(_deactivateNotImportedUsersAfterDays);
	}

	@Override
	public Property getDeactivateNotImportedUsersCronJobExpressionProperty() {
		// Only the Property is exposed for this cron expression.
		return _deactivateNotImportedUsersCronJobExpression;
	}

	/**
	 * Despite the "is" prefix, this returns the Property, not a boolean. isAntivirusEnabled,
	 * isNewsArchiveEnabledProperty and isBigFooterPageEnabled follow the same pattern.
	 */
	@Override
	public Property isScimEnabled() {
		return _isScimEnabled;
	}

	@Override
	public Property getIsPublicApiMenuEnabled() {
		// Returned as a Property, although the name starts with "get" and reads like a flag.
		return _isPublicApiMenuEnabled;
	}

	@Override
	public Property isAntivirusEnabled() {
		return _isAntivirusEnabled;
	}

	@Override
	public Property getSubdomainsEnabledProperty() {
		// The Property view; isSubdomainsEnabled gives the boolean.
		return _isSubdomainsEnabled;
	}

	@Override
	public boolean isSubdomainsEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_isSubdomainsEnabled);
	}

	@Override
	public boolean isMobileEditWikiArticleEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_isMobileEditWikiArticleEnabled);
	}

	@Override
	public Property getWikiApprovalProcessEnabledProperty() {
		// The Property view; isWikiApprovalProcessEnabled gives the boolean.
		return _isWikiApprovalProcessEnabled;
	}

	@Override
	public boolean isWikiApprovalProcessEnabled() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_isWikiApprovalProcessEnabled);
	}

	@Override
	public boolean isNewsArchiveEnabled() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_isNewsArchiveEnabled);
	}

	@Override
	public Property isNewsArchiveEnabledProperty() {
		return _isNewsArchiveEnabled;
	}

	@Override
	public Property isBigFooterPageEnabled() {
		return _isBigFooterPageEnabled;
	}

	@Override
	public Property getListAppEnabled() {
		// The Property view; isListAppEnabled gives the boolean.
		return _listAppEnabled;
	}

	@Override
	public boolean isListAppEnabled() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_listAppEnabled);
	}

	@Override
	public Property getPageAppEnabled() {
		// The Property view; isPageAppEnabled gives the boolean.
		return _pageAppEnabled;
	}

	@Override
	public boolean isPageAppEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_pageAppEnabled);
	}

	@Override
	public boolean nextSearchEnabled() {
		// The boolean view of the flag that isNextSearchEnabled returns as a Property.
		return asBoolean(_nextSearchEnabled);
	}

	/**
	 * Returns the Property, so the caller can switch next search on.
	 */
	@Override
	public Property isNextSearchEnabled() {
		return _nextSearchEnabled;
	}

	@Override
	public boolean getChannelContentListingEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_channelContentListingEnabled);
	}

	@Override
	public boolean isChatEnabled() {
		// Unset reads as false, although the defined default is true.
		return asBoolean(_chatEnabled);
	}

	@Override
	public Property getChatEnabledProperty() {
		// The Property behind isChatEnabled.
		return _chatEnabled;
	}

	@Override
	public boolean isChatBotEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_chatBotEnabled);
	}

	@Override
	public Property getChatBotEnabledProperty() {
		// The Property behind isChatBotEnabled.
		return _chatBotEnabled;
	}

	/**
	 * Returned boxed like getSmtpPort; -1 is the configured "no chat bot" value.
	 */
	@Override
	public Long getChatBotPersonId() {
		return (Long)_chatBotPersonId.getValue();
	}

	@Override
	public Property getChatBotPersonIdProperty() {
		// The Property behind getChatBotPersonId.
		return _chatBotPersonId;
	}

	/**
	 * The fallback ALL_USER_GROUPS matches the defined default.
	 */
	@Override
	public ChatUserGroupMode getChatUserGroupMode() {
		return asEnum(_chatUserGroupMode, ChatUserGroupMode.ALL_USER_GROUPS);
	}

	@Override
	public Property getChatUserGroupModeProperty() {
		// The Property behind getChatUserGroupMode.
		return _chatUserGroupMode;
	}

	@Override
	public boolean isChatViaPubSubEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_chatViaPubSubEnabled);
	}

	@Override
	public boolean isChatIosPushDelayEnabled() {
		// Read with asBoolean; unset reads as false.
		return asBoolean(_chatIosPushDelayEnabled);
	}

	@Override
	public int getConversationChangesTTLSeconds() {
		// The default is 7,776,000. A negative value is passed through unchanged, and per the
		// description it disables the clean-up.
		return asInt(_conversationChangesTTLSeconds);
	}

	@Override
	public int getDeletedChatsTTLSeconds() {
		// The default is 7,776,000. A negative value is passed through unchanged, and per the
		// description it disables the clean-up.
		return asInt(_deletedChatsTTLSeconds);
	}

	@Override
	public int getMaxParticipantsInConversation() {
		// Read with asInt; the default is 500.
		return asInt(_maxParticipantsInConversation);
	}

	@Override
	public int getSessionCheckIntervalSeconds() {
		// Read with asInt; the default is 60.
		return asInt(_sessionCheckIntervalSeconds);
	}
}
