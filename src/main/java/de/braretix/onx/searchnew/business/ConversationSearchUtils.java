/*
 * Static helpers that derive conversation display names from a caller-supplied map of person
 * records; both name methods build on the sorted participant-name pipeline.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.person.model.DBPerson;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ConversationSearchUtils {

	@Nonnull
	public static String getConversationName(final Conversation conversation, Map<PersonId, DBPerson> allParticipants) {
		if (ConversationType.MULTI_USER_CHAT.equals(conversation.getType())) {
			// A multi-user chat without a custom title yields an empty string rather than null.
			return MoreObjects.firstNonNull(conversation.getCustomTitle(), "");
		}
		return getParticipantNamesIterable(conversation, allParticipants).join(Joiner.on(", ").skipNulls());
	}

	@Nonnull
	public static FluentIterable<String> getParticipantNamesIterable(final Conversation conversation,
			final Map<PersonId, DBPerson> allParticipants) {
		// Participant ids absent from the map become null and are dropped, and collecting into a
		// set removes duplicate records.
		ImmutableSet<DBPerson> participants = FluentIterable.from(conversation.getParticipants())
				.transform(Functions.forMap(allParticipants, null))
				.filter(Predicates.notNull()).toSet();
		// Deleted persons are filtered out and the rest are sorted eagerly by last name before
		// full names are produced lazily; with records for Weber and Adam, the name for Adam comes
		// first.
		return FluentIterable
				.from(FluentIterable
						.from(participants)
						.filter(DBPerson.NOT_DELETED)
						.toSortedList(DBPerson.BY_LASTNAME_ASC.nullsLast()))
				.filter(Predicates.notNull())
				.transform(DBPerson.TO_FULL_NAME);
	}

	@Nonnull
	public static ImmutableList<String> getParticipantNames(final Conversation conversation,
			final Map<PersonId, DBPerson> allParticipants) {
		return getParticipantNamesIterable(conversation, allParticipants).filter(Predicates.notNull()).toList();
	}
}
