package de.braretix.onx.message.business;

/**
 * Takes no arguments, so which conversations count as abandoned is decided entirely by the
 * implementation.
 */
public interface ConversationCleanupService {

  /**
   * Delete conversations that do not contain any message
   */
  public void deleteAbandonedConversations();

}
