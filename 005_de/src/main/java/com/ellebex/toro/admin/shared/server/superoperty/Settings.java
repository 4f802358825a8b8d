/*
 * Declares getters for application settings and merges migration, favicon and file settings into
 * one type. Most members are abstract, and one default method supplies a language tag. Some
 * settings are returned as resolved values such as booleans, ints, strings, patterns or immutable
 * collections, and others as Property objects. A few settings appear in both forms, such as the
 * notification mail cron and subdomains.
 */
package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.Property;
import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.TimeZone;

import java.util.Locale;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

public interface Settings extends MigrationSettings, FavIconSettings, FileSettings {

    /**
     * Fields declared in an interface are implicitly public, static and final, so every
     * implementation shares this constant.
     */
    public static final String BASEPATH = "Settings";

    boolean isEmailEnabled();

    TimeZone getDefaultTimeZone();
    @Nullable String getRegisterEmailPattern();
    @Nullable String getEmailPattern();
    Pattern getRegisterEmailPatternRegEx();
    Pattern getEmailPatternRegEx();
    @Nullable String getDefaultSiteTitle();

    boolean isClientLoggingEnable();

    /**
     * Returns "de", the language tag of Locale.GERMAN, unless an implementation overrides it.
     */
    default String defaultLanguage() {
        return Locale.GERMAN.toLanguageTag();
    }

    Property getImportPersonsEnabledProperty();

    boolean isTermsAcceptanceRequired();

    public ImmutableList<String> getModificationRestrictedPersonFields();

    ImmutableSet<String> getHiddenPersonFields();

    boolean isPasswordResetEnabled();

    /**
     * Cron expressions and cleanup periods are handed out as Property objects rather than as
     * resolved values.
     */
    Property getNewChatMessagesEmailSenderCronExpr();
    Property getCleanupChatsAfter();
    Property getCleanupWikiAfter();
    ImmutableList<String> getConfiguredRegisterPersonFields();

    boolean isDeviceLockRequired();

    int getDataRetentionMinimumTime();
    Property getDataRetentionDeleteTaskCronExpr();

    Property getImportUserGroupsEnabled();
    @Nullable String getFailedImportResultRecipient();
    Property getHistoryCompactorCron();

    public @Nullable String getNotificationMailCron();
    public Property getNotificationMailCronProperty();

    /**
     * Fixed in code rather than read from a property, so changing it requires a code change.
     */
    int MAX_IMAGE_DIMENSIONS = 12000;
    Property driveUploadMaxFileSize();
    Property driveUploadAllowedMimeTypes();

    Property getAdaSSOConfigEnabled();

    boolean isUserImpersonationEnabled();

    Property getNewsDeletionDelay();

    Property getDriveDeletionDelay();

    Property getDefaultDeletionDelay();

    Property isScimEnabled();

    Property getIsPublicApiMenuEnabled();

    Property isAntivirusEnabled();
    Property getSubdomainsEnabledProperty();
    boolean isSubdomainsEnabled();

    boolean isMobileEditWikiArticleEnabled();

    Property getWikiApprovalProcessEnabledProperty();

    boolean isWikiApprovalProcessEnabled();

    boolean isNewsArchiveEnabled();
    Property isNewsArchiveEnabledProperty();

    Property isBigFooterPageEnabled();
}
