package de.braretix.onx.comments.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A comment of an item was updated.
 */
@ParametersAreNonnullByDefault
public class CommentUpdatedEvent implements ServerEvent {

	/**
	 * The comment that was updated.
	 */
	private final DBComment _comment;

	/**
	 * The added mentioned persons
	 */
	private final ImmutableSet<PersonId> _addedMentionedPersons;

	/**
	 * Creates a new {@link CommentUpdatedEvent}
	 * 
	 * @param comment
	 *            The comment that was updated.
	 * @param addedMentionedPersons
	 *            the added mentions
	 */
	public CommentUpdatedEvent(final DBComment comment, final ImmutableSet<PersonId> addedMentionedPersons) {
		// Both values are stored as given; neither is copied.
		this._comment = comment;
		// Holds only mentions added by this edit, not every person the comment mentions.
		this._addedMentionedPersons = addedMentionedPersons;
	}

	/**
	 * Gets the parent id of the item with the comment.
	 * 
	 * @return the parent id
	 */
	@Nonnull
	public ItemId getParentId() {
		// Read from the comment on each call rather than stored, so it always matches
		// getComment().
		return this._comment.getParentId();
	}

	/**
	 * Gets the comment.
	 * 
	 * @return the comment
	 */
	@Nonnull
	public DBComment getComment() {
		return this._comment;
	}

	/**
	 * Gets the added mentioned persons
	 * 
	 * @return the persons
	 */
	@Nonnull
	public ImmutableSet<PersonId> getAddedMentionedPersons() {
		return this._addedMentionedPersons;
	}

}
