package de.braretix.onx.videolink.shared.model;

import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * ID eines Videolinks, für {@link Videolink} und {@link DBVideolink}.
 *
 */
public final class VideolinkId extends GlobalId implements JCMediaContentId
{
    /**
     * Version ID.
     */
    private static final long serialVersionUID = -5752788872657889399L;

    /**
     * Konstruktor, nur zur Serialisierung da.
     */
    @Deprecated
    public VideolinkId()
    {
        // Nichts zu tun
    }

    /**
     * Konstruktor.
     *
     * @param id
     *            ID
     */
    public VideolinkId(final long id)
    {
        super(id);
    }

    /**
     * Erstellt eine ID aus einem String.
     *
     * @param s
     *            String to parse
     * @return die resultierende ID, {@code null} wenn {@code s} nicht valid war.
     */
    @CheckForNull
    public static VideolinkId parse(@Nullable final String s)
    {
        // parseId gives null for a string it cannot read. That null is returned rather than
        // thrown, so callers must check it.
        final Long id = GlobalId.parseId(s);
        return id == null ? null : new VideolinkId(id.longValue());
    }

    @Override
    public ItemType getType()
    {
        // Always VIDEOLINK. Each GlobalId subclass reports its own fixed type.
        return ItemType.VIDEOLINK;
    }

    /**
     * Visitor-Methoden
     */
    @Override
    public <T> T accept(final ItemIdVisitor<T> v)
    {
        // This is typed as VideolinkId here, so the visit overload for videolinks is the one
        // chosen.
        return v.visit(this);
    }

    @Override
    public <T> T accept(final JCMediaContentId.Visitor<T> visitor)
    {
        // This serves the media content visitor family, separate from the ItemIdVisitor overload
        // above.
        return visitor.visit(this);
    }
}
