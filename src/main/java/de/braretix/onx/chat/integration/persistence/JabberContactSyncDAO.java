/*
 * Declares storage operations that fetch up to a limit of unsynced person profiles and mark sets
 * of persons unsynced, in progress or synced.
 */
package de.braretix.onx.chat.integration.persistence;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Set;

public interface JabberContactSyncDAO {

	ImmutableSet<PersonId> getUnsyncedProfiles(int limit);

	void markUnsynced(Set<PersonId> personIds);

	void markEverybodyUnsynced();

	void markInProgress(Set<PersonId> personIds);

	void markSynced(Set<PersonId> personIds);

}
