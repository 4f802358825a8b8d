package de.braretix.onx.chat.business;

import de.braretix.onx.common.shared.model.PersonId;

import org.springframework.stereotype.Service;

/**
 * Both marking methods only flag state: markEverybodyUnsynced flags all chat rooms for a partial
 * sync, and contactListChanged flags one person's roster.
 */
@Service("jabberContactSync")
public interface JabberContactSyncService {

    /**
     * Stellt die jabber-roster aller Nutzer entsprechend ihrer historischen
     * Kontaktliste Auditlogs wieder her.
     * @deprecated
     */
    @Deprecated
    void executeSync();

    /**
     * Markiert alle chat-rooms für einen Partial-Sync.
     */
    void markEverybodyUnsynced();

    /**
     * Mark the roster (aka contact list) of the given person as not yet synced.
     */
    void contactListChanged(PersonId pPersonId);
}
