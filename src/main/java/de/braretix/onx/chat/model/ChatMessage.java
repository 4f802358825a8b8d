/*
 * The base chat message: id, conversation, type, sender and creation time, exposed as a container
 * Item whose parent is its conversation. Subclasses add payloads and override apply, so a
 * ChatMessageVisitor reaches the visit method for the concrete class. toString builds through the
 * overridable toString(helper), which subclasses extend by calling the base first. Static
 * functions pull out the conversation id, the id or the create date, for use where Guava functions
 * are expected.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ChatMessage implements Item<ChatMessageId> {
  public static final NullPermeableFunction<ChatMessage, ConversationId> TO_CONVERSATION_ID = new NullPermeableFunction<ChatMessage, ConversationId>() {
    @Override
    protected ConversationId applySafe(final ChatMessage message) {
      return message.getConversationId();
    }
  };
  public static final NullPermeableFunction<ChatMessage, ChatMessageId> TO_ID = new NullPermeableFunction<ChatMessage, ChatMessageId>() {
    @Override
    protected ChatMessageId applySafe(final ChatMessage message) {
      return message.getId();
    }
  };
  /**
   * Declared as a plain Guava Function even though it is built as a NullPermeableFunction, so
   * callers see only the Function type.
   */
  public static final Function<ChatMessage, DateTime> TO_CREATE_DATE = new NullPermeableFunction<ChatMessage, DateTime>() {
    @Override
    protected DateTime applySafe(final ChatMessage message) {
      return message.getCreateDate();
    }
  };
  private final ChatMessageId _id;

  private final ConversationId _conversationId;
  private final DateTime _createDate;
  private final ProfileId _sentFrom;
  private final ChatMessageType _type;

  public ChatMessage(final ChatMessageId id,
                     final ConversationId conversationId,
                     final ChatMessageType type,
                     final ProfileId sentFrom,
                     final DateTime createDate) {
    _id = id;
    _conversationId = conversationId;
    _sentFrom = sentFrom;
    _type = type;
    _createDate = createDate;
  }

  @Override
  @Nonnull
  public ChatMessageId getId() {
    return _id;
  }

  @Nonnull
  public ConversationId getConversationId() {
    return _conversationId;
  }

  @Nonnull
  public ChatMessageType getType() {
    return _type;
  }

  @Nonnull
  public ProfileId getSentFrom() {
    return _sentFrom;
  }

  @Nonnull
  public DateTime getCreateDate() {
    return _createDate;
  }

  /**
   * Uses the conversation id as the parent item id, which places each message under its
   * conversation in the container model.
   */
  @Override
  public ItemId getParentId() {
    return _conversationId;
  }

  /**
   * A chat message reports no module type and returns null here.
   */
  @Override
  public ComponentType getModuleType() {
    return null;
  }

  @Override
  public <T> T accept(final ItemVisitor<T> v) {
    return v.visit(this);
  }

  /**
   * This is not an interface method. Subclasses override it so that double dispatch picks the
   * visit method for their own class, and a subclass without an override falls back to
   * visitChatMessage.
   */
  @Nonnull
  public <T> T apply(final ChatMessageVisitor<T> visitor) {
    return visitor.visitChatMessage(this);
  }

  @Override
  public String toString() {
    final MoreObjects.ToStringHelper sb = MoreObjects.toStringHelper(this);
    return toString(sb).toString();
  }

  /**
   * Adds the base fields to the given helper and returns that same helper, so subclasses can call
   * this first and append their own fields to a single output.
   */
  @Nonnull
  public MoreObjects.ToStringHelper toString(@Nonnull final MoreObjects.ToStringHelper sb) {
    sb.add("id", _id);
    sb.add("conversationId", _conversationId);
    sb.add("type", _type);
    sb.add("sentFrom", _sentFrom);
    sb.add("createDate", _createDate);
    return sb;
  }

  /**
   * One method per message class. Adding a message subclass means adding a method here, and every
   * visitor implementation must then supply it.
   */
  @ParametersAreNonnullByDefault
  public interface ChatMessageVisitor<T> {
    @Nonnull
    T visitChatMessage(ChatMessage chatMessage);

    @Nonnull
    T visitAffectedParticipantsChatMessage(AffectedParticipantsChatMessage affectedParticipantsChatMessage);

    @Nonnull
    T visitAttachmentChatMessage(AttachmentChatMessage attachmentChatMessage);

    @Nonnull
    T visitConversationCreatedChatMessage(ConversationCreatedChatMessage conversationCreatedChatMessage);

    @Nonnull
    T visitConversationTitleChangedChatMessage(ConversationTitleChangedChatMessage conversationTitleChangedChatMessage);

    @Nonnull
    T visitTextChatMessage(TextChatMessage textChatMessage);

    @Nonnull
    T visitSenderLeftChatMessage(SenderLeftChatMessage senderLeftChatMessage);
  }
}
