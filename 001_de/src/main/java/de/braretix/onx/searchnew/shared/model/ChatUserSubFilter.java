package de.braretix.onx.searchnew.shared.model;

/**
 * Dispatches to the visitor's chat-user method; both constants share it.
 */
public enum ChatUserSubFilter implements SubFilter {
	CHAT_USER, NON_CHAT_USER;

	@Override
	public <T> T accept(final SubFilterVisitor<T> visitor) {
		return visitor.visitChatUserSubFilter(this);
	}
}
