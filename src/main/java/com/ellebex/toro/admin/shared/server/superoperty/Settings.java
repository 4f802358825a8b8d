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
import de.braretix.onx.message.model.ChatUserGroupMode;
import de.braretix.onx.person.business.ShowBirthdayOption;
import de.braretix.onx.person.shared.model.ProductHintsOption;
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
 * Implementations must supply every abstract getter from this interface and the ones it extends;
 * only favicon type and image max file size have defaults.
 */
public interface Settings extends CssSettings, MigrationSettings, FavIconSettings, FileSettings
{

  String getSmtpPassword();

  String getSmtpSender();

  String getSmtpServer();

  String getSmtpUsername();

  boolean isEnableTls();

  ImmutableSet<String> getListUnsubscribeUrls();

  Long getSmtpPort();

  /**
   * Root settings path; MigrationSettings paths begin with "Settings/", matching this value.
   */
  String BASEPATH = "Settings";

  int MAX_IMAGE_DIMENSIONS = 4000;

  /**
   * Default time zone to use in case user does not specify another one.
   */
  @Nonnull
  TimeZone getDefaultTimeZone();

  String getRegisterEmailPattern();

  String getEmailPattern();

  /**
   * May be null when no blacklist is configured; callers must check before using it.
   */
  @CheckForNull
  String getEmailBlacklist();

  /**
   * May be null, so callers must check before matching an address against it.
   */
  @CheckForNull
  Pattern getEmailBlacklistPattern();

  int getInviteEmailMaxMessageLength();

  Pattern getRegisterEmailPatternRegEx();

  Pattern getEmailPatternRegEx();

  String getDefaultSiteTitle();

  EntityId getDefaultEntityId();

  Integer getSystemMaxDateYear();

  Integer getSystemMinDateYear();

  boolean isAdditionalTermsAcceptanceRequired();

  boolean isActivationViaOptInEnabled();

  Collection<String> getRegistrationAutoJoinEntityIds();

  boolean isRegistrationAutoJoinForParentEntitiesEnabled();

  /**
   * Returns all configured / active filter types
   */
  @Nonnull
  Iterable<FilterType> getActiveFilterTypes();

  /**
   * If enabled the filters act like entity filters
   */
  boolean isCollapseToRestrictingFilters();

  /**
   * If true, the context filter type will always be visible.
   */
  boolean isAlwaysShowSearchContextFilter();

  String getGoogleAnalyticsAccount();

  boolean isClientLoggingEnable();

  @Nonnull
  String defaultLanguage();

  @Nonnull
  ProductHintsOption getShowProductHints();

  int getMaxDirectMessageLength();

  @Nonnull
  ImmutableList<MenuLinkDefinition> getPageMenuLinks();

  boolean showIcons();

  /**
   * Property handles sit beside the converted getters, such as isAdfsEnabled for this one, for
   * callers that need the property itself rather than its converted value.
   */
  @Nonnull
  Property getAdfsEnabledProperty();

  @Nonnull
  Property getImportPersonsEnabledProperty();

  @Nonnull
  Property getMobileTrackingEnabledProperty();

  boolean isMobileTrackingEnabled();

  boolean isShowFooterPageArticleOfAssociationInSameWindow();

  boolean isShowFooterPageAboutInSameWindow();

  boolean isShowFooterPagePressInSameWindow();

  boolean isShowFooterPageImprintInSameWindow();

  boolean isShowFooterPageHelpInSameWindow();

  boolean isShowFooterPageDataProtectionInSameWindow();

  boolean isShowFooterPageTermsInSameWindow();

  /**
   * Is search context shown when search is performed.
   */
  boolean getSearchContextShown();

  boolean isDisplayEntityTypeInBreadCrumbs();

  boolean isTermsAcceptanceRequired();

  ImmutableList<String> getModificationRestrictedPersonFields();

  ImmutableSet<String> getHiddenPersonFields();


  boolean isPasswordResetEnabled();

  boolean isAdfsEnabled();

  /**
   * Checks for configured property of "isAdfsEnabled" without any kind of conversion.
   */
  Property isAdfsEnabledProperty();

  boolean defaultPowerBarOption();

  boolean isOrdinaryUsersMayInviteMembers();

  /**
   * May be null, so callers must handle the case where no person is returned.
   */
  @CheckForNull
  PersonId getPersonIdForAdminTransfer();

  Property getNewChatMessagesEmailSenderCronExpr();

  /**
   * Setting for cleanup of old chats
   */
  Property getCleanupChatsAfter();

  /**
   * Setting for cleanup of old wiki articles
   */
  Property getCleanupWikiAfter();

  @Nonnull
  ShowBirthdayOption getShowBirthdaysOnStartPage();

  List<String> getMailReceivingRolesWhenProfileBlockedList();

  int getMyContentTeaserCount();

  Iterable<String> getCSVExportColumns();

  boolean isProfileImageLegalAgreementRequired();

  boolean getInheritedSubscriptionForMembersOnJoin();

  boolean getInheritedSubscriptionForAdminsOnJoin();

  boolean getInheritedSubscriptionForMembersOnEntityUpdate();

  boolean getInheritedSubscriptionForAdminsOnEntityUpdate();

  Duration getWorkstreamAggregateTimeLimit();

  /**
   * Plain int value; getClientPollingIntervalProperty returns the Property itself.
   */
  int getClientPollingInterval();

  @Nonnull
  Property getClientPollingIntervalProperty();

  boolean isOrdinaryUsersMayRecommendToMembers();

  @Nonnull
  ImmutableList<String> getConfiguredRegisterPersonFields();

  boolean isBlockUserAfterRegistrationEnabled();

  int getSearchIndexFetchSize();

  int getSearchIndexQueueMaxminutesInProcess();

  int getAppFilesPort();

  String getAppFilesBasePath();

  boolean isDeviceLockRequired();

  @Nonnull
  ImmutableSet<EntityType> getSupportedLegacyEntityTypes();

  @Nonnull
  WorkstreamReadConfig getWorkstreamReadConfig();

  int getWorkstreamReadPollRatio();

  @Nonnull
  Property getWorkstreamReadConfigProperty();

  @Nonnull
  DateTime getWorkstreamReadMinDate();

  int getDataRetentionMinimumTime();

  Property getDataRetentionDeleteTaskCronExpr();

  /**
   * May be null, so callers must handle the case where no recipient is returned.
   */
  @CheckForNull
  String getFailedImportResultRecipient();

  @Nonnull
  EntityPreviewAmount entityPreviewAmount();

  boolean sendPasswordResetCodeMailAfterRegistration();

  /**
   * getActiveFilterTypes returns only the current value, so code that caches filter types should
   * register here to learn of later changes.
   */
  void registerActiveFilterTypesChangedListener(SuperopertyChangeListener aListener);

  /**
   * May be null, so callers must check before comparing against it.
   */
  @CheckForNull
  DateTime getDriveDocumentMigrationDate();
  
  Property getHistoryCompactorCron();
  
  Property drivePublicLinksEnabled();

  boolean isIndexPathEnabled();

  @Nonnull
  LearnToRankToggleValue getLearnToRankEnabled();

  int getLearnToRankReRankDocCount();

  @Nonnull
  Property getPiwikUrlProperty();

  @Nonnull
  Property getPiwikSiteIdProperty();

  @Nonnull
  Property getPiwikTokenAuthProperty();

  String getSuggestSearchQueryFields();

  ImmutableSet<EntityType> entityTypesToAddUsersAsMembersOnRecommendationTask();

  String getNotificationMailCron();

  Property getNotificationMailCronProperty();

  boolean isBrowserPushServiceEnabled();

  Property getBrowserPushServiceEnabledProperty();

  Property driveUploadMaxFileSize();

  Property driveUploadAllowedMimeTypes();

  boolean isAccountLockEnabled();

  boolean newAccountSettingsEnabled();

  boolean isQuickPollsEnabled();

  Property getAdaSSOConfigEnabled();

  boolean isUserImpersonationEnabled();

  Property getNewsDeletionDelay();

  Property getDriveDeletionDelay();

  Property getDefaultDeletionDelay();

  boolean isEmailEnabled();

  /**
   * The same setting as isImportUserGroupsEnabled, as Property.
   */
  Property getImportUserGroupsEnabled();

  /**
   * Despite the "is" prefix, this returns a Property rather than a boolean, so callers must read
   * its value. isAntivirusEnabled, isNewsArchiveEnabledProperty and isBigFooterPageEnabled likewise.
   */
  Property isScimEnabled();

  Property getIsPublicApiMenuEnabled();

  Property isAntivirusEnabled();

  /**
   * Exposed both as a Property and as the resolved boolean below.
   */
  Property getSubdomainsEnabledProperty();

  boolean isSubdomainsEnabled();

  boolean isMobileEditWikiArticleEnabled();

  Property getWikiApprovalProcessEnabledProperty();

  boolean isWikiApprovalProcessEnabled();

  boolean isNewsArchiveEnabled();

  Property isNewsArchiveEnabledProperty();

  Property isBigFooterPageEnabled();

  Property getListAppEnabled();

  boolean isListAppEnabled();

  Property getPageAppEnabled();

  boolean isPageAppEnabled();

  /**
   * Whether the next search is enabled; isNextSearchEnabled returns the Property itself, so it can
   * be switched.
   */
  boolean nextSearchEnabled();

  @Nonnull
  Property isNextSearchEnabled();

  /**
   * Whether news channels list their contents.
   */
  boolean getChannelContentListingEnabled();

  boolean isChatEnabled();

  @Nonnull
  Property getChatEnabledProperty();

  boolean isChatBotEnabled();

  @Nonnull
  Property getChatBotEnabledProperty();

  /**
   * Person id of the chat bot; -1 means no chat bot person is configured.
   */
  Long getChatBotPersonId();

  @Nonnull
  Property getChatBotPersonIdProperty();

  /**
   * Which user groups may take part in conversations.
   */
  @Nonnull
  ChatUserGroupMode getChatUserGroupMode();

  @Nonnull
  Property getChatUserGroupModeProperty();

  /**
   * If true, messages of multi-user chats are distributed via XMPP pub/sub.
   */
  boolean isChatViaPubSubEnabled();

  /**
   * If true, online iOS receivers still get a loud push about new chat messages.
   */
  boolean isChatIosPushDelayEnabled();

  /**
   * Seconds conversation changes are kept; negative disables their clean-up.
   */
  int getConversationChangesTTLSeconds();

  /**
   * Seconds abandoned conversations are kept; negative disables their clean-up.
   */
  int getDeletedChatsTTLSeconds();

  int getMaxParticipantsInConversation();

  /**
   * Interval in seconds in which chat clients check their session.
   */
  int getSessionCheckIntervalSeconds();
}
