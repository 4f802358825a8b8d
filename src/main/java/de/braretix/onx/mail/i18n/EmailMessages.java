/*
 * Declares the translatable texts for blocked-person notices, e-mail confirmation, password reset
 * and unread chat message digests. Arguments fill the numbered {n} slots of each default pattern
 * in order. Singular wording has its own methods (oneNewMessage...), so the count-taking methods
 * carry the plural wording.
 */
package de.braretix.onx.mail.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import de.braretix.propeye.property.Properties.DefaultValue;

import javax.annotation.Nonnull;

@Properties.KeyPrefix(EmailMessages.EMAIL_MESSAGES_PREFIX)
@DynamicI18n.DynamicI18nDictionaryName("EmailMessages")
public interface EmailMessages extends DynamicPropertyMessages {
  /**
   * Referenced by the KeyPrefix annotation on the interface, so the annotation and this constant
   * always hold the same prefix.
   */
  public static final String EMAIL_MESSAGES_PREFIX = "Email/Messages/";

  @DefaultValue("{0} has been blocked.")
  @Nonnull
  String personHasBeenBlocked(@Nonnull String fullName);

  @DefaultValue("Confirm your email address for {0}")
  @Nonnull
  String confirmEmailForPlattform(@Nonnull String platform);

  @DefaultValue("On {0} a new password for your account has been requested.")
  @Nonnull
  String newPasswordRequested(@Nonnull String lastRequest);

  @DefaultValue("Your account is inactive, you can change your password, but you will be unable to login!")
  @Nonnull
  String inactiveUserWarning();

  /**
   * count fills {0} and title fills {1}, so (3, "Team") gives "3 new messages in conversation
   * Team.".
   */
  @DefaultValue("{0} new messages in conversation {1}.")
  @Nonnull
  String newMessagesInConversation(final int count,
      @Nonnull final String title);

  /**
   * The doubled apostrophe in the pattern prints as a single one, so a count of 5 yields "You've
   * got 5 unread messages".
   */
  @DefaultValue("You''ve got {0} unread messages")
  @Nonnull
  String newMessagesInChatsSubject(final long count);

  @DefaultValue("One new message in conversation {0}.")
  @Nonnull
  String oneNewMessageInConversation(@Nonnull String title);

  @DefaultValue("and {0} additional new messages.")
  @Nonnull
  String andNumberOfAdditionalUnreadMessages(int count);

  @DefaultValue("You got new messages.")
  @Nonnull
  String multipleNewMessagesInConversationHeadline();

  @DefaultValue("You''ve got {0} unread messages")
  @Nonnull
  String multipleNewMessagesInChatsHeadline(long count);

  @DefaultValue("Unknown user")
  @Nonnull
  String unknownUser();

  @DefaultValue("You got one new message.")
  @Nonnull
  String oneNewMessageInConversationHeadline();

  /**
   * Here the slot order follows the parameter order: title goes into the quoted {0} and count into
   * {1}, so ("Team", 4) gives "In the chat "Team" are 4 messages waiting for you.".
   */
  @DefaultValue("In the chat \"{0}\" are {1} messages waiting for you.")
  @Nonnull
  String multipleNewMessagesInConversationText(@Nonnull String title,
      int count);

  @DefaultValue("In the chat \"{0}\" is one message waiting for you.")
  @Nonnull
  String oneNewMessageInConversationText(@Nonnull String title);

  @DefaultValue("There are messages waiting for you:")
  @Nonnull
  String newMessagesInChatsText();

  @DefaultValue("Read messages")
  @Nonnull
  String newMessagesInConversationButton();

  @DefaultValue("Open Connect App")
  @Nonnull
  String newMessagesInChatsButton();

  @DefaultValue("For privacy reasons we do not show the content of the chat messages here.")
  @Nonnull
  String messageContentPrivacyReasons();

  @DefaultValue("Read >")
  @Nonnull
  String readNotification();

}
