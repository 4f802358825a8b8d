/*
 * Defines the platform's administrative settings on a SuperopertyContainer and serves them through
 * the Settings interface. The constructor registers each setting once. Every registration gives a
 * slash-separated path, a converter class, a help text and a default written as a string, and the
 * returned Property is kept in a final field. Accessors either hand that Property out as-is, or
 * read its current value on every call through small private helpers that cast it to an int,
 * string, boolean, enum, set or list. Nothing is cached here, so a value getter shows whatever the
 * property holds when it is called.
 */
package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.container.CollectionConverter;
import com.ellebex.superoperty.converter.BooleanConverter;
import com.ellebex.superoperty.converter.ListConverter;
import com.ellebex.superoperty.converter.LongConverter;
import com.ellebex.superoperty.converter.SimpleStringConverter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.server.util.RegExUtilServer;

import java.util.Collection;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

/**
 * Implements Settings by binding each getter to one Property created in the constructor; the
 * instance keeps no other state of its own.
 */
public class SuperopertySettings implements Settings {

    /**
     * Prefixes group related settings, and full keys are built by appending "/name", e.g.
     * PATH_LOGIN + "/isPasswordResetEnabled" gives "Settings/login/isPasswordResetEnabled".
     * Several settings spell out their whole path as a literal instead.
     */
    private static final String PATH_LOGIN                             = "Settings/login";
    private static final String PATH_EMAIL_PATTERN                     = "Settings/EmailPattern";
    private static final String PATH_REGISTRATION                      = "Settings/Registration";
    private static final String PATH_PROFILE                           = "Settings/profile";
    private static final String PATH_CHAT                              = "Settings/Chat";
    private static final String PATH_WIKI                              = "Settings/Wiki";
    private static final String PATH_MOBILE                            = "Settings/mobile";
    private static final String PATH_DRIVE                             = "Settings/Drive";
    private static final String PATH_DATA_RETENTION                    = "Settings/Data Retention";
    private static final String PATH_FEATURE_TOGGLE                    = "Settings/Feature Toggle";
    private static final String PATH_NOTIFICATION                      = "Settings/Notification";
    private static final String PATH_NEWS                              = "Settings/News";

    /**
     * Each field holds the Property returned by defineFinalProperty for one setting and is
     * assigned exactly once in the constructor; getters either return it directly or convert its
     * current value.
     */
    private final Property      _emailEnabled;
    private final Property      _defaultTimeZone;
    private final Property      _registerEmailPattern;
    private final Property      _defaultSiteTitle;
    private final Property      _importPersonsEnabled;
    private final Property      _importUserGroupsEnabled;
    private final Property      _personImportFieldMappingsFromDatabaseEnabled;
    private final Property      _importQueueCronJobExpression;
    private final Property      _failedImportResultRecipient;
    private final Property      _importDefaultStaticRoles;
    private final Property      _migrationBatchSize;
    private final Property      _deactivateNotImportedUsersEnabled;
    private final Property      _deactivateNotImportedUsersAfterDays;
    private final Property      _deactivateNotImportedUsersCronJobExpression;
    private final Property      _termsAcceptanceRequired;
    private final Property      _isClientLoggingEnable;
    private final Property      _favIcon;
    private final Property      _modificationRestrictedPersonFields;
    private final Property      _hiddenPersonFields;
    private final Property      _isPasswordResetEnabled;
    private final Property      _newChatMessagesEmailSenderCronExpr;
    private final Property      _cleanupChatsAfter;
    private final Property      _cleanupWikiAfter;
    private final Property      _registerPersonFields;
    private final Property      _dataRetentionMinimumTime;
    private final Property      _dataRetentionDeleteTaskCronExpr;
    private final Property      _driveUploadMaxFileSize;
    private final Property      _driveUploadAllowedMimeTypes;
    private final Property      _historyCompactorCron;
    private final Property      _deviceLockRequired;
    private final Property      _notificationMailCron;
    private final Property      _isAdaSSOConfigEnabled;
    private final Property      _isUserImpersonationEnabled;
    private final Property      _driveDeletionDelay;
    private final Property      _newsDeletionDelay;
    private final Property      _defaultDeletionDelay;
    private final Property      _isScimEnabled;
    private final Property      _isPublicApiMenuEnabled;
    private final Property      _isAntivirusEnabled;
    private final Property      _isSubdomainsEnabled;
    private final Property      _isMobileEditWikiArticleEnabled;
    private final Property      _isWikiApprovalProcessEnabled;
    private final Property      _isNewsArchiveEnabled;
    private final Property      _isBigFooterPageEnabled;

    /**
     * Each call passes, in this order, the path, the converter class, a provider class name (null
     * for every setting except the timezone), a help text, and the default as a string. The
     * converter must match the helper its getter uses: BooleanConverter properties are read by
     * asBoolean, LongConverter ones by asInt, and CollectionConverter ones by asSet or asList,
     * because those helpers cast getValue directly.
     */
    public SuperopertySettings(final SuperopertyContainer container) {
        _emailEnabled = container
                .defineFinalProperty("Settings/email enabled", BooleanConverter.class, null, "true, if the system should send emails (e.g. notification emails etc.)", "true");
        // The only setting with a provider, TimeZoneListProvider's class name, alongside
        // ListConverter. Its default is the enum name of GERMANY, and getDefaultTimeZone falls
        // back to that same constant when the value is missing or unparsable, so the two defaults
        // should be changed together.
        _defaultTimeZone = container.defineFinalProperty("Settings/Default Timezone", ListConverter.class, TimeZoneListProvider.class.getName(), "defines the default timezone of the platform",
                TimeZone.GERMANY.name());
        // The raw wildcard list kept here is turned into a Pattern only by the two regex getters
        // further down, and both of them read this one property.
        _registerEmailPattern = container.defineFinalProperty(PATH_EMAIL_PATTERN + "/register email pattern", SimpleStringConverter.class, null, "defines which email addresses are allowed to sign up. " +
                "Use '*' and '?' as wildcards and ' ', ',' or ';'\n" + "to separate emails. e.g. '*@company.example' or '*@*google.com, *@yahoo.com, jane.doe@mail.example'.\n" +
                "Use '*' to allow every email or '' to allow no email.", "*");
        _defaultSiteTitle = container.defineFinalProperty("Settings/Default Title", SimpleStringConverter.class, null, "The default title of platform", "Just Social");
        _importPersonsEnabled = container.defineFinalProperty("Settings/Migration/Import/import persons enabled", BooleanConverter.class, null,
                "Switch for enabling a data import of persons from external sources.", "false");
        _importDefaultStaticRoles = container.defineFinalProperty("Settings/Migration/Import/person import default static roles", CollectionConverter.class, null,
                "Specifies a list of static roles that are used as default roles in static role imports. Example: INTERN.", "");
        _importUserGroupsEnabled = container.defineFinalProperty("Settings/Migration/Import/import user groups enabled", BooleanConverter.class, null,
                "Switch for enabling a data import of user groups from external sources.", "false");
        _personImportFieldMappingsFromDatabaseEnabled = container.defineFinalProperty("Settings/Migration/Import/person import field mappings from database enabled", BooleanConverter.class, null,
                "If true, the LDAP, CSV and database person imports use the field mappings stored in the database (managed via /api/v1/import/fieldmappings). " +
                        "If false, they use their configured fieldmapping files again, even if those are outdated.",
                "true");
        _isScimEnabled = container.defineFinalProperty("Settings/Migration/Import/scim enabled", BooleanConverter.class, null, "Enables SCIM endpoints/configuration", "false");
        // The path literal ends in a space and is handed to the container exactly as written. The
        // value can be read as a string or as the Property itself, through two separate getters.
        _importQueueCronJobExpression = container.defineFinalProperty("Settings/Migration/Import/import queue cron job expression ", SimpleStringConverter.class, null,
                "The cron job expresssion for the import queue. " +
                "The format is <sec.> <min.> <hour> <day of month> <month> <day of week>." +
                "The syntax is Quartz cron; the service will not reject a linux cron but silently break.\n" +
                "For more info see: https://www.baeldung.com/cron-syntax-linux-vs-spring\n" +
                "The default is \"0 30 6 * * ?\" which is every day, 6:30 in the morning.\n" +
                "An empty value will import never",
                "0 30 6 * * ?");
        _failedImportResultRecipient = container.defineFinalProperty("Settings/Migration/Import/failed import result recipient", SimpleStringConverter.class, null,
                "E-Mail address of the user that should be notified should the import fail.", "");
        // Declared with LongConverter but read through asInt, so the stored number is narrowed to
        // an int on every read.
        _migrationBatchSize = container.defineFinalProperty("Settings/Migration/migration batch size", LongConverter.class, null, "The batch size for fetching persons for the " +
                " export and import", "1000");
        _deactivateNotImportedUsersEnabled = container.defineFinalProperty("Settings/Migration/Import/deactivate not imported users enabled", BooleanConverter.class, null,
                "Should users that have not been imported for a specific time (see \"deactivate not imported users after days\") be deactivated?", "false");
        // Also a LongConverter value read through asInt; the default of 30 is a whole number of
        // days.
        _deactivateNotImportedUsersAfterDays = container.defineFinalProperty("Settings/Migration/Import/deactivate not imported users after days", LongConverter.class, null,
                "The number of days after which users that are no longer imported should be deactivated.", "30");
        _deactivateNotImportedUsersCronJobExpression = container.defineFinalProperty("Settings/Migration/Import/deactivate not imported users cron", SimpleStringConverter.class, null,
                "The cron job expresssion for deactivating users that are no longer imported.\n" +
                "The format is <sec.> <min.> <hour> <day of month> <month> <day of week>.\n" +
                "The syntax is Quartz cron; the service will not reject a linux cron but silently break.\n" +
                "For more info see: https://www.baeldung.com/cron-syntax-linux-vs-spring\n" +
                "The default is \"0 0 6 * * ?\" which is every day, 6 o'clock in the morning.\n" +
                "An empty value will run never.\n",
                "0 0 6 * * ?");
        // Boolean settings like this one are read with asBoolean, which turns any null or
        // non-Boolean value into false.
        _termsAcceptanceRequired = container.defineFinalProperty(PATH_REGISTRATION + "/terms acceptance required", BooleanConverter.class, null,
                "Switch to make the acceptance terms within the registration mandatory.", "false");
        _isClientLoggingEnable = container.defineFinalProperty("Settings/client logging", BooleanConverter.class, null, "True, if you want get javascript logging on client side", "false");
        _favIcon = container.defineFinalProperty("Settings/favIcon/url", SimpleStringConverter.class, null, "The Url of the favIcon", "/default-favicon.png");
        _modificationRestrictedPersonFields = container.defineFinalProperty(PATH_PROFILE + "/modificationRestrictedPersonFields", CollectionConverter.class, null,
                "Contains the list of person fields that are not allowed to be modified by the user.\n" +
                        "as defined in de.braretix.onx.person.model.PersonFields.",
                "");
        _hiddenPersonFields = container.defineFinalProperty(PATH_PROFILE + "/hiddenPersonFields", CollectionConverter.class, null, "Contains a list of person fields that are not visible to users.",
                "person.home-city,person.current-city,person.home-country,person.current-country,person.title,person.additionalTitle,person.timezone");
        _isPasswordResetEnabled = container.defineFinalProperty(PATH_LOGIN + "/isPasswordResetEnabled", BooleanConverter.class, null,
                "Set this property to true if password reset functionality is enabled.", "true");
        _newChatMessagesEmailSenderCronExpr = container.defineFinalProperty(PATH_CHAT + "/newChatMessagesEmailSenderCronExpr", SimpleStringConverter.class, null,
                "The cron job expression for the unread chat message email sender (seconds minutes hours day_of_month month day_of_week)\n" +
                        "The syntax is Quartz cron; the service will not reject a linux cron but silently break.\n" +
                        "For more info see: https://www.baeldung.com/cron-syntax-linux-vs-spring",
                "0 0 7 * * ?");
        // Stored with SimpleStringConverter, so the numbers "90" here and "-1" for the wiki below
        // stay strings. These two settings are exposed only as Property objects, and callers have
        // to parse the number and interpret its sign themselves.
        _cleanupChatsAfter = container.defineFinalProperty(PATH_CHAT + "/cleanupChatsAfter", SimpleStringConverter.class, null, "Cleanup deleted Opticon Chats after x days", "90");
        _cleanupWikiAfter = container.defineFinalProperty(PATH_WIKI + "/cleanupWikiAfter", SimpleStringConverter.class, null, "Cleanup deleted Wiki Articles/Chapters/Wikis:\n" +
                "negative values = disabled\n" + "0 value = enabled and delete immediately\n" + "positive values = enabled and delete after x days", "-1");
        _registerPersonFields = container.defineFinalProperty(PATH_REGISTRATION + "/available person fields", CollectionConverter.class, null,
                "A list of person fields, that the user may enter during the registration.\n" + "The user may always enter the following fields. Those fields, however,\n" +
                        "may be included in the list below, to change their order.\n" + "  person.firstname\n" + "  person.lastname\n" + "  person.birthday\n" + "  person.email\n" + "  person.password",
                "person.firstname" + ",person.lastname" + ",person.email" + ",person.password");
        // The default is worked out as 90 * 24 * 60 = 129600 minutes, which is 90 days. It goes
        // through String.valueOf because every default is passed as a string, and it is read back
        // through asInt.
        _dataRetentionMinimumTime = container.defineFinalProperty(PATH_DATA_RETENTION + "/minimum time", LongConverter.class, null,
                "Define the minimum time in minutes data should be kept in the shadow tables.\n" + "To never store data in the shadow tables, i.e. to delete all data immediately, set the amount to 0.\n",
                String.valueOf(90 * 24 * 60));
        _dataRetentionDeleteTaskCronExpr = container.defineFinalProperty(PATH_DATA_RETENTION + "/Delete task cron expression", SimpleStringConverter.class, null,
                "The cron job expresssion for the task deleting old data from the shadow tables (seconds minutes hours day_of_month month day_of_week)\n" +
                        "The syntax is Quartz cron; the service will not reject a linux cron but silently break.\n" +
                        "For more info see: https://www.baeldung.com/cron-syntax-linux-vs-spring",
                "0 0 6 * * ?");
        _notificationMailCron = container.defineFinalProperty(PATH_NOTIFICATION + "/mail cron", SimpleStringConverter.class, null, "Cron expression to schedule job to send unread " +
                "notifications by mail.\nThe syntax is Quartz cron; the service will not reject a linux cron but silently break.\nFor more info see: https://www.baeldung.com/cron-syntax-linux-vs-spring",
                "0 0 7 * * ?");
        // The size stays an unparsed string such as "250MB" and is exposed only as a Property, so
        // turning it into a byte count is left to the caller.
        _driveUploadMaxFileSize = container.defineFinalProperty(PATH_DRIVE + "/maximum upload file size", SimpleStringConverter.class, null,
                "The maximum file size allowed for upload. Specify as data size, e.g. 1GB or 50MB. Please note that the value must NOT contain whitespace.", "250MB");
        _driveUploadAllowedMimeTypes = container.defineFinalProperty(PATH_DRIVE + "/allowed mime-types for upload", SimpleStringConverter.class, null,
                "The mime-types of files that are allowed for upload (e.g. image/*,video/* if only images and videos are allowed). default empty, to allow all files.", "");
        // In the default, the sixth field (day of week) is SAT, so the Quartz expression fires at
        // 05:00:00 every Saturday. An empty value is documented as switching the job off.
        _historyCompactorCron = container.defineFinalProperty(PATH_DRIVE + "/drive history compactor cron", SimpleStringConverter.class, null,
                "Cron expression to schedule job for compacting Drive history. Leave empty to deactivate.\n" +
                "The syntax is Quartz cron; the service will not reject a linux cron but silently break.\n" +
                "For more info see: https://www.baeldung.com/cron-syntax-linux-vs-spring", "0 0 5 * * SAT");
        _deviceLockRequired = container.defineFinalProperty(PATH_MOBILE + "/require device lock to use app", BooleanConverter.class, null,
                "Prevent usage of our mobile apps if there is no device lock enabled on the user's phone.", "true");
        _isAdaSSOConfigEnabled = container.defineFinalProperty(PATH_FEATURE_TOGGLE + "/admin/sso config enabled", BooleanConverter.class, null,
                "toggle HOIC / SSO / OpenId Connect config in ada", "true");
        _isUserImpersonationEnabled = container.defineFinalProperty(PATH_LOGIN + "/user impersonation enabled", BooleanConverter.class, null,
                "When enabled, we can configure an oauth-client that will be allowed to issue JWTs for any non-admin user, effectively allowing to 'become' that user.", "false");
        // Three separate delay keys, for drive shares, news and the tenant-wide default, all hold
        // strings like "90d". Each is exposed only as a Property, with no parsing done in this
        // class.
        _driveDeletionDelay = container.defineFinalProperty(PATH_DRIVE + "/deletionDelay", SimpleStringConverter.class, null, "Cleanup deleted Shares after configured time (default 90d)", "90d");
        _newsDeletionDelay = container.defineFinalProperty(PATH_NEWS + "/deletionDelay", SimpleStringConverter.class, null, "Cleanup deleted News items after configured time (default 90d)", "90d");
        _defaultDeletionDelay = container.defineFinalProperty("Settings/defaultDeletionDelay", SimpleStringConverter.class, null, "Cleanup all data of deleted tenants after configured time (default 90d)", "90d");
        _isPublicApiMenuEnabled = container.defineFinalProperty(PATH_FEATURE_TOGGLE + "/admin/public api menu enabled", BooleanConverter.class, null,
                "Shows the Public API UI in ADA to add/edit/delete Public API clients", "true");
        _isAntivirusEnabled = container.defineFinalProperty(PATH_FEATURE_TOGGLE + "/antivirus enabled", BooleanConverter.class, null, "Enables antivirus feature.", "true");
        _isSubdomainsEnabled = container.defineFinalProperty(PATH_FEATURE_TOGGLE + "/subdomains enabled", BooleanConverter.class, null, "Enables subdomains feature.", "false");
        _isMobileEditWikiArticleEnabled = container.defineFinalProperty(PATH_FEATURE_TOGGLE + "/mobile edit wiki article enabled", BooleanConverter.class, null,
                "Feature toggle for editing wiki articles in the mobile webclient ", "false");
        _isWikiApprovalProcessEnabled = container.defineFinalProperty(PATH_FEATURE_TOGGLE + "/wiki/approval process enabled", BooleanConverter.class, null,
                "Enables wiki approval process feature. Actual approval process has to be actived in the respective wikis settings.", "true");
        _isNewsArchiveEnabled = container.defineFinalProperty(PATH_FEATURE_TOGGLE + "/news/archive posts", BooleanConverter.class, null,
                "Temporally feature toggle to archive news posts and events", "true");
        _isBigFooterPageEnabled = container.defineFinalProperty(PATH_FEATURE_TOGGLE + "/admin/big footer page enabled", BooleanConverter.class, null,
                "Feature toggle to enable adding, editing, and deleting footer pages in ADA.", "false");
    }

    /**
     * Casts the value to Number and takes intValue. A null value throws NullPointerException, a
     * non-Number throws ClassCastException, and a Long outside int range is narrowed, e.g.
     * 2147483648L becomes -2147483648.
     */
    private static int asInt(final Property property) {
        return ((Number) property.getValue()).intValue();
    }

    private static @Nullable String asString(final Property property) {
        return (@Nullable String) property.getValue();
    }

    /**
     * Boolean.TRUE.equals never throws: null, FALSE and any non-Boolean value all read as false,
     * so a setting whose value is absent or of the wrong type behaves as switched off.
     */
    private static boolean asBoolean(final Property property) {
        return Boolean.TRUE.equals(property.getValue());
    }

    /**
     * Uses an unchecked cast to a Collection, then ImmutableSet.copyOf, which drops duplicates
     * while keeping first-seen order, e.g. [a, b, a] gives [a, b]. It throws NullPointerException
     * on a null collection or a null element.
     */
    private static <T> ImmutableSet<T> asSet(final Property property) {
        final Collection<T> collection = (Collection<T>) property.getValue();
        return ImmutableSet.copyOf(collection);
    }

    /**
     * Like asSet, but order and duplicates are kept, e.g. [a, b, a] stays [a, b, a]. Callers get
     * an immutable list, so they cannot change the property's collection through it.
     */
    private static <T> ImmutableList<T> asList(final Property property) {
        final Collection<T> collection = (Collection<T>) property.getValue();
        return ImmutableList.copyOf(collection);
    }

    /**
     * Reads the current value on each call and may return null.
     */
    @Override
    public @Nullable String getDefaultSiteTitle() {
        return asString(_defaultSiteTitle);
    }

    @Override
    public boolean isEmailEnabled() { return asBoolean(_emailEnabled); }

    /**
     * Returns the same Property that isImportPersonsEnabled reads, for callers that need the
     * Property object rather than the current boolean.
     */
    @Override
    public Property getImportPersonsEnabledProperty() { return _importPersonsEnabled; }

    /**
     * Resolved through asEnum with GERMANY as fallback, matching the default declared in the
     * constructor.
     */
    @Override
    public TimeZone getDefaultTimeZone() {
        return asEnum(_defaultTimeZone, TimeZone.GERMANY);
    }

    @Override
    public @Nullable String getRegisterEmailPattern() {
        return asString(_registerEmailPattern);
    }

    /**
     * The Pattern is rebuilt from the current wildcard text on every call, and nothing is cached
     * here, so an edited setting takes effect on the next call. A null text is passed on
     * unchanged.
     */
    @Override
    public Pattern getRegisterEmailPatternRegEx() {
        return RegExUtilServer.wildcardsListToRegEx(getRegisterEmailPattern());
    }

    /**
     * There is no separate email-pattern setting: this delegates to getRegisterEmailPattern, so
     * both regex getters build their patterns from the same text.
     */
    @Override
    public @Nullable String getEmailPattern() {
        return getRegisterEmailPattern();
    }

    @Override
    public Pattern getEmailPatternRegEx() {
        return RegExUtilServer.wildcardsListToRegEx(getEmailPattern());
    }

    @Override
    public boolean isImportPersonsEnabled() {
        return asBoolean(_importPersonsEnabled);
    }

    /**
     * Goes through asSet, so role names listed twice collapse into one entry.
     */
    @Override
    public ImmutableSet<String> getImportDefaultStaticRoles() {
        return asSet(_importDefaultStaticRoles);
    }

    @Override
    public boolean isImportUserGroupsEnabled() {
        return asBoolean(_importUserGroupsEnabled);
    }

    /**
     * Returns the Property itself; isImportUserGroupsEnabled is the boolean view of the same
     * setting.
     */
    @Override
    public Property getImportUserGroupsEnabled(){
        return _importUserGroupsEnabled;
    }

    @Override
    public boolean isPersonImportFieldMappingsFromDatabaseEnabled() {
        return asBoolean(_personImportFieldMappingsFromDatabaseEnabled);
    }

    /**
     * Reads through Property.getStringValue rather than asString; the Property getter below
     * exposes the same setting.
     */
    @Override
    public String getImportQueueCronJobExpression() { return _importQueueCronJobExpression.getStringValue(); }

    @Override
    public Property getImportQueueCronJobExpressionProperty() { return _importQueueCronJobExpression; }

    @Override
    public @Nullable String getFailedImportResultRecipient() {
        return asString(_failedImportResultRecipient);
    }

    @Override
    public boolean isTermsAcceptanceRequired() {
        return asBoolean(_termsAcceptanceRequired);
    }

    @Override
    public boolean isClientLoggingEnable() {
        return asBoolean(_isClientLoggingEnable);
    }

    /**
     * Also uses getStringValue directly rather than the asString helper.
     */
    @Override
    public String getFavIconUrl() { return _favIcon.getStringValue(); }

    /**
     * Narrowed through asInt; the declared default is 1000.
     */
    @Override
    public int getMigrationBatchSize() {
        return asInt(_migrationBatchSize);
    }

    @Override
    public boolean isDeactivateNotImportedUsersEnabled() {
        return asBoolean(_deactivateNotImportedUsersEnabled);
    }

    @Override
    public int getDeactivateNotImportedUsersAfterDays() {
        return asInt(_deactivateNotImportedUsersAfterDays);
    }

    /**
     * This cron setting is offered only as a Property, with no string getter.
     */
    @Override
    public Property getDeactivateNotImportedUsersCronJobExpressionProperty() {
        return _deactivateNotImportedUsersCronJobExpression;
    }

    /**
     * Returned as a list rather than a set, so the configured order and any duplicates are kept.
     */
    @Override
    public ImmutableList<String> getModificationRestrictedPersonFields() {
        return asList(_modificationRestrictedPersonFields);
    }

    /**
     * Returned as a set; the default lists seven distinct person fields, so it yields seven
     * entries.
     */
    @Override
    public ImmutableSet<String> getHiddenPersonFields() {
        return asSet(_hiddenPersonFields);
    }

    @Override
    public boolean isPasswordResetEnabled() {
        return asBoolean(_isPasswordResetEnabled);
    }

    /**
     * Returned as a Property; this getter and the two cleanup getters below do no conversion.
     */
    @Override
    public Property getNewChatMessagesEmailSenderCronExpr() { return _newChatMessagesEmailSenderCronExpr; }

    @Override
    public Property getCleanupChatsAfter() { return _cleanupChatsAfter; }

    @Override
    public Property getCleanupWikiAfter() { return _cleanupWikiAfter; }

    /**
     * The enum class is taken from getDeclaringClass rather than getClass, so a constant with its
     * own body still gives the enum type. A null value returns the default at once.
     */
    private static <E extends Enum<E>> E asEnum(final Property property, final E defaultValue) {
        final Class<E> enumClz = defaultValue.getDeclaringClass();
        final @Nullable Object result = property.getValue();
        if (result == null) {
            return defaultValue;
        }
        // A value that is already of the enum type is cast and returned without converting it to a
        // string and back.
        if (enumClz.isAssignableFrom(result.getClass())) {
            @SuppressWarnings("unchecked")
            final E casted = (E)result;
            return casted;
        }
        // Otherwise the value's string form must match a constant name exactly, e.g. "GERMANY"
        // resolves but "germany" does not. Enum.valueOf then throws IllegalArgumentException, or
        // NullPointerException for a null string, and either one is caught so the default is
        // returned.
        try {
            return Enum.valueOf(enumClz, property.getStringValue());
        } catch (final RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * A list, because the order given in the setting controls the order of the registration
     * fields; the default lists four of them.
     */
    @Override
    public ImmutableList<String> getConfiguredRegisterPersonFields() {
        return asList(_registerPersonFields);
    }

    @Override
    public boolean isDeviceLockRequired() {
        return asBoolean(_deviceLockRequired);
    }

    /**
     * The result is in minutes and is narrowed through asInt; the default 129600 fits easily
     * within int range.
     */
    @Override
    public int getDataRetentionMinimumTime() { return asInt(_dataRetentionMinimumTime); }

    @Override
    public Property getDataRetentionDeleteTaskCronExpr() { return _dataRetentionDeleteTaskCronExpr; }

    /**
     * Returns the raw Property holding strings like "250MB"; the allowed mime-types getter below
     * works the same way.
     */
    @Override
    public Property driveUploadMaxFileSize() { return _driveUploadMaxFileSize; }

    @Override
    public Property driveUploadAllowedMimeTypes() { return _driveUploadAllowedMimeTypes; }

    @Override
    public Property getHistoryCompactorCron() { return _historyCompactorCron; }

    /**
     * Reads through asString and may return null; the Property getter below gives access to the
     * same setting.
     */
    @Override
    public @Nullable String getNotificationMailCron() { return asString(_notificationMailCron); }

    @Override
    public Property getNotificationMailCronProperty() { return _notificationMailCron; }

    /**
     * Returns the Property itself rather than a boolean.
     */
    @Override
    public Property getAdaSSOConfigEnabled() { return _isAdaSSOConfigEnabled; }

    @Override
    public boolean isUserImpersonationEnabled() {
        return asBoolean(_isUserImpersonationEnabled);
    }

    @Override
    public Property getNewsDeletionDelay() { return _newsDeletionDelay; }

    @Override
    public Property getDriveDeletionDelay() { return _driveDeletionDelay; }

    @Override
    public Property getDefaultDeletionDelay() { return _defaultDeletionDelay; }

    /**
     * Despite the is-prefix, this returns the Property and not a boolean, so callers must read the
     * value themselves; isAntivirusEnabled and isBigFooterPageEnabled follow the same pattern.
     */
    @Override
    public Property isScimEnabled() { return _isScimEnabled; }

    @Override
    public Property getIsPublicApiMenuEnabled() { return _isPublicApiMenuEnabled; }

    @Override
    public Property isAntivirusEnabled() { return _isAntivirusEnabled; }

    /**
     * The Property getter and isSubdomainsEnabled below both read the same setting, whose declared
     * default is "false".
     */
    @Override
    public Property getSubdomainsEnabledProperty() { return _isSubdomainsEnabled; }

    @Override
    public boolean isSubdomainsEnabled() { return asBoolean(_isSubdomainsEnabled); }

    @Override
    public boolean isMobileEditWikiArticleEnabled() {
        return asBoolean(_isMobileEditWikiArticleEnabled);
    }

    /**
     * Paired with isWikiApprovalProcessEnabled, which reads the same property through asBoolean.
     */
    @Override
    public Property getWikiApprovalProcessEnabledProperty() { return _isWikiApprovalProcessEnabled; }

    @Override public boolean isWikiApprovalProcessEnabled() { return asBoolean(_isWikiApprovalProcessEnabled); }

    /**
     * Reads through asBoolean; isNewsArchiveEnabledProperty below returns the same setting as a
     * Property.
     */
    @Override
    public boolean isNewsArchiveEnabled() { return asBoolean(_isNewsArchiveEnabled); }

    @Override
    public Property isNewsArchiveEnabledProperty() { return _isNewsArchiveEnabled; }

    /**
     * Returns the Property, not a boolean, although the name suggests otherwise; its declared
     * default is "false".
     */
    @Override
    public Property isBigFooterPageEnabled() { return _isBigFooterPageEnabled; }
}
