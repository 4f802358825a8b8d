/*
 * A chat message that carries exactly one file attachment. Its type is always
 * ATTACHMENT_CHAT_MESSAGE, set in the constructor. Visitors are dispatched to
 * visitAttachmentChatMessage, and toString appends the attachment after the base fields.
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
public class AttachmentChatMessage extends ChatMessage {
  private final ChatAttachment _attachment;

  public AttachmentChatMessage(final ChatMessageId id,
                               final ConversationId conversationId,
                               final ProfileId sentFrom,
                               final DateTime createDate,
                               final ChatAttachment attachment) {
    // Fixing the type here means an attachment message can only be built with the
    // ATTACHMENT_CHAT_MESSAGE type.
    super(id, conversationId, ChatMessageType.ATTACHMENT_CHAT_MESSAGE, sentFrom, createDate);
    _attachment = attachment;
  }

  @Nonnull
  public ChatAttachment getAttachment() {
    return _attachment;
  }

  @Override
  public <T> T apply(final ChatMessageVisitor<T> visitor) {
    return visitor.visitAttachmentChatMessage(this);
  }

  @Override
  public String toString() {
    final MoreObjects.ToStringHelper sb = MoreObjects.toStringHelper(this);
    return toString(sb).toString();
  }

  @Override
  public MoreObjects.ToStringHelper toString(final MoreObjects.ToStringHelper sb) {
    // The base adds its fields to sb and returns that same helper, so its return value can be
    // ignored here.
    super.toString(sb);
    sb.add("attachment", _attachment);
    return sb;
  }
}
