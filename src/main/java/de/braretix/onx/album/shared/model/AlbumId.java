package de.braretix.onx.album.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Typed id for albums. getType and accept send it to the ALBUM branch of code that dispatches on
 * ids.
 */
public final class AlbumId extends GlobalId
{
    /**
     * Adapter for Guava transforms. A null input gives null instead of throwing.
     */
    public static final Function<Long, AlbumId> FROM_LONG = new Function<Long, AlbumId>()
    {
        @Override
        public AlbumId apply(Long input)
        {
            return AlbumId.valueOf(input);
        }
    };

    /** serialVersionUID */
    private static final long serialVersionUID = 2908274786810209874L;

    /**
     * Deprecated; use AlbumId(long) or valueOf.
     */
    @Deprecated
    public AlbumId()
    {
        super();
    }

    /**
     * Create a new {@link AlbumId}.
     * 
     * @param id
     */
    public AlbumId(long id)
    {
        super(id);
    }

    /**
     * Parse an {@link AlbumId} from a string.
     * 
     * @param s
     * @return the parsed Id or null.
     */
    @CheckForNull
    public static AlbumId parse(@Nullable String s)
    {
        // Whatever parseId returns goes through valueOf, so a null result becomes a null AlbumId
        // instead of an exception.
        return valueOf(GlobalId.parseId(s));
    }

    /**
     * {@inheritDoc}
     *
     * @see de.braretix.onx.container.shared.model.GlobalId#getType()
     */
    @Override
    public ItemType getType()
    {
        return ItemType.ALBUM;
    }

    /**
     * {@inheritDoc}
     *
     * @see de.braretix.onx.container.shared.model.GlobalId#accept(de.braretix.onx.container.shared.model.ItemIdVisitor)
     */
    @Override
    public <T> T accept(ItemIdVisitor<T> v)
    {
        return v.visit(this);
    }

    /**
     * Converts the number to type safe id.
     * 
     * @param id The value or null
     * @return the id or null if the id was null.
     */
    @CheckForNull
    public static AlbumId valueOf(@Nullable Long id)
    {
        // Checks for null before unboxing, so a null Long never reaches longValue.
        return id == null ? null : new AlbumId(id.longValue());
    }
}
