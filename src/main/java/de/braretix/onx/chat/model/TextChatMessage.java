/*
 * Chat message carrying plain text whose type is always CHAT_MESSAGE. Visitors reach it through
 * apply, and toString builds on the parent's helper before adding the text.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class TextChatMessage extends ChatMessage {
  private final String _message;

  /**
   * The text is stored as given. The parent receives the conversation before the type and sender,
   * so the argument order differs from this constructor's.
   */
  public TextChatMessage(ChatMessageId id, ProfileId sentFrom, String message, ConversationId conversationId, DateTime createDate) {
    super(id, conversationId, ChatMessageType.CHAT_MESSAGE, sentFrom, createDate);
    _message = message;
  }

  @Nonnull
  public String getMessage() {
    return _message;
  }
  
  @Override
  public <T> T apply(ChatMessageVisitor<T> visitor) {
    return visitor.visitTextChatMessage(this);
  }

  @Override
  public String toString() {
    return toString(MoreObjects.toStringHelper(this)).toString();
  }

  /**
   * The parent's fields come first in the helper, and the message text is appended after them.
   */
  @Override
  public MoreObjects.ToStringHelper toString(MoreObjects.ToStringHelper helper) {
    return super.toString(helper)
        .add("message", _message);
  }
}
