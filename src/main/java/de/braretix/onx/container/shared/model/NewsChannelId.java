/*
 * Identifier of a news channel, held as a string id without prefix and reported as item type
 * CHANNEL. Both accept methods dispatch to the visit overload for this class, one on
 * SearchableId.Visitor and one on ItemIdVisitor.
 */
package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsChannelId extends StringItemId implements SearchableId.SearchableItemId
{
    public NewsChannelId()
    {
        super();
    }

    public NewsChannelId(final String idWithoutPrefix)
    {
        super(idWithoutPrefix);
    }

    @Override
    public <T> T accept(@Nonnull final SearchableId.Visitor<T> visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public ItemType getType()
    {
        return ItemType.CHANNEL;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v)
    {
        return v.visit(this);
    }
}
