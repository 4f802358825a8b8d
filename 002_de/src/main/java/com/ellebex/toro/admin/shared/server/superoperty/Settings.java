package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.Property;
import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.TimeZone;

import java.util.List;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

/**
 * Implementations must also provide the inherited migration, favicon and file settings.
 */
public interface Settings extends MigrationSettings, FavIconSettings, FileSettings {
	String BASEPATH = "Settings";
	int MAX_IMAGE_DIMENSIONS = 12000;

	boolean isEmailEnabled();

	TimeZone getDefaultTimeZone();

	@Nullable
	String getRegisterEmailPattern();

	@Nullable
	String getEmailPattern();

	Pattern getRegisterEmailPatternRegEx();

	Pattern getEmailPatternRegEx();

	@Nullable
	String getDefaultSiteTitle();

	boolean isActivationViaOptInEnabled();

	boolean isClientLoggingEnable();

	String defaultLanguage();

	Property getImportPersonsEnabledProperty();

	/**
	 * Are users required to accept the terms of service.
	 */
	boolean isTermsAcceptanceRequired();

	/**
	 * Guava immutable list, so callers cannot add or remove fields on the returned value.
	 */
	ImmutableList<String> getModificationRestrictedPersonFields();

	ImmutableSet<String> getHiddenPersonFields();

	boolean isPasswordResetEnabled();

	Property getNewChatMessagesEmailSenderCronExpr();

	Property getCleanupChatsAfter();

	Property getCleanupWikiAfter();

	List<String> getMailReceivingRolesWhenProfileBlockedList();

	ImmutableList<String> getConfiguredRegisterPersonFields();

	boolean isBlockUserAfterRegistrationEnabled();

	/**
	 * Indicates if enforcing device lock is enabled.
	 * @return true if device lock is enabled; false otherwise.
	 */
	boolean isDeviceLockRequired();

	int getDataRetentionMinimumTime();
	Property getDataRetentionDeleteTaskCronExpr();
	Property getImportUserGroupsEnabled();
	@Nullable
	String getFailedImportResultRecipient();

	/**
	 * Cron expression for the history compactor.
	 */
	Property getHistoryCompactorCron();

	/**
	 * Cron expression for notification mails.
	 */
	@Nullable
	String getNotificationMailCron();

	Property getNotificationMailCronProperty();

	/**
	 * Maximum allowed size for files, which will be uploaded to the drive
	 */
	Property driveUploadMaxFileSize();

	/**
	 * MIME types, which are allowed to be uploaded to the drive.
	 */
	Property driveUploadAllowedMimeTypes();

	Property getAdaSSOConfigEnabled();

	/**
	 * Whether user impersonation is enabled.
	 */
	boolean isUserImpersonationEnabled();

	/**
	 * The time interval before news are actually deleted.
	 */
	Property getNewsDeletionDelay();

	/**
	 * The time interval before files are actually deleted.
	 */
	Property getDriveDeletionDelay();

	/**
	 * Returns a Property despite the is- prefix; the flag has to be read from that Property.
	 */
	Property isScimEnabled();

	/**
	 * Set true in order to make the public Api Menu visible.
	 */
	Property getIsPublicApiMenuEnabled();

	/**
	 * Whether the antivirus feature is enabled.
	 * @return property indicating whether antivirus scanning is enabled
	 */
	Property isAntivirusEnabled();

	/**
	 * Exposed both as a Property and, below, as a plain boolean.
	 */
	Property getSubdomainsEnabledProperty();

	boolean isSubdomainsEnabled();

	boolean isMobileEditWikiArticleEnabled();

	Property getWikiApprovalProcessEnabledProperty();

	boolean isWikiApprovalProcessEnabled();

	Property getPinMessagesEnabled();

	/**
	 * Whether news archiving is enabled.
	 */
	boolean isNewsArchiveEnabled();
	/**
	 * Property counterpart next to the boolean isNewsArchiveEnabled.
	 */
	Property isNewsArchiveEnabledProperty();
}
