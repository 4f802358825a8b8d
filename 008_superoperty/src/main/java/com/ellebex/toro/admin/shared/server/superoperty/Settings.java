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

/**
 * Implementations must also supply every member of MigrationSettings, FavIconSettings and
 * FileSettings, so adding a method to any of those breaks each implementer of this interface.
 */
public interface Settings extends MigrationSettings, FavIconSettings, FileSettings {
    public static final String BASEPATH = "Settings";
    public static final int MAX_IMAGE_DIMENSIONS = 4000;

    public boolean isEmailEnabled();

    @Nonnull
    public TimeZone getDefaultTimeZone();

    /**
     * E-Mail pattern to allow someone to register.
     */
    public String getRegisterEmailPattern();

    /**
     * E-Mail pattern to allow someone to receive an email from the system.
     */
    public String getEmailPattern();

    /**
     * Converts the {@link #getRegisterEmailPattern()} to a Regular Expression Pattern.
     */
    public Pattern getRegisterEmailPatternRegEx();

    /**
     * Converts the {@link #getEmailPattern()} to a Regular Expression Pattern.
     */
    public Pattern getEmailPatternRegEx();

    /**
     * The default title for the HTML site.
     */
    public String getDefaultSiteTitle();

    /**
     * Whether the user should accept additional terms during registration.
     */
    public boolean isAdditionalTermsAcceptanceRequired();

    /**
     * Whether the user needs to obtain an user-id, that will be sent to his email address.
     */
    public boolean isActivationViaOptInEnabled();

    /**
     * Whether client logging and debugging is enabled.
     */
    public boolean isClientLoggingEnable();

    /**
     * Default language of the project, e.g. "en".
     */
    @Nonnull
    public String defaultLanguage();

    /**
     * Toggle for "manual import"
     */
    @Nonnull
    public Property getImportPersonsEnabledProperty();

    public boolean isTermsAcceptanceRequired();

    public ImmutableList<String> getModificationRestrictedPersonFields();

    /**
     * Returns a set of all hidden fields of a Person.
     */
    public ImmutableSet<String> getHiddenPersonFields();

    /**
     * Defines if the "reset password" function is enabled or not.
     */
    public boolean isPasswordResetEnabled();

    /**
     * Whether integrating with ADFS as authentication service is enabled.
     *
     * @return true if ADFS is enabled, false otherwise.
     */
    public boolean isAdfsEnabled();

    /**
     * Counterpart of isAdfsEnabled(); this gives the Property, the other the boolean, so a change
     * to the ADFS setting must keep both in step.
     */
    public Property isAdfsEnabledProperty();

    public Property getNewChatMessagesEmailSenderCronExpr();

    public Property getCleanupChatsAfter();

    public Property getCleanupWikiAfter();

    public List<String> getMailReceivingRolesWhenProfileBlockedList();

    /**
     * Declared as Iterable, so callers can only iterate the columns, not index or count them
     * directly.
     */
    public Iterable<String> getCSVExportColumns();

    /**
     * Obtain the client polling interval in seconds
     *
     * @return the client polling interval in seconds
     */
    public int getClientPollingInterval();

    /**
     * Must not return null; with no configured fields, an empty list is expected.
     */
    @Nonnull
    public ImmutableList<String> getConfiguredRegisterPersonFields();

    /**
     * Defines if a new registered user need to be blocked.
     */
    public boolean isBlockUserAfterRegistrationEnabled();

    /**
     * Defines if a device lock is required.
     */
    public boolean isDeviceLockRequired();

    public int getDataRetentionMinimumTime();

    public Property getDataRetentionDeleteTaskCronExpr();

    /**
     * Defines the result mail recipient if there were failed rows or columns..
     */
    @CheckForNull
    public String getFailedImportResultRecipient();

    public boolean sendPasswordResetCodeMailAfterRegistration();

    public Property getHistoryCompactorCron();

    boolean superdriveEnabled();

    /**
     * Same cron setting as getNotificationMailCronProperty(), given here as a String; keep the two
     * consistent.
     */
    public String getNotificationMailCron();

    public Property getNotificationMailCronProperty();

    Property driveUploadMaxFileSize();

    Property driveUploadAllowedMimeTypes();

    Property getAdaSSOConfigEnabled();

    /**
     * Returns a boolean indicating that a user-impersonation API Endpoint is possible.
     */
    public boolean isUserImpersonationEnabled();

    Property getNewsDeletionDelay();

    Property getDriveDeletionDelay();

    /**
     * Unlike most is-methods here, this returns a Property rather than a boolean.
     */
    Property isScimEnabled();

    /**
     * Counterpart of isMFAEnabled(); both describe the same MFA setting.
     */
    Property getMFAEnabled();

    public boolean isMFAEnabled();

}
