/*
 * Declares the accessors for server-wide settings and inherits the migration, favicon and file
 * setting contracts. Some settings come back as plain values and others as Property objects. A few
 * appear in more than one form, such as the notification mail cron, the AI assistant flag and the
 * email patterns, which exist as text and as Pattern.
 */
package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.Property;
import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.TimeZone;

import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface Settings extends MigrationSettings, FavIconSettings, FileSettings {
    /**
     * Interface fields are implicitly public, static and final, so every implementation and caller
     * shares this one limit.
     */
    int MAX_IMAGE_DIMENSIONS = 12000;
    String BASEPATH = "Settings";

    /**
     * If emails are enabled.
     *
     * @return If emails are enabled.
     */
    boolean isEmailEnabled();

    /**
     * Implementations must never return null here, so callers can use the time zone without a null
     * check.
     */
    @Nonnull
    TimeZone getDefaultTimeZone();

    String getRegisterEmailPattern();

    String getEmailPattern();

    /**
     * This is the Pattern counterpart of getRegisterEmailPattern, so callers can match addresses
     * without compiling the text themselves.
     */
    Pattern getRegisterEmailPatternRegEx();

    Pattern getEmailPatternRegEx();

    String getDefaultSiteTitle();

    boolean isAdditionalTermsAcceptanceRequired();

    boolean isActivationViaOptInEnabled();

    boolean isClientLoggingEnable();

    @Nonnull
    String defaultLanguage();

    @Nonnull
    Property getImportPersonsEnabledProperty();

    boolean isTermsAcceptanceRequired();

    ImmutableList<String> getModificationRestrictedPersonFields();

    ImmutableSet<String> getHiddenPersonFields();

    boolean isPasswordResetEnabled();

    Property getNewChatMessagesEmailSenderCronExpr();

    Property getCleanupChatsAfter();

    Property getCleanupWikiAfter();

    List<String> getMailReceivingRolesWhenProfileBlockedList();

    Iterable<String> getCSVExportColumns();

    @Nonnull
    ImmutableList<String> getConfiguredRegisterPersonFields();

    boolean isBlockUserAfterRegistrationEnabled();

    boolean isDeviceLockRequired();

    int getDataRetentionMinimumTime();

    Property getDataRetentionDeleteTaskCronExpr();

    Property getImportUserGroupsEnabled();

    @CheckForNull
    String getFailedImportResultRecipient();

    boolean sendPasswordResetCodeMailAfterRegistration();

    Property getHistoryCompactorCron();

    String getNotificationMailCron();

    Property getNotificationMailCronProperty();

    Property driveUploadMaxFileSize();

    Property driveUploadAllowedMimeTypes();

    Property getAdaSSOConfigEnabled();

    boolean isUserImpersonationEnabled();

    Property getNewsDeletionDelay();

    Property getDriveDeletionDelay();

    /**
     * Despite the "is" prefix, this returns a Property rather than a boolean, so callers must read
     * the flag from it.
     */
    Property isScimEnabled();

    Property getAiAssistantAllowedProperty();

    boolean isAiAssistantAllowed();

    Property getIsPublicApiMenuEnabled();

    /**
     * This also returns a Property, not a boolean, despite its name.
     */
    Property isAntivirusEnabled();

    boolean isMobileEditWikiArticleEnabled();
}
