/*
 * Search result badge for a chat that adds the chat type to the common badge data. It goes to the
 * chat branch of the badge visitor, and to the generic badge branch of the federated visitor.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.chat.shared.model.ChatType;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChatSearchResultBadgeModel extends AbstractSearchResultBadgeModel<ChatId, ItemType> {

  private static final long serialVersionUID = 1L;

  private ChatType _chatType;

  /**
   * Null until setChatType is called.
   */
  @CheckForNull
  public ChatType getChatType() {
    return _chatType;
  }

  public void setChatType(final ChatType chatType) {
    _chatType = chatType;
  }

  @Override
  public <R> R visit(final SearchResultBadgeVisitor<R> visitor) {
    return visitor.visitChat(this);
  }

  @Override
  public <V> V invite(final FederatedSearchResultEntryVisitor<V> visitor) {
    return visitor.visitSearchResultBadgeModel(this);
  }

  @Nonnull
  @Override
  protected MoreObjects.ToStringHelper toStringHelper() {
    // Extends the base description so the chat type appears after the found-in fields and dates.
    return super.toStringHelper()
                .add("chatType", _chatType);
  }
}
