/*
 * A suggestion entry for a conversation, keyed by ConversationId and ItemType, that routes
 * SearchSuggestModelVisitor dispatch to visitConversation.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.message.shared.model.ConversationId;

public class ConversationSuggest extends SuggestModel<ConversationId, ItemType> {

	private static final long serialVersionUID = 1L;

	@Override
	public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
		return visitor.visitConversation(this);
	}

}
