/*
 * Item id built from an entity type rather than a concrete entity: the type's name becomes the
 * string id, and the item type is PSEUDO_ENTITY.
 */
package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

public class PseudoEntityItemId extends StringItemId
{
    private static final long serialVersionUID = 1L;

    @Deprecated
    public PseudoEntityItemId()
    {
        super();
    }

    public PseudoEntityItemId(@Nonnull final EntityType type)
    {
        super(type.getName());
    }

    @Override
    public ItemType getType()
    {
        return ItemType.PSEUDO_ENTITY;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v)
    {
        return v.visit(this);
    }
}
