/*
 * Suggestion entry for a chat, keyed by ChatId, which only sends a suggestion visitor to its chat
 * branch.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.container.shared.model.ItemType;

public class ChatSuggest extends SuggestModel<ChatId, ItemType> {
  private static final long serialVersionUID = 1L;

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitChat(this);
  }
}
