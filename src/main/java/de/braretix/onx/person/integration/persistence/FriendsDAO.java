/*
 * Declares persistence operations for friendships and directed friend invitations between persons,
 * including bulk lookups and cleanup after persons are deleted.
 */
package de.braretix.onx.person.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.shared.model.PersonIdWithMessage;

import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are non-null unless marked, so the invitation message is the only argument that may
 * be null.
 */
@ParametersAreNonnullByDefault
public interface FriendsDAO {

	@Nonnull
	List<DBPersonRelation> getFriendRelationsOf(Set<? extends PersonId> personIds);

	void removeFriend(PersonId friend1, PersonId friend2);

	void removeInvitation(PersonId from, PersonId to);

	void addInvitation(PersonId from, PersonId to, @Nullable String message);

	boolean hasInvited(PersonId from, PersonId to);

	/**
	 * Takes the recipient and returns the invitations addressed to that person, each with its
	 * message.
	 */
	@Nonnull
	List<PersonIdWithMessage> getInvitations(PersonId to);

	void addFriend(PersonId friend1, PersonId friend2);

	/**
	 * @param ids The IDs of the deleted persons
	 */
	void deleteFriendshipsForDeletedPersons(Set<PersonId> ids);

	/**
	 * @param ids The IDs of the deleted persons
	 */
	void deleteInvitationsForDeletedPersons(Set<PersonId> ids);

	int forAllFriendships(BiConsumer<PersonId, PersonId> action);
}
