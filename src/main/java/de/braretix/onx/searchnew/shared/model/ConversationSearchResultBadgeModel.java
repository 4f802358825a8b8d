/*
 * Carries a conversation search hit: the conversation type and the sets of participants and
 * deleted participants, on top of the shared badge fields. It joins two visitor dispatches, visit
 * for badge visitors and invite for federated result visitors, each passing this object. The set
 * getters never return null, substituting an empty set for an unset field.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ConversationSearchResultBadgeModel extends AbstractSearchResultBadgeModel<ConversationId, ItemType> {
	public static final String FOUND_IN_CONTENT = "content";
	public static final String FOUND_IN_PARTICIPANTS = "participants";

	private static final long serialVersionUID = 1l;

	private ConversationType _conversationType;
	private ImmutableSet<PersonId> _participants;
	private ImmutableSet<PersonId> _deletedParticipants;

	/**
	 * Null until setConversationType is called.
	 */
	@CheckForNull
	public ConversationType getConversationType() {
		return _conversationType;
	}

	public void setConversationType(final ConversationType conversationType) {
		_conversationType = conversationType;
	}

	@Override
	public <R> R visit(final SearchResultBadgeVisitor<R> visitor) {
		return visitor.visitConversation(this);
	}

	@Override
	public <V> V invite(final FederatedSearchResultEntryVisitor<V> visitor) {
		return visitor.visitSearchResultBadgeModel(this);
	}

	@Nonnull
	public ImmutableSet<PersonId> getParticipants() {
		// An unset field reads as an empty set so callers can iterate without a null check; the
		// field itself stays null.
		return _participants != null ? _participants : ImmutableSet.<PersonId>of();
	}

	public void setParticipants(final ImmutableSet<PersonId> participants) {
		_participants = participants;
	}

	@Nonnull
	public ImmutableSet<PersonId> getDeletedParticipants() {
		return _deletedParticipants != null ? _deletedParticipants : ImmutableSet.<PersonId>of();
	}

	public void setDeletedParticipants(final ImmutableSet<PersonId> deletedParticipants) {
		_deletedParticipants = deletedParticipants;
	}

	@Override
	@Nonnull
	protected MoreObjects.ToStringHelper toStringHelper() {
		// Only the sizes of the participant sets are printed, or null when unset, not their
		// members; e.g. three participants show as participants=3.
		return super.toStringHelper().add("conversationType", _conversationType)
				.add("participants", _participants != null ? _participants.size() : null)
				.add("deletedParticipants", _deletedParticipants != null ? _deletedParticipants.size() : null);
	}
}
