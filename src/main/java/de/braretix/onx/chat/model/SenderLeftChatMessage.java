/*
 * Chat message recording that its sender left a conversation, with a flag saying whether the
 * sender still belongs through a user group. Visitors reach it through apply, and the toString
 * chain adds that flag after the parent's fields.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

public class SenderLeftChatMessage extends ChatMessage {
  private final boolean _senderIsStayingInUserGroup;

  /**
   * Unlike TextChatMessage, the type is passed in rather than fixed. The parent constructor takes
   * the conversation before the type and sender, so the arguments are reordered here.
   */
  @ParametersAreNonnullByDefault
  public SenderLeftChatMessage(ChatMessageId id, ProfileId sentFrom, ChatMessageType type, boolean senderIsStayingInUserGroup, ConversationId conversationId, DateTime createDate) {
    super(id, conversationId, type, sentFrom, createDate);
    _senderIsStayingInUserGroup = senderIsStayingInUserGroup;
  }

  public boolean getSenderIsStayingInUserGroup() {
    return _senderIsStayingInUserGroup;
  }

  @Override
  public <T> T apply(ChatMessageVisitor<T> visitor) {
    return visitor.visitSenderLeftChatMessage(this);
  }

  @Override
  public String toString() {
    return toString(MoreObjects.toStringHelper(this)).toString();
  }

  /**
   * The parent fills the shared helper first, so the flag is printed last.
   */
  @Override
  public MoreObjects.ToStringHelper toString(MoreObjects.ToStringHelper helper) {
    return super.toString(helper)
        .add("senderIsStayingInUserGroup", _senderIsStayingInUserGroup);
  }
}
