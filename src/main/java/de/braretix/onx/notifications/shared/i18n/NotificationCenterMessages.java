/*
 * Declares the notification center's localized texts: each method maps to a key under the
 * "NotificationCenter/" prefix in the "NotificationCenter" dynamic dictionary and carries an
 * English default. Parameters fill the numbered placeholders by position, so {0} is the first
 * argument and {1} the second. Most notification kinds come as a title and text pair, and the text
 * methods take the names of the people and items involved.
 */
package de.braretix.onx.notifications.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@Properties.KeyPrefix("NotificationCenter/")
@DynamicI18n.DynamicI18nDictionaryName("NotificationCenter")
public interface NotificationCenterMessages extends DynamicPropertyMessages {
    /**
     * With requesterDisplayName "Ann" the default yields: Ann wants to add you as a contact.
     */
    @Properties.DefaultValue("{0} wants to add you as a contact.")
    @Nonnull
    String contactRequestText(String requesterDisplayName);

    @Properties.DefaultValue("New contact request")
    @Nonnull
    String contactRequestTitle();

    @Properties.DefaultValue("{0} accepted your invitation and registered.")
    @Nonnull
    String invitedUserRegisteredText(String userDisplayName);

    @Properties.DefaultValue("New registration")
    @Nonnull
    String invitedUserRegisteredTitle();

    @Properties.DefaultValue("Contact accepted")
    @Nonnull
    String contactRequestAcceptedTitle();

    @Properties.DefaultValue("{0} accepted your contact request.")
    @Nonnull
    String contactRequestAcceptedText(String displayName);

    @Properties.DefaultValue("Removal from chat")
    @Nonnull
    String removedFromConversationTitle();

    /**
     * Argument order matters: creatorDisplayName fills {0} and conversationName fills the quoted
     * {1}, e.g. Ann removed you from the chat "Team".
     */
    @Properties.DefaultValue("{0} removed you from the chat \"{1}\".")
    @Nonnull
    String removedFromConversationText(String creatorDisplayName, String conversationName);

    @Properties.DefaultValue("New task")
    @Nonnull
    String taskAssignedTitle();

    @Properties.DefaultValue("{0} assigned the task \"{1}\" to you.")
    @Nonnull
    String taskAssignedText(String senderName, String taskName);

    /**
     * Shares its default text with driveShareAccessGrantTitle, so both kinds read alike under the
     * defaults.
     */
    @Properties.DefaultValue("New access authorization")
    @Nonnull
    String addedToTaskListTitle();

    @Properties.DefaultValue("{0} granted you access to the list \"{1}\".")
    @Nonnull
    String addedToTaskListText(String senderName, String taskListName);

    @Properties.DefaultValue("{0} has deleted the chat \"{1}\".")
    @Nonnull
    String conversationDeletedText(String senderName, String conversationNameSnapshot);

    @Properties.DefaultValue("Chat deleted")
    @Nonnull
    String conversationDeletedTitle();

    @Properties.DefaultValue("{0} has requested access to the share \"{1}\".")
    @Nonnull
    String driveShareAccessRequestText(String senderName, String driveShareNameSnapshot);

    @Properties.DefaultValue("Share access request")
    @Nonnull
    String driveShareAccessRequestTitle();

    @Properties.DefaultValue("{0} granted you access to the share \"{1}\".")
    @Nonnull
    String driveShareAccessGrantText(String senderName, String driveShareNameSnapshot);

    @Properties.DefaultValue("New access authorization")
    @Nonnull
    String driveShareAccessGrantTitle();

    /**
     * This headline and the next form a pair, one worded for several notifications and one for a
     * single notification.
     */
    @Properties.DefaultValue("These notifications are waiting for you:")
    @Nonnull
    String notificationMailHeadlineMultipleNotifications();

    @Properties.DefaultValue("This notification is waiting for you:")
    @Nonnull
    String notificationMailHeadlineSingleNotifications();

    /**
     * accountName fills {0}, e.g. "Ann" gives: New notifications | Ann
     */
    @Properties.DefaultValue("New notifications | {0}")
    @Nonnull
    String notificationMailSubject(String accountName);

    /**
     * Takes no arguments; its default fills the place where an app's name would go.
     */
    @Properties.DefaultValue("App no longer available")
    @Nonnull
    String notificationMailUnknownAppName();

    @Properties.DefaultValue("Show my notifications")
    @Nonnull
    String notificationMailButtonText();

    /**
     * Unlike the text below, this title takes the document name as {0}, while
     * newCommentOnSubscribedDocumentText places it second as {1}.
     */
    @Properties.DefaultValue("New comment on the file \"{0}\"")
    @Nonnull
    String newCommentOnSubscribedDocumentTitle(String documentNameSnapshot);

    @Properties.DefaultValue("{0} commented on the file \"{1}\".")
    @Nonnull
    String newCommentOnSubscribedDocumentText(String senderName, String documentNameSnapshot);
}
