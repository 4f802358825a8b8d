package de.braretix.onx.message.business;

/**
 * Takes no arguments, so which changes count as old is decided entirely by the implementation.
 */
public interface ConversationChangeCleanupService {

  /**
   * Delete old conversation changes from the database
   */
  public void deleteOldConversationChanges();

}
