/*
 * Resolves chat ids to chat items without any lookup, so every requested id yields a ChatItem that
 * wraps that id.
 */
package de.braretix.onx.chat.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.chat.business.ChatItemHandler;
import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ChatItemHandlerImpl implements ChatItemHandler {

 /**
  * {@inheritDoc}
  */
 @Override
 public Map<ChatId, ChatItem> getByIds(final ImmutableSet<ChatId> ids) {
	// Maps.asMap returns a live view over the id set, so the function runs on each get and builds
	// a new ChatItem every time instead of caching one.
	return Maps.asMap(ids, new NullPermeableFunction<ChatId, ChatItem>() {

	 @Override
	 protected ChatItem applySafe(final ChatId id) {
		return new ChatItem(id);
	 }
	});
 }

}
