package de.braretix.onx.album.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Typed id for album images. It is both a GlobalId and a JCMediaContentId, so either visitor type
 * can dispatch on it.
 */
public final class AlbumImageId extends GlobalId implements JCMediaContentId
{
    /**
     * Adapter for Guava transforms. A null input gives null instead of throwing.
     */
    public static final Function<Long, AlbumImageId> FROM_LONG = new Function<Long, AlbumImageId>()
    {
        @Override
        public AlbumImageId apply(Long input)
        {
            return AlbumImageId.valueOf(input);
        }
    };

    /** serialVersionUID */
    private static final long serialVersionUID = -3008809462302170315L;

    @Deprecated
    public AlbumImageId()
    {
        super();
    }

    /**
     * Create a new {@link AlbumImageId}.
     * 
     * @param id
     */
    public AlbumImageId(long id)
    {
        super(id);
    }

    /**
     * Parse an {@link AlbumImageId} from a string.
     * 
     * @param s
     * @return the parsed Id or null.
     */
    @CheckForNull
    public static AlbumImageId parse(@Nullable String s)
    {
        // A null result from parseId passes through valueOf and comes back as a null AlbumImageId.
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
        return ItemType.ALBUM_IMAGE;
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
    public static AlbumImageId valueOf(@Nullable Long id)
    {
        // Checks for null before unboxing, so a null Long never reaches longValue.
        return id == null ? null : new AlbumImageId(id.longValue());
    }

    /**
     * {@inheritDoc}
     *
     * @see de.braretix.onx.common.shared.model.JCMediaContentId#accept(de.braretix.onx.common.shared.model.JCMediaContentId.Visitor)
     */
    @Override
    public <T> T accept(JCMediaContentId.Visitor<T> visitor)
    {
        // Overload for media-content visitors. Which accept runs depends on the visitor's static
        // type; both call visit(this).
        return visitor.visit(this);
    }
}
