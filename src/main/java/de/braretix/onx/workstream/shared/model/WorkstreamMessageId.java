package de.braretix.onx.workstream.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Numeric id of a workstream message, built on GlobalId and reported as
 * ItemType.WORKSTREAM_MESSAGE. It takes part in both item-id and searchable-id visitors.
 * Null-tolerant factories turn a string or a boxed Long into an instance, and FROM_LONG exposes
 * valueOf as a Guava Function for converting collections of longs.
 */
public final class WorkstreamMessageId extends GlobalId implements SearchableId.SearchableItemId {

	private static final long serialVersionUID = 1L;
	
	@Deprecated
	public WorkstreamMessageId() {
	}
	
	public WorkstreamMessageId(final long id) {
        super(id);
    }

    /**
     * Delegates the string parsing to GlobalId.parseId and hands the Long it returns to valueOf,
     * so a null result from parseId becomes a null id.
     */
    @CheckForNull
    public static WorkstreamMessageId parse(@Nullable final String s) {
        return valueOf(parseId(s));
    }

    @Override
    public ItemType getType() {
        return ItemType.WORKSTREAM_MESSAGE;
    }

    /**
     * Null in gives null out; any other value is unboxed into a new instance.
     */
    @CheckForNull
    public static WorkstreamMessageId valueOf(@Nullable final Long id) {
        return id != null ? new WorkstreamMessageId(id) : null;
    }

    /**
     * Wraps valueOf, so null elements map to null instead of causing an unboxing error.
     */
    public static final Function<Long, WorkstreamMessageId> FROM_LONG = new Function<Long, WorkstreamMessageId>() {

        @Override
        public WorkstreamMessageId apply(final Long input) {
            return valueOf(input);
        }

    };

	/**
	 * Double dispatch: the visitor's overload for WorkstreamMessageId is chosen here.
	 */
	@Override
	public <T> T accept(final ItemIdVisitor<T> v) {
		return v.visit(this);
	}

	/**
	 * Same double dispatch for the searchable-id visitor, which is why the class implements
	 * SearchableItemId.
	 */
	@Override
	public <T> T accept(final SearchableId.Visitor<T> visitor) {
		return visitor.visit(this);
	}
}
