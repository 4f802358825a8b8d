/*
 * Wraps a Poll as an attachment of type POLL with zero likes and zero comments. Its id is read
 * from the wrapped poll rather than stored separately.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import de.braretix.polls.model.Poll;
import de.braretix.polls.model.pollid.PollId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PollAttachment implements Attachment
{

	private static final long serialVersionUID = 1L;

	private Poll _poll;

	// used for serialization
	public PollAttachment()
	{
	}

	public PollAttachment(final Poll poll)
	{
		super();
		_poll = poll;
	}

	public Poll getPoll()
	{
		return _poll;
	}

	@Override
	public <T> T accept(@Nonnull final AttachmentVisitor<T> visitor)
	{
		return visitor.visit(this);
	}

	@Override
	public PollId getId()
	{
		// Delegates to the poll, so it requires a non-null poll; with the no-argument constructor
		// this dereferences null.
		return _poll.getId();
	}

	@Override
	public int getLikeCount()
	{
		return 0;
	}

	@Override
	public int getCommentCount()
	{
		return 0;
	}

	@Override
	public AttachmentType getType()
	{
		return AttachmentType.POLL;
	}

	@Override
	public String toString()
	{
		// Prints the poll through its own toString, or "null" when no poll is set.
		return "PollAttachment{" +
			"_poll=" + _poll +
			'}';
	}

}
