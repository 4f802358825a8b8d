/*
 * Pairs one wiki version id with its version number and exposes them through the WikiVersionTeaser
 * getters. The values are set only by the constructor, and toString prints both.
 */
package de.braretix.onx.wikieditor.shared.model;

import com.google.common.base.MoreObjects;

/**
 * Id and running version number of one wiki version.
 */
public class WikiVersionTeaserBean implements WikiVersionTeaser
{

    private static final long serialVersionUID = -4638035150187345517L;

    /**
     * Non-final so the no-argument constructor can leave them for deserialization to fill. The
     * version then stays 0.
     */
    private WikiVersionId _id;
    private int _version;

    /**
     * For serialization; leaves the id null.
     */
    @Deprecated
    public WikiVersionTeaserBean()
    {
        super();
    }

    public WikiVersionTeaserBean(final WikiVersionId id, final int version)
    {
        _id = id;
        _version = version;
    }

    @Override
    public WikiVersionId getId()
    {
        return _id;
    }

    @Override
    public int getVersion()
    {
        return _version;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("version", _version)
                .toString();
    }
}
