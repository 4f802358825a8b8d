/*
 * Declares the localizable texts shown for chat events: group creation, title changes, members
 * being added, removed or leaving, and labels for deleted, deactivated or blocked users. Each
 * method maps to a property under the Chat/Messages/ key prefix, and the annotation gives its
 * default English text. Numbered placeholders line up with the parameters in order. Separate
 * variants cover whether the reader is the actor, whether a title exists, one versus several
 * affected people, and whether removed people remain through a People group.
 */
package de.braretix.onx.chat.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@Properties.KeyPrefix("Chat/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("ChatMessages")
@ParametersAreNonnullByDefault
public interface ChatMessages extends DynamicPropertyMessages {
  @Nonnull
  @Properties.DefaultValue("You created the group \"{0}\"")
  String youCreatedTheConversation(final String title);

  @Nonnull
  @Properties.DefaultValue("{0} created the group \"{1}\"")
  String someoneCreatedTheConversation(final String name, final String title);

  @Nonnull
  @Properties.DefaultValue("You created this group")
  String youCreatedTheConversationWithoutTitle();

  @Nonnull
  @Properties.DefaultValue("{0} created this group")
  String someoneCreatedTheConversationWithoutTitle(String name);

  /**
   * The third-person form puts the actor first as {0}, which shifts the titles to {1} and {2}.
   */
  @Nonnull
  @Properties.DefaultValue("You have changed the group title from \"{0}\" to \"{1}\"")
  String youChangedTitle(String oldTitle, String newTitle);

  @Nonnull
  @Properties.DefaultValue("{0} has changed the group title from \"{1}\" to \"{2}\"")
  String someoneChangedTitle(String adder, String oldTitle, String newTitle);

  @Nonnull
  @Properties.DefaultValue("You were added by {0}")
  String youWereAddedBy(final String adder);

  @Nonnull
  @Properties.DefaultValue("You were removed by {0}")
  String youWereRemovedBy(final String remover);

  /**
   * The ViaUserGroups variants are for removals where the person keeps access through a People
   * group, so the text adds that note instead of implying the chat was lost.
   */
  @Nonnull
  @Properties.DefaultValue("You were removed by {0} but still participate in this chat via a People group.")
  String youWereRemovedButStayViaUserGroups(final String remover);

  @Nonnull
  @Properties.DefaultValue("{0} was added by {1}")
  String oneWasAddedBy(final String added, final String adder);

  @Nonnull
  @Properties.DefaultValue("{0} was removed by {1}")
  String oneWasRemovedBy(final String removed, final String remover);

  @Nonnull
  @Properties.DefaultValue("{0} was removed by {1} but still participates in this chat via a People group.")
  String oneWasRemovedByButStaysViaUserGroups(final String removed, final String remover);

  /**
   * Plural forms take all affected names as one string argument, so joining them is left to the
   * caller.
   */
  @Nonnull
  @Properties.DefaultValue("{0} were added by {1}")
  String someWereAddedBy(final String added, final String adder);

  @Nonnull
  @Properties.DefaultValue("{0} were removed by {1}")
  String someWereRemovedBy(final String removed, final String remover);

  @Nonnull
  @Properties.DefaultValue("{0} were removed by {1}. You still participate in this chat via a People group.")
  String someWereRemovedButCurrentUserStaysViaUserGroup(final String removed, final String remover);

  @Nonnull
  @Properties.DefaultValue("{0} were removed by {1}. Some of them still participate in this chat via a People group.")
  String someWereRemovedButSomeStayViaUserGroup(final String removed, final String remover);

  /**
   * Here count is the number of names left out. With added "A", count 3 and adder "B", the default
   * reads "A and 3 more were added by B".
   */
  @Nonnull
  @Properties.DefaultValue("{0} and {1} more were added by {2}")
  String someAndNMoreWereAddedBy(final String added, final Long count, final String adder);

  @Nonnull
  @Properties.DefaultValue("{0} and {1} more were removed by {2}")
  String someAndNMoreWereRemovedBy(final String removed, final Long count, final String remover);

  @Nonnull
  @Properties.DefaultValue("{0} and {1} more were removed by {2}. You still participate in this chat via a People group.")
  String someAndNMoreWereRemovedButCurrentUserStaysViaUserGroups(final String removed, final Long count, final String remover);

  @Nonnull
  @Properties.DefaultValue("{0} and {1} more were removed by {2}. Some of them still participate in this chat via a People group.")
  String someAndNMoreWereRemovedButSomeStayViaUserGroup(final String removed, final Long count, final String remover);

  @Nonnull
  @Properties.DefaultValue("{0} deleted the chat")
  String chatWasDeleted(final String someone);

  /**
   * {0} is the person who left, passed as the remover argument.
   */
  @Nonnull
  @Properties.DefaultValue("{0} left the chat")
  String oneLeftTheChat(final String remover);

  @Nonnull
  @Properties.DefaultValue("{0} left the chat, but continues to participate via a People group")
  String oneLeftTheChatButStaysViaUserGroup(final String remover);

  @Nonnull
  @Properties.DefaultValue("You left the chat")
  String youLeftTheChat();

  @Nonnull
  @Properties.DefaultValue("You left the chat, but continue to participate via a People group")
  String youLeftTheChatButStayViaUserGroup();

  /**
   * With sender "Ann" and message "Hi", the default gives "Ann: Hi".
   */
  @Nonnull
  @Properties.DefaultValue("{0}: {1}")
  String withPrefix(String sender, String message);

  @Nonnull
  @Properties.DefaultValue("and")
  String and();

  @Nonnull
  @Properties.DefaultValue("you")
  String you();

  /**
   * This has the same default as you() but its own key, so languages that inflect the pronoun for
   * the dative case can translate it differently.
   */
  @Nonnull
  @Properties.DefaultValue("you")
  String youDative();

  @Nonnull
  @Properties.DefaultValue("me")
  String me();

  @Nonnull
  @Properties.DefaultValue("Deleted User")
  String deletedUser();

  /**
   * These forms wrap an existing name, so "Ann" becomes "Blocked: Ann". deletedUser has no name to
   * wrap and stands alone.
   */
  @Nonnull
  @Properties.DefaultValue("Deactivated: {0}")
  String deactivatedUser(final String name);

  @Nonnull
  @Properties.DefaultValue("Blocked: {0}")
  String blockedUser(final String name);

  @Nonnull
  @Properties.DefaultValue("Deactivated and blocked: {0}")
  String deactivatedAndBlockedUser(final String name);

  @Nonnull
  @Properties.DefaultValue("A deleted user was removed from this chat.")
  String deletedPersonWasRemovedFromChat();

  @Nonnull
  @Properties.DefaultValue("Message Deleted")
  String deletedMessage();

  @Nonnull
  @Properties.DefaultValue("Public (all users)")
  String allUsersUserGroupName();

  /**
   * A deleted group has no name to show, so this text and deletedUserGroup take no arguments.
   */
  @Nonnull
  @Properties.DefaultValue("A deleted user group was removed from this chat.")
  String deletedUserGroupWasRemovedFromChat();

  @Nonnull
  @Properties.DefaultValue("Deleted group")
  String deletedUserGroup();
}
