package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.ellebex.toro.admin.shared.server.superoperty.css.CssSettings;
import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.container.server.shared.model.EntityPreviewAmount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.server.model.MenuLinkDefinition;
import de.braretix.onx.person.business.ShowBirthdayOption;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;
import de.braretix.onx.workstream.shared.model.WorkstreamReadConfig;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Implementers must satisfy this interface and all four it extends. Fields declared here are
 * implicitly public static final and are visible to every implementer and sub-interface.
 */
public interface Settings extends CssSettings, MigrationSettings, FavIconSettings, FileSettings {
  /**
   * The base property path for Settings
   */
  String BASEPATH = "Settings";
  /**
   * An interface field, so this is a fixed constant. It is not read from any Property, and
   * settings cannot change it.
   */
  int MAX_IMAGE_DIMENSIONS = 4000;

  /**
   * Returned as an ImmutableSet, so it holds no duplicates and callers cannot modify it. Its
   * iteration order is the order in which it was built.
   */
  public ImmutableSet<String> getListUnsubscribeUrls();

  /**
   * Global configuration for email sending properties
   */
  public boolean isEmailEnabled();

  /**
   * Default time zone
   */
  public @Nonnull TimeZone getDefaultTimeZone();

  /**
   * Pattern to validate emails which are used to register. Contains a
   * placeholder "{org}" for organisation
   */
  public String getRegisterEmailPattern();

  /**
   * Pattern to validate all emails. Contains a placeholder "{org}" for the
   * organisation
   */
  public String getEmailPattern();

  /**
   * Blacklist for emails which should be filtered out. Contains a placeholder
   * "{org}" for the organisation
   */
  public @CheckForNull String getEmailBlacklist();

  /**
   * {@link #getEmailBlacklist()} as {@link Pattern}
   */
  public @CheckForNull Pattern getEmailBlacklistPattern();

  /**
   * Maximum number of characters accepted for email invite message.
   */
  public int getInviteEmailMaxMessageLength();

  /**
   * {@link #getRegisterEmailPattern()} with replaced {@code {org}} placeholder.
   */
  public Pattern getRegisterEmailPatternRegEx();

  /**
   * Regular pattern to validate all emails.
   */
  public Pattern getEmailPatternRegEx();

  /**
   * Default site title if no title is configured in specific tenant
   */
  public String getDefaultSiteTitle();

  /**
   * Default entityId which is used if no valid entityId is available
   */
  public EntityId getDefaultEntityId();

  /**
   * @return year offset to calculate max date in search
   */
  public Integer getSystemMaxDateYear();

  /**
   * @return year offset to calculate min date in search
   */
  public Integer getSystemMinDateYear();

  /**
   * @return true if an additional term and conditions page is required
   */
  public boolean isAdditionalTermsAcceptanceRequired();

  /**
   * @return true if activation via opt-in is required
   */
  public boolean isActivationViaOptInEnabled();

  /**
   * @return entity ids which should automatically be added to the
   *         user's membership on registration
   */
  public Collection<String> getRegistrationAutoJoinEntityIds();

  /**
   * @return true, if the ancestors of the registration auto join entity ids
   *         should be used aswell.
   */
  public boolean isRegistrationAutoJoinForParentEntitiesEnabled();

  /**
   *         Master switch for all search filter types.
   *
   */
  public @Nonnull Iterable<FilterType> getActiveFilterTypes();

  /**
   * Whether filters should be displayed in collapsed or expanded mode.
   */
  public boolean isCollapseToRestrictingFilters();

  /**
   * If {@code true} the {@link FilterType#SEARCH_CONTEXT} is always shown;
   * otherwise it has to be set manually (in the setting
   * {@link #getActiveFilterTypes()}).
   */
  public boolean isAlwaysShowSearchContextFilter();

  /**
   * @return the google analytics account for tracking (e.g. UA-XXXXXXXX-X).
   *         <code>null</code> means disabled
   */
  public String getGoogleAnalyticsAccount();

  /**
   * Enables Client-Logging by default.
   */
  public boolean isClientLoggingEnable();

  /**
   * Default language to be used if no language is configured.
   */
  public @Nonnull String defaultLanguage();

  /**
   * maximal length of a message body text for direct messages of type MESSAGE and
   * REPLY.
   */
  public int getMaxDirectMessageLength();

  /**
   * Setting for additional links
   */
  public @Nonnull ImmutableList<MenuLinkDefinition> getPageMenuLinks();

  /**
   * Setting to enable icons in page navigation links
   */
  public boolean showIcons();

  /**
   * Returns the Property object rather than its current value. isAdfsEnabled() gives the plain
   * boolean, and isAdfsEnabledProperty() is a second accessor that also returns a Property.
   */
  public @Nonnull Property getAdfsEnabledProperty();

  /**
   * This Property controls the import and sync from the external provider into
   * the JUCO Core system.
   * When enabled, it will import groups and assign them as field_teams to the
   * person of the user, if the external provider has the same ADFS grouping as
   * the JUCO Core system.
   * 
   * @return The property for import user profile on login
   */
  public @Nonnull Property getImportPersonsEnabledProperty();

  /**
   * Setting for footer links needed to link to CMS pages
   */
  public boolean isShowFooterPageArticleOfAssociationInSameWindow();

  /**
   * Same kind of flag as the article-of-association one above, one per footer CMS page. Each page
   * is configured on its own, so changing one does not affect the others.
   */
  public boolean isShowFooterPageAboutInSameWindow();

  public boolean isShowFooterPagePressInSameWindow();

  public boolean isShowFooterPageImprintInSameWindow();

  public boolean isShowFooterPageHelpInSameWindow();

  public boolean isShowFooterPageDataProtectionInSameWindow();

  public boolean isShowFooterPageTermsInSameWindow();

  /**
   * Show the {@code searchContext} in the searchOptions when {@code true}.
   */
  public boolean getSearchContextShown();

  /**
   * Controls whether an entity's type should be displayed in breadcrumbs.
   */
  public boolean isDisplayEntityTypeInBreadCrumbs();

  /**
   * If {@code true} a new user has to agree to the terms of service first.
   */
  public boolean isTermsAcceptanceRequired();

  /**
   * This setting contains all fields that may be modified or set for a person
   * only by actual administrators.
   *
   * User can only edit those fields by using Search Account and editing via
   * Admin.
   */
  public ImmutableList<String> getModificationRestrictedPersonFields();

  /**
   * This is the list of fields of persons (searchable fields) that should be
   * hidden in the registration flow.
   */
  public ImmutableSet<String> getHiddenPersonFields();

  /**
   * New Profile enabled?
   */
  public boolean newProfilesEnabled();

  /**
   * New Account settings enabled?
   */
  public boolean newAccountSettingsEnabled();

  /**
   * Password reset enabled?
   */
  public boolean isPasswordResetEnabled();

  /**
   * Plain boolean counterpart of the ADFS Property accessors declared in this interface.
   */
  public boolean isAdfsEnabled();

  /**
   * Despite the "is" prefix, this returns a Property, not a boolean.
   */
  public Property isAdfsEnabledProperty();

  /**
   * Select default power bar option for debugging.
   */
  public boolean defaultPowerBarOption();

  /**
   * Setting to turn on/off permissions to invite users for users which are not
   * already members / leaders of the entities.
   */
  public boolean isOrdinaryUsersMayInviteMembers();

  /**
   * May return null, so every caller has to check before using the id.
   */
  public @CheckForNull PersonId getPersonIdForAdminTransfer();

  /**
   * Global cronexpression setting for chat Email Sender.
   */
  public Property getNewChatMessagesEmailSenderCronExpr();

  /**
   * Global setting for cleanup chat After a specific Time Value.
   *
   * @return the global cleanup time for chat. After this time, the message will
   *         be deleted.
   */
  public Property getCleanupChatsAfter();

  /**
   * Global setting for cleanup wiki after a specific time value.
   */
  public Property getCleanupWikiAfter();

  /**
   * Setting that defines, if and how the user's birthday is shown in startpage
   *
   * @return the setting value
   */
  public @Nonnull ShowBirthdayOption getShowBirthdaysOnStartPage();

  /**
   * The roles that should receive a mail notification when an unauthenticated
   * user requested access to a profile that is blocked for unauthenticated users.
   * <p>
   * A collection of tuples in the format entityid:internalrolename or
   * entityid:*.<br>
   * Using the asterisk, all roles will receive a notification mail.
   * </p>
   *
   * @return the list of tuples as a setting value
   */
  public List<String> getMailReceivingRolesWhenProfileBlockedList();

  /**
   * @return number of MyContent teaser items to be shown on start page
   */
  public int getMyContentTeaserCount();

  /**
   * @return a list of column names which should be included in CSV exports
   */
  public Iterable<String> getCSVExportColumns();

  /**
   * Is an agreement which has to be checked by users required when users upload
   * profile images?
   *
   * @return true if an image legal agreement is required
   */
  public boolean isProfileImageLegalAgreementRequired();

  /**
   * Enables/Disables the join behavior for new member (subscriptions to all
   * ancestor items, which the user is allowed to subscribe, will automatically
   * created).
   * <p>
   * This setting has to do with "/standard(Sub)User/*" operations
   * </p>
   */
  public boolean getInheritedSubscriptionForMembersOnJoin();

  /**
   * Enables/Disables the join behavior for new admins (subscriptions to all
   * ancestor items, which the user is allowed to subscribe, will automatically
   * created).
   * <p>
   * This setting has to do with "/userLeader/*" operations
   * </p>
   */
  public boolean getInheritedSubscriptionForAdminsOnJoin();

  /**
   * Enables/Disables the "content update" behavior for new members if a leader
   * adds a new member to his/her team.
   * <p>
   * This setting has to do with "/standard(Sub)User/*" operations
   * </p>
   */
  public boolean getInheritedSubscriptionForMembersOnEntityUpdate();

  /**
   * Enables/Disables the "content update" behavior for new admins if a leader
   * adds a new admin to his/her team.
   * <p>
   * This setting has to do with "/userLeader/*" operations
   * </p>
   */
  public boolean getInheritedSubscriptionForAdminsOnEntityUpdate();

  /**
   * The maximal age of workstream items considered in upstream aggregation
   * queries.
   *
   * @return the age
   */
  public Duration getWorkstreamAggregateTimeLimit();

  /**
   * The default client polling interval in seconds.
   */
  public int getClientPollingInterval();

  /**
   * The property for the default client polling interval in seconds.
   */
  public @Nonnull Property getClientPollingIntervalProperty();

  /**
   * Setting to turn on/off permissions to recommend resources for users which are
   * not already members / leaders of the entities.
   */
  public boolean isOrdinaryUsersMayRecommendToMembers();

  /**
   * @return Register Page fields order
   */
  public @Nonnull ImmutableList<String> getConfiguredRegisterPersonFields();

  /**
   * @return true, after a user has been registered, this user will be blocked.
   */
  public boolean isBlockUserAfterRegistrationEnabled();

  /**
   * If more than a specific amount of data is in the search index, they are split
   * into chunks and processed separately.
   */
  public int getSearchIndexFetchSize();

  /**
   * How long a searchIndexQueue Entry can be in processing before deemed to be
   * stale? Go to pending again.
   */
  public int getSearchIndexQueueMaxminutesInProcess();

  /**
   * @return if true, the admin user will be forced to set a device lock
   */
  public boolean isDeviceLockRequired();

  /**
   * @return the entity types which are supported in discovery API
   */
  public @Nonnull ImmutableSet<EntityType> getSupportedLegacyEntityTypes();

  /**
   * @return Application-wide config for
   *         {@link com.ellebex.toro.common.server.shared.service.WorkstreamOverallVersionService}.
   */
  public @Nonnull WorkstreamReadConfig getWorkstreamReadConfig();

  /**
   * @return The fraction A in A:B of requests answered by
   *         {@link de.braretix.onx.workstream.server.business.WorkstreamReadService#getAllWorkstreamItemsSinceHint(de.braretix.onx.workstream.shared.model.WorkstreamSinceHint, TenantId)}
   *         to get changes (or the corresponding REST handler). The rest (one out
   *         of B) will do a full read of the workstream table.
   */
  public int getWorkstreamReadPollRatio();

  /**
   * @return The property for the app-wide config for
   *         {@link com.ellebex.toro.common.server.shared.service.WorkstreamOverallVersionService}.
   */
  public @Nonnull Property getWorkstreamReadConfigProperty();

  /**
   * @return the earliest possible date-time when we could be expecting workstream
   *         items, for instance, this application's creation timestamp.
   */
  public @Nonnull DateTime getWorkstreamReadMinDate();

  /**
   * @return data retention time in years
   */
  public int getDataRetentionMinimumTime();

  /**
   * @return cron job expression to control data retention task
   */
  public Property getDataRetentionDeleteTaskCronExpr();

  /**
   * @return the email address which to send notification mail if an
   *         (asynchronously) deleted person could not be imported into JUCO
   */
  public @CheckForNull String getFailedImportResultRecipient();

  /**
   * Check if the configured entity preview amount setting is returning a valid
   * one
   *
   * @return entity preview amount setting
   */
  public @Nonnull EntityPreviewAmount entityPreviewAmount();

  /**
   * Whether a password reset code should be sent via mail after a user completed
   * the registration flow.
   *
   * @return true if the password reset code mail should be sent
   */
  public boolean sendPasswordResetCodeMailAfterRegistration();

  /**
   * Registers the given listener if activeFilterTypes is changed.
   *
   * @param listener listener
   */
  void registerActiveFilterTypesChangedListener(SuperopertyChangeListener listener);

  /**
   * May return null, so callers must handle the unset case before comparing dates.
   */
  @CheckForNull
  public DateTime getDriveDocumentMigrationDate();

  /**
   * Returns the Property holding the cron setting, not a parsed expression.
   */
  public Property getHistoryCompactorCron();

  /**
   * Returns a Property despite the flag-like name, and callers read the value from it.
   */
  public Property drivePublicLinksEnabled();

  /**
   * Whether Indexing of Drivefiles should be active or not
   *
   * @return <code>false</code> if {docPath} is a variable value else returns the
   *         property value
   */
  public boolean isIndexPathEnabled();

  /**
   * Returns True|False|Auto definition applied from the runtime Learn-To-Rank
   * capability detection, applied before search request execution.
   *
   * @return True|False|Auto definition
   */
  public @Nonnull LearnToRankToggleValue getLearnToRankEnabled();

  /**
   * 
   * Max numbers of returned/docs that will be applied by receiving a RRF reRank
   * evaluation
   * 
   * @return max quantity of search docs to be reRanked on LR evaluation
   */
  public int getLearnToRankReRankDocCount();

  /**
   * value field only to compute Suggest call debug purposes
   *
   * @return The Specific value field list for suggestions
   */
  String getSuggestSearchQueryFields();

  /**
   * An ImmutableSet, so each entity type appears at most once and the caller cannot change it.
   */
  public ImmutableSet<EntityType> entityTypesToAddUsersAsMembersOnRecommendationTask();

  /**
   * Cron expression as a plain String. getNotificationMailCronProperty() returns the Property
   * behind it.
   */
  String getNotificationMailCron();

  /**
   * Property counterpart of getNotificationMailCron().
   */
  Property getNotificationMailCronProperty();

  /**
   * Returns the Property itself. This interface defines no typed size accessor for it.
   */
  public Property driveUploadMaxFileSize();

  /**
   * Returns the Property itself. This interface defines no parsed list of types for it.
   */
  public Property driveUploadAllowedMimeTypes();

  /**
   * Property form of the list app switch. isListAppEnabled() gives the boolean.
   */
  public Property getListAppEnabled();

  /**
   * Boolean form of getListAppEnabled().
   */
  public boolean isListAppEnabled();

  /**
   * Property form of the page app switch. isPageAppEnabled() gives the boolean.
   */
  public Property getPageAppEnabled();

  /**
   * Boolean form of getPageAppEnabled().
   */
  public boolean isPageAppEnabled();

  /**
   * Declared without a modifier, but like every interface method it is implicitly public and
   * abstract.
   */
  boolean isUserImpersonationEnabled();

  /**
   * Get SSO-Config-Enabled-Setting (Safe as superproperty)
   */
  public Property getAdaSSOConfigEnabled();

  /**
   * How long to keep deleted news in the recycle bin.
   */
  public Property getNewsDeletionDelay();

  /**
   * How long to keep deleted drive files in the recycle bin.
   */
  public Property getDriveDeletionDelay();

  /**
   * Despite the "is" prefix, this returns a Property, not a boolean.
   */
  public Property isScimEnabled();


};
