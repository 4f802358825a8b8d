/*
 * Declares a getter-only contract for server-side settings, adding its own getters to those
 * inherited from MigrationSettings, FavIconSettings and FileSettings. Some getters return plain
 * values such as flags, strings, Patterns or immutable collections, while others return a Property
 * object instead of a resolved value. Nullness annotations mark which results callers may rely on
 * and which they must check first.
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
     * Interface fields are implicitly public, static and final, so this constant is shared by
     * every implementation.
     */
    String BASEPATH = "Settings";

    boolean isEmailEnabled();

    /**
     * The Nonnull annotation means implementations must never return null here.
     */
    @Nonnull
    TimeZone getDefaultTimeZone();

    String getRegisterEmailPattern();

    String getEmailPattern();

    /**
     * Both a String and a Pattern getter are declared for each email pattern; the interface itself
     * does not tie the two together.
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

    /**
     * May return null, so callers must check before using it.
     */
    @CheckForNull
    String getFailedImportResultRecipient();

    /** Whether a password reset code mail is sent after a user has registered. */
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

    Property isScimEnabled();

    Property getAiAssistantAllowedProperty();

    boolean isAiAssistantAllowed();

    Property getIsPublicApiMenuEnabled();

    Property isAntivirusEnabled();

    boolean isMobileEditWikiArticleEnabled();
    boolean isHybridSearchEnabled();

    /**
     * Implicitly public, static and final, so it is a compile-time constant readable without an
     * instance.
     */
    static final int MAX_IMAGE_DIMENSIONS = 12000;
}
