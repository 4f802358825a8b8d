/*
 * Holds one attachment link of a workstream message as a serializable bean: the message id, the
 * attached item's id and the attachment's position. Both constructors and the setters fill the
 * same three fields, and toString prints all of them for log output.
 */
package de.braretix.onx.workstream.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBWorkstreamMessageAttachment implements Serializable {

    /**
     * The message this attachment belongs to; the constructor and setter take it under the
     * parameter name microblogId.
     */
    private WorkstreamMessageId _entryId;
    private ItemId _itemId;
    private int _position;

    /**
     * Leaves both ids null and the position zero until the setters run.
     */
    public DBWorkstreamMessageAttachment() {
        super();
    }

    /**
     * Stores all three values as given; the position gets no range check.
     */
    public DBWorkstreamMessageAttachment(final WorkstreamMessageId microblogId, final ItemId attachmentId,
            final int position) {
        _entryId = microblogId;
        _itemId = attachmentId;
        _position = position;
    }

    @Nonnull
    public WorkstreamMessageId getEntryId() {
        return _entryId;
    }

    public void setEntryId(final WorkstreamMessageId microblogId) {
        _entryId = microblogId;
    }

    @Nonnull
    public ItemId getItemId() {
        return _itemId;
    }

    public void setItemId(final ItemId attachmentId) {
        _itemId = attachmentId;
    }

    @Nonnull
    public int getPosition() {
        return _position;
    }

    public void setPosition(final int position) {
        _position = position;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("entryId", _entryId).add("itemId", _itemId).add("position", _position).toString();
    }
}
