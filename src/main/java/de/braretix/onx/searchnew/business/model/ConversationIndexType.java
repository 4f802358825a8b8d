/*
 * Enumerates three conversation indexing choices: both, conversation only, message only.
 */
package de.braretix.onx.searchnew.business.model;

public enum ConversationIndexType {
    CONVERSATION_AND_MESSAGES, CONVERSATION, MESSAGE;
}
