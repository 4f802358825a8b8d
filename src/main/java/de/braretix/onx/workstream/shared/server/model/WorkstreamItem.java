/*
 * Adapts a stored DBWorkstreamMessage into a container item of the WORKSTREAM component type,
 * taking the item id and origin item id from the message. Two static Guava functions convert
 * between message and item in each direction; both are NullPermeableFunction subclasses that
 * implement applySafe. The wrapped message is the item's only state of its own, and the type
 * lookup reads from it.
 */
package de.braretix.onx.workstream.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.AbstractItem;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;

public class WorkstreamItem extends AbstractItem<WorkstreamMessageId> {

    /**
     * applySafe builds a new item around the given message each time, so converting the same
     * message twice yields two distinct item objects.
     */
    public static final Function<DBWorkstreamMessage, WorkstreamItem> FROM_DB_WORKSTREAM_MESSAGE
        = new NullPermeableFunction<DBWorkstreamMessage, WorkstreamItem>() {

            @Override
            protected WorkstreamItem applySafe(final DBWorkstreamMessage input) {
                return new WorkstreamItem(input);
            }
        };

    public static final Function<WorkstreamItem, DBWorkstreamMessage> TO_DB_WORKSTREAM_MESSAGE
        = new NullPermeableFunction<WorkstreamItem, DBWorkstreamMessage>() {

            @Override
            protected DBWorkstreamMessage applySafe(final WorkstreamItem input) {
                return input.getMessage();
            }
        };

    private final DBWorkstreamMessage _message;

    public WorkstreamItem(@Nonnull final DBWorkstreamMessage message) {
        // The message must be non-null because its id and origin item id are read here, before the
        // field is assigned.
        super(StaticComponentType.WORKSTREAM, message.getId(), message.getOriginItemId());
        _message = message;
    }

    @Override
    public <T> T accept(final ItemVisitor<T> v) {
        return v.visit(this);
    }

    public WorkstreamMessageType getType() {
        // The type is read from the wrapped message on each call rather than being cached in this
        // item.
        return getMessage().getType();
    }

    @Nonnull
    public DBWorkstreamMessage getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("super", super.toString()).add("message", getMessage()).toString();
    }

}
