package de.braretix.onx.mail.business.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Template file for the notification summary mail.
 */
@MailTemplatePath("notificationsummarymail/notificationsummarymail.ftl")
public interface NotificationListMailModel extends DefaultMetroMailModel {

    @Nonnull
    String getHeadline();

    int getAdditionalNotificationCount();

    @Nonnull
    String getButtonText();

    @Nonnull
    String getButtonUrl();

    @Nonnull
    ImmutableList<NotificationMailModel> getNotificationMailModels();

    /**
     * The timestamp is a preformatted string; the secondary text may be null.
     */
    interface NotificationMailModel {

        @Nonnull
        String getAppId();

        @Nonnull
        String getAppIconPath();

        @Nonnull
        String getAppBackgroundColor();

        @Nonnull
        String getAppName();

        @Nonnull
        String getTimestamp();

        @Nonnull
        String getTitle();

        /**
         * Name of the space or container the notification comes from; optional.
         */
        @CheckForNull
        String getContainerName();

        /**
         * Name of the person who caused the notification; optional.
         */
        @CheckForNull
        String getAuthorName();

        @Nonnull
        String getText();

        /**
         * Optional; templates must handle null.
         */
        @CheckForNull
        String getSecondaryText();
    }
}
