package de.braretix.onx.chat.business;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * API for OnX chat service intra-module business logic, based on internal api calls
 *
 */
@ParametersAreNonnullByDefault
public interface ChatServiceInternalApiConnector {

	/**
	 * Publishes all permissions of all chat participants to the xmpp server.
     */
	void publishAllPermissions();

	/**
	 * Deletes all nodes on xmpp server and synchronizes all nodes required to work with chats.
	 */
	void clearAndSyncChatNodes();

	/**
	 * Asks the chat service to resynchronize the nodes on the xmpp server that are required to work with chats.
	 */
	void resyncChatNodes();

	/**
	 * The server version the chat service runs.
	 */
	@Nonnull
	String getVersion();
	
	/**
	 * Deletes all chats and messages from the search database index, clears all queued chat and messages and then reindexes them.
	 */
	void reindexAll();
	
	/**
	 * Deletes all chats from the search database index, clears all queued chats and then reindexes them.
	 */
	void reindexChatsInCommonCore();
	
	/**
	 * Deletes all messages from the search database index, clears all queued chats and then reindexes them.
	 */
	void reindexChatCore();

	/**
	 * True only if checkHealth completes without throwing. Any exception counts as unavailable.
	 */
	boolean isAvailable();

	/**
	 * Throws when the chat service health endpoint cannot be reached or answers with an error
	 * status.
	 */
	void checkHealth();
	
	/**
	 * Returns the chat notification status for each person
	 * @param personId The person, who is active in a group chat
	 * @return A map containing a boolean value for each personId representing whether they want to be notified by group chat mails
	 */
	@Nonnull
	Map<PersonId, Boolean> getChatEmailNotificationSettings(Set<PersonId> personId);
	
	/**
	 * Sets a setting for OnX to allow notifications via email
	 * @param personId Person to be set
	 */
	void enableChatEmailNotifications(PersonId personId);
	
	/**
	 * Sets a setting for OnX to allow not receive notifications via email
	 * @param personId Person to be set
	 */
	void disableChatEmailNotifications(PersonId personId);

}
