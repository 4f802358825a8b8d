package de.braretix.onx.comments.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * A new comment got created
 */
public class CommentCreatedEvent implements ServerEvent {
	/**
	 * Both fields are stored as passed, without copying; the comment object is shared with whoever
	 * raised the event.
	 */
	private final DBComment _comment;
	private final ImmutableSet<PersonId> _mentionedPersons;

	/**
	 * @param comment
	 *            the newly created comment
	 * @param mentionedPersons
	 *            persons which've been mentioned in the text of the comment
	 */
	public CommentCreatedEvent(final DBComment comment, final ImmutableSet<PersonId> mentionedPersons) {
		this._comment = comment;
		this._mentionedPersons = mentionedPersons;
	}

	public DBComment getComment() {
		return this._comment;
	}

	public ImmutableSet<PersonId> getMentionedPersons() {
		return this._mentionedPersons;
	}
}
