/*
 * Declares a settings contract that extends migration, favicon and file settings, so a single
 * implementing object answers for all four groups. Every member here is either a no-argument
 * accessor or a constant, so callers only read settings through it. Some settings are returned as
 * plain values and others as Property objects. A few names come in pairs, such as the email
 * patterns as String and as Pattern.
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
     * Fields declared in an interface are implicitly public, static and final, so this is a shared
     * constant and not per-implementation state.
     */
    String BASEPATH = "Settings";

    boolean isEmailEnabled();

    @Nonnull
    public TimeZone getDefaultTimeZone();

    String getRegisterEmailPattern();

    String getEmailPattern();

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

    /**
     * As a compile-time constant this value is inlined into calling classes, so changing it means
     * recompiling those callers too.
     */
    public static final int MAX_IMAGE_DIMENSIONS = 4000;

    ImmutableList<String> getModificationRestrictedPersonFields();

    ImmutableSet<String> getHiddenPersonFields();

    boolean isPasswordResetEnabled();

    boolean isAdfsEnabled();

    Property isAdfsEnabledProperty();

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

    /**
     * Marked as possibly null, so callers must check the result before using it.
     */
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

    Property isPublicAPIEnabled();

    Property isScimEnabled();
}
