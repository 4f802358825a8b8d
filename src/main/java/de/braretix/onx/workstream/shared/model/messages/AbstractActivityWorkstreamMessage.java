/*
 * Base for activity messages, with one constructor for each way a general message is created. One
 * loads from storage with no pin author; the other creates a new message whose three timestamps
 * all come from one date.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;

import java.util.Date;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractActivityWorkstreamMessage<OID extends ItemId> extends AbstractWorkstreamMessage<OID> implements ActivityWorkstreamMessage {

	private static final long serialVersionUID = 1L;

	public AbstractActivityWorkstreamMessage(DBWorkstreamMessage m, PersonTeaserModel author, ImmutableSet<Action> may) {
		// The pin author is always passed as null here, so loaded activity messages report a null
		// getPinAuthor even when the stored message is pinned.
		super(m, author, null, may);
	}

	public AbstractActivityWorkstreamMessage(@Nullable PersonId authorId, OID originId, Date createAndPublishDate) {
		super(authorId, originId);
		// Each field gets its own Dates.clone call on the same argument, so created, published and
		// modified start equal. The id stays null on this path.
		_createdAt = Dates.clone(createAndPublishDate);
		_publishedAt = Dates.clone(createAndPublishDate);
		_modifiedAt = Dates.clone(createAndPublishDate);
	}

}
