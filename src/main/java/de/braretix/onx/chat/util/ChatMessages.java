/*
 * Static helpers that inspect chat messages. One extracts text only from plain text messages. The
 * other decides whether a message concerns a given deleted participant, using the deletion flags
 * of the message type.
 */
package de.braretix.onx.chat.util;

import de.braretix.onx.chat.model.AffectedParticipantsChatMessage;
import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.chat.model.TextChatMessage;
import de.braretix.onx.common.shared.model.ProfileId;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ChatMessages {
  private ChatMessages() {
  }

  @Nonnull
  public static Optional<String> getText(final ChatMessage message) {
    if (message instanceof TextChatMessage) {
      return Optional.of(TextChatMessage.class.cast(message).getMessage());
    }
    return Optional.empty();
  }

  /**
   * When both deletion flags are set, any participant matches. With only one flag set, the method
   * checks either the sender or the affected set. With neither flag set, it returns false.
   */
  public static boolean isAboutDeletedParticipant(final ChatMessage message, final ProfileId deletedParticipant) {
    final ChatMessageType type = message.getType();
    final boolean allDeleted = type.isDeletionOfSender() && type.isDeletionOfOthers();
    if (allDeleted) {
      return true;
    } else if (type.isDeletionOfSender()) {
      return isSender(message, deletedParticipant);
    } else if (type.isDeletionOfOthers()) {
      return isAffectedParticipant(message, deletedParticipant);
    }
    return false;
  }

  private static boolean isSender(final ChatMessage message, final ProfileId user) {
    return Objects.equals(message.getSentFrom(), user);
  }

  /**
   * Messages that are not AffectedParticipantsChatMessage count as affecting nobody, so the check
   * is false for them.
   */
  private static boolean isAffectedParticipant(final ChatMessage message, final ProfileId user) {
    final Set<ProfileId> affectedParticipants = message instanceof AffectedParticipantsChatMessage
        ? ((AffectedParticipantsChatMessage) message).getAllAffectedPersonIds()
        : Collections.emptySet();
    return affectedParticipants.contains(user);
  }

}
