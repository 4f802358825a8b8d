package de.braretix.onx.monitoring.business.model;

import java.util.HashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Named internal queues which are monitored by on:x.
 */
@ParametersAreNonnullByDefault
public enum QueueName {

  /**
   * Indexing queue - see {@link de.braretix.onx.searchnew.business.SearchIndexService}
   */
  SEARCH_INDEX("search-index"),
  /**
   * Update event queue - see {@link de.braretix.onx.events.business.UpdateEventHandler}
   */
  UPDATE_EVENT("update-event"),
  /**
   * Part of the chat indexing - see {@link de.braretix.onx.message.search.business.ChatSearchService}
   */
  CHAT_SEARCH("chat-search"),
  /**
   * Conversation search indexing queue - see {@link de.braretix.onx.searchnew.business.ConversationSearchIndexService}
   */
  CONVERSATION_SEARCH("conversation-search"),
  /**
   * Item visibility indexing queue - see {@link de.braretix.onx.visibility.business.VisibilityService}
   */
  ITEM_VISIBILITY("item-visibility");

  /**
   * Filled once in the static block after all constants exist, and only read after that. Path
   * names must be unique, or a later constant replaces an earlier one in the lookup.
   */
  private static final HashMap<String, QueueName> PATH_NAME_MAP = new HashMap<>();

  static {
    for (QueueName value : QueueName.values()) {
      PATH_NAME_MAP.put(value.getPathName(), value);
    }
  }

  private final String _pathName;

  QueueName(String pathName) {
    _pathName = pathName;
  }

  @Nonnull
  public String getPathName() {
    return _pathName;
  }

  /**
   * Exact, case-sensitive match on the path name. Returns null for a name no constant uses.
   */
  @CheckForNull
  public static QueueName byPathName(String pathName) {
    return PATH_NAME_MAP.get(pathName);
  }
}
