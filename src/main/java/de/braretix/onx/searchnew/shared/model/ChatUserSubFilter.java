/*
 * Enumerates two chat-user sub-filter values and sends each to
 * SubFilterVisitor.visitChatUserSubFilter; FROM_NAME looks a string up in the index built from
 * values() and returns null for any string not in it.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Functions;

import de.braretix.onx.common.shared.util.Enums2;

public enum ChatUserSubFilter implements SubFilter {
	CHAT_USER, NON_CHAT_USER;

	public static final Function<String, ChatUserSubFilter> FROM_NAME = Functions.forMap(Enums2.index(values()), null);

	@Override
	public <T> T accept(final SubFilterVisitor<T> visitor) {
		return visitor.visitChatUserSubFilter(this);
	}
}
