/*
 * Pairs a conversation id with the set of actions allowed on it. It is built in code, and toString
 * labels it with the class name.
 */
package de.braretix.connect.api.message.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ConversationAllowedActions {
	private final ConversationId _conversationId;
	private final ImmutableSet<Action> _allowedActions;

	public ConversationAllowedActions(final ConversationId conversationId, final ImmutableSet<Action> allowedActions) {
		_conversationId = conversationId;
		_allowedActions = allowedActions;
	}

	@Nonnull
	public ConversationId getConversationId() {
		return _conversationId;
	}

	@Nonnull
	public ImmutableSet<Action> getAllowedActions() {
		return _allowedActions;
	}

	@Override
	public String toString() {
		// Passing this makes the label the runtime class's simple name.
		return MoreObjects.toStringHelper(this)
			.add("conversationId", _conversationId)
			.add("allowedActions", _allowedActions)
			.toString();
	}
}
